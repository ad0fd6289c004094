// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.util;

import java.io.File;

public abstract class BlastPathTools {
    // Where BLAST databases go unless the user picks another folder.
    public static String getDefaultDBPath() {
        return System.getProperty("user.home") + File.separator + "blastdb";
    }
}
