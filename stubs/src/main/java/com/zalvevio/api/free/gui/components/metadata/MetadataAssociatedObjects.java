// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.metadata;

public abstract class MetadataAssociatedObjects {
}
