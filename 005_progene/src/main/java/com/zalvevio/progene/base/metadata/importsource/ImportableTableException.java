package com.zalvevio.progene.base.metadata.importsource;

/**
 * The contents of an importable table could not be read.
 */
public class ImportableTableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImportableTableException(String message) {
        super(message);
    }

    public ImportableTableException(String message, Throwable cause) {
        super(message, cause);
    }
}
