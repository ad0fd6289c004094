// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.metadata.bridge;

public abstract class MetadataTableObjectImpl {
}
