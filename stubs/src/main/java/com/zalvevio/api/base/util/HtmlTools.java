// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public final class HtmlTools {
    private HtmlTools() {
    }

    public static String getHyperlink(String url, String text) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    /** Regular expression matching web addresses. */
    public static String getUrlRegExp() {
        return "(?i)\\b(?:(?:https?|ftp)://|www\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]";
    }
}
