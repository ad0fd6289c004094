// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.plugin;

import com.zalvevio.api.base.framework.installables.Downloadable;
import com.zalvevio.api.base.misc.TaskMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Lists and fetches downloadables from a repository url: the repository's list file names one entry
 * per line, and each entry's properties file gives its "url" (relative to the entry, or absolute).
 */
public abstract class DownloadableTool {
    /** The entries of the repository; none when no repository is set. */
    public static List<Downloadable> getDownlodables(String repository, String listName, String propertiesName, boolean includeHidden)
            throws IOException {
        List<Downloadable> result = new ArrayList<>();
        if (repository == null || repository.isBlank()) {
            return result;
        }
        String base = repository.endsWith("/") ? repository : repository + "/";
        List<String> ids = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(base + listName).openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null;) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    ids.add(line);
                }
            }
        }
        for (String id : ids) {
            Properties p = new Properties();
            try (InputStream in = new URL(base + id + "/" + propertiesName).openStream()) {
                p.load(in);
            }
            if (!includeHidden && Boolean.parseBoolean(p.getProperty("hidden"))) {
                continue;
            }
            String url = p.getProperty("url", id);
            result.add(new UrlDownloadable(id, new URL(new URL(base + id + "/"), url)));
        }
        return result;
    }

    /** Copies the downloadable to the file; false when it cannot be fetched. */
    public static boolean download(Downloadable downloadable, TaskMonitor monitor, File target, int bufferSize) {
        if (!(downloadable instanceof UrlDownloadable)) {
            return false;
        }
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        byte[] buf = new byte[Math.max(bufferSize, 1)];
        try (InputStream in = ((UrlDownloadable) downloadable).url.openStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    /** An entry of a repository, fetched from its url. */
    public static class UrlDownloadable implements Downloadable {
        private final String id;
        private final URL url;

        public UrlDownloadable(String id, URL url) {
            this.id = id;
            this.url = url;
        }

        @Override
        public String getId() {
            return id;
        }

        public URL getUrl() {
            return url;
        }
    }
}
