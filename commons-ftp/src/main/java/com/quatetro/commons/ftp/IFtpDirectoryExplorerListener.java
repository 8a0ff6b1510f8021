/*
 * Callbacks for walking a remote FTP tree; each entry callback gets the containing path and the
 * server's FTPFile record, and every callback may throw ExplorationException.
 */
package com.quatetro.commons.ftp;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Interface for handling events used by a directory explorer.
 * 
 */
interface IFtpDirectoryExplorerListener
{
	void onDirectoryFound(String path, FTPFile file) throws ExplorationException;

	boolean traverseDirectory(String path, FTPFile directory) throws ExplorationException;

	void onFileFound(String path, FTPFile file) throws ExplorationException;

	void onExplorationStarted(String path) throws ExplorationException;

	void onExplorationEnded() throws ExplorationException;
}
