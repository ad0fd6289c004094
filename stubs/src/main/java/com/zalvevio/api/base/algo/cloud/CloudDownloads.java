// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algo.cloud;

import com.zalvevio.api.base.util.clcurl.ClcCloudFileUrl;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Cloud files downloaded before a run, with the local copies. */
public final class CloudDownloads {
    private final Map<ClcCloudFileUrl, File> downloads;

    private CloudDownloads(Map<ClcCloudFileUrl, File> downloads) {
        this.downloads = downloads;
    }

    public static CloudDownloads fromDownloadMap(Map<ClcCloudFileUrl, File> downloads) {
        return new CloudDownloads(new LinkedHashMap<>(downloads));
    }

    /** The local copy of the cloud file, or null. */
    public File getLocalFile(ClcCloudFileUrl url) {
        return downloads.get(url);
    }
}
