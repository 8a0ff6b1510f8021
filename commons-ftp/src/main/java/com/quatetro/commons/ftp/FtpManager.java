package com.quatetro.commons.ftp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Executes a sequence of actions on an FTP server.
 * <p>
 * This manager uses an <code>{@link FtpTemplate}</code> to process multiple actions. These actions
 * are to be successively added using the <code>{@link #addAction(FtpAction)}</code> method.
 * <p>
 * To return a success status code, all of these actions must return a success status code as 
 * well. If any action fails, a negative status code is returned, but the remaining actions are
 * still processed.
 * <p>
 * Critical actions are able to make the whole <code>execute</code> method return a negative status
 * code if they fail. Non-critical actions always report success.
 * <p>
 * Actions are processed in the order in which they were added.
 */

public class FtpManager
{
	/** The actions to process on the remote FTP server, in order of execution */
	protected List<FtpAction> actions = new ArrayList<FtpAction>(3);
	/** The configuration to use when connecting to the FTP server */
	protected FtpClientConfiguration configuration = new FtpClientConfiguration();

	/**
	 * Creates an FTP client manager with the given configuration.
	 * @param configuration The configuration to use when connecting to the FTP server
	 */
	public FtpManager(FtpClientConfiguration configuration) {
		// The given configuration is stored as is, with no copy. A null one is only rejected when
		// execute builds the FtpTemplate.
		this.configuration = configuration;
	}
	
	/**
	 * Creates an FTP client manager with a default FTP configuration.
	 */
	public FtpManager() {
	}
	
	/**
	 * Executes the various steps of the job described as a list of actions.
	 * <p>
	 * A negative status code is returned if any processed action fails. This does not halt the
	 * processing: the remaining actions are still executed.
	 * <p>
	 * Actions are processed in the order in which they were added.
     *
     * @return <code>true</code> if all actions succeeded or <code>false</code> if at least one failed
     */
	public boolean execute() throws FtpException {
	    // Each call opens its own connection; all actions of one call share that single logged-in
	    // client.
	    FtpTemplate template = new FtpTemplate(this.configuration) {
            protected boolean handle(FTPClient client) throws FtpException {
                // For each action to process ...
                if (logger.isDebugEnabled()) {
                    logger.debug("Processing " + getActionCount() + " FTP action(s) ...");
                }
                boolean success = true;
                // Counts from 1 and is advanced in the loop header together with the iterator, for
                // the "action n of m" debug message.
                int actionCount = 1;
                for (Iterator<FtpAction> it = actions.iterator(); it.hasNext(); actionCount++) {
                    FtpAction action = it.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Processing action " + Integer.toString(actionCount) + " of "
                                + Integer.toString(actions.size())	 
                                + " <" + StringUtils.substringAfterLast(action.getClass().getName(),".") + "> ...");
                    }
                    // A false result is logged and remembered, but the remaining actions still
                    // run. An exception thrown by an action ends the loop; FtpTemplate wraps it,
                    // and its finally block still disconnects.
                    if (!action.execute(client)) {
                        logger.error("3001", new Object[]{action.getClass().getName()});
                        success = false;
                    }
                }
                return success;
            }
	    };
	    // The result is the handle result: true only if no action returned false.
	    return template.run();
	}
    
    /**
     * Returns the total number of actions currently defined in this FTP manager.
     * @return The number of actions to process
     */
    public int getActionCount() {
        return actions.size();
    }

	/**
	 * Adds one action to the actions to process.
	 * @param action The action to process (if <code>null</code>, it is discarded)
	 */
	public void addAction(FtpAction action) {
		// Null actions are dropped without notice, so getActionCount counts only the non-null
		// ones.
		if (action != null)
			actions.add(action);
	}

	/**
	 * The configuration used when connecting to the FTP server.
	 * @return A copy of the configuration to use when connecting to the FTP server
	 */
	public FtpClientConfiguration getConfiguration() {
		// A copy is returned so that changes made through the getter never reach this manager; the
		// setter, however, keeps the reference it receives.
		return new FtpClientConfiguration(configuration);
	}

	/**
	 * The configuration used when connecting to the FTP server.
	 * @param configuration The configuration to use when connecting to the FTP server
	 */
	public void setConfiguration(FtpClientConfiguration configuration) {
		this.configuration = configuration;
	}
}
