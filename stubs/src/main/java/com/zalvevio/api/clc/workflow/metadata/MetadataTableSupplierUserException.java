// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

/** The metadata table could not be made, for a reason the user can act on (unchecked). */
public class MetadataTableSupplierUserException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MetadataTableSupplierUserException(String message) {
        super(message);
    }

    public MetadataTableSupplierUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
