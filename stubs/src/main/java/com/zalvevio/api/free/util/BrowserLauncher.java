// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    // Opens the address in the system's web browser.
    public static void openURL(String url) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No web browser available to open " + url);
        }
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            throw new IOException("Not a valid address: " + url, e);
        }
    }
}
