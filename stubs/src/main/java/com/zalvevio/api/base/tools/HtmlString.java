// Stand-in for the absent workbench host.
package com.zalvevio.api.base.tools;

/** Text shown as html, optionally inside the given tags (e.g. "font color='red'"). */
public final class HtmlString {
    private final String text;
    private final String[] tags;

    public HtmlString(String text) {
        this(text, new String[0]);
    }

    public HtmlString(String text, String[] tags) {
        this.text = text;
        this.tags = tags == null ? new String[0] : tags.clone();
    }

    public String getText() {
        return text;
    }

    /** The text wrapped in the tags, without the html element. */
    public String toHtmlFragment() {
        StringBuilder sb = new StringBuilder();
        for (String t : tags) {
            sb.append('<').append(t).append('>');
        }
        sb.append(text);
        for (int i = tags.length - 1; i >= 0; i--) {
            sb.append("</").append(tags[i].split(" ")[0]).append('>');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "<html>" + toHtmlFragment() + "</html>";
    }
}
