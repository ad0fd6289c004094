// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.search.actions;

public abstract class DownloadProcess {
}
