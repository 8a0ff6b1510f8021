package com.quatetro.commons.ftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads a file to the remote FTP server.
 * <p>
 * For example, if the local file is <code>&lt;dir1&gt;/&lt;file&gt;</code>, the given local directory
 * and file name will be <code>&lt;dir1&gt;</code> and <code>&lt;file&gt;</code>. The name of remote file
 * will also be <code>&lt;file&gt;</code>, except if the remote file name has been otherwise specified
 * using the <code>remoteFilename</code> property.
 */
public class FtpUploadFileAction
	extends FtpAction
{
	/** Name of the remote directory where to upload the file to */
	protected String remoteDirectory;
	/** Name of the remote file to create */
	protected String remoteFilename;
	/** Name of the local directory where to find the file to upload */
	protected String localDirectory;
	/** Name of the local file to upload */
	protected String localFilename;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;
		
		// The name of the local file to upload must be specified
		if (StringUtils.isBlank(localFilename)) {
		    // Required both to locate the local file and as the default remote name.
		    throw new FtpException("Attribute <localFilename> is mandatory with FTPUploadFileAction");
		}
		
		// <localFilePath> contains the path name of the local file to upload
	    String localFilePath = "";
	    // Unlike the download, a blank local directory adds no "./" prefix: the bare file name is
	    // resolved against the working directory of the process.
	    if (!StringUtils.isBlank(localDirectory)) {
	        // First, set the host directory where to find the local file to upload
	        localFilePath = localDirectory;
	        // Prevents a doubled separator: "in" or "in/" plus "a.txt" gives "in/a.txt" on Unix.
	        if (!localFilePath.endsWith(File.separator)) {
	            localFilePath = localFilePath + File.separator;
	        }
	    }
	    else {
	        // If a local directory was not explicitely given, assume that the file to upload is in
	        // the current (local) directory
	        localFilePath = "";
	    }
	    // Add the name of the local file to load
	    localFilePath = localFilePath + localFilename;
	    
		// <remoteFilePath> contains the path name of the remote file to create
	    String remoteFilePath = "";
	    // Remote paths always use "/": "out" plus a blank remote name gives "out/a.txt"; a blank
	    // remote directory gives "a.txt" in the current remote directory.
	    if (!StringUtils.isBlank(remoteDirectory)) {
	        // First, set the remote host directory where to copy the local file to
	        remoteFilePath = remoteDirectory;
	        if (!remoteFilePath.endsWith("/")) {
	            remoteFilePath = remoteFilePath + "/";
	        }
	    }
	    else {
	        // If a remote directory was not explicitely given, assume that the remote file is in
	        // the current remote directory
	        remoteFilePath = "";
	    }
	    // Add the name of the remote file to save the local file as
	    if (!StringUtils.isBlank(remoteFilename)) {
            remoteFilePath = remoteFilePath + remoteFilename;
        }
	    else {
	        // If the name of the remote file is not given, use the name of the file to upload
	        remoteFilePath = remoteFilePath + localFilename;
	    }
	    
	    if (logger.isDebugEnabled()) {
			logger.debug("Uploading file <" + localFilePath + "> ...");
		}
		FileInputStream fileInputStream = null;
		BufferedInputStream stream = null;
		try	{
		    // Open the local file for upload
			fileInputStream = new FileInputStream(localFilePath);
			stream = new BufferedInputStream(fileInputStream);
			
			// Store the local file on the remote server using the full path name of the remote file
			success = client.storeFile(remoteFilePath, stream);
						
			// Retry up to 3 times when the transfer was aborted
			int retry = 0;
			// At most 3 retries, so at most 4 storeFile attempts in total.
			while (!success && retry < 3) {
			    if (logger.isDebugEnabled()) {
					logger.debug("Upload failed. Checking reply code ...");
				}
				// Got an error, check what caused the error 
				int replyCode = client.getReplyCode();
				if (logger.isDebugEnabled()) {
					logger.debug("Reply code is <" + replyCode + ">");
				}
				// Only reply 426 is retried. Any other failure code leaves the loop at once, and
				// success stays false.
				if (replyCode == FTPReply.TRANSFER_ABORTED) {
					// Error 426 means "Connection closed; transfer aborted."
					// In this case, we just retry the transfer
					if (logger.isDebugEnabled()) {
						logger.debug("File transfer aborted. Retrying upload ...");
					}
					// The failed attempt has already consumed part of the stream, so both streams
					// are closed and the file is reopened to resend it from its first byte.
					if (stream != null) {
						try	{
							stream.close();
							// Cleared so that the finally block does not close it again if
							// reopening the file fails.
							stream = null;
						}
						catch (IOException ignored) {
						    // Ignored because not important: an error occured anyway
						}
					}
					if (fileInputStream != null) {
						try	{
							fileInputStream.close();
							fileInputStream = null;
						}
						catch (IOException ignored) {
						    // Ignored because not important: an error occured anyway
						}
					}
					// If the file can no longer be opened, the IOException is caught below and
					// wrapped like any other upload error.
					fileInputStream = new FileInputStream(localFilePath);
					stream = new BufferedInputStream(fileInputStream);
					success = client.storeFile(remoteFilePath, stream);
				}
				else {
					break;
				}
				// Counts every retry, whether or not it succeeded; a success ends the loop through
				// its condition.
				retry++;
			}
		}
		catch (IOException e) {
			throw new FtpException("I/O error when uploading file <" + remoteFilePath + ">", e);
		}
		finally	{
			// The buffered stream is closed first; the file stream is closed again afterwards,
			// which is harmless once it has already been closed.
			if (stream != null) {
				try	{
					stream.close();
				}
				catch (IOException e) {
				    throw new FtpException("I/O error when closing input stream", e);
				}
			}
			if (fileInputStream != null) {
				try	{
					fileInputStream.close();
				}
				catch (IOException e) {
				    throw new FtpException("I/O error when closing file input stream", e);
				}
			}
		}
		
		if (success) {
		    if (logger.isInfoEnabled()) {
				logger.info("1019", new Object[]{localFilePath, remoteFilePath});
			}
		}
		else {
		    logger.warn("2012", new Object[]{localFilePath, remoteFilePath});
		}
		
		// A non-critical action reports true even when every attempt failed.
		return isCritical() ? success : true;
	}

	/**
	 * Specifies the path name of the local directory the file contained in which is
	 * to be uploaded.
	 * @return The path name of the directory the file to upload is located in
	 * @see #localFilename
	 */
	public String getLocalDirectory() {
		return localDirectory;
	}

	/**
	 * Specifies the path name of the local directory the file contained in which is
	 * to be uploaded.
	 * @param localDirectory The path name of the directory the file to upload is located in
	 * @see #setLocalFilename(String)
	 */
	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	/**
	 * @return the localFilename
	 */
	public String getLocalFilename() {
		return localFilename;
	}

	/**
	 * @param localFilename the localFilename to set
	 */
	public void setLocalFilename(String localFilename) {
		this.localFilename = localFilename;
	}

	/**
	 * @return the remoteDirectory
	 */
	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	/**
	 * @param remoteDirectory the remoteDirectory to set
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	/**
	 * @return the remoteFilename
	 */
	public String getRemoteFilename() {
		return remoteFilename;
	}

	/**
	 * @param remoteFilename the remoteFilename to set
	 */
	public void setRemoteFilename(String remoteFilename) {
		this.remoteFilename = remoteFilename;
	}
}
