// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.clipboard;

public abstract class ClipboardTools {
}
