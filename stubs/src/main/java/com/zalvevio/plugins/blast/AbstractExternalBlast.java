// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast;

// The remote (NCBI) BLAST service address, as set in the preferences.
public abstract class AbstractExternalBlast {
    private static volatile String serverUrl = "https://blast.ncbi.nlm.nih.gov/Blast.cgi";

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
