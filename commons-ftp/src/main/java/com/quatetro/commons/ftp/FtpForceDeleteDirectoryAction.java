package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Recursively deletes a remote directory and its subdirectories, regardless of whether
 * the remote directory and/or its subdirectories are empty.
 * <p>
 * If the remote directory was deleted, a successful status code of <code>true</code> is returned.
 * If an error occurs during the deletion, an <code>{@link FtpException}</code> exception is thrown.
 */
public class FtpForceDeleteDirectoryAction
	extends FtpAction
{
	/** Name of the remote directory to be deleted */
	protected String remoteDirectory;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;

		// The remote directory to delete must be specified
		if (StringUtils.isBlank(remoteDirectory)) {
		    throw new FtpException("Attribute <remoteDirectory> is mandatory with FTPForceDeleteDirectoryAction");
		}

		// Create the listener which does the job of recursively deleting the remote directory and
		// its subdirectories
		DeleteDirectoryListener listener = new DeleteDirectoryListener(client);
		// The given directory itself is removed too, not only its content.
		listener.setDeleteTopDirectory(true);
		
		// Create the explorer which uses the given listener to be notified of each remote file
		// and directory that it visits, and explore the given remote directory (and its subdirectories)
		FtpDirectoryExplorer explorer = new FtpDirectoryExplorer();
		explorer.setListener(listener);
		try {
            // Any failure during the walk surfaces as an exception, so reaching the next line
            // means the whole tree was processed.
            explorer.explore(client, remoteDirectory, true);
            success = true;
        }
		catch (IOException e) {
		    throw new FtpException("I/O error", e);
        }
		catch (ExplorationException e) {
		    // The directory name is kept in the message because the cause alone may only name a
		    // nested entry.
		    throw new FtpException("Error when deleting remote directory <" + remoteDirectory + ">", e);
		}
        
		if (success) {
			if (logger.isInfoEnabled()) {
				logger.info("1037", new Object[]{remoteDirectory});
			}
		}
		else {
		    logger.warn("2019", new Object[]{remoteDirectory});
		}
		
		// A non-critical action always reports true to FtpManager; only critical ones propagate
		// the result.
		return isCritical() ? success : true;
	}

	/**
	 * Name of the remote directory to be deleted
	 * @return The path name of the directory to delete
	 */
	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	/**
	 * Name of the remote directory to be deleted
	 * @param remoteDirectory The path name of the directory to delete
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}
}
