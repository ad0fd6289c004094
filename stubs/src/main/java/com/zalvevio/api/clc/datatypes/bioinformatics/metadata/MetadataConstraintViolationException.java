// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

/** A row breaks a column constraint (e.g. a duplicate or missing key). */
public class MetadataConstraintViolationException extends RuntimeException {
    public MetadataConstraintViolationException(String message) {
        super(message);
    }
}
