// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.function.Consumer;

public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    // Where addresses go instead of the system browser (set by an embedding host or a test); null: the system browser.
    private static volatile Consumer<String> opener;

    public static void setOpener(Consumer<String> newOpener) {
        opener = newOpener;
    }

    // Opens the address in the system's web browser.
    public static void openURL(String url) throws IOException {
        Consumer<String> o = opener;
        if (o != null) {
            o.accept(url);
            return;
        }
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
