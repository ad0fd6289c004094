// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.base.process.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtil {
    private static final String ILLEGAL_CHARACTERS = "\\/:*?\"<>|";

    private FileUtil() {
    }

    public static String getIllegalFileNameCharactersString() {
        return ILLEGAL_CHARACTERS;
    }

    /** True when the name holds a character not allowed in file names. */
    public static boolean checkForIllegalCharacters(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (ILLEGAL_CHARACTERS.indexOf(c) >= 0 || c < 32) {
                return true;
            }
        }
        return false;
    }

    public static String removeIllegalCharacters(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (ILLEGAL_CHARACTERS.indexOf(c) < 0 && c >= 32) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The extensions, each also followed by .gz and .zip. */
    public static String[] includeZipped(String[] extensions) {
        String[] result = new String[extensions.length * 3];
        for (int i = 0; i < extensions.length; i++) {
            result[3 * i] = extensions[i];
            result[3 * i + 1] = extensions[i] + ".gz";
            result[3 * i + 2] = extensions[i] + ".zip";
        }
        return result;
    }

    /** The first file (by name) in the folder that the filter accepts, or null. */
    public static File getFile(File dir, java.io.FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files == null || files.length == 0) {
            return null;
        }
        java.util.Arrays.sort(files);
        return files[0];
    }

    /** The system temporary folder. */
    public static File getTempRootFolder() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /** A new, empty temporary folder of this program (callers may delete it when done). */
    public static File getTempDir() {
        File root = new File(getTempRootFolder(), "progene-" + System.getProperty("user.name", "user"));
        root.mkdirs();
        try {
            return Files.createTempDirectory(root.toPath(), "tmp").toFile();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A new empty file in the folder whose name starts with the given name and ends with the extension. */
    public static File getTempFile(File dir, String name, String extension) throws IOException {
        String ext = extension == null || extension.isEmpty() ? "" : (extension.startsWith(".") ? extension : "." + extension);
        String prefix = name == null ? "tmp" : name;
        if (!ext.isEmpty() && prefix.endsWith(ext)) {
            prefix = prefix.substring(0, prefix.length() - ext.length());
        }
        if (prefix.length() < 3) {
            prefix = prefix + "___".substring(prefix.length());
        }
        dir.mkdirs();
        return File.createTempFile(prefix, ext, dir);
    }

    public static void streamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            in.transferTo(out);
        }
    }

    /** Deletes the folder with everything in it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            return false;
        }
        return !dir.exists();
    }

    /** Copies the folder's contents into the target folder. */
    public static void copyDir(File from, File to, Activity activity) throws IOException {
        Path source = from.toPath();
        Path target = to.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dest = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Unpacks the zip file into the folder; with flat, all files go straight into the folder. */
    public static void unzip(File zip, File to, boolean flat, Activity activity) throws IOException {
        Path target = to.toPath().toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = flat ? new File(entry.getName()).getName() : entry.getName();
                Path dest = target.resolve(name).normalize();
                if (!dest.startsWith(target)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!flat) {
                        Files.createDirectories(dest);
                    }
                } else {
                    streamToFile(in, dest.toFile());
                }
                if (activity != null && activity.shouldStop()) {
                    throw new InterruptedIOException("Stopped");
                }
            }
        }
    }
}
