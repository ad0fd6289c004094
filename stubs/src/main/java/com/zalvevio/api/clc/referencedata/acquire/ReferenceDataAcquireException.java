// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

public class ReferenceDataAcquireException extends Exception {
    public ReferenceDataAcquireException(String message) {
        super(message);
    }

    public ReferenceDataAcquireException(String message, Throwable cause) {
        super(message, cause);
    }
}
