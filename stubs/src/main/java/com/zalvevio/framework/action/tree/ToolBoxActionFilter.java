// Stand-in for the absent workbench host.
package com.zalvevio.framework.action.tree;

import com.zalvevio.api.free.actions.framework.ClcAction;

import java.util.Locale;

/** Matches toolbox entries against search text: every word of the text must occur (case-insensitive). */
public class ToolBoxActionFilter {
    private final String[] words;
    /** With exact, the whole text must equal the name. */
    public ToolBoxActionFilter(String text, boolean exact) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        this.words = t.isEmpty() ? new String[0] : exact ? new String[] {t} : t.split("\\s+");
        this.exact = exact;
    }

    private final boolean exact;

    public boolean satisfiesByName(String name) {
        if (name == null) {
            return false;
        }
        String n = name.toLowerCase(Locale.ROOT);
        if (exact) {
            return words.length == 0 || n.equals(words[0]);
        }
        for (String w : words) {
            if (!n.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** The action's name or its tooltip matches. */
    public boolean satisfies(ClcAction action) {
        return satisfiesByName(action.getName()) || (!exact && satisfiesByName(action.getToolTip()));
    }
}
