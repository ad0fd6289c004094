// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Downloads pre-formatted BLAST databases from the download site into a database folder.
public class DownloadBlastDatabasesAlgo extends Algo {
    public DownloadBlastDatabasesAlgo(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesAlgo";
    }

    @Override
    public String getName() {
        return "Download BLAST Databases";
    }

    // Fetches each chosen archive from the download site (the address in the preferences), checks it
    // against its .md5 file where the site has one, and unpacks it into the chosen folder.
    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        DownloadBlastDatabasesParameters p = new DownloadBlastDatabasesParameters(getParameters());
        if (p.getDLList() == null || p.getDLList().replace("|", "").replace(";", "").isEmpty()) {
            throw new AlgoException("No databases chosen for download");
        }
        File folder = p.getLocation() != null ? ClcUrlFactory.getFileFrom(p.getLocation())
            : new File(GenerateDatabaseInformation.getDatabaseLocations()[0]);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new AlgoException("Cannot create the database folder " + folder);
        }
        String site = GenerateDatabaseInformation.getBlastDbUrl();
        for (String file : p.getDLList().split("[|;]")) {
            if (file.isEmpty()) {
                continue;
            }
            try {
                byte[] archive;
                try (InputStream in = new URL(site + file).openStream()) {
                    archive = in.readAllBytes();
                }
                String expected = null;
                try (InputStream in = new URL(site + file + ".md5").openStream()) {
                    expected = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim().split("\\s+")[0];
                } catch (FileNotFoundException noChecksum) {
                    // the site has no checksum for this file
                }
                if (expected != null && !expected.equalsIgnoreCase(md5(archive))) {
                    throw new AlgoException(file + " is damaged (checksum differs)");
                }
                File tmp = File.createTempFile("blastdb", ".tar.gz");
                try {
                    Files.write(tmp.toPath(), archive);
                    BlastPlus.run(Arrays.asList("tar", "xzf", tmp.getPath(), "-C", folder.getPath()));
                } finally {
                    tmp.delete();
                }
                handler.postMessage("Downloaded " + file + " to " + folder, this);
            } catch (IOException e) {
                throw new AlgoException("Download of " + file + " failed: " + e.getMessage());
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // One file of the download site's listing.
    public static class FtpFileEntry {
        private final String filename;
        private final long size;
        private final String date;

        public FtpFileEntry(String filename, long size, String date) {
            this.filename = filename;
            this.size = size;
            this.date = date;
        }

        public String getFilename() {
            return filename;
        }

        public long getSize() {
            return size;
        }

        public String getDate() {
            return date;
        }
    }

    // All archive parts of one database.
    public static class CondensedFtpFileEntry {
        public final List<FtpFileEntry> filenames = new ArrayList<>();
        private final String name;
        private long size;
        private final String date;

        public CondensedFtpFileEntry(String name, long size, String date) {
            this.name = name;
            this.size = size;
            this.date = date;
        }

        public void addFilename(FtpFileEntry entry) {
            filenames.add(entry);
            size += entry.getSize();
        }

        public String getName() {
            return name;
        }

        // Bytes.
        public long getSize() {
            return size;
        }

        // Filename, Date, Size (MB), Dependencies, Description.
        public Serializable[] getRow(Map<String, String[]> dependencies, Map<String, String> description) {
            String[] deps = dependencies == null ? null : dependencies.get(name);
            String desc = description == null ? null : description.get(name);
            return new Serializable[]{name, date, size / (1024 * 1024), deps == null ? "" : String.join(", ", deps), desc == null ? "" : desc};
        }
    }

    private static final Pattern ENTRY = Pattern.compile(
            "<a href=\"([^\"/?]+)\">[^<]*</a>\\s+(\\d{4}-\\d{2}-\\d{2}(?: \\d{2}:\\d{2})?)\\s+([0-9.]+[KMGT]?)");

    // Reads the listing of the download site (an HTTP directory index).
    public static List<FtpFileEntry> getContents(String url, Activity activity) throws IOException {
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<FtpFileEntry> entries = new ArrayList<>();
        Matcher m = ENTRY.matcher(page);
        while (m.find()) {
            entries.add(new FtpFileEntry(m.group(1), parseSize(m.group(3)), m.group(2)));
        }
        return entries;
    }

    private static long parseSize(String s) {
        char unit = s.charAt(s.length() - 1);
        int shift = "KMGT".indexOf(unit);
        double v = Double.parseDouble(shift < 0 ? s : s.substring(0, s.length() - 1));
        return (long) (v * Math.pow(1024, shift + 1));
    }
}
