// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework;

/** Facts about the running program; settable through system properties (progene.*). */
public final class ProgramInfo {
    private ProgramInfo() {
    }

    public static String getProductId() {
        return System.getProperty("progene.productId", "progene");
    }

    /** The version as a number (major * 10000 + minor * 100 + patch). */
    public static long getVersion() {
        return Long.getLong("progene.version", 10000L);
    }

    public static String getMajorVersionString() {
        return String.valueOf(getVersion() / 10000);
    }

    /** The version of the workflow format this program writes. */
    public static double getWorkflowVersion() {
        return Double.parseDouble(System.getProperty("progene.workflowVersion", "1.5"));
    }

    public static String getProductHomeDir() {
        return System.getProperty("progene.home", System.getProperty("user.home") + "/.progene");
    }

    public static boolean isGenomicsProduct() {
        return Boolean.getBoolean("progene.genomics");
    }
}
