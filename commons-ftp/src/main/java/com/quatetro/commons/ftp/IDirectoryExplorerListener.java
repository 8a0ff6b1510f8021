package com.quatetro.commons.ftp;

import java.io.File;

/**
 * Interface for handling events used by a directory explorer.
 * 
 */
interface IDirectoryExplorerListener
{
	void onDirectoryFound(File directory) throws ExplorationException;

	void onFileFound(File file) throws ExplorationException;

	/**
	 * UploadDirectoryListener's other callbacks depend on the start directory recorded in this
	 * call.
	 */
	void onExplorationStarted(File directory) throws ExplorationException;

	void onExplorationEnded() throws ExplorationException;
}
