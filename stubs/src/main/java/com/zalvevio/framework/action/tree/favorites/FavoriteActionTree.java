// Stand-in for the absent workbench host.
package com.zalvevio.framework.action.tree.favorites;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;

import java.util.ArrayList;
import java.util.List;

/** The toolbox groups of favourite and frequently used actions. */
public abstract class FavoriteActionTree {
    public static final String FAVORITES_GROUP_KEY = "favorites_group";
    public static final String FREQUENTLY_USED_GROUP_KEY = "frequently_used_group";

    public static ActionGroup createFavoritesGroup(ActionManager actionManager, List<String> actionClassKeys) {
        return createGroup(actionManager, FAVORITES_GROUP_KEY, "Favorites", actionClassKeys);
    }

    public static ActionGroup createFrequentlyUsedGroup(ActionManager actionManager, List<String> actionClassKeys) {
        return createGroup(actionManager, FREQUENTLY_USED_GROUP_KEY, "Frequently Used", actionClassKeys);
    }

    /** Favourites first, then the frequently used. */
    public static List<ActionGroup> getDefaultOrderedGroups(ActionGroup favorites, ActionGroup frequentlyUsed) {
        List<ActionGroup> groups = new ArrayList<>();
        groups.add(favorites);
        groups.add(frequentlyUsed);
        return groups;
    }

    /** A group holding the registered actions with the given class keys, in that order; unknown keys are skipped. */
    private static ActionGroup createGroup(ActionManager actionManager, String classKey, String name, List<String> actionClassKeys) {
        ActionGroup group = new ActionGroup(null, classKey, name, ActionGroup.SUBMENUTYPE, null);
        group.setShouldSortActions(false);
        for (String key : actionClassKeys) {
            ClcAction action = actionManager.getAction(key);
            if (action != null) {
                group.addAction(action);
            }
        }
        return group;
    }
}
