package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The class <code>FtpCleanDirectoryAction</code> allows to delete all files
 * and sub-directories of a remote directory.
 * 
 * 
 */
public class FtpCleanDirectoryAction extends FtpAction
{
    /**
     * The remote directory
     */
    protected String remoteDirectory;

    /**
     * Constructor of <code>FtpCleanDirectoryAction</code> class
     * @param remoteDirectory
     *            the remote directory to clean
     */
    public FtpCleanDirectoryAction ( String remoteDirectory )
    {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Constructor of <code>FtpCleanDirectoryAction</code> class
     */
    public FtpCleanDirectoryAction ()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
     */
    @Override
    public boolean execute ( FTPClient client ) throws FtpException
    {
        boolean success = false;

        // Checked before any traversal. Blank means null, empty or whitespace only.
        if ( StringUtils.isBlank( remoteDirectory ) ) {
            throw new FtpException( "Attribute <remoteDirectory> is mandatory with FTPCleanDirectoryAction" );
        }

        // The listener deletes in onExplorationEnded, after the whole tree has been listed.
        DeleteDirectoryListener listener = new DeleteDirectoryListener( client );

        // Do not delete the top directory itself (only its contents)
        listener.setDeleteTopDirectory( false );

        FtpDirectoryExplorer explorer = new FtpDirectoryExplorer();
        explorer.setListener( listener );

        // explore both lists and deletes, since deletion runs inside it through
        // onExplorationEnded. A failed delete therefore arrives as an ExplorationException.
        try {
            // Traverse the directory (and all sub-directories)
            explorer.explore( client, remoteDirectory, true );

            success = true;

        } catch ( IOException e ) {
            throw new FtpException( "I/O error", e );
        } catch ( ExplorationException e ) {
            throw new FtpException( "Error when cleaning remote directory <" + remoteDirectory + ">", e );
        }

        if ( success ) {
            if ( logger.isInfoEnabled() ) {
                logger.info( "1038", new Object[] { remoteDirectory } );
            }
        } else {
            logger.warn( "2021", new Object[] { remoteDirectory } );
        }

        // A non-critical action reports true whatever the outcome.
        return ( isCritical() ? success : true );
    }

    /**
     * @return Returns the remoteDirectory.
     */
    public String getRemoteDirectory ()
    {
        return remoteDirectory;
    }

    /**
     * @param remoteDirectory
     *            The remoteDirectory to set.
     */
    public void setRemoteDirectory ( String remoteDirectory )
    {
        this.remoteDirectory = remoteDirectory;
    }
}
