package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.icon.IconLoader;
import com.zalvevio.api.clc.graphics.OverlayIconBuilder;

import javax.swing.Icon;

class ReferenceDataTreeCommons {
    /**
     * Makes sure an icon has an "on server" overlay
     */

    public static Icon onServer(Icon baseIcon) {
        // Combines the given icon with the small server icon.
        return OverlayIconBuilder.createOverlayIcon(baseIcon, SERVER_ICON);
    }


    /**
     * Called for every selected node before the item check when copying or testing copyability.
     */
    public static void assertOnlyItemsCanBeCopied() {
        // Currently no check is performed
    }

    private static final Icon SERVER_ICON = IconLoader.loadIcon("server/server_8.png");
}
