/*
 * Checks three rules against local files only. The Unix parser from the factory reads lines with a
 * link count itself and hands lines without one to the alternate parser. The download listener
 * refuses a local directory that would fall outside its starting directory and creates nothing for
 * it. The directory explorer reports its start and end events again after earlier runs failed.
 */
package com.quatetro.commons.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The listing parser of <code>AlternateFtpFileEntryParserFactory</code>, the local path rule
 * of <code>DownloadDirectoryListener</code>, and the events of <code>DirectoryExplorer</code>.
 */
public class FtpListingAndPathRulesTest
{
	/**
	 * Each test gets a fresh local root, which is deleted after it; the path test counts the
	 * root's entries to prove nothing was created.
	 */
	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	@Test
	public void standardUnixLineIsReadByTheStandardParser() {
		// The column after the permissions holds the link count 1, so the standard parser reads
		// the line and sets the hard-link count from it.
		FTPFile file = parse("-rw-r--r--   1 owner   group   1234 Jan 31 12:00 name.txt");
		assertEquals(1, file.getHardLinkCount());
		assertEquals("name.txt", file.getName());
		assertEquals(1234, file.getSize());
	}

	@Test
	public void lineWithoutLinkCountFallsBackToTheAlternateParser() {
		// Without the link count, the standard parser does not read the line.
		// AlternateUnixFtpEntryParser never sets a hard-link count, so FTPFile's default of 0
		// shows that the fallback produced this result.
		FTPFile file = parse("-rw-r--r--   owner   group   1234 Jan 31 12:00 name.txt");
		assertEquals(0, file.getHardLinkCount());
		assertEquals("name.txt", file.getName());
		assertEquals(1234, file.getSize());
		assertTrue(file.isFile());
		assertEquals("owner", file.getUser());

		// The date ends in a four-digit year, so it takes the year branch of the alternate pattern
		// and the default format "MMM d yyyy". The world triad r-x ends in a lowercase x, which
		// counts as execute.
		FTPFile directory = parse("drwxr-xr-x owner group 0 Jan 31  2023 dir");
		assertTrue(directory.isDirectory());
		assertEquals("dir", directory.getName());
		assertEquals(2023, directory.getTimestamp().get(java.util.Calendar.YEAR));
		assertTrue(directory.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION));
	}

	@Test
	public void downloadListenerRefusesALocalPathOutsideTheStartingDirectory() throws Exception {
		DownloadDirectoryListener listener = new DownloadDirectoryListener(null);
		listener.setStartingLocalDirectory(local.newFolder("out").getPath());
		listener.onExplorationStarted("/data");
		FTPFile directory = new FTPFile();
		// From the starting directory "out", the two ".." steps lead above the temporary root.
		directory.setName("../../escaped");
		try {
			listener.onDirectoryFound("/data", directory);
			fail();
		}
		catch (ExplorationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("outside"));
		}
		// Only "out" remains, so the refused path made neither a directory nor a partial one.
		assertEquals(1, local.getRoot().list().length);
		assertTrue(new File(local.getRoot(), "out").isDirectory());
	}

	@Test
	public void explorerReusedAfterFailedExplorationsReportsStartAndEndAgain() throws Exception {
		final StringBuilder events = new StringBuilder();
		// A one-element array lets the anonymous listener flip the flag, so only the first file
		// found is refused.
		final boolean[] refuse = { true };
		File directory = local.newFolder("tree");
		File file = new File(directory, "a.txt");
		file.createNewFile();
		DirectoryExplorer explorer = new DirectoryExplorer();
		explorer.setListener(new IDirectoryExplorerListener() {
			public void onDirectoryFound(File found) {
			}
			public void onFileFound(File found) throws ExplorationException {
				if (refuse[0]) {
					refuse[0] = false;
					throw new ExplorationException("refused");
				}
			}
			public void onExplorationStarted(File started) {
				events.append("started ");
			}
			public void onExplorationEnded() {
				events.append("ended");
			}
		});
		try {
			// A file is not a directory, so the explorer rejects it before any event is reported.
			explorer.explore(file, true);
			fail();
		}
		catch (IllegalArgumentException e) {
			assertEquals("", events.toString());
		}
		try {
			// This run reports its start, then stops at the refused file without reporting an end.
			explorer.explore(directory, true);
			fail();
		}
		catch (ExplorationException e) {
			assertEquals("started ", events.toString());
		}
		// With the flag now cleared, a third run on the same explorer must report both start and
		// end, which shows that no state from the failed run blocks it.
		explorer.explore(directory, true);
		assertEquals("started started ended", events.toString());
	}

	private static FTPFile parse(String line) {
		return new AlternateFtpFileEntryParserFactory().createUnixFTPEntryParser().parseFTPEntry(line);
	}
}
