package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * The class <code>DirectoryExplorer</code> allows to traverse a whole directory
 * structure (files and sub-directories) thanks to an
 * IDirectoryExplorerListener.
 * 
 * 
 */
class DirectoryExplorer
{
    /**
     * Internal logger
     */
    protected static Log logger = Loggers.MAIN;

    /**
     * The listener
     */
    protected IDirectoryExplorerListener listener = null;

    /**
     * The count of recursions in progress
     */
    protected int recurseCount = 0;

    /**
     * Constructor of <code>DirectoryExplorer</code> class
     */
    public DirectoryExplorer ()
    {
    }

    /**
     * Traverse the given <code>directory</code> thanks to the current
     * listener.
     * @param directory
     *            the directory to explore
     * @param recursive
     *            indicates that sub-directories must be included in the
     *            traversal.
     * @throws ExplorationException
     *             when a problem occured during traversal
     */
    public void explore ( File directory, boolean recursive ) throws ExplorationException
    {
        // Null filters mean every child is listed.
        doExplore( directory, recursive, null, null );
    }

    /**
     * Traverse the given <code>directory</code> thanks to the current
     * listener.
     * @param directory
     *            the directory to explore
     * @param recursive
     *            indicates that sub-directories must be included in the
     *            traversal.
     * @param filenameFilter
     *            the name filter to apply when exploring
     * @throws ExplorationException
     *             when a problem occured during traversal
     */
    public void explore ( File directory, boolean recursive, FilenameFilter filenameFilter ) throws ExplorationException
    {
        doExplore( directory, recursive, filenameFilter, null );
    }

    /**
     * Traverse the given <code>directory</code> thanks to the current
     * listener.
     * @param directory
     *            the directory to explore
     * @param recursive
     *            indicates that sub-directories must be included in the
     *            traversal.
     * @param fileFilter
     *            the file filter to apply when exploring
     * @throws ExplorationException
     *             when a problem occured during traversal
     */
    public void explore ( File directory, boolean recursive, FileFilter fileFilter ) throws ExplorationException
    {
        doExplore( directory, recursive, null, fileFilter );
    }

    /**
     * Traverse the given <code>directory</code> thanks to the current
     * listener.
     * @param directory
     *            the directory to explore
     * @param recursive
     *            indicates that sub-directories must be included in the
     *            traversal.
     * @param filenameFilter
     *            the name filter to apply when exploring
     * @param fileFilter
     *            the file filter to apply when exploring
     * @throws ExplorationException
     *             when a problem occured during traversal
     */
    private void doExplore ( File directory, boolean recursive, FilenameFilter filenameFilter, FileFilter fileFilter ) throws ExplorationException
    {
        // Both checked before the depth counter changes, so a rejected call leaves recurseCount
        // untouched.
        if ( directory == null ) {
            throw new IllegalArgumentException( "The given directory is null" );
        }

        // Initial management
        if ( ! directory.isDirectory() ) {
            throw new IllegalArgumentException( "The given path <" + directory.getAbsolutePath() + "> doesn't denote a " + " directory" );
        }

        // recurseCount tracks nesting depth. The listener gets onExplorationStarted only at the
        // outermost call (count 1) and onExplorationEnded only when the count returns to 0.
        this.recurseCount++;

        try {
            if ( recurseCount == 1 && listener != null ) {
                this.listener.onExplorationStarted( directory );
            }

            // Compute the children array
            File[] files = null;
            // The public overloads pass at most one filter. If both were set, filenameFilter would be
            // used.
            if ( filenameFilter != null ) {
                files = directory.listFiles( filenameFilter );
            } else {
                if ( fileFilter != null ) {
                    files = directory.listFiles( fileFilter );
                } else {
                    files = directory.listFiles();
                }
            }

            // Loop on the children
            // A directory that cannot be read lists as null and is left without its children.
            if ( files != null && files.length > 0 ) {
                // Each directory is reported before its own contents are visited (pre-order). The
                // child order is whatever listFiles returns.
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Management of directory
                    if ( file.isDirectory() ) {
                        if ( this.listener != null ) {
                            this.listener.onDirectoryFound( file );
                        }
                        // Recursion
                        if ( recursive ) {
                            // Filters are passed down and applied at every level. A filter that
                            // rejects directories also cuts off their sub-trees.
                            this.doExplore( file, recursive, filenameFilter, fileFilter );
                        }
                    }
                    else {
                        if ( file.isFile() ) {
                            if ( this.listener != null ) {
                                this.listener.onFileFound( file );
                            }
                        }
                        else {
                            // The entry is neither a directory nor a regular file. It only gets a
                            // warning and is not reported to the listener.
                            logger.warn( "2015", new Object[] { file.getAbsolutePath() } );
                        }
                    }
                }
            }
        } finally {
            // Also on failure, so a later exploration starts from the outermost level again.
            this.recurseCount--;
        }

        // Fires once, after the outermost call has finished all recursion.
        if ( recurseCount == 0 && listener != null ) {
            this.listener.onExplorationEnded();
        }
    }

    /**
     * @return Returns the listener.
     */
    public IDirectoryExplorerListener getListener ()
    {
        return listener;
    }

    /**
     * @param listener
     *            The listener to set.
     */
    public void setListener ( IDirectoryExplorerListener listener )
    {
        this.listener = listener;
    }
}
