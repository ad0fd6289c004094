// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.util;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.data.bioinformatics.blastdbcache.BlastDBEntry;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// The folders searched for BLAST databases, and what is found there.
public abstract class GenerateDatabaseInformation {
    public static String prefix = "";
    private static String[] databaseLocations = {BlastPathTools.getDefaultDBPath()};
    private static String blastDbUrl = "https://ftp.ncbi.nlm.nih.gov/blast/db/";

    public static String[] getDatabaseLocations() {
        return databaseLocations.clone();
    }

    public static void setDatabaseLocations(String[] locations) {
        databaseLocations = locations == null ? new String[0] : locations.clone();
    }

    public static String getBlastDbUrl() {
        return blastDbUrl;
    }

    public static void setBlastDbUrl(String url) {
        blastDbUrl = url;
    }

    // Every database (by its index or alias file) in the locations.
    public static List<BlastDBEntry> getBlastDatabasesFromLocations(WorkbenchManager manager, Activity activity, boolean forceResetCache) {
        List<BlastDBEntry> result = new ArrayList<>();
        for (String loc : databaseLocations) {
            File dir = new File(loc);
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            Map<String, File> dbs = new TreeMap<>();
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".pal") || n.endsWith(".nal")) {
                    dbs.put(n.substring(0, n.length() - 4), f);
                } else if (n.endsWith(".pin") || n.endsWith(".nin")) {
                    String base = n.substring(0, n.length() - 4).replaceFirst("\\.\\d+$", "");
                    dbs.putIfAbsent(base, f);
                }
            }
            String dirPath = dir.getAbsolutePath() + File.separator;
            for (Map.Entry<String, File> e : dbs.entrySet()) {
                boolean protein = e.getValue().getName().endsWith(".pal") || e.getValue().getName().endsWith(".pin");
                String[] info = readInfo(dirPath + e.getKey(), protein);
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.getValue().lastModified()));
                result.add(new BlastDBEntry(e.getKey(), dirPath, info[0], date, info[1], info[2], protein));
            }
        }
        return result;
    }

    // Title, sequence count and residue count from "blastdbcmd -info" (empty where it cannot run).
    private static String[] readInfo(String db, boolean protein) {
        String[] info = {"", "", ""};
        try {
            Process p = new ProcessBuilder("blastdbcmd", "-db", db, "-dbtype", protein ? "prot" : "nucl", "-info").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("Database:")) {
                        info[0] = line.substring(9).trim();
                    } else if (line.contains("sequences;") && line.contains("total")) {
                        String[] f = line.split("\\s+");
                        info[1] = f[0];
                        info[2] = f.length > 2 ? f[2] : "";
                    }
                }
            }
            p.waitFor();
        } catch (Exception e) {
            // blastdbcmd not installed or the database unreadable.
        }
        return info;
    }

    // The files that make up the database at the given path (folder plus name).
    public static List<File> getDatabasesToDelete(String dbPath) {
        List<File> result = new ArrayList<>();
        File base = new File(dbPath);
        File[] files = base.getAbsoluteFile().getParentFile() == null ? null : base.getAbsoluteFile().getParentFile().listFiles();
        if (files != null) {
            String name = base.getName();
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith(name + ".")) {
                    result.add(f);
                }
            }
        }
        result.sort(null);
        return result;
    }
}
