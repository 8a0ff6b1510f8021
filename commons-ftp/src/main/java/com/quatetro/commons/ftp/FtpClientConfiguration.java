package com.quatetro.commons.ftp;

/**
 * The settings used by an <code>{@link FtpTemplate}</code> to connect to an FTP server.
 * <p>
 * Transfers are binary and the client mode is active unless otherwise set. A blank port keeps the
 * default FTP port.
 */
public class FtpClientConfiguration
{
	/** The host name of the FTP server */
	private String server;
	/** The port of the FTP server; blank for the default port */
	private String port;
	/** The user to log in as */
	private String userid;
	/** The password of the user */
	private String password;
	/** Whether files are transferred in binary (<code>true</code>) or ASCII mode */
	private boolean binary = true;
	/** Whether the client uses the passive (<code>true</code>) or active mode */
	private boolean passive = false;

	/**
	 * Creates an FTP client configuration with binary transfers in active mode.
	 */
	public FtpClientConfiguration() {
	}

	/**
	 * Creates a copy of the given FTP client configuration.
	 * @param configuration The configuration to copy
	 */
	public FtpClientConfiguration(FtpClientConfiguration configuration) {
		this.server = configuration.server;
		this.port = configuration.port;
		this.userid = configuration.userid;
		this.password = configuration.password;
		this.binary = configuration.binary;
		this.passive = configuration.passive;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public boolean isPassive() {
		return passive;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	/**
	 * @return <code>userid@server:port</code>, never the password
	 */
	public String toString() {
		return userid + "@" + server + ":" + port;
	}
}
