package com.zalvevio.progene.base.workflow.metadata;

/**
 * A metadata file could not be read as a table.
 */
public class MetadataValueParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataValueParseException(String message) {
        super(message);
    }

    public MetadataValueParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
