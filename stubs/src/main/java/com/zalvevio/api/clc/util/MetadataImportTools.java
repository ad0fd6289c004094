// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util;

public abstract class MetadataImportTools {
    public static class ClosableIterator {
    }

    public enum Separator {
    }
}
