/*
 * Tests ZipUtils with a small tree. The tree holds a text file at the top and a binary file two
 * levels down, and is zipped either with or without its top folder. The tests unzip the result
 * with its folders kept or dropped, and check that entries whose names climb out of the target are
 * skipped without writing anything outside it.
 */
package com.quatetro.commons.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of <code>ZipUtils</code> and the rules they rest on.
 */
public class ZipUtilsTest
{
	/**
	 * After each round trip these bytes are compared byte for byte with what was read back.
	 */
	private static final byte[] BYTES = { 0, 1, 13, 10, (byte) 0xff, 'z' };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File source;
	private File archive;
	private File target;

	@Before
	public void setUp() throws Exception {
		// The source, the archive and the target are siblings under the temporary root, so the
		// archive lies outside the zipped directory, and a ".." from the target lands in the root,
		// where the skip test looks.
		source = folder.newFolder("source");
		write(new File(source, "a.txt"), "top".getBytes("UTF-8"));
		write(new File(source, "sub/deeper/b.bin"), BYTES);
		archive = new File(folder.getRoot(), "source.zip");
		target = folder.newFolder("target");
	}

	@Test
	public void zipThenUnzipKeepsTheTopFolderTheFoldersAndTheBytes() throws Exception {
		// With two arguments, the archive is expected to keep "source" as the first element of
		// every entry path.
		ZipUtils.zipDirectory(source, archive);
		ZipUtils.unzip(archive, target);
		assertEquals("[source]", listOf(target));
		assertEquals("top", new String(read(new File(target, "source/a.txt")), "UTF-8"));
		assertArrayEquals(BYTES, read(new File(target, "source/sub/deeper/b.bin")));
	}

	@Test
	public void zipWithoutTheTopFolderKeepsOnlyItsContent() throws Exception {
		// With false, entry paths are relative to the source, so a.txt and sub land directly in
		// the target.
		ZipUtils.zipDirectory(source, archive, false);
		ZipUtils.unzip(archive, target);
		assertEquals("[a.txt, sub]", listOf(target));
		assertArrayEquals(BYTES, read(new File(target, "sub/deeper/b.bin")));
	}

	@Test
	public void flatUnzipDropsTheFolders() throws Exception {
		ZipUtils.zipDirectory(source, archive);
		// With the flag set to true, each file is written directly into the target under its own
		// name, for example b.bin from sub/deeper.
		ZipUtils.unzip(new ZipInputStream(new FileInputStream(archive)), target, true);
		assertEquals("[a.txt, b.bin]", listOf(target));
		assertArrayEquals(BYTES, read(new File(target, "b.bin")));
	}

	@Test
	public void entryPointingOutsideTheTargetIsSkipped() throws Exception {
		// The archive is written by hand so that it can hold entry names that lead out of the
		// target.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write(BYTES);
		// This entry would also need a new parent directory outside the target; the test checks
		// that the directory is not created either.
		zos.putNextEntry(new ZipEntry("../escaped/deeper.txt"));
		zos.write(BYTES);
		zos.putNextEntry(new ZipEntry("kept.txt"));
		zos.write(BYTES);
		zos.close();
		ZipUtils.unzip(archive, target);
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		assertFalse(new File(folder.getRoot(), "escaped").exists());
		assertEquals("[kept.txt]", listOf(target));
	}

	private static String listOf(File directory) {
		String[] names = directory.list();
		// The order of list is not fixed, so the names are sorted to compare them as a string.
		java.util.Arrays.sort(names);
		return java.util.Arrays.toString(names);
	}

	private static void write(File file, byte[] content) throws Exception {
		// Parent directories are created first, for example sub/deeper for b.bin.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}
}
