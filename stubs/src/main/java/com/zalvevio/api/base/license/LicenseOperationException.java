// Stand-in for the absent workbench host.
package com.zalvevio.api.base.license;

/** A licence check failed. */
public class LicenseOperationException extends Exception {
    private static final long serialVersionUID = 1L;
    private final LicenseFailureReason reason;

    public LicenseOperationException(String message, LicenseFailureReason reason) {
        super(message);
        this.reason = reason;
    }

    public LicenseFailureReason getReason() {
        return reason;
    }
}
