// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithm.parameter.keys;

public abstract class MetadataTableObjectKey {
    public interface MetadataTableProvider {
    }
}
