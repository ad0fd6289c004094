// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util.bugsubmission;

public final class BugSubmission {
    // Where users report problems; no address is known to this stand-in.
    public static final String CLC_URL = "";

    private BugSubmission() {
    }
}
