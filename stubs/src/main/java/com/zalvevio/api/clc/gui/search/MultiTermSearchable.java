// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Something found by a multi-term search: its caption, its ancestors' captions and extra terms. */
public abstract class MultiTermSearchable {
    public abstract String getCaption();

    protected abstract List<? extends String> getAncestorCaptionsTopDown();

    protected abstract Collection<? extends String> getAdditionalSearchTerms();

    /** True when every term occurs in the caption, an ancestor caption or an extra term. */
    public boolean matches(String[] terms) {
        List<String> texts = new ArrayList<>();
        texts.add(getCaption());
        texts.addAll(getAncestorCaptionsTopDown());
        texts.addAll(getAdditionalSearchTerms());
        for (String term : terms) {
            String t = term.toLowerCase(Locale.ROOT);
            boolean found = false;
            for (String s : texts) {
                if (s != null && s.toLowerCase(Locale.ROOT).contains(t)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
