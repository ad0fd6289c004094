// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.metadata;

public abstract class MetadataInputFacadeImpl {
}
