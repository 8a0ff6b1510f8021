package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Does the job of connecting to an FTP server, and performs the basic job of processing
 * the FTP request, handled by the clients themselves using the 
 * <code>{@link #handle(FTPClient)}</code> method.
 * <p>
 * If the system property named by <code>{@link #SYSTEM_PROPERTY_ENABLE_DEBUG}</code> is set
 * to <code>true</code>, then the commands sent to and received from the remote FTP server,
 * through the FTP client, will be logged.
 */
public abstract class FtpTemplate
{
	/** The key of the system property that, when set to <code>true</code>, makes 
	 * <code>FtpTemplate</code> log all FTP commands, sent and received, by the
	 * Apache FTP client */
	public static final String SYSTEM_PROPERTY_ENABLE_DEBUG = FtpTemplate.class.getName() + ".debug";

	/** Logger class reserved for FTP event logging */
	protected static Log logger = Loggers.MAIN;
	
	/** The configuration used when connecting to the FTP server, to perform the job of processing the request */
	private FtpClientConfiguration configuration;

	/**
	 * Creates an FTP template.
	 * @param configuration The configuration to use when connecting to the FTP server
	 */
	public FtpTemplate(FtpClientConfiguration configuration) {
		// Fails at construction so that run never has to deal with a missing configuration.
		Validate.isTrue(configuration != null, "The given FTP client configuration is null");
		this.configuration = configuration;
	}

	/**
	 * Performs the various steps of the job to process the FTP request required by the clients,
	 * on the FTP server.
	 * @return <code>true</code> if the FTP request was successfully managed by the client
	 * @throws FtpException Class of exceptions thrown by the FTP request processing job
	 */
	public boolean run() throws FtpException
	{
		// At first, we guess that we were successfull ...
		boolean success = true;
		
		// Create the FTP client
		if (logger.isDebugEnabled()) {
			logger.debug("Creating FTP client ...");
		}
		// A fresh client for every run, so no connection state carries over between runs.
		FTPClient ftpClient = new FTPClient();
		
	    // Check whether the debug system property has been set to "true". If yes, it means
	    // the user wants FTP command logging
		String debug = System.getProperty(SYSTEM_PROPERTY_ENABLE_DEBUG);
	    // Only the exact lowercase value "true" enables command logging; "TRUE" or "yes" do not.
	    if (!StringUtils.isBlank(debug) && "true".equals(debug)) {
		    // Enables logging of FTP commands
		    ftpClient.addProtocolCommandListener(new FtpCommandLogger());
		}
	    
	    // Enables alternate directory listing parser
	    ftpClient.setParserFactory(new AlternateFtpFileEntryParserFactory());
		
		// Extract the various parameters of the FTP command from the given configuration object
		// (using other variables to slightly increase readability)
		String server = configuration.getServer();
		String port = configuration.getPort();
		String userId = configuration.getUserid();
		String password = configuration.getPassword();
		boolean binary = configuration.isBinary();
		boolean passive = configuration.isPassive();
		
		try	{
			// Set the port of the FTP server. If no port is given, the default port is used
			if (logger.isDebugEnabled()) {
				logger.debug("Setting remote FTP server port ...");
			}
			if (!StringUtils.isBlank(port)) {
				// Must precede connect(server), which uses the default port. A non-numeric port
				// throws NumberFormatException, which the generic catch below wraps in an
				// FtpException.
				ftpClient.setDefaultPort(Integer.parseInt(port));
			}
			
			// Connect the client to the remote server
			if (logger.isDebugEnabled()) {
				logger.debug("Connecting to server <" + server + "> ...");
			}
			// A completed socket connection does not mean the server accepted the client, hence
			// the reply code check that follows.
			ftpClient.connect(server);
			
			// Check the FTP client is connected to the FTP server
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				throw new FtpException("Connection refused by server <" + server + ">");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Connected to server <" + server + ">. System = <" + ftpClient.getSystemName() + ">");
			}
			
			// Log in into the FTP server
			if (logger.isDebugEnabled()) {
				logger.debug("Logging in user <" + userId + "> ...");
			}
			// A false login is turned into an exception, so handle never runs on an
			// unauthenticated client.
			if (!ftpClient.login(userId, password)) {
				throw new FtpException("Login of user " + userId + " failed, check the user's password");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("User <" + userId + "> successfully connected to server <" + server + ">");
			}

			// Set transfer mode to ASCII or BINARY
			if (logger.isDebugEnabled()) {
				logger.debug("Setting file type to <" + ((binary) ? "binary" : "ascii") + "> ...");
			}
			// Set after login; the type applies to every transfer made in handle.
			ftpClient.setFileType((binary) ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			
			// Set client mode to PASSIVE or ACTIVE
			if (logger.isDebugEnabled()) {
				logger.debug("Setting client mode to <" + ((passive) ? "passive" : "active") + "> ...");
			}
			// Passive or active mode is a local setting of the client and takes effect on the data
			// connections opened later in handle.
			if (passive) {
				ftpClient.enterLocalPassiveMode();
			}
			else {
				ftpClient.enterLocalActiveMode();
			}

			// Process the FTP request as implemented by the subclass in handle()
			success = handle(ftpClient);
			
			// Log out from the server the FTP client connected to
			if (logger.isDebugEnabled()) {
				logger.debug("Logging out user <" + userId + "> ...");
			}
			// Logout is only reached when handle returns normally. After an exception, only the
			// disconnect in the finally block runs.
			boolean logoutOk = false;
			try	{
				logoutOk = ftpClient.logout();
			}
			catch (SocketException e) {
			    // Tolerate a logout from an FTP server that has already reset
			    // the connection between the FTP client and the FTP server
			    if (StringUtils.contains(e.getMessage(), "Connection reset")) {
			        // Only a socket error whose message contains "Connection reset" is tolerated.
			        // logoutOk then stays false, so the logout warning below is logged as well.
			        logger.warn("2025", e, new Object[]{userId});
			    }
			    else {
			        // If not this error, throw this socket exception upwards
			        throw e;
				}
			}
			// A failed logout is only logged and does not change the result returned from handle.
			if (!logoutOk) {
			    logger.warn("2009", new Object[]{userId});
			}
			else if (logger.isDebugEnabled()) {
				logger.debug("User <" + userId + "> logged out");
			}
		}
		
		catch (IOException e) {
			throw new FtpException("An I/O error occurred when running the FTP template", e);
		}
		catch (Exception e) {
		    throw new FtpException("An error occurred when running the FTP template", e);
		}
		finally	{
			// Disconnect the FTP client from the FTP server and release the resources it currently holds
			if (ftpClient.isConnected()) {
				// Runs on every path, including after exceptions, so the socket is always
				// released. A failed disconnect is only logged and never replaces the result or
				// the pending exception.
				try	{
					if (logger.isDebugEnabled()) {
						logger.debug("Disconnecting client from server ...");
					}
					ftpClient.disconnect();
					if (logger.isDebugEnabled()) {
						logger.debug("Client disconnected from server");
					}
				}
				catch (IOException e) {
				    // A failed disconnection only deserves a warning in the log
				    logger.warn("2010", new Object[]{server});
				}
			}
		}
		// The result is decided entirely by handle; connection, login and logout problems either
		// throw or are only logged.
		return success;
	}
	
	/**
	 * Processes the FTP request and returns whether it was successful.
	 * @param ftpClient The FTP client that executes the actual processing of the request. 
	 * Has already been initialized (connected to the server, etc.) and will be automatically closed
	 * after returning from this method
	 * @return <code>true</code> only if the FTP request was successfully managed by the client
	 * @throws Exception Any exception occurred in the process of managing the FTP request
	 */
	protected abstract boolean handle(FTPClient ftpClient) throws Exception;
}
