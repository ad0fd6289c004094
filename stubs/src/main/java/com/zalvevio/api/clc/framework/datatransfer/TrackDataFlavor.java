// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework.datatransfer;

public abstract class TrackDataFlavor {
}
