/*
 * Lets the tree model ask its owner to refresh after an item load.
 */
package com.zalvevio.progene.refdata;

interface RefreshCallback {
	void fireRefresh();
}
