// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Keeps its parameters; the download itself is not connected yet.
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

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        throw new AlgoException(getName() + ": downloading is not available in this build");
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
