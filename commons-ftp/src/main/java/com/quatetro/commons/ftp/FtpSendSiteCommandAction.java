package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Sends the <code>SITE</code> FTP command to the remote server. The command to send is
 * structured as a parameter to the <code>SITE</code> command and is server-specific.
 */
public class FtpSendSiteCommandAction
	extends FtpAction
{
	/** The command to send to the remote server (i.e. the parameters to the SITE command) */
	protected String siteCommand;

	/*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;
		
		// The command must be specified
		if (StringUtils.isBlank(siteCommand)) {
		    throw new FtpException("Attribute <siteCommand> is mandatory with FTPSendSiteCommandAction");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Sending site command <" + siteCommand + "> ...");
		}
		
		try	{
			// The command text is sent unchanged as the SITE argument; the result is true only for
			// a positive completion reply.
			success = client.sendSiteCommand(siteCommand);
		}
		catch (IOException e) {
		    throw new FtpException("I/O error when sending site command <" + siteCommand + ">", e);
		}
		
		// A rejected command is only logged as a warning, never thrown.
		if (success) {
			if (logger.isInfoEnabled()) {
				logger.info("1039", new Object[]{siteCommand});
			}
		}
		else {
		    logger.warn("2022", new Object[]{siteCommand});
		}
		
		// Only a critical action lets a rejected command fail the whole run.
		return isCritical() ? success : true;
	}

	/**
	 * The command to send to the remote server (i.e. the parameters to the SITE command).
	 * @return The command to send
	 */
	public String getSiteCommand() {
		return siteCommand;
	}

	/**
	 * The command to send to the remote server (i.e. the parameters to the SITE command).
	 * @param cmd The command to send
	 */
	public void setSiteCommand(String cmd) {
		this.siteCommand = cmd;
	}
}
