// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.toolbar;

/** Ids of the clipboard actions. */
public final class ClipBoardAction {
    public static final String KEYID_COPY = "zalvevio.copykey";
    public static final String KEYID_CUT = "zalvevio.cutkey";
    public static final String KEYID_PASTE = "zalvevio.pastekey";
    public static final String KEYID_DELETE = "zalvevio.deletekey";

    private ClipBoardAction() {
    }
}
