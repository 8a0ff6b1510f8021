package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Creates a directory on the remote FTP server.
 * <p>
 * The mandatory <code>remoteDirectory</code> property gives the path name of the
 * remote directory to create.
 */
public class FtpMakeDirectoryAction
	extends FtpAction
{
    /** Indicates whether the failure to create the given remote directory is not to be reported */
	protected boolean silent = false;
	/** Name of the remote directory to create */
	protected String remoteDirectory;
	
	/**
	 * Creates an <code>FtpMakeDirectoryAction</code> with the given silent mode.
	 * @param silent Indicates whether the failure to create the given remote directory is not to be reported
	 */
	public FtpMakeDirectoryAction(boolean silent) {
        // Silent mode only suppresses the warning; the value returned from execute still follows
        // the critical flag.
        this.silent = silent;
    }

    /**
     * Creates an <code>FtpMakeDirectoryAction</code> with silent mode defaulting to <code>false</code>.
     */
    public FtpMakeDirectoryAction() {
    }

    /*(non-Javadoc)
	 * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
	 */
	public boolean execute(FTPClient client) throws FtpException
	{
		boolean success = false;
		
		if (StringUtils.isBlank(remoteDirectory)) {
		    throw new FtpException("Attribute <remoteDirectory> is mandatory with FTPMakeDirectoryAction");
		}
		
		// If the given directory ends with "/", remove this trailing "/"
		String remoteDir = remoteDirectory;
		// Only one trailing "/" is removed: "a/b/" becomes "a/b", but "a/b//" becomes "a/b/".
		if (remoteDir.endsWith("/")) {
		    remoteDir = StringUtils.chop(remoteDir);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Creating remote directory <" + remoteDir + "> ...");
		}
		try	{
			// Returns false when the server does not give a success reply; that case is not an
			// exception.
			success = client.makeDirectory(remoteDir);
		}
		catch (IOException e) {
		    throw new FtpException("I/O error when creating remote directory <" + remoteDir + ">", e);
		}
		
		if (success) {
		    if (logger.isInfoEnabled()) {
				logger.info("1017", new Object[]{remoteDir});
			}
		}
		else if (!silent) {
		    // Logged only when not silent, so a failed creation can pass without any trace in
		    // non-critical silent mode.
		    logger.warn("2008", new Object[]{remoteDir});
		}
		
		// Non-critical actions report true even when the directory was not created.
		return isCritical() ? success : true;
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
     * @return the silent
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * @param silent the silent to set
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
