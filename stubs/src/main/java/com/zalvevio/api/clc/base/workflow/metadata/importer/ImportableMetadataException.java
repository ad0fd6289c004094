// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata.importer;

// The metadata could not be read.
public class ImportableMetadataException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImportableMetadataException(String message) {
        super(message);
    }

    public ImportableMetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
