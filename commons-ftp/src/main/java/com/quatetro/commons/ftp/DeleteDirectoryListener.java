package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The class <code>DeleteDirectoryListener</code> extends an
 * IFtpDirectoryExplorerListener instance to delete remote directories and its
 * contents (files and sub-directories)
 * 
 * 
 */
class DeleteDirectoryListener implements IFtpDirectoryExplorerListener
{
    /**
     * Internal logger
     */
    protected static Log logger = Loggers.MAIN;

    /**
     * Identifies if the top-directory needs to be deleted too.
     */
    protected boolean deleteTopDirectory = false;

    /**
     * FTP client
     */
    protected FTPClient client;

    /**
     * The list of files to be deleted
     */
    protected List<String> filesToDelete = new ArrayList<String>( 50 );

    /**
     * The list of directories to be deleted
     */
    protected List<String> directoriesToDelete = new ArrayList<String>( 50 );

    /**
     * Internal stopWatch for timing purposes
     */
    private StopWatch stopWatch = new StopWatch();

    /**
     * Constructor of <code>DeleteDirectoryListener</code> class
     * @param client
     *            an active FTP client connection
     */
    public DeleteDirectoryListener ( FTPClient client )
    {
        this.client = client;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onDirectoryFound
     * (java.lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public void onDirectoryFound ( String path, FTPFile directory ) throws ExplorationException
    {
        // Paths are only collected here. Nothing is deleted until onExplorationEnded, because a
        // directory can only be removed once its contents are gone.
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Found remote directory <" + path + "/" + directory.getName() + ">" );
        }

        // Add the found directory in the list of directories to be deleted
        this.directoriesToDelete.add( path + "/" + directory.getName() );
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onFileFound(java
     * .lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public void onFileFound ( String path, FTPFile file ) throws ExplorationException
    {
        // Files are queued as path/name and are all deleted before any directory in
        // onExplorationEnded.
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Found remote file <" + path + "/" + file.getName() + ">" );
        }

        // Add the found file in the list of files to be deleted
        this.filesToDelete.add( path + "/" + file.getName() );
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#traverseDirectory
     * (java.lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public boolean traverseDirectory ( String path, FTPFile directory ) throws ExplorationException
    {
        // Always descend, so that every level's contents are queued. Directory removal is not
        // recursive and needs empty directories.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onExplorationStarted
     * (java.lang.String)
     */
    @Override
    public void onExplorationStarted ( String directory ) throws ExplorationException
    {
        // The watch spans both traversal and deletion. It is stopped in onExplorationEnded.
        this.stopWatch.start();

        // Add the top directory in the list of directories to be deleted
        if ( deleteTopDirectory ) {
            // The top directory has the fewest '/' of all queued paths, so after sorting it is
            // removed last.
            this.directoriesToDelete.add( directory );
        }

        if ( logger.isInfoEnabled() ) {
            logger.info( "1035", new Object[] { directory } );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onExplorationEnded
     * ()
     */
    @Override
    public void onExplorationEnded () throws ExplorationException
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Deleting " + Integer.toString( filesToDelete.size() ) + " files and " + Integer.toString( directoriesToDelete.size() ) + " directories ..." );
        }

        int fileCount = 0;
        int directoryCount = 0;

        // Delete found files
        if ( ! filesToDelete.isEmpty() ) {
            // One action instance is reused, with only its path changed per file. The first
            // exception aborts the run, leaving later files and all directories in place.
            FtpDeleteFileAction deleteFileAction = new FtpDeleteFileAction();
            Iterator<String> iter = filesToDelete.iterator();
            while ( iter.hasNext() ) {
                String filePath = iter.next();
                deleteFileAction.setPathName( filePath );
                try {
                    deleteFileAction.execute( this.client );
                    fileCount++;
                } catch ( FtpException e ) {
                    throw new ExplorationException( "Unable to delete remote file <" + filePath + ">" );
                }
            }
        }

        // Delete found directories
        if ( ! directoriesToDelete.isEmpty() ) {
            // => Sort final list to end up with deepest sub-directories
            //    and top-directory
            Collections.sort( directoriesToDelete, new Comparator<String>() {
                // Comparison by number of '/' count in reverse order
                public int compare ( String o1, String o2 )
                {
                    // Deeper paths come first. For example, '/a/b/c' (3 slashes) sorts before
                    // '/a/b' (2), so children are removed before their parents. Collections.sort
                    // is stable, so equal depths keep their found order.
                    return StringUtils.countMatches( o2, "/" ) - StringUtils.countMatches( o1, "/" );
                }
            } );

            // Runs only after every file has been deleted, since each directory must already be
            // empty.
            FtpDeleteDirectoryAction deleteDirectoryAction = new FtpDeleteDirectoryAction();
            Iterator<String> iter = directoriesToDelete.iterator();
            while ( iter.hasNext() ) {
                String path = iter.next();
                deleteDirectoryAction.setRemoteDirectory( path );
                try {
                    deleteDirectoryAction.execute( this.client );
                    directoryCount++;
                } catch ( FtpException e ) {
                    throw new ExplorationException( "Unable to delete remote directory <" + path + ">" );
                }
            }
        }

        // Stopped before logging so the reported time covers traversal plus deletion.
        stopWatch.stop();

        if ( logger.isInfoEnabled() ) {
            logger.info( "1036", new Object[] { new Integer( fileCount ),
                                                new Integer( directoryCount ),
                                                stopWatch.toString() } );
        }
    }

    /**
     * @return Returns the deleteTopDirectory.
     */
    public boolean isDeleteTopDirectory ()
    {
        return deleteTopDirectory;
    }

    /**
     * @param deleteTopDirectory
     *            The deleteTopDirectory to set.
     */
    public void setDeleteTopDirectory ( boolean deleteTopDirectory )
    {
        // Must be set before exploration starts, since it is read only in onExplorationStarted.
        this.deleteTopDirectory = deleteTopDirectory;
    }

}
