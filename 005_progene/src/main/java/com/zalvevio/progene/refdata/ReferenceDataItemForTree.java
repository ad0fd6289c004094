/*
 * Tree node for a single reference data item at one location. The node's object is loaded on a
 * background thread the first time the object or the icon is asked for. Until the load ends, the
 * icon is a loading placeholder; afterwards it is the object's own icon, or a failure icon if
 * loading threw. The ItemLoadedCallback is told of success or failure from the loader thread. Item
 * nodes have no children and show the item name as their caption. Their equality key combines the
 * item's key with the location, so the same item at two locations gives two distinct nodes.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKey;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.Icon;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class ReferenceDataItemForTree extends ReferenceDataNode<ReferenceDataItem> {
	
	private static final Icon LOADING = new DefaultClcIcon("navigator/ref_data_loading");
	private static final Icon UNAVAILABLE_ICON = new DefaultClcIcon("navigator/ref_data_failed");
	
	/**
	 * Item nodes are leaves: this source returns an empty list for every node.
	 */
	private static final EmptyListFunction ITEM_CHILDREN_SOURCE = new EmptyListFunction();
	private static final Function<ReferenceDataItem, String> ITEM_CAPTION_SOURCE = new ItemCaptionSource();
	
	private final ReferenceDataLocation location;
	/**
	 * One key per node. It reads value and location from its enclosing node, so two nodes' keys
	 * match only when both the item key and the location match.
	 */
	private final ItemForTreeEqualityKey equalityKey = new ItemForTreeEqualityKey();
	private final ItemLoadedCallback itemLoadedCallback;
	
	/**
	 * Set by the loader thread, and null until a load succeeds.
	 */
	private ClcObject clcObject;
	/**
	 * Set only when a load fails; once it is true, getClcObjectOrStartLoading starts no further
	 * attempt.
	 */
	private boolean unavailable;
	/**
	 * Non-null once a load has started. It is not cleared when the load ends, so later calls start
	 * no new load.
	 */
	private Thread loaderThread;
	/**
	 * Holds "Error loading: " plus the loader exception message after a failure; null otherwise.
	 */
	private String errorMessage;

	public ReferenceDataItemForTree(
			ReferenceDataItem item,
			ReferenceDataNode<ReferenceDataElement> elementNode, 
			ReferenceDataLocation location, 
			ItemLoadedCallback itemLoadedCallback
	) {
			super(item, ITEM_CAPTION_SOURCE, ITEM_CHILDREN_SOURCE, elementNode);
			this.location = location;
			this.itemLoadedCallback = itemLoadedCallback;
	}
	
	public String getItemName() {
		return value.getName();
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public ReferenceDataLocation getLocation() {
		return this.location;
	}
	/**
	 * 
	 * @param otherObject may be null
	 */
	public boolean isForObjectAssumingLoaded(ClcObject otherObject) {
		// Returns false while nothing is loaded, whatever otherObject is, null included.
		return this.clcObject != null && this.clcObject.equals(otherObject); 
	}
	/**
	 * Gets the clc object, starting the loading if it hasn't already been loaded.
	 * @return the clc object, or null if it hasn't been loaded.
	 */
	public ClcObject getClcObjectOrStartLoading() {
		// A load starts only with no object yet, no earlier failure and no thread started. The
		// method returns at once, giving null until the loader thread sets clcObject.
		if ((this.clcObject == null) && !this.unavailable && this.loaderThread == null) {
			Runnable runnable = new LoaderRunnable();
			String threadName = "nav-ref-item-load-" + getItemName();
			this.loaderThread = new Thread(runnable, threadName);
			this.loaderThread.start();
		}
		return this.clcObject;
	}
	public Icon getIcon() {
		Icon baseIcon = getBaseIcon();
		// Items at the SERVER location get their base icon decorated by
		// ReferenceDataTreeCommons.onServer; other locations show it unchanged.
		if (ReferenceDataLocation.SERVER == location) {
			return ReferenceDataTreeCommons.onServer(baseIcon);
		}
		return baseIcon;
	}
	private Icon getBaseIcon() {
		// Asking for the icon also starts the load if none has started yet.
		ClcObject o = getClcObjectOrStartLoading();
		if (o != null) {
			return o.getIcon();
		}
		// A loaded object wins, then the failure icon. LOADING covers both a load not yet started
		// and one still running.
		if (this.unavailable) {
			return UNAVAILABLE_ICON;
		}
		return LOADING;

	}
	@Override
	public ItemForTreeEqualityKey getEqualityKey() {
		return equalityKey;
	}
	
	private static class EmptyListFunction implements Function<ReferenceDataNode<ReferenceDataItem>, List<? extends Object>> {
		@Override
		public List<Object> apply(ReferenceDataNode<ReferenceDataItem> t) {
			return Collections.emptyList();
		}
	}
	
	private static class ItemCaptionSource implements Function<ReferenceDataItem, String> {
		@Override
		public String apply(ReferenceDataItem t) {
			return t.getName();
		}	
	}
	
	private class ItemForTreeEqualityKey implements ReferenceDataEqualityKey {
		@Override
		public int hashCode() {
			// Hashes the same two parts that equals compares, keeping hashCode and equals
			// consistent.
			return new HashCodeBuilder()
					.append(getItemEqualityKey())
					.append(location)
					.toHashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Null and objects of any other type never match.
			if (obj instanceof ItemForTreeEqualityKey) {
				ItemForTreeEqualityKey that = (ItemForTreeEqualityKey) obj;
				return new EqualsBuilder()
						.append(this.getItemEqualityKey(), that.getItemEqualityKey())
						.append(location, that.getLocation())
						.isEquals();
			}
			return false;
		}
		private ReferenceDataItem.ItemEqualityKey getItemEqualityKey() {
			return value.getEqualityKey();
		}
		private ReferenceDataLocation getLocation() {
			return location;
		}
		
	}
	private class LoaderRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Runs on the loader thread, and the callback is invoked on this same thread, not
				// on the Swing event thread.
				clcObject = ReferenceDataItemLoader.getClcObject(value, location);
				itemLoadedCallback.onItemLoaded(ReferenceDataItemForTree.this, clcObject);
			} catch (ReferenceDataItemLoaderException e) {
				ReferenceDataItemForTree.this.errorMessage = "Error loading: " + e.getMessage();
				ReferenceDataItemForTree.this.unavailable = true;
				itemLoadedCallback.onItemLoadFailed(ReferenceDataItemForTree.this, e);
			}
		}		
	}
	/**
	 * Receives the outcome of each load; both methods are called on the loader thread.
	 */
	public static interface ItemLoadedCallback {
		public void onItemLoaded(ReferenceDataItemForTree source, ClcObject clcObject);
		public void onItemLoadFailed(ReferenceDataItemForTree source, ReferenceDataItemLoaderException e);
	}
}
