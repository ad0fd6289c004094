// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.plugin;

public abstract class DownloadableTool {
}
