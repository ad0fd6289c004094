// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util.bugsubmission;

public abstract class BugSubmission {
}
