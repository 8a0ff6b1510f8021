package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import org.apache.commons.net.ftp.FTPClient;

/**
 * The class <code>FtpAction</code> is the parent class for all other actions.
 * 
 * 
 */
public abstract class FtpAction
{
    /**
     * Internal logger
     */
    protected static Log logger = Loggers.MAIN;

    /**
     * Identifies whether or not this action is critical. <br/> If you set
     * <code>isCritical</code> to true and a failure occurs, then it will stop
     * all the current sequence after this action. This way, this action and
     * following ones could depend on the execution of this one.
     * If you set <code>isCritical</code> to false and a failure occurs, then
     * a warning is composed but the next action is executed. In this cas, you
     * cannot tell that next action depend successful execution of this one. 
     */
    private boolean critical = true;

    /**
     * The file separator to use with FTP file name (URL)
     */
    protected static final String FTP_FILE_SEPARATOR = "/";

    /**
     * Function to execute for this action.
     * @param client
     *            an active FTP client connection
     * @return a boolean representing that the function has correctly performed
     *         or not.
     * @throws FtpException
     *             when a problem occurs during execution
     */
    public abstract boolean execute ( FTPClient client ) throws FtpException;

    /**
     * @return Returns the critical.
     */
    public boolean isCritical ()
    {
        // The actions shown return true from execute when they are not critical, even if the
        // operation failed. Callers see false only from critical actions.
        return critical;
    }

    /**
     * @param critical
     *            The critical to set.
     */
    public void setCritical ( boolean critical )
    {
        // Defaults to true. Set it before execute, because each action reads it only when
        // computing its return value.
        this.critical = critical;
    }
}
