// Stand-in for the absent workbench host: a local replacement of the outside services the BLAST tools call.
package com.zalvevio.plugins.blast.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvevio.plugins.blast.util.BlastPlus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves, on this computer, what the BLAST tools fetch from outside, working from the BLAST databases
 * (made by makeblastdb) and PDB files in one folder:
 * - /Blast.cgi: the NCBI BLAST URL API (CMD=Put runs BLAST+ against the named database; CMD=Get gives
 *   SearchInfo or the XML result);
 * - /blastdb/: a download site listing one NAME.tar.gz (with .md5) per database, made on request;
 * - /efetch.fcgi: records by id (db, id, rettype=fasta) read from the databases with blastdbcmd;
 * - /pdb/ID.pdb: structure files.
 * The tools reach it through their settings (the NCBI BLAST preferences, the system properties
 * progene.ncbi.eutils and progene.pdb.url).
 */
public final class LocalNcbiService {
    private final File folder;
    private final HttpServer server;
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final AtomicInteger nextRid = new AtomicInteger(1);

    private LocalNcbiService(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Blast.cgi", this::blast);
        server.createContext("/blastdb/", this::blastdb);
        server.createContext("/efetch.fcgi", this::efetch);
        server.createContext("/pdb/", this::pdb);
        server.start();
    }

    /** Starts the service on a free port of this computer, serving the folder. */
    public static LocalNcbiService start(File folder) throws IOException {
        return new LocalNcbiService(folder);
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String getBlastUrl() {
        return getBaseUrl() + "Blast.cgi";
    }

    public String getBlastDbUrl() {
        return getBaseUrl() + "blastdb/";
    }

    public String getEutilsUrl() {
        return getBaseUrl();
    }

    public String getPdbUrl() {
        return getBaseUrl() + "pdb/";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String body = "POST".equals(ex.getRequestMethod())
            ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        reply(ex, code, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    // The database files in the folder, by database name.
    private Map<String, List<File>> databases() {
        Map<String, List<File>> dbs = new LinkedHashMap<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return dbs;
        }
        Arrays.sort(files);
        TreeSet<String> names = new TreeSet<>();
        for (File f : files) {
            String n = f.getName();
            if (n.endsWith(".nin") || n.endsWith(".pin") || n.endsWith(".nal") || n.endsWith(".pal")) {
                names.add(n.substring(0, n.length() - 4).replaceFirst("\\.\\d+$", ""));
            }
        }
        for (String name : names) {
            List<File> parts = new ArrayList<>();
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith(name + ".")) {
                    parts.add(f);
                }
            }
            dbs.put(name, parts);
        }
        return dbs;
    }

    private static boolean isProteinDb(List<File> parts) {
        for (File f : parts) {
            if (f.getName().endsWith(".pin") || f.getName().endsWith(".pal")) {
                return true;
            }
        }
        return false;
    }

    private void blast(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String cmd = p.getOrDefault("CMD", "");
            if ("Put".equalsIgnoreCase(cmd)) {
                String rid = String.format("LOCAL%06d", nextRid.getAndIncrement());
                // The search runs to the end before this reply is sent, and the RID is only
                // returned once the result is stored, so a Put request waits for the whole BLAST+
                // run; the NCBI service instead queues the search and answers at once.
                results.put(rid, runSearch(p));
                text(ex, 200, "<!--QBlastInfoBegin\n    RID = " + rid + "\n    RTOE = 1\nQBlastInfoEnd\n-->\n");
            } else if ("Get".equalsIgnoreCase(cmd)) {
                byte[] xml = results.get(p.getOrDefault("RID", ""));
                if ("SearchInfo".equalsIgnoreCase(p.get("FORMAT_OBJECT"))) {
                    // This stub only ever reports READY or UNKNOWN, never WAITING, because the
                    // result already exists when Put returns; the NCBI service reports WAITING
                    // until the search is done.
                    text(ex, 200, "<!--QBlastInfoBegin\n\tStatus=" + (xml == null ? "UNKNOWN" : "READY") + "\nQBlastInfoEnd\n-->\n");
                } else if (xml == null) {
                    text(ex, 404, "Status=UNKNOWN");
                } else {
                    // The stored BLAST+ XML is sent whatever FORMAT_TYPE asks for, unlike the NCBI
                    // service, which uses FORMAT_TYPE to pick the result format, such as HTML,
                    // text or XML.
                    reply(ex, 200, "text/xml", xml);
                }
            } else {
                text(ex, 400, "Unknown CMD");
            }
        } catch (Exception e) {
            text(ex, 200, "<!--QBlastInfoBegin\n\tStatus=FAILED\nQBlastInfoEnd\n-->\nError: " + e.getMessage());
        }
    }

    // Runs the requested search with BLAST+ against the named database; the XML output.
    private byte[] runSearch(Map<String, String> p) throws IOException, InterruptedException {
        String program = p.getOrDefault("PROGRAM", "blastn");
        String db = p.getOrDefault("DATABASE", "");
        if (!databases().containsKey(db) || !Arrays.asList("blastn", "blastp", "blastx", "tblastn", "tblastx").contains(program)) {
            throw new IOException("No database " + db + " for " + program);
        }
        File query = File.createTempFile("ncbiquery", ".fa");
        try {
            String q = p.getOrDefault("QUERY", "").trim();
            Files.write(query.toPath(), (q.startsWith(">") ? q : ">query\n" + q).getBytes(StandardCharsets.UTF_8));
            List<String> c = new ArrayList<>(Arrays.asList(program, "-query", query.getPath(), "-db",
                new File(folder, db).getPath(), "-outfmt", "5"));
            if ("blastn".equals(program)) {
                c.addAll(Arrays.asList("-task", "blastn"));
            }
            add(c, "-evalue", p.get("EXPECT"));
            add(c, "-word_size", p.get("WORD_SIZE"));
            add(c, "-max_target_seqs", p.get("HITLIST_SIZE"));
            add(c, "-reward", p.get("NUCL_REWARD"));
            add(c, "-penalty", p.get("NUCL_PENALTY"));
            add(c, "-matrix", p.get("MATRIX_NAME"));
            add(c, "-query_gencode", p.get("QUERY_GENETIC_CODE"));
            add(c, "-db_gencode", p.get("DB_GENETIC_CODE"));
            String gaps = p.get("GAPCOSTS");
            if (gaps != null && gaps.trim().contains(" ") && !"tblastx".equals(program)) {
                String[] g = gaps.trim().split("\\s+");
                c.addAll(Arrays.asList("-gapopen", g[0], "-gapextend", g[1]));
            }
            String filter = p.get("FILTER");
            if (filter != null && !"blastx".equals(program)) {
                c.addAll(Arrays.asList("blastn".equals(program) ? "-dust" : "-seg", filter.contains("L") ? "yes" : "no"));
            }
            return BlastPlus.run(c);
        } finally {
            query.delete();
        }
    }

    private static void add(List<String> c, String option, String value) {
        if (value != null && !value.trim().isEmpty()) {
            c.addAll(Arrays.asList(option, value.trim()));
        }
    }

    private void blastdb(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/blastdb/".length());
        Map<String, List<File>> dbs = databases();
        try {
            if (path.isEmpty()) {
                StringBuilder page = new StringBuilder("<html><body><h1>Index of /blast/db</h1><pre>\n");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (Map.Entry<String, List<File>> e : dbs.entrySet()) {
                    byte[] archive = archive(e.getValue());
                    String date = fmt.format(new Date(e.getValue().get(0).lastModified()));
                    String file = e.getKey() + ".tar.gz";
                    page.append("<a href=\"").append(file).append("\">").append(file).append("</a>   ").append(date)
                        .append("  ").append(archive.length).append('\n');
                    page.append("<a href=\"").append(file).append(".md5\">").append(file).append(".md5</a>   ").append(date)
                        .append("  ").append(md5(archive).length() + file.length() + 3).append('\n');
                }
                text(ex, 200, page.append("</pre></body></html>\n").toString());
            } else if (path.endsWith(".tar.gz") && dbs.containsKey(path.substring(0, path.length() - 7))) {
                reply(ex, 200, "application/gzip", archive(dbs.get(path.substring(0, path.length() - 7))));
            } else if (path.endsWith(".tar.gz.md5") && dbs.containsKey(path.substring(0, path.length() - 11))) {
                byte[] archive = archive(dbs.get(path.substring(0, path.length() - 11)));
                text(ex, 200, md5(archive) + "  " + path.substring(0, path.length() - 4) + "\n");
            } else {
                text(ex, 404, "Not found");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            text(ex, 500, "Interrupted");
        }
    }

    // A tar.gz of the database files (made with tar, as the download site offers them).
    private byte[] archive(List<File> parts) throws IOException, InterruptedException {
        List<String> c = new ArrayList<>(Arrays.asList("tar", "czf", "-", "-C", folder.getAbsolutePath(), "--mtime=2000-01-01"));
        for (File f : parts) {
            c.add(f.getName());
        }
        return BlastPlus.run(c);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void efetch(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        // Only db and id are read here, so rettype is ignored and every record comes back as the
        // FASTA text that blastdbcmd prints for %f; NCBI efetch returns other formats, such as
        // GenBank, when rettype asks for them.
        boolean protein = "protein".equalsIgnoreCase(p.getOrDefault("db", "nucleotide"));
        String ids = p.getOrDefault("id", "");
        StringBuilder fasta = new StringBuilder();
        try {
            for (Map.Entry<String, List<File>> e : databases().entrySet()) {
                if (isProteinDb(e.getValue()) != protein) {
                    continue;
                }
                for (String id : ids.split(",")) {
                    if (id.trim().isEmpty() || fasta.indexOf(">" + id.trim() + " ") >= 0 || fasta.indexOf(">" + id.trim() + "\n") >= 0) {
                        continue;
                    }
                    try {
                        fasta.append(new String(BlastPlus.run(Arrays.asList("blastdbcmd", "-db", new File(folder, e.getKey()).getPath(),
                            "-entry", id.trim(), "-outfmt", "%f")), StandardCharsets.UTF_8));
                    } catch (IOException notThere) {
                        // the id is in another database
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (fasta.length() == 0) {
            text(ex, 400, "Error: no records for " + ids);
        } else {
            reply(ex, 200, "text/plain", fasta.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void pdb(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pdb/".length());
        File f = new File(folder, name);
        if (name.contains("/") || !f.isFile()) {
            text(ex, 404, "Not found");
            return;
        }
        try (InputStream in = Files.newInputStream(f.toPath())) {
            reply(ex, 200, "chemical/x-pdb", in.readAllBytes());
        }
    }
}
