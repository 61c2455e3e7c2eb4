/*
 * Writes a folder tree as a zip archive onto a caller's stream. zipDirectoryTree checks the root
 * and owns the ZipOutputStream, while addFolder recurses depth-first and adds one entry per file
 * under its slash-separated path relative to the root. Closing the zip at the end also closes the
 * caller's stream.
 */
package syneza.cardtocloud.hst.download;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Writes every file under the folder into a zip, named by their paths inside it.
     */
    public static void zipDirectoryTree(File dir, OutputStream out) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException("Not a directory: " + dir.getAbsolutePath());
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addFolder(zip, dir, "");
        }
    }

    private static void addFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + folder.getAbsolutePath());
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // For a root holding a.txt and sub/b.txt, this yields the entries a.txt and
                // sub/b.txt; empty folders add no entry.
                addFolder(zip, file, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
