// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.metadata;

public abstract class MetadataTableSelectorWidget {
}
