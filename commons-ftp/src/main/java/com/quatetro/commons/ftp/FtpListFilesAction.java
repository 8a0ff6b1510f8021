package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;

/**
 * Lists the files stored in the given remote directory, or lists the given remote files.
 * <p>
 * Remote files may be given using an "ls"-style pattern, such as the ones accepted by
 * the FTP client <code>listFiles</code> method.
 * <p>
 * The <code>{@link #getFiles() files}</code> property will contain the list of the files
 * present on the remote server that match the given path name.
 * <p>
 * The method <code>execute</code> returns true if the <code>LIST</code> command succeeded,
 * even if the <code>files</code> array contains no entry.
 */
public class FtpListFilesAction
	extends FtpAction
{
	/** The files found on the remote server that match the given path name */
	protected FTPFile[] files;
	/** The key of the parser used to process the result of the <code>LIST</code> command */
	protected String parserKey;
	/** The path name of the directory to list, possibly including an "ls"-style pattern */
	protected String pathName;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;
		
		// The name of the remote directory to process must be specified
		if (StringUtils.isBlank(pathName)) {
		    throw new FtpException("Attribute <pathName> is mandatory with FTPListFilesAction");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Listing remote directory <" + pathName + "> ...");
		}
		
		try	{
		    // With a parser key, the listing is parsed by the parser registered under that key
		    // instead of the parser chosen by the client's parser factory.
		    if (!StringUtils.isBlank(parserKey)) {
				// If the user has given the requested parser key, we use it ...
			    if (logger.isDebugEnabled())
					logger.debug("Using given parser key <" + parserKey + "> to parse LIST result ...");
				// and create the requested parser
				FTPListParseEngine engine = client.initiateListParsing(parserKey, pathName);
				// We retrieve the files found on the remote directory, that match the given path name
				files = engine.getFiles();
			}
			else {
				// User has not given the requested parser key, so use the default parser 
			    if (logger.isDebugEnabled())
					logger.debug("Using default parser to parse LIST result ...");
				// A path name of "." lists the current remote directory without an argument
				if (pathName.equals(".")) {
				    files = client.listFiles();
				}
				else {
				    // The path name, possibly with an "ls"-style pattern, is passed to the server
				    // unchanged.
				    files = client.listFiles(pathName);
				}
			}
			// Reached only when no I/O error occurred; files now holds the result of this run and
			// replaces any earlier one.
			success = true;
		}
		catch (IOException e) {
		    throw new FtpException("I/O error when listing remote directory <" + pathName + ">", e);
		}
		
		if (success) {
		    // Logged without a level check. A count of 0 is still a success: an empty listing is
		    // not a failure.
		    logger.info("1016", new Object[]{this.pathName, Integer.toString(this.files.length)});
		}
		else {
		    logger.warn("2007", new Object[]{this.pathName});
		}
		
		// A non-critical action always reports true; a critical one reports whether the listing
		// succeeded.
		return isCritical() ? success : true;
	}

	/**
	 * The files found on the remote server during the last call to the <code>LIST</code> command.
	 * @return The list of files found on the remote server, or <code>null</code> if the action
	 * has not been executed yet
	 */
	public FTPFile[] getFiles() {
		// The array itself is returned, so callers share it with this action until the next
		// execute replaces it.
		return files;
	}

	/**
	 * The key of the parser used to process the result of the <code>LIST</code> command.
	 * <p>
	 * In most cases, the commons-net library is able to correctly parse the result of 
	 * the <code>LIST</code> command, returned by the remote server.
	 * <p> 
	 * In some cases however, the library is unable to parse the response, in which
	 * case a custom parser key can be specified. An example of such a parser is
	 * <code>{@link org.apache.commons.net.ftp.parser.NetwareFTPEntryParser}</code>, responsible
	 * to parse Netware FTP servers.
	 * @return The key of the parser to use
	 */
	public String getParserKey() {
		return parserKey;
	}

	/**
	 * The key of the parser to use when processing results of the <code>LIST</code> command.
	 * @param key The parser key
	 * @see #getParserKey()
	 */
	public void setParserKey(String key) {
		this.parserKey = key;
	}

	/**
	 * The path name of the remote directory which should be listed.
	 * <br>
	 * In most cases, the path name if simply the name of the remote directory the files of
	 * which we want to list. However, the path name may also be given by an "ls"-style pattern
	 * that specifies in what way the files to keep should match. For example, the pattern 
	 * <code>&lt;dir1&gt;<b>*.jpg</b></code> will match all JPG files found in 
	 * the remote &lt;dir1&gt; directory.
	 * <p>
	 * Note that the support for path names with "ls"-style pattern is specific to the actual
	 * FTP server implementation and also on the parser used to process the results of the
	 * <code>LIST</code> command.
	 * @return The path name of the directory to list
	 */
	public String getPathName() {
		return pathName;
	}

	/**
	 * The path name of the remote directory which should be listed.
	 * @see #getPathName()
	 * @param path The path name of the remote directory to list
	 */
	public void setPathName(String path) {
		this.pathName = path;
	}
}
