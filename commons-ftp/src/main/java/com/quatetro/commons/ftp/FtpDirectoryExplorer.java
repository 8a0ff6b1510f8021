package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The class <code>FtpDirectoryExplorer</code> allows to traverse a whole remote directory structure (files and sub-directories) thanks to an
 * IFtpDirectoryExplorerListener.
 * 
 * 
 */
class FtpDirectoryExplorer
{
    /**
     * Internal logger
     */
    protected static Log logger = Loggers.MAIN;

    /**
     * The listener
     */
    protected IFtpDirectoryExplorerListener listener = null;

    /**
     * The count of recursions in progress
     */
    protected int recurseCount = 0;

    /**
     * Constructor of <code>FtpDirectoryExplorer</code> class
     */
    public FtpDirectoryExplorer ()
    {
    }

    /**
     * Traverse the given <code>directory</code> thanks to the current listener.
     * @param client
     *            an active FTP client connection
     * @param remoteDirectory
     *            the directory to explore
     * @param recursive
     *            indicates that sub-directories must be included in the traversal.
     * @throws ExplorationException
     *             when a problem occured during traversal
     * @throws IOException
     *             when an internal I/O error occurs
     */
    public void explore ( FTPClient client, String remoteDirectory, boolean recursive ) throws ExplorationException, IOException
    {
        // Checked before the depth counter changes, so a rejected call leaves recurseCount
        // untouched.
        if ( remoteDirectory == null ) {
            throw new ExplorationException( "The remote directory can't be null" );
        }

        // recurseCount tracks nesting depth. onExplorationStarted fires only at the outermost call
        // (count 1) and onExplorationEnded only when the count returns to 0.
        this.recurseCount++;

        try {
            if ( recurseCount == 1 && listener != null ) {
                this.listener.onExplorationStarted( remoteDirectory );
            }

            // Compute the children array
            // One listing per directory, so each level costs one server round trip.
            FTPFile[] files = client.listFiles( remoteDirectory );

            // Loop on the children
            if ( files.length > 0 ) {
                for (int i = 0; i < files.length; i++) {
                    FTPFile file = files[i];

                    // Management of directory
                    if ( file.isDirectory() ) {
                        if ( this.listener != null ) {
                            // The directory is reported before its contents are listed, so a download
                            // listener can create it locally first.
                            this.listener.onDirectoryFound( remoteDirectory, file );
                        }

                        // Recursion
                        if ( this.listener.traverseDirectory( remoteDirectory, file ) && recursive ) {
                            // The child path is built with '/'. For example, '/data' and 'in' give
                            // '/data/in', while a start ending in '/' yields '/data//in'.
                            this.explore( client, remoteDirectory + "/" + file.getName(), recursive );
                        }
                    } else {
                        // Entries that are neither directories nor files are skipped without notice.
                        if ( file.isFile() ) {
                            if ( this.listener != null ) {
                                this.listener.onFileFound( remoteDirectory, file );
                            }
                        }
                    }
                }
            }
        } finally {
            // Also on failure, so a later exploration starts from the outermost level again.
            this.recurseCount--;
        }

        // Fires once, after every nested call has returned.
        if ( recurseCount == 0 && listener != null ) {
            this.listener.onExplorationEnded();
        }
    }

    /**
     * @return Returns the listener.
     */
    public IFtpDirectoryExplorerListener getListener ()
    {
        return listener;
    }

    /**
     * @param listener
     *            The listener to set.
     */
    public void setListener ( IFtpDirectoryExplorerListener listener )
    {
        this.listener = listener;
    }
}
