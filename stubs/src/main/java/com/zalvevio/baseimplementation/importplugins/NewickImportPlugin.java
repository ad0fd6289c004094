// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.importplugins;

public abstract class NewickImportPlugin {
}
