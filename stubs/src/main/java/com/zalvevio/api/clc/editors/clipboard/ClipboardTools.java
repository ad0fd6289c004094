// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Collection;

public final class ClipboardTools {
    private ClipboardTools() {
    }

    /** Puts the strings on the system clipboard, one per line. */
    public static void copyToClipboard(Collection<String> strings) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(String.join("\n", strings)), null);
    }
}
