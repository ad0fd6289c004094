// Stand-in for the absent workbench host.
package com.zalvevio.api.base.license;

/** Why a licence could not be had. */
public enum LicenseFailureReason {
    NONE_AVAILABLE, NOT_FOUND, EXPIRED, INVALID
}
