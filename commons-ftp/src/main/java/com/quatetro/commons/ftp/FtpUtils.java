package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPFile;

/**
 * <p>This class includes useful functions to manage an 
 * ftp connection.</p>
 * 
 */
public class FtpUtils
{
	protected static Log logger = Loggers.MAIN;

	/**
	 * Upload a file to the ftp server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param localDirectory the local directory path
	 * @param localFilename the local filename
	 * @param remoteDirectory the remote directory path
	 * @param remoteFilename the remote filename
	 * @throws FtpException FTP exception
	 */
	public static boolean uploadFile(FtpClientConfiguration configuration, 
		String localDirectory, String localFilename, 
		String remoteDirectory, String remoteFilename) throws FtpException
	{
		// Every helper builds its own manager holding one action, so separate calls never share a
		// batch. To chain several actions, build one manager directly.
		FtpManager manager = new FtpManager(configuration);
		FtpUploadFileAction action = new FtpUploadFileAction();
		action.setLocalDirectory(localDirectory);
		action.setLocalFilename(localFilename);
		action.setRemoteDirectory(remoteDirectory);
		action.setRemoteFilename(remoteFilename);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Download a file from the ftp server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the remote directory path
	 * @param remoteFilename the remote filename
	 * @param localDirectory the local directory path
	 * @param localFilename the local filename
	 * @throws FtpException FTP exception
	 */
	public static boolean downloadFile(FtpClientConfiguration configuration, 
		String remoteDirectory, String remoteFilename, 
		String localDirectory, String localFilename) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpDownloadFileAction action = new FtpDownloadFileAction();
		action.setLocalDirectory(localDirectory);
		action.setLocalFilename(localFilename);
		action.setRemoteDirectory(remoteDirectory);
		action.setRemoteFilename(remoteFilename);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Delete a file on the FTP server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param pathName the file to delete
	 * @throws FtpException FTP failure
	 */
	public static boolean deleteFile(FtpClientConfiguration configuration, String pathName) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		manager.addAction(new FtpDeleteFileAction(pathName));
		return manager.execute();
	}

	/**
	 * Create a directory on the FTP server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the directory to create
	 * @throws FtpException FTP failure
	 */
	public static boolean makeDirectory(FtpClientConfiguration configuration, 
		String remoteDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpMakeDirectoryAction action = new FtpMakeDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Clean a directory on the FTP server.
	 * Please be careful...
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the path to the directory
	 * @throws FtpException FTP failure
	 */
	public static boolean cleanDirectory(FtpClientConfiguration configuration, 
		String remoteDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpCleanDirectoryAction action = new FtpCleanDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Delete a directory on the FTP server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the path to the directory
	 * @throws FtpException FTP failure
	 */
	public static boolean deleteDirectory(FtpClientConfiguration configuration, 
		String remoteDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpDeleteDirectoryAction action = new FtpDeleteDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Rename a file on the server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param filename the file to rename
	 * @param newFilename the new filename
	 * @throws FtpException FTP exception
	 */
	public static boolean rename(FtpClientConfiguration configuration, 
		String filename, String newFilename) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpRenameFileAction action = new FtpRenameFileAction();
		action.setFilename(filename);
		action.setNewFilename(newFilename);
		manager.addAction(action);
		return manager.execute();
	}

	/**
	 * Get an array of {@link org.apache.commons.net.ftp.FTPFile}
	 * containing information about files or directories listed.
	 * 
	 * @param configuration the ftp client configuration
	 * @param pathName path to the directory
	 * @return an array of {@link org.apache.commons.net.ftp.FTPFile}
	 * @throws FtpException FTP failure
	 */
	public static FTPFile[] listFiles(FtpClientConfiguration configuration, 
		String pathName) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpListFilesAction action = new FtpListFilesAction();
		action.setPathName(pathName);
		manager.addAction(action);
		// The execute result is ignored here. The listing is read back from the action after it
		// has run.
		manager.execute();
		return action.getFiles();
	}

	/**
	 * Get an array of {@link org.apache.commons.net.ftp.FTPFile}
	 * containing information about files or directories listed.
	 * 
	 * @param configuration the ftp client configuration
	 * @param pathName path to the directory
	 * @param parserKey the parser key
	 * @return an array of {@link org.apache.commons.net.ftp.FTPFile}
	 * @throws FtpException FTP failure
	 */
	public static FTPFile[] listFiles(FtpClientConfiguration configuration, 
		String pathName, String parserKey) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);
		FtpListFilesAction action = new FtpListFilesAction();
		action.setPathName(pathName);
		action.setParserKey(parserKey);
		manager.addAction(action);
		// As in the overload above, the listing comes from the action and not from execute's
		// result.
		manager.execute();
		return action.getFiles();
	}

	/**
	 * Upload all the files which are found in a local directory.
	 * 
	 * @param configuration the ftp client configuration
	 * @param localDirectory the local directory path
	 * @param remoteDirectory the remote directory path
	 * @throws FtpException FTP exception
	 */
	public static boolean uploadDirectory(FtpClientConfiguration configuration, 
		String localDirectory, String remoteDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);

		FtpUploadDirectoryAction action = new FtpUploadDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		action.setLocalDirectory(localDirectory);
		manager.addAction(action);
		
		return manager.execute();
	}

	/**
	 * Download all the files which are found in a remote directory.
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the remote directory path
	 * @param localDirectory the local directory path
	 * @throws FtpException FTP exception
	 */
	public static boolean downloadDirectory(FtpClientConfiguration configuration, 
		String remoteDirectory, String localDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);

		FtpDownloadDirectoryAction action = new FtpDownloadDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		action.setLocalDirectory(localDirectory);
		manager.addAction(action);
		
		return manager.execute();
	}

	/**
	 * Force the deletion of a remote directory.
	 * 
	 * @param configuration the ftp client configuration
	 * @param remoteDirectory the remote directory path
	 * @throws FtpException FTP exception
	 */
	public static boolean forceDeleteDirectory(FtpClientConfiguration configuration, 
		String remoteDirectory) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);

		FtpForceDeleteDirectoryAction action = new FtpForceDeleteDirectoryAction();
		action.setRemoteDirectory(remoteDirectory);
		manager.addAction(action);
		
		return manager.execute();
	}

	/**
	 * Send a SITE command to the server.
	 * 
	 * @param configuration the ftp client configuration
	 * @param command the command
	 * @throws FtpException FTP exception
	 */
	public static boolean sendSiteCommand(FtpClientConfiguration configuration, 
		String command) throws FtpException
	{
		FtpManager manager = new FtpManager(configuration);

		FtpSendSiteCommandAction action = new FtpSendSiteCommandAction();
		action.setSiteCommand(command);
		manager.addAction(action);
		
		return manager.execute();
	}

	/**
	 * <p>Tests whether the <i>LIST</i> method is available on the
	 * FTP server. If the remote directory is empty, a temporary file
	 * is uploaded, listed and then removed.</p>
	 * 
	 * @param configuration the FTP configuration
	 * @param remoteDirectory the remote directory
	 * @return true if OK
	 * @throws FtpException FTP failure
	 */
	public static boolean checkListAvailability(FtpClientConfiguration configuration, String remoteDirectory)
		throws FtpException
	{
		// The guard avoids building the message string when debug logging is off.
		if(logger.isDebugEnabled()) {
			logger.debug("Testing LIST function availability for FTP configuration <"+ configuration + "> ...");
		}

		boolean listOK = false;

		try {
			// A non-empty listing already proves LIST works, so nothing is uploaded in that case.
			FTPFile[] files = listFiles(configuration, remoteDirectory);
			if(files != null && files.length > 0) {
				listOK = true;
			} else {
				// An empty listing is ambiguous because the directory may simply be empty. A local
				// temp file is pushed so LIST has something to return.
				File dummyFile = WFile.createTempFile("dummy", "tmp");
				// Removed once the upload returns; the JVM exit only catches a copy left when it throws.
				dummyFile.deleteOnExit();
				
				// The remote name equals the temp file's name, so the later delete can rebuild the
				// remote path from it.
				boolean uploadOK = uploadFile(configuration, dummyFile.getParent(), dummyFile.getName(), 
					remoteDirectory, dummyFile.getName());
				dummyFile.delete();
				if(!uploadOK) {
					throw new FtpException("Unable to upload test file <"+ dummyFile.getAbsolutePath() +
						"> to remote directory <"+ remoteDirectory +">");
				}
				
				files = listFiles(configuration, remoteDirectory);
				// After the upload, an empty or null listing means LIST itself is unusable.
				listOK = (files != null && files.length > 0); 
	
				// Cleanup runs whatever listOK is. A failed delete throws even when LIST worked,
				// and the test file then stays on the server.
				boolean deleteOK = deleteFile(configuration, remoteDirectory +"/"+ dummyFile.getName());
				if(!deleteOK) {
					throw new FtpException("Unable to remove remote file <"+ dummyFile.getName() +
						"> from remote directory <"+ remoteDirectory +">");
				}
			}
		} catch(IOException e) {
				// This is wrapped so callers only ever handle FtpException.
				throw new FtpException("Unable to create temporary test file", e); 
		}

		if(listOK) {
			if(logger.isDebugEnabled()) {
				logger.debug("The LIST function is available for configuration <"+ configuration +">");
			}
		} else if(logger.isWarnEnabled()) {
			// The warning uses a message key with the configuration and directory as arguments.
			// The method still returns false rather than throwing.
			logger.warn("2023", new Object[] { configuration, remoteDirectory });			
		}

		return listOK;
	}
}
