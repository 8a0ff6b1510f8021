/*
 * Logs FTP commands sent and replies received through the debug logger, once registered as a
 * protocol command listener on a client. Both callbacks build no message text unless debug logging
 * is enabled, and tag each line with its direction.
 */
package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

/**
 * The class <code>FtpCommandLogger</code> is used to log all commands 
 * sent to FTP server and response codes received.
 * 
 * 
 */
class FtpCommandLogger implements ProtocolCommandListener
{
    /**
     * The logger
     */
    final private static Log logger = Loggers.DEBUG;

    /**
     * Constructor of <code>FtpCommandLogger</code> class
     */
    public FtpCommandLogger ()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.commons.net.ProtocolCommandListener#protocolCommandSent(org.apache.commons.net.ProtocolCommandEvent)
     */
    public void protocolCommandSent ( ProtocolCommandEvent event )
    {
        if ( logger.isDebugEnabled() ) {
            // When the event carries no command name, only its message is logged, so the line
            // never shows a "null /" prefix.
            if ( event.getCommand() != null ) {
                logger.debug( "[SENT] --> " + event.getCommand() + " / " + event.getMessage() );
            } else {
                logger.debug( "[SENT] --> " + event.getMessage() );
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.commons.net.ProtocolCommandListener#protocolReplyReceived(org.apache.commons.net.ProtocolCommandEvent)
     */
    public void protocolReplyReceived ( ProtocolCommandEvent event )
    {
        if ( logger.isDebugEnabled() ) {
            // Same rule as for sent commands: without a command name, only the reply message is
            // written.
            if ( event.getCommand() != null ) {
                logger.debug( "[RECEIVED] <-- " + event.getCommand() + " / " + event.getMessage() );
            } else {
                logger.debug( "[RECEIVED] <-- " + event.getMessage() );
            }
        }
    }
}
