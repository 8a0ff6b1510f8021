package com.quatetro.commons.ftp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Downloads a file from the remote FTP server.
 * <p>
 * For example, if the remote file is &lt;dir1&gt;/&lt;file&gt;, the specified remote directory and file
 * name will be &lt;dir1&gt; and &lt;file&gt;. The name of local file will also be &lt;file&gt;, except if
 * the local file name has been otherwise specified using the <code>localFilename</code> property.
 * <p>
 * The mandatory <code>remoteFilename</code> property specifies the name of the file to download, on
 * the remote server.
 * <p>
 * The optional <code>remoteDirectory</code> property specifies the name of the directory where to
 * find the file to download, on the remote server.
 * <p>
 * The optional <code>localDirectory</code> property specifies the local directory where to copy the
 * retrieved file to.
 * <p>
 * The optional <code>localFilename</code> property specifies the name of the local file to create.
 * <p>
 * The remote file is first located using the given <code>remoteDirectory</code> and 
 * <code>remoteFilename</code> properties. If <code>remoteFilename</code> is null or empty, an
 * <code>{@link FtpException}</code> exception is thrown.
 * <p>
 * If <code>remoteDirectory</code> is null or empty, this indicates that the remote file is directly
 * searched for in the current remote directory. The <code>remoteDirectory</code> property contains 
 * the path name of the remote directory (either relative to the current remote directory or absolute).
 * <p>
 * The remote file is then downloaded to the local file which name and location are given by the 
 * <code>localDirectory</code> and <code>localFilename</code> properties. If the local directory is
 * null or empty, then the local file is created in the current local directory. Otherwise, the
 * specified directory is used.
 * <p>
 * If the local file name is null or empty, then the local file has the same name as the remote file.
 * For example, given this configuration:
 * <pre>
 *      &lt;remoteFilename&gt;&lt;file&gt;&lt;/remoteFilename&gt;
 *      &lt;localDirectory&gt;&lt;dir2&gt;&lt;/localDirectory&gt;
 *      &lt;localFilename&gt;&lt;file2&gt;&lt;/localFilename&gt;
 * </pre>
 * then the remote file "&lt;file&gt;" will be downloaded to the local file "&lt;dir2&gt;/&lt;file2&gt;".
 * <p>
 * Note: if there was already an existing local file with the name of the local file to create, then 
 * that local file will be silently overwritten.
 */
public class FtpDownloadFileAction
	extends FtpAction
{
	/** Name of the remote directory where to find the file to download */
	protected String remoteDirectory;
	/** Name of the file to download */
	protected String remoteFilename;
	/** Name of the local directory to download the file to */
	protected String localDirectory;
	/** Name of the local file to create */
	protected String localFilename;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		// Set only by retrieveFile; every other failure leaves the method by an exception before
		// this flag is read.
		boolean success = false;
		
		// The name of the remote file to download must be specified
		if (StringUtils.isBlank(remoteFilename)) {
		    // Checked before any path is built because the remote file name is also the fallback
		    // name of the local file.
		    throw new FtpException("Attribute <remoteFilename> is mandatory with FTPDownloadFileAction");
		}
		
		// <localFilePath> contains the path name of the local file to create
		
	    // First, set the host directory where to copy the remote file to
	    String localFilePath = "";
	    // A blank local directory becomes ".", so the file lands in the process working directory,
	    // e.g. "./data.csv" on Unix.
	    if (!StringUtils.isBlank(localDirectory)) {
	        localFilePath = localDirectory;
	    }
	    else {
	        // If a local directory was not explicitely given, assume that the
	        // local file is in the current (local) directory
	        localFilePath = ".";
	    }
	    // Append a separator if necessary
	    if (!localFilePath.endsWith(File.separator)) {
	        // Prevents a doubled separator: "out" and "out/" both become "out/" on Unix, giving
	        // "out/data.csv".
	        localFilePath = localFilePath + File.separator;
	    }
	    // Add the name of the local file to save the remote file as
	    if (!StringUtils.isBlank(localFilename)) {
            // The local name is appended unchanged, so any separators it contains are kept as
            // subdirectory levels.
            localFilePath = localFilePath + localFilename;
        }
	    else {
	        // If the name of the local file is not given, use the name of the file to download
	        localFilePath = localFilePath + remoteFilename;
	    }
	    
		// <remoteFilePath> contains the path name of the remote file to download
		
	    // First, set the remote directory where the remote file is located
	    String remoteFilePath = "";
	    // Remote paths always use "/" whatever the local platform: "in" or "in/" plus "data.csv"
	    // gives "in/data.csv", while a blank directory gives "data.csv" relative to the current
	    // remote directory.
	    if (!StringUtils.isBlank(remoteDirectory)) {
	        remoteFilePath = remoteDirectory;
	        if (!remoteFilePath.endsWith("/")) {
	            remoteFilePath = remoteFilePath + "/";
	        }
	    }
	    else {
	        // If a remote directory was not explicitely given, assume that the remote file is in the
	        // current remote directory
	        remoteFilePath = "";
	    }
	    // Add the name of the remote file to download
	    remoteFilePath = remoteFilePath + remoteFilename;
		
	    if (logger.isDebugEnabled()) {
		    logger.debug("Downloading remote file <" + remoteFilePath + "> ...");
		}
		
		// Both streams are held separately so the finally block can close whichever one was
		// actually opened.
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream stream = null;
		// Opening the FileOutputStream creates or truncates the local file before the transfer
		// starts, so an existing file is replaced even if the retrieval then fails.
		try	{
		    // Open the download file for writing to the local file
			fileOutputStream = new FileOutputStream(localFilePath);
			stream = new BufferedOutputStream(fileOutputStream);
			
			// Retrieve the remote file using its full path name
			success = client.retrieveFile(remoteFilePath, stream);
		}
		catch (FileNotFoundException e) {
		    // Raised while opening the local file, for example for a missing local directory, not
		    // by the remote side. It must be caught before IOException, of which it is a subclass.
		    throw new FtpException("Local file <" + localFilePath + "> not found", e);
		}
		catch (IOException e) {
			throw new FtpException("I/O error when retrieving remote file", e);
		}
		finally {
		    // Close the output streams
			if (stream != null) {
				// The buffered stream is closed first so its remaining bytes are flushed into the
				// file before the file stream itself is closed.
				try	{
					stream.close();
				}
				catch (IOException e) {
				    throw new FtpException("I/O error when closing output stream", e);
				}
			}
			if (fileOutputStream != null) {
				try	{
					fileOutputStream.close();
				}
				catch (IOException e) {
				    throw new FtpException("I/O error when closing file output stream", e);
				}
			}
		}
		
		// retrieveFile returns false when the server rejects or aborts the transfer without an I/O
		// exception; that case is only logged as a warning here.
		if (success) {
			// Note: use full path name of remote file in log message
		    if (logger.isInfoEnabled()) {
				logger.info("1015", new Object[]{remoteFilePath, localFilePath});
			}
		}
		else {
		    logger.warn("2006", new Object[]{remoteFilePath, localFilePath});
		}
		
		// A non-critical action reports true even after a failed transfer, so only critical
		// actions can turn the FtpManager result to false.
		return isCritical() ? success : true;
	}
	
	/**
	 * Specifies the name of the local directory into which the downloaded remote file will
	 * be saved.
	 * @return The path name of the local directory where to save the remote file
	 * @see #localFilename
	 */
	public String getLocalDirectory() {
		return localDirectory;
	}

	/**
	 * Specifies the name of the local directory into which the downloaded remote file will
	 * be saved.
	 * @param localDirectory The path name of the local directory where to save the remote file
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
