// Stand-in for the absent workbench host.
package com.zalvevio.framework.action.tree.favorites;

public abstract class FavoriteActionTree {
}
