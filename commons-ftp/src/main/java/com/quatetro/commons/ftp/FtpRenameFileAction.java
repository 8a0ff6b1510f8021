package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Renames a file on the remote FTP server. 
 * <p>
 * <code>{@link #getFilename() filename}</code> is the current name of the file and
 * <code>{@link #getNewFilename() newFilename}</code> is its new name. Both names may be
 * given as path names, relative to the current remote working directory or absolute.
 */
public class FtpRenameFileAction
	extends FtpAction
{
	/** The current name of the file to rename */
	protected String filename;
	/** The new name of the file to rename */
	protected String newFilename;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;
		try	{
			if (StringUtils.isBlank(filename)) {
			    // Both names are checked before anything is sent to the server.
			    throw new FtpException("Attribute <filename> is mandatory with FTPRenameFileAction");
			}
			if (StringUtils.isBlank(newFilename)) {
			    throw new FtpException("Attribute <newFilename> is mandatory with FTPRenameFileAction");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Renaming remote file <" + filename + "> into <" + newFilename + "> ...");
			}
			
			// Both names are sent unchanged, so relative names resolve against the current remote
			// directory. A refusal by the server returns false rather than throwing.
			success = client.rename(filename, newFilename);
		}
		catch (IOException e) {
		    throw new FtpException("I/O error when renaming remote file <" + filename + ">", e);
		}
		
		if (success) {
			if (logger.isInfoEnabled()) {
				logger.info("1021", new Object[]{filename, newFilename});
			}
		}
		else {
		    logger.warn("2014", new Object[]{filename, newFilename});
		}

		// A non-critical action reports true even when the rename was refused.
		return isCritical() ? success : true;
	}

	/**
	 * The current name of the file to rename.
	 * @return The name of the file to rename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * The current name of the file to rename.
	 * @param remoteFileName The name of the file to rename
	 */
	public void setFilename(String remoteFileName) {
		this.filename = remoteFileName;
	}

	/**
	 * The new name of the file to rename.
	 * @return The new name of the file to rename
	 */
	public String getNewFilename() {
		return newFilename;
	}

	/**
	 * The new name of the file to rename.
	 * @param remoteNewFileName The new name of the file to rename
	 */
	public void setNewFilename(String remoteNewFileName) {
		this.newFilename = remoteNewFileName;
	}
}
