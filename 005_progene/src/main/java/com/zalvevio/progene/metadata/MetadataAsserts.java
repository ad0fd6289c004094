package com.zalvevio.progene.metadata;

/**
 * Provides methods called from deeper implementation methods to verify preconditions for metadata operations.
 */
public class MetadataAsserts {

    public static void assertCannotAddAssociationsForDirtyTable() {
    }

}
