/*
 * Copies a local directory tree to an FTP server as a directory explorer walks it. The start event
 * records the local root and starts the timer. Each directory event creates the matching remote
 * directory, and each file event uploads the file to the same relative place under the remote
 * root. The end event logs counts, total bytes and rate. setStartingRemoteDirectory must be called
 * before the start event, because every remote path is built from it. One upload action and one
 * make-directory action are reused for all events and run on the constructor's FTPClient.
 */
package com.quatetro.commons.ftp;

import com.quatetro.kernel.validation.ValidateUtils;
import com.quatetro.logging.Log;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.net.ftp.FTPClient;

/**
 * <code>UploadDirectoryListener</code>.
 *
 */
class UploadDirectoryListener implements IDirectoryExplorerListener
{
	private static final Log logger = Loggers.MAIN;

	private FTPClient client;
	private FtpUploadFileAction putFileAction = new FtpUploadFileAction();
	private FtpMakeDirectoryAction makeDirectoryAction = new FtpMakeDirectoryAction(true);
	private String remoteDirectory;
	private String startingRemoteDirectory;
	private String startingLocalDirectory;
	/**
	 * Counters grow only after an operation succeeds; fileSize sums local file lengths in bytes
	 * and feeds the rate computed at the end.
	 */
	private int fileCount = 0;
	private long fileSize = 0;
	private int directoryCount = 0;
	private StopWatch stopWatch = new StopWatch();
	/**
	 * Grouped digits with no decimals, e.g. 1234567 is shown as "1,234,567".
	 */
	private DecimalFormat fileSizeDecimalFormat = new DecimalFormat("###,###,###,###,###,##0");
	private DecimalFormat rateDecimalFormat = new DecimalFormat("###,###,###,##0.00");

	public UploadDirectoryListener(FTPClient client)
	{
		this.client = client;
	}

	//
	// @see com.quatetro.commons.ftp.IDirectoryExplorerListener#onDirectoryFound(java.io.File)
	//
	public void onDirectoryFound(File directory) throws ExplorationException 
	{
		// Relative to the absolute local root, e.g. root /data/out and directory /data/out/a/b
		// give "a/b".
		String relativePath = getRelativePath(new File(startingLocalDirectory), directory);
		if(logger.isDebugEnabled()) {
			logger.debug("Found directory <"+ relativePath +">");
		}
		// Turns platform separators into the "/" that FTP paths use; on systems whose separator is
		// already "/" nothing changes.
		relativePath = StringUtils.replace(relativePath, File.separator, "/");
		makeDirectoryAction.setRemoteDirectory(startingRemoteDirectory + "/" + relativePath);
		try {
			makeDirectoryAction.execute(client);
		} catch(FtpException e) {
			throw new ExplorationException("Unable to create remote directory <"+ directory.getName() +">", e);
		}
		directoryCount++;
	}

	//
	// @see com.quatetro.commons.ftp.IDirectoryExplorerListener#onExplorationEnded()
	//
	public void onExplorationEnded() throws ExplorationException 
	{
		stopWatch.stop();
		if(logger.isInfoEnabled())
		{
			logger.info("1012", new Object[] {
				new Integer(fileCount), new Integer(directoryCount), stopWatch.toString() });
			// Kilobytes per second, e.g. 2,048,000 bytes over 4000 ms gives 2000 / 4 = 500.00;
			// with 0 ms elapsed, float division yields Infinity and does not throw.
			float rate = (fileSize/1024F) / (stopWatch.getTime() / 1000F);
			logger.info("1013", new Object[] {
				fileSizeDecimalFormat.format(fileSize), rateDecimalFormat.format(rate)});
		}
	}

	//
	// @see com.quatetro.commons.ftp.IDirectoryExplorerListener#onExplorationStarted(java.io.File)
	//
	public void onExplorationStarted(File directory) throws ExplorationException
	{
		// A commons-lang StopWatch can be started only once without a reset, so each instance
		// serves a single exploration.
		stopWatch.start();
		startingLocalDirectory = directory.getAbsolutePath();
		// remoteDirectory is read only by the upload error message in onFileFound.
		remoteDirectory = startingRemoteDirectory;
		if(logger.isInfoEnabled())
		{
			logger.info("1014", new Object[] { startingLocalDirectory });
		}
	}

	//
	// @see com.quatetro.commons.ftp.IDirectoryExplorerListener#onFileFound(java.io.File)
	//
	public void onFileFound(File file) throws ExplorationException
	{
		// The text after the root in the file's absolute parent path; for a file directly in the
		// root it is empty, so the file goes to the remote root plus "/".
		String relativePath = StringUtils.substringAfter(file.getAbsoluteFile().getParent(), startingLocalDirectory);
		String path = null;
		if(StringUtils.isBlank(relativePath)) {
			path = file.getName();
		} else {
			path = relativePath + File.separator + file.getName();
		}
		// path is used only for the debug message below.
		path = StringUtils.replace(path, File.separator, "/");
		String uploadDirectory = startingRemoteDirectory +"/"+ StringUtils.replace(relativePath, File.separator, "/");

		if(logger.isDebugEnabled())
		{
			logger.debug("Found file <"+ path +">");
		}

		// The shared action is reconfigured on every call, so file events must arrive one at a
		// time.
		putFileAction.setLocalDirectory(file.getParent());
		putFileAction.setLocalFilename(file.getName());
		putFileAction.setRemoteDirectory(uploadDirectory);
		putFileAction.setRemoteFilename(file.getName());
		try {
			putFileAction.execute(client);
		} catch(FtpException e) {
			throw new ExplorationException("Unable to upload file <"+ file.getName() +"> to remote directory <"+ remoteDirectory +">", e);
		}

		fileCount++;
		fileSize += file.length();
	}

	public String getStartingRemoteDirectory()
	{
		return startingRemoteDirectory;
	}

	public void setStartingRemoteDirectory(String startingRemoteDirectory)
	{
		// Read by onExplorationStarted and by every remote path built in the directory and file
		// events.
		this.startingRemoteDirectory = startingRemoteDirectory;
	}

	/**
	 * Return the relative path to a file from a directory.
	 * 
	 * @param directory the directory
	 * @param file the file
	 * @return the relative part
	 */
	private static String getRelativePath(File directory, File file)
	{
		ValidateUtils.notNull(directory, "directory");
		ValidateUtils.directoryExists(directory);
		ValidateUtils.isDirectory(directory);
		ValidateUtils.notNull(file, "file");
		ValidateUtils.fileExists(file);

		String filePath = file.getAbsolutePath();
		String directoryPath = directory.getAbsolutePath();
		// Drops the root plus one separator, e.g. "/data/out/a/b" (13 chars) minus "/data/out" (9)
		// minus 1 leaves the last 3 chars, "a/b"; a path outside the root returns null.
		if(filePath.startsWith(directoryPath))
		{
			return StringUtils.right(filePath, (filePath.length() - directoryPath.length() - 1));
		}
		return null;
	}
}
