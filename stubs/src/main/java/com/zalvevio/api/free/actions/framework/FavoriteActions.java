// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user's favourite actions and how often each action was used (by class key). */
public class FavoriteActions {
    private final List<String> favorites = new ArrayList<>();
    private final Map<String, Integer> useCounts = new LinkedHashMap<>();

    public synchronized void addFavorite(String actionClassKey) {
        if (!favorites.contains(actionClassKey)) {
            favorites.add(actionClassKey);
        }
    }

    public synchronized void actionUsed(String actionClassKey) {
        useCounts.merge(actionClassKey, 1, Integer::sum);
    }

    public synchronized List<String> getFavoriteEntries() {
        return new ArrayList<>(favorites);
    }

    /** Class keys by decreasing use. */
    public synchronized List<String> getFrequentlyUsedActions() {
        List<String> keys = new ArrayList<>(useCounts.keySet());
        keys.sort((a, b) -> useCounts.get(b) - useCounts.get(a));
        return keys;
    }
}
