package com.quatetro.commons.ftp;

import static com.quatetro.commons.ftp.FtpServerResource.read;
import static com.quatetro.commons.ftp.FtpServerResource.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of <code>FtpUtils</code>, against a real FTP server.
 */
public class FtpUtilsTest
{
	/** Bytes that an ASCII transfer would change */
	private static final String CONTENT = "line\r\nnext\nlast \u00e9\u0000";

	@ClassRule
	public static FtpServerResource server = new FtpServerResource();

	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	private FtpClientConfiguration configuration;

	@Before
	public void setUp() {
		server.clean();
		configuration = server.configuration();
	}

	@Test
	public void uploadFileStoresTheSameBytes() throws Exception {
		write(new File(local.getRoot(), "in.txt"), CONTENT);
		assertTrue(FtpUtils.uploadFile(configuration, local.getRoot().getPath(), "in.txt", "/", "out.txt"));
		assertEquals(CONTENT, read(server.file("out.txt")));
	}

	@Test
	public void downloadFileWritesTheSameBytes() throws Exception {
		write(server.file("dir/in.txt"), CONTENT);
		assertTrue(FtpUtils.downloadFile(configuration, "/dir", "in.txt", local.getRoot().getPath(), "out.txt"));
		assertEquals(CONTENT, read(new File(local.getRoot(), "out.txt")));
	}

	@Test
	public void deleteFileRemovesIt() throws Exception {
		File file = write(server.file("a.txt"), "a");
		assertTrue(FtpUtils.deleteFile(configuration, "/a.txt"));
		assertFalse(file.exists());
	}

	@Test
	public void makeDirectoryCreatesIt() throws Exception {
		assertTrue(FtpUtils.makeDirectory(configuration, "/made/"));
		assertTrue(server.file("made").isDirectory());
	}

	@Test
	public void deleteDirectoryRemovesAnEmptyOne() throws Exception {
		server.file("empty").mkdir();
		assertTrue(FtpUtils.deleteDirectory(configuration, "/empty"));
		assertFalse(server.file("empty").exists());
	}

	@Test
	public void cleanDirectoryEmptiesItAndKeepsIt() throws Exception {
		writeTree(server.file("top"));
		assertTrue(FtpUtils.cleanDirectory(configuration, "/top"));
		assertEquals(0, server.file("top").list().length);
	}

	@Test
	public void forceDeleteDirectoryRemovesTheTree() throws Exception {
		writeTree(server.file("top"));
		assertTrue(FtpUtils.forceDeleteDirectory(configuration, "/top"));
		assertFalse(server.file("top").exists());
	}

	@Test
	public void renameMovesTheFile() throws Exception {
		write(server.file("old.txt"), CONTENT);
		assertTrue(FtpUtils.rename(configuration, "/old.txt", "/new.txt"));
		assertFalse(server.file("old.txt").exists());
		assertEquals(CONTENT, read(server.file("new.txt")));
	}

	@Test
	public void listFilesGivesNamesSizesAndTypes() throws Exception {
		writeTree(server.file("dir"));
		assertListing(FtpUtils.listFiles(configuration, "/dir"));
	}

	@Test
	public void listFilesWithAParserKey() throws Exception {
		writeTree(server.file("dir"));
		assertListing(FtpUtils.listFiles(configuration, "/dir", "UNIX"));
	}

	@Test
	public void uploadDirectoryCopiesTheWholeTree() throws Exception {
		writeTree(local.getRoot());
		server.file("dest").mkdir();
		// A relative local path, resolved against the working directory as File does
		String relative = new File("").getAbsoluteFile().toPath().relativize(local.getRoot().toPath()).toString();
		assertTrue(FtpUtils.uploadDirectory(configuration, relative, "/dest"));
		assertTree(server.file("dest"));
	}

	@Test
	public void downloadDirectoryCopiesTheWholeTree() throws Exception {
		writeTree(server.file("src"));
		assertTrue(FtpUtils.downloadDirectory(configuration, "/src", local.getRoot().getPath()));
		assertTree(local.getRoot());
	}

	@Test
	public void sendSiteCommandReportsTheServerReply() throws Exception {
		assertTrue(FtpUtils.sendSiteCommand(configuration, "HELP"));
		assertFalse(FtpUtils.sendSiteCommand(configuration, "NOSUCHCOMMAND"));
	}

	@Test
	public void checkListAvailabilityOnAnEmptyDirectoryLeavesItEmpty() throws Exception {
		server.file("empty").mkdir();
		assertTrue(FtpUtils.checkListAvailability(configuration, "/empty"));
		assertEquals(0, server.file("empty").list().length);
	}

	@Test
	public void debugPropertyLogsTheCommandsSent() throws Exception {
		final List<String> messages = new ArrayList<String>();
		Logger logger = Logger.getLogger("ftpts.debug");
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		System.setProperty(FtpTemplate.SYSTEM_PROPERTY_ENABLE_DEBUG, "true");
		try {
			FtpUtils.makeDirectory(configuration, "/logged");
		}
		finally {
			System.clearProperty(FtpTemplate.SYSTEM_PROPERTY_ENABLE_DEBUG);
			logger.removeHandler(handler);
			logger.setLevel(null);
		}
		assertTrue(messages.toString(), messages.contains("[SENT] --> MKD / MKD /logged\r\n"));
	}

	/**
	 * Writes a.txt, sub/b.txt and sub/deeper/c.txt under the given directory.
	 */
	static void writeTree(File directory) throws Exception {
		write(new File(directory, "a.txt"), "top");
		write(new File(directory, "sub/b.txt"), "middle");
		write(new File(directory, "sub/deeper/c.txt"), CONTENT);
	}

	private static void assertTree(File directory) throws Exception {
		assertEquals("top", read(new File(directory, "a.txt")));
		assertEquals("middle", read(new File(directory, "sub/b.txt")));
		assertEquals(CONTENT, read(new File(directory, "sub/deeper/c.txt")));
	}

	private static void assertListing(FTPFile[] files) {
		Map<String, FTPFile> byName = new TreeMap<String, FTPFile>();
		for (FTPFile file : files) {
			byName.put(file.getName(), file);
		}
		assertEquals("[a.txt, sub]", byName.keySet().toString());
		assertTrue(byName.get("a.txt").isFile());
		assertEquals(3, byName.get("a.txt").getSize());
		assertTrue(byName.get("sub").isDirectory());
	}
}
