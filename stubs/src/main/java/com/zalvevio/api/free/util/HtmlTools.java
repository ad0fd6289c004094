// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util;

public final class HtmlTools {
    private HtmlTools() {
    }

    // An HTML link to the address showing the text (text escaped).
    public static String getHyperlink(String url, String text) {
        return "<a href=\"" + url.replace("\"", "%22") + "\">" + text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;") + "</a>";
    }

    // A regular expression matching web and ftp addresses in text.
    public static String getUrlRegExp() {
        return "(?i)\\b((?:https?|ftp)://[^\\s<>\"]+|www\\.[^\\s<>\"]+)";
    }
}
