package com.quatetro.commons.ftp;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Recursively uploads a local source directory onto the remote FTP server, into the
 * given destination directory. The source directory, its files and the subdirectories
 * found within it, are recursively uploaded.
 * <p>
 * The path name of the remote directory to upload the content to, is given by the
 * mandatory <code>remoteDirectory</code> property. The mandatory <code>localDirectory</code>
 * property gives the directory the content of which is to be uploaded.
 */
public class FtpUploadDirectoryAction
	extends FtpAction
{
	/** Name of the remote directory to upload the local folder content to */
	protected String remoteDirectory;
	/** Name of local directory the files of which are to be uploaded */
	protected String localDirectory;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		// True whenever the exploration completes; every exploration failure is thrown instead.
		boolean success = false;
		
		// Both folders to use must be specified
		if (StringUtils.isBlank(localDirectory)) {
		    // Both directories are required because, unlike the single-file actions, there is no
		    // current-directory fallback.
		    throw new FtpException("Attribute <localDirectory> is mandatory with FTPUploadDirectoryAction");
		}
		if (StringUtils.isBlank(remoteDirectory)) {
		    throw new FtpException("Attribute <remoteDirectory> is mandatory with FTPUploadDirectoryAction");
		}
		
		// Create the directory listener which does the job of recursively uploading the
		// local files to the remote destination folder
		UploadDirectoryListener listener = new UploadDirectoryListener(client);
		// The remote directory under which the local tree is recreated as the explorer walks it.
		listener.setStartingRemoteDirectory(remoteDirectory);
		
		// Create the explorer which uses the given listener to be notified
		// of each local file and directory that it visits, and explore the given directory
		// and its subdirectories
		DirectoryExplorer explorer = new DirectoryExplorer();
		explorer.setListener(listener);
		try {
            // A relative local path is resolved against the working directory of the process, as
            // File does.
            explorer.explore(new File(this.localDirectory), true);
            success = true;
        }
		catch (ExplorationException e) {
		    // The local directory name is kept in the message because the cause alone may only
		    // name a nested file.
		    throw new FtpException("Error when exploring directory <" + localDirectory + ">", e);
		}
		
		if (success) {
			if (logger.isInfoEnabled()) {
				logger.info("1018", new Object[]{this.localDirectory, this.remoteDirectory});
			}
		}
		else {
		    logger.warn("2011", new Object[]{this.localDirectory, this.remoteDirectory});
		}
		
		// A non-critical action always reports true to FtpManager.
		return isCritical() ? success : true;
	}

	/**
	 * Specifies the name of the local directory the content of which is to be recursively
	 * uploaded to the remote server.
	 * @return The path name of the local directory to upload
	 * @see #remoteDirectory
	 */
	public String getLocalDirectory() {
		return localDirectory;
	}

	/**
	 * Specifies the name of the local directory the content of which is to be recursively
	 * uploaded to the remote server.
	 * @param localDirectory The path name of the local directory to upload
	 * @see #setRemoteDirectory(String)
	 */
	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	/**
	 * Name of the remote directory where to recursively upload the local directory.
	 * @return The path name of the remote directory to upload to
	 */
	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	/**
	 * Name of the remote directory where to recursively upload the local directory.
	 * @param remoteDirectory The path name of the remote directory to upload to
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}
}
