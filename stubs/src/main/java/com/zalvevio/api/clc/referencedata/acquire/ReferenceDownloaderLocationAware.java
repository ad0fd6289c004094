// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

/** An acquire option that downloads to the server or locally. */
public interface ReferenceDownloaderLocationAware {
    boolean isServer();
}
