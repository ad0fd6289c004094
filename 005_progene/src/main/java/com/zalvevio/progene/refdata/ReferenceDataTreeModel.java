/*
 * Presents a reference-data facade as a lazily built Swing tree: a shared root, then set groups,
 * nested subgroups and data sets, then elements, then items. Each ReferenceDataNode is built with
 * a caption function and a children function from this model. The children functions read the
 * facade only when they run, and filter by the settings' only-available flag against a location
 * set that is computed once and cached. The settings' leaf level decides where isLeaf stops the
 * tree. Item nodes get a load callback that either asks the refresh callback to refresh or, when
 * the loaded object fails the type restrictor, removes the item on the event thread and notifies
 * listeners.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKey;
import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKeyable;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.AndAppendableTypeRestrictor;
import com.zalvevio.api.free.gui.components.TypeRestrictor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

/**
 * Given a {@link ReferenceDataFacade} and a {@link ReferenceDataTreeSettings}, this model represents
 * the elements of the facade in a tree-structure.
 * The nodes in the tree are kept as instances of {@link ReferenceDataNode}.
 */
public class ReferenceDataTreeModel implements TreeModel {
	/**
	 * Single instance shared by every model; Root is its own equality key, so all root nodes built
	 * from it carry the same key.
	 */
	public static final Root ROOT = new Root();
	private final ReferenceDataFacade referenceDataFacade;
	private final ReferenceDataTreeSettings settings;
	private final RefreshCallback refreshCallback;
	
	/**
	 * Stateless caption and children functions, one per node kind, shared by all nodes of that
	 * kind; the children functions are inner classes because they read the facade, the settings
	 * and the location caches of this model.
	 */
	private final ReferenceDataTreeModel.RootCaptionSource rootCaptionSource = new ReferenceDataTreeModel.RootCaptionSource();
	private final ReferenceDataTreeModel.GroupCaptionSource groupCaptionSource = new ReferenceDataTreeModel.GroupCaptionSource();
	private final ReferenceDataTreeModel.DataSetCaptionSource dataSetCaptionSource = new ReferenceDataTreeModel.DataSetCaptionSource();
	private final ReferenceDataTreeModel.ElementCaptionSource elementCaptionSource = new ReferenceDataTreeModel.ElementCaptionSource();
	private final ReferenceDataTreeModel.RootChildrenSource rootChildrenSource = new ReferenceDataTreeModel.RootChildrenSource();
	private final ReferenceDataTreeModel.GroupChildrenSource groupChildrenSource = new ReferenceDataTreeModel.GroupChildrenSource();
	private final ReferenceDataTreeModel.DataSetChildrenSource dataSetChildrenSource = new ReferenceDataTreeModel.DataSetChildrenSource();
	private final ReferenceDataTreeModel.ElementChildrenSource elementChildrenSource = new ReferenceDataTreeModel.ElementChildrenSource();
	/**
	 * The root node has no parent; the group list is read from the facade inside
	 * RootChildrenSource, not here.
	 */
	private final ReferenceDataNode<ReferenceDataTreeModel.Root> rootNode = new ReferenceDataNode(ROOT, this.rootCaptionSource, this.rootChildrenSource, (ReferenceDataNode)null);
	/**
	 * Listeners receive only treeNodesRemoved events, sent by RemoveChildRunnable.
	 */
	private final Collection<TreeModelListener> listeners = new ArrayList();
	/**
	 * Lazily computed location caches; once set they are never reset, so later changes to the
	 * settings or to the facade's locations are not seen by this model.
	 */
	private Collection<ReferenceDataLocation> restrictToLocations;
	private List<ReferenceDataLocation> restrictToLocationsInPreferredOrder;
	private Collection<ReferenceDataLocation> availableLocations;

	public ReferenceDataTreeModel(ReferenceDataFacade referenceDataFacade, ReferenceDataTreeSettings settings, RefreshCallback refreshCallback) {
		this.referenceDataFacade = referenceDataFacade;
		this.settings = settings;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public Object getRoot() {
		return this.rootNode;
	}

	@Override
	public int getChildCount(Object parent) {
		// A node that is not a ReferenceDataNode makes getChildren throw UnexpectedNodeException,
		// which propagates here and in getChild, unlike in getIndexOfChild.
		List<? extends Object> children = this.getChildren(parent);
		return children.size();
	}

	@Override
	public Object getChild(Object parent, int index) {
		List<? extends Object> children = this.getChildren(parent);
		return children.get(index);
	}

	@Override
	public boolean isLeaf(Object node) {
		// Leaf status depends only on the type of the node's value and the configured leaf level;
		// an unknown level throws.
		ReferenceDataLeafLevel leafLevel = this.settings.getLeafLevel();
		switch(leafLevel) {
			case DATASET:
				// Example: with leaf level ELEMENT, a node holding a ReferenceDataSet is not a
				// leaf, so the tree expands it into its elements.
				return node instanceof ReferenceDataNode && ((ReferenceDataNode<?>)node).getValue() instanceof ReferenceDataSet;
			case ELEMENT:
				return node instanceof ReferenceDataNode && ((ReferenceDataNode<?>)node).getValue() instanceof ReferenceDataElement;
			case ITEM:
				return node instanceof ReferenceDataItemForTree;
			default:
				throw new IllegalArgumentException("Unexpected leaf-level " + leafLevel);
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		try {
			List<? extends Object> children = this.getChildren(parent);
			return children.indexOf(child);
		} catch (UnexpectedNodeException e) {
			// -1 is the TreeModel answer for a child not under the parent, so an unexpected parent
			// node is answered the same way.
			return -1;
		}
	}

	/**
	 * Package-private so the search model can walk the unfiltered children; the list is whatever
	 * the node itself returns.
	 */
	List<? extends Object> getChildren(Object node) throws UnexpectedNodeException {
		if(!(node instanceof ReferenceDataNode)) {
			throw new UnexpectedNodeException(node);
		} else {
			ReferenceDataNode<?> referenceDataNode = (ReferenceDataNode)node;
			return referenceDataNode.getChildren();
		}
	}

	private boolean isIncludeGroup(ReferenceDataSetGroup group) {
		// Without the only-available flag every group is shown; with it a group needs at least one
		// available element somewhere below it.
		return this.settings.isOnlyAvailable()?this.isAnyElementAvailable(group):true;
	}

	/**
	 * Depth-first search, data sets of this group first and then subgroups recursively; it returns
	 * at the first available element, so an empty group, or one whose elements are all
	 * unavailable, gives false.
	 */
	private boolean isAnyElementAvailable(ReferenceDataSetGroup group) {
		Collection dataSets = group.getDataSets();
		Iterator groups = dataSets.iterator();

		while(groups.hasNext()) {
			ReferenceDataSet subGroup = (ReferenceDataSet)groups.next();
			if(this.isAnyElementAvailable(subGroup)) {
				return true;
			}
		}

		Collection dataSets1 = group.getSubGroups();
		Iterator groups1 = dataSets1.iterator();

		while(groups1.hasNext()) {
			ReferenceDataSetGroup subGroup1 = (ReferenceDataSetGroup)groups1.next();
			if(this.isAnyElementAvailable(subGroup1)) {
				return true;
			}
		}

		return false;
	}

	private boolean isIncludeDataSet(ReferenceDataSet dataSet) {
		return this.settings.isOnlyAvailable()?this.isAnyElementAvailable(dataSet):true;
	}

	private boolean isAnyElementAvailable(ReferenceDataSet dataSet) {
		// Elements are fetched with NullActivity, so no progress is reported; a data set with no
		// elements gives false.
		Collection elements = dataSet.getElements(NullActivity.INSTANCE);
		Iterator elementIterator = elements.iterator();

		while(elementIterator.hasNext()) {
			ReferenceDataElement element = (ReferenceDataElement)elementIterator.next();
			if(this.isAvailable(element)) {
				return true;
			}
		}

		return false;
	}

	private boolean isIncludeElement(ReferenceDataElement element) {
		return this.settings.isOnlyAvailable()?this.isAvailable(element):true;
	}

	/**
	 * An element counts as available if it is available at any restrict-to location; an empty
	 * location collection makes every element unavailable.
	 */
	private boolean isAvailable(ReferenceDataElement element) {
		Collection locations = this.getRestrictToLocations();
		Iterator locationIterator = locations.iterator();

		while(locationIterator.hasNext()) {
			ReferenceDataLocation next = (ReferenceDataLocation)locationIterator.next();
			if(element.isAvailable(next)) {
				return true;
			}
		}

		return false;
	}

	private Collection<ReferenceDataLocation> getRestrictToLocations() {
		if(this.restrictToLocations == null) {
			this.restrictToLocations = this.determineRestrictToLocations();
		}

		return this.restrictToLocations;
	}

	private List<ReferenceDataLocation> getRestrictToLocationsInPreferredOrder() {
		if(this.restrictToLocationsInPreferredOrder == null) {
			// Computed once from the cached restrict-to locations; ElementChildrenSource walks it
			// to pick, for each item, the first location where its element is available.
			this.restrictToLocationsInPreferredOrder = ReferenceDataLocationOrdering.getInPreferredOrder(this.getRestrictToLocations());
		}

		return this.restrictToLocationsInPreferredOrder;
	}

	/**
	 * Narrows to the server alone only when all four hold: only-available is set, a restrictor
	 * exists, the facade offers the server location, and the restrictor contains a server
	 * restrictor. Example: available {LOCAL, SERVER} with such a restrictor gives {SERVER};
	 * available {LOCAL} is returned unchanged whatever the restrictor.
	 */
	private Collection<ReferenceDataLocation> determineRestrictToLocations() {
		Collection available = this.getAvailableLocations();
		if(!this.settings.isOnlyAvailable()) {
			return available;
		} else {
			TypeRestrictor restrictor = this.settings.getRestrictor();
			if(restrictor == null) {
				return available;
			} else if(!available.contains(com.zalvevio.api.clc.referencedata.ReferenceDataLocation.SERVER)) {
				return available;
			} else {
				return this.hasServerRestrictor(restrictor)?Collections.singleton(com.zalvevio.api.clc.referencedata.ReferenceDataLocation.SERVER):available;
			}
		}
	}

	private boolean hasServerRestrictor(TypeRestrictor restrictor) {
		// Matches by fully qualified class name of the runtime class rather than by type, so a
		// subclass of that restrictor does not match here.
		if("com.zalvevio.api.server.ServerModelRestrictor".equals(restrictor.getClass().getName())) {
			return true;
		} else if(restrictor instanceof AndAppendableTypeRestrictor) {
			AndAppendableTypeRestrictor andRestrictor = (AndAppendableTypeRestrictor)restrictor;
			TypeRestrictor left = andRestrictor.getLeft();
			if(this.hasServerRestrictor(left)) {
				return true;
			} else {
				TypeRestrictor right = andRestrictor.getRight();
				return this.hasServerRestrictor(right)?true:false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		this.listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		this.listeners.remove(l);
	}

	private Collection<ReferenceDataLocation> getAvailableLocations() {
		if(this.availableLocations == null) {
			// Asked of the facade once per model; the result also feeds
			// determineRestrictToLocations.
			this.availableLocations = this.referenceDataFacade.getAvailableDataLocations();
		}

		return this.availableLocations;
	}

	private static class RootCaptionSource implements Function<ReferenceDataTreeModel.Root, String> {
		private RootCaptionSource() {
		}

		public String apply(ReferenceDataTreeModel.Root t) {
			// Returns the same constant caption for the root, whatever its argument.
			return "shouldNotBeVisible";
		}
	}

	private static class GroupCaptionSource implements Function<ReferenceDataSetGroup, String> {
		private GroupCaptionSource() {
		}

		public String apply(ReferenceDataSetGroup t) {
			return t.getCaption();
		}
	}

	private static class DataSetCaptionSource implements Function<ReferenceDataSet, String> {
		private DataSetCaptionSource() {
		}

		public String apply(ReferenceDataSet t) {
			String name = t.getName();
			String description = t.getDescription();
			// Example: name "Codons" with description "standard" gives "Codons (standard)"; a
			// null, empty or whitespace-only description gives just the name.
			return StringUtils.isNotBlank(description)?name + " (" + description + ")":name;
		}
	}

	private static class ElementCaptionSource implements Function<ReferenceDataElement, String> {
		private ElementCaptionSource() {
		}

		public String apply(ReferenceDataElement t) {
			// Elements are labelled by their role alone.
			return t.getRole();
		}
	}

	private class RootChildrenSource implements Function<ReferenceDataNode<ReferenceDataTreeModel.Root>, List<? extends Object>> {
		private RootChildrenSource() {
		}

		/**
		 * Builds one group node per top-level facade group that passes isIncludeGroup, in the
		 * facade's order, with the root node as parent.
		 */
		public List<ReferenceDataNode<ReferenceDataSetGroup>> apply(ReferenceDataNode<ReferenceDataTreeModel.Root> rootNode) {
			List result = new ArrayList();
			Collection groups = ReferenceDataTreeModel.this.referenceDataFacade.getReferenceDataSetGroups(NullActivity.INSTANCE);
			Iterator groupIterator = groups.iterator();

			while(groupIterator.hasNext()) {
				ReferenceDataSetGroup group = (ReferenceDataSetGroup)groupIterator.next();
				if(ReferenceDataTreeModel.this.isIncludeGroup(group)) {
					ReferenceDataNode node = new ReferenceDataNode(group, ReferenceDataTreeModel.this.groupCaptionSource, ReferenceDataTreeModel.this.groupChildrenSource, rootNode);
					result.add(node);
				}
			}

			return result;
		}
	}

	private class GroupChildrenSource implements Function<ReferenceDataNode<ReferenceDataSetGroup>, List<? extends Object>> {
		private GroupChildrenSource() {
		}

		/**
		 * Subgroups come before data sets, each in the group's own order and each filtered by the
		 * only-available rule; subgroup nodes reuse the group functions, so nesting can go to any
		 * depth.
		 */
		public List<? extends Object> apply(ReferenceDataNode<ReferenceDataSetGroup> groupNode) {
			ReferenceDataSetGroup group = (ReferenceDataSetGroup)groupNode.getValue();
			List result = new ArrayList();
			Collection subGroups = group.getSubGroups();
			Iterator dataSets = subGroups.iterator();

			while(dataSets.hasNext()) {
				ReferenceDataSetGroup subGroup = (ReferenceDataSetGroup)dataSets.next();
				if(ReferenceDataTreeModel.this.isIncludeGroup(subGroup)) {
					ReferenceDataNode groupChildNode = new ReferenceDataNode(subGroup, ReferenceDataTreeModel.this.groupCaptionSource, ReferenceDataTreeModel.this.groupChildrenSource, groupNode);
					result.add(groupChildNode);
				}
			}

			subGroups = group.getDataSets();
			dataSets = subGroups.iterator();

			while(dataSets.hasNext()) {
				ReferenceDataSet dataSet = (ReferenceDataSet)dataSets.next();
				if(ReferenceDataTreeModel.this.isIncludeDataSet(dataSet)) {
					ReferenceDataNode dataSetNode = new ReferenceDataNode(dataSet, ReferenceDataTreeModel.this.dataSetCaptionSource, ReferenceDataTreeModel.this.dataSetChildrenSource, groupNode);
					result.add(dataSetNode);
				}
			}

			return result;
		}
	}

	private class DataSetChildrenSource implements Function<ReferenceDataNode<ReferenceDataSet>, List<? extends Object>> {
		private DataSetChildrenSource() {
		}

		/**
		 * One element node per included element of the data set, in the set's order, with the set
		 * node as parent.
		 */
		public List<ReferenceDataNode<ReferenceDataElement>> apply(ReferenceDataNode<ReferenceDataSet> setNode) {
			ReferenceDataSet dataSet = (ReferenceDataSet)setNode.getValue();
			List result = new ArrayList();
			Collection elements = dataSet.getElements(NullActivity.INSTANCE);
			Iterator elementIterator = elements.iterator();

			while(elementIterator.hasNext()) {
				ReferenceDataElement element = (ReferenceDataElement)elementIterator.next();
				if(ReferenceDataTreeModel.this.isIncludeElement(element)) {
					ReferenceDataNode elementNode = new ReferenceDataNode(element, ReferenceDataTreeModel.this.elementCaptionSource, ReferenceDataTreeModel.this.elementChildrenSource, setNode);
					result.add(elementNode);
				}
			}

			return result;
		}
	}

	private class ElementChildrenSource implements Function<ReferenceDataNode<ReferenceDataElement>, List<? extends Object>> {
		private ElementChildrenSource() {
		}

		/**
		 * Every item is shown whatever the filter; only the location it is tied to varies. The
		 * same result list is handed to the load callback, so a later removal edits this very
		 * list.
		 */
		public List<? extends Object> apply(ReferenceDataNode<ReferenceDataElement> elementNode) {
			ReferenceDataElement element = (ReferenceDataElement)elementNode.getValue();
			List result = new ArrayList();
			ReferenceDataTreeModel.RefreshAndApplyFilterItemLoadedCallback itemLoadedCallback = ReferenceDataTreeModel.this.new RefreshAndApplyFilterItemLoadedCallback(elementNode, result);
			Collection items = element.getItems(NullActivity.INSTANCE);
			// Availability is tested on the element, not the item, so all items of one element get
			// the same location. Example: if the preferred order is [SERVER, LOCAL] and the
			// element is available only locally, each item is tied to LOCAL.
			List considerLocations = ReferenceDataTreeModel.this.getRestrictToLocationsInPreferredOrder();
			Iterator itemIterator = items.iterator();

			while(true) {
				while(itemIterator.hasNext()) {
					ReferenceDataItem item = (ReferenceDataItem)itemIterator.next();
					boolean itemWasAdded = false;
					Iterator locationIterator = considerLocations.iterator();

					while(locationIterator.hasNext()) {
						ReferenceDataLocation location = (ReferenceDataLocation)locationIterator.next();
						if(element.isAvailable(location)) {
							ReferenceDataItemForTree itemNode = new ReferenceDataItemForTree(item, elementNode, location, itemLoadedCallback);
							result.add(itemNode);
							itemWasAdded = true;
							break;
						}
					}

					if(!itemWasAdded) {
						// When the element is available at none of the considered locations, the
						// item is still added, tied to LOCAL.
						ReferenceDataLocation anyLocation = com.zalvevio.api.clc.referencedata.ReferenceDataLocation.LOCAL;
						ReferenceDataItemForTree fallbackItemNode = new ReferenceDataItemForTree(item, elementNode, anyLocation, itemLoadedCallback);
						result.add(fallbackItemNode);
					}
				}

				return result;
			}
		}
	}

	private class RefreshAndApplyFilterItemLoadedCallback implements ReferenceDataItemForTree.ItemLoadedCallback {
		private final ReferenceDataNode<ReferenceDataElement> elementNode;
		private final List<ReferenceDataNode<?>> elementChildren;

		public RefreshAndApplyFilterItemLoadedCallback(ReferenceDataNode<ReferenceDataElement> elementNode, List<ReferenceDataNode<?>> elementChildren) {
			this.elementNode = elementNode;
			this.elementChildren = elementChildren;
		}

		@Override
		public void onItemLoaded(ReferenceDataItemForTree item, ClcObject object) {
			// An object rejected by the restrictor's persistence-structure test is removed from
			// its element's children; otherwise, or when no restrictor is set, the owner is asked
			// to refresh. The removal is posted with invokeLater, so the list and the listeners
			// are touched on the Swing event thread.
			TypeRestrictor restrictor = ReferenceDataTreeModel.this.settings.getRestrictor();
			if(restrictor != null && !restrictor.persistenceStructureSelected(object)) {
				SwingUtilities.invokeLater(ReferenceDataTreeModel.this.new RemoveChildRunnable(this.elementNode, this.elementChildren, item));
			} else {
				ReferenceDataTreeModel.this.refreshCallback.fireRefresh();
			}

		}

		@Override
		public void onItemLoadFailed(ReferenceDataItemForTree item, ReferenceDataItemLoaderException exception) {
			// A failed load still triggers a refresh and leaves the item in the tree.
			ReferenceDataTreeModel.this.refreshCallback.fireRefresh();
		}
	}

	private class RemoveChildRunnable implements Runnable {
		private final ReferenceDataNode<ReferenceDataElement> elementNode;
		private final List<ReferenceDataNode<?>> elementChildren;
		private final ReferenceDataItemForTree item;

		public RemoveChildRunnable(ReferenceDataNode<ReferenceDataElement> elementNode, List<ReferenceDataNode<?>> elementChildren, ReferenceDataItemForTree item) {
			this.elementNode = elementNode;
			this.elementChildren = elementChildren;
			this.item = item;
		}

		public void run() {
			// The index is read before the item is removed, because the event must report where
			// the child was; removing first would make indexOf return -1.
			int index = this.elementChildren.indexOf(this.item);
			// The element node's tree path is the parent path of the removed child in the event.
			List<ReferenceDataNode<?>> treePath = this.elementNode.getTreePath();
			Object[] pathArray = treePath.toArray(new Object[treePath.size()]);
			int[] childIndices = new int[]{index};
			Object[] removedChildren = new Object[]{this.item};
			TreeModelEvent event = new TreeModelEvent(this.elementNode, pathArray, childIndices, removedChildren);
			this.elementChildren.remove(this.item);
			Iterator listenerIterator = ReferenceDataTreeModel.this.listeners.iterator();

			while(listenerIterator.hasNext()) {
				TreeModelListener listener = (TreeModelListener)listenerIterator.next();
				listener.treeNodesRemoved(event);
			}

		}
	}

	/**
	 * Marker value for the root node; it is its own equality key and, with no equals override,
	 * equal only to itself.
	 */
	public static class Root implements ReferenceDataEqualityKeyable, ReferenceDataEqualityKey {
		public Root() {
		}

		public ReferenceDataEqualityKey getEqualityKey() {
			return this;
		}
	}

	/**
	 * Facade, settings and callback are null in this model; getChildCount and isLeaf are
	 * overridden so a view asking only those never reaches them.
	 */
	public static ReferenceDataTreeModel createEmptyInstance() {
		return new ReferenceDataTreeModel.EmptyReferenceDataTreeModel();
	}

	private static class EmptyReferenceDataTreeModel extends ReferenceDataTreeModel {
		public EmptyReferenceDataTreeModel() {
			super((ReferenceDataFacade)null, (ReferenceDataTreeSettings)null, (RefreshCallback)null);
		}

		public int getChildCount(Object parent) {
			return 0;
		}

		public boolean isLeaf(Object node) {
			return true;
		}
	}
}
