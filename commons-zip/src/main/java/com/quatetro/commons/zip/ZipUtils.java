package com.quatetro.commons.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtils {

    private static final Log logger = LogFactory.getLog(ZipUtils.class);

    /**
     * Unzip an archive to the given directory.
     * 
     * @param file
     *            a ZIP file
     * @param directory
     *            a directory that designates the place where to expand the files of the archive
     * @throws IOException
     */
    public static void unzip(File file, File directory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
        try {
            unzip(zis, directory, false);
        } finally {
            zis.close();
        }
    }

    /**
     * Unzip the given stream to the given {@link File}.
     * 
     * @param directory
     *            a directory that designates the place where to extract the files of the archive
     * @param zis
     *            the stream to expand into the directory
     * @param flat
     *            a boolean that indicates that the ZIP archive's entries will be copied to the given directory, without producing the directories
     * @throws IOException
     */
    public static void unzip(ZipInputStream zis, File directory, boolean flat) throws IOException {
        // Every extracted path must start with this prefix.
        String targetPrefix = directory.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            String name = entry.getName();
            if (name == null) {
                logger.warn("Unable to retrieve the ZIP entry's name (that name might contain some extended characters). Skipping entry ...");
                continue;
            }

            // Splitting on "/" drops empty segments, so "a//b" and "/a/b" both resolve to a/b.
            // Backslashes are not treated as separators.
            StringTokenizer tokenizer = new StringTokenizer(name, "/");

            // A name with no segments, such as "/", leaves f at the target directory itself; the
            // prefix check below then skips it.
            File f = directory;
            while (tokenizer.hasMoreElements()) {
                name = tokenizer.nextToken();
                if (flat) {
                    // Flat mode keeps only the last segment: "x/y/z.txt" becomes directory/z.txt,
                    // and an entry with the same base name overwrites it.
                    f = new File(directory, name);
                } else {
                    f = new File(f, name);
                    // Only intermediate segments inside the target become directories; the last
                    // one is the entry itself.
                    if (tokenizer.hasMoreElements()) {
                        if (!f.exists() && f.getCanonicalPath().startsWith(targetPrefix)) {
                            f.mkdir();
                        }
                    }
                }
            }

            // Entries resolving outside of the target directory are not extracted
            if (!f.getCanonicalPath().startsWith(targetPrefix)) {
                logger.warn("ZIP entry '" + entry.getName() + "' points outside of the target directory. Skipping entry ...");
                continue;
            }

            if (entry.isDirectory()) {
                if (!flat) {
                    f.mkdir();
                }
            } else {
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    // Reads only up to the end of the current entry.
                    IOUtils.copy(zis, fos);
                } finally {
                    fos.close();
                }
            }
        }
        // Closes the caller's stream as well.
        zis.close();
    }

    /**
     * Creates a ZIP archive with the contents of the given directory.
     * 
     * @param dir
     *            the directory to put in the zip file
     * @param file
     *            the file system entry to write the ZIP into
     * @throws IOException
     */
    public static void zipDirectory(File dir, File file) throws IOException {
        zipDirectory(dir, file, true);
    }

    /**
     * Creates a ZIP archive with the contents of the given directory.
     * 
     * @param dir
     *            the directory to zip
     * @param file
     *            the final file to write the zip into
     * @param includeDirectory
     *            whether the whole hierarchy must start from the top directory or if only its content must be zipped
     * @throws IOException
     */
    public static void zipDirectory(File dir, File file, boolean includeDirectory) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        // A null prefix puts the directory's children at the archive root.
        try {
            addDirToZip(dir, zos, includeDirectory ? dir.getName() : null);
        } finally {
            zos.close();
        }
    }

    /**
     * Only files get entries. Subdirectories only add to the name prefix, so empty directories are
     * absent from the archive.
     */
    private static void addDirToZip(File fDir, ZipOutputStream zos, String dirNameInZip) throws IOException {
        File[] files = fDir.listFiles();
        // A directory that cannot be read lists as null and adds no entries.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                String childDirName = files[i].getName();
                if (StringUtils.isNotEmpty(dirNameInZip)) {
                    childDirName = dirNameInZip + "/" + childDirName;
                }
                addDirToZip(files[i], zos, childDirName);
            } else {
                String entryName = files[i].getName();
                if (StringUtils.isNotEmpty(dirNameInZip)) {
                    entryName = dirNameInZip + "/" + entryName;
                }
                FileInputStream fis = new FileInputStream(files[i]);
                // Entry names always use "/", whatever the platform separator is.
                try {
                    zos.putNextEntry(new ZipEntry(entryName));
                    IOUtils.copy(fis, zos);
                } finally {
                    fis.close();
                }
            }
        }
    }

}
