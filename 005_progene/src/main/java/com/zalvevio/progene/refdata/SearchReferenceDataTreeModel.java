/*
 * Wraps an unfiltered reference-data tree and keeps only what matches a search text, split on
 * whitespace and fixed per instance. A node matches when its caption contains every segment,
 * ignoring case; a matching node keeps all its descendants, and a non-matching inner node stays
 * only if some descendant matches. Filtered child lists are computed on demand, recursively, and
 * cached per parent without invalidation, so later changes in the unfiltered model are not seen.
 * Root, leaf status and node objects come from the wrapped model.
 */
package com.zalvevio.progene.refdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

public class SearchReferenceDataTreeModel implements TreeModel {
	private final ReferenceDataTreeModel unfiltered;
	private final Collection<String> searchSegments;
	private final Map<Object, List<? extends Object>> parentToChildren = new HashMap();
	/**
	 * Nodes below a matching node; they skip the caption test, so the match passes down the tree
	 * as their children are requested.
	 */
	private final Set<Object> childrenWithAncestorSatisfyingSearchTest = new HashSet();

	public SearchReferenceDataTreeModel(ReferenceDataTreeModel unfiltered, String searchText) {
		this.unfiltered = unfiltered;
		// Example: "  foo bar " gives ["foo", "bar"]; a blank text gives no segments, so every
		// ReferenceDataNode matches.
		this.searchSegments = Arrays.asList(StringUtils.split(searchText)); // See Javadoc at StringUtils.split "Whitespace is defined by Character#isWhitespace(char)"
	}

	@Override
	public Object getRoot() {
		return this.unfiltered.getRoot();
	}

	@Override
	public Object getChild(Object parent, int index) {
		List<? extends Object> filteredChildren = this.getFilteredChildren(parent);
		return filteredChildren.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		List<? extends Object> filteredChildren = this.getFilteredChildren(parent);
		return filteredChildren.size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return this.unfiltered.isLeaf(node)?true:false;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		List<? extends Object> children = this.getFilteredChildren(parent);
		return children.indexOf(child);
	}

	private List<? extends Object> getFilteredChildren(Object parent) {
		List<? extends Object> cached = (List)this.parentToChildren.get(parent);
		if(cached != null) {
			return cached;
		} else {
			List<? extends Object> unfilteredChildren = this.unfiltered.getChildren(parent);
			Object childrenAfterFiltering;
			// No children, nothing to filter; the empty list is cached like any other result.
			if(unfilteredChildren.isEmpty()) {
				childrenAfterFiltering = Collections.emptyList();
			} else if(!this.childrenWithAncestorSatisfyingSearchTest.contains(parent) && !this.isSatisfiesSearchText(parent)) {
				childrenAfterFiltering = new ArrayList();
				Iterator childIterator = unfilteredChildren.iterator();

				while(childIterator.hasNext()) {
					Object unfilteredChild = childIterator.next();
					if(this.isLeaf(unfilteredChild)) {
						if(this.isSatisfiesSearchText(unfilteredChild)) {
							((List)childrenAfterFiltering).add(unfilteredChild);
						}
					} else {
						List<? extends Object> childrenOfChild = this.getFilteredChildren(unfilteredChild);
						if(childrenOfChild.size() > 0) {
							((List)childrenAfterFiltering).add(unfilteredChild);
						}
					}
				}
			} else {
				// The parent or an ancestor matches: keep all children unchanged and mark them so
				// their own children are kept too.
				this.childrenWithAncestorSatisfyingSearchTest.addAll(unfilteredChildren);
				childrenAfterFiltering = new ArrayList(unfilteredChildren);
			}

			this.parentToChildren.put(parent, (List)childrenAfterFiltering);
			return (List)childrenAfterFiltering;
		}
	}

	/**
	 * Only ReferenceDataNode captions are tested; any other node never matches on its own.
	 * Example: segments ["foo", "bar"] match the caption "Bar of FOO" but not "Foo".
	 */
	private boolean isSatisfiesSearchText(Object node) {
		if(node instanceof ReferenceDataNode) {
			ReferenceDataNode<?> cast = (ReferenceDataNode)node;
			String caption = cast.getCaption();
			Iterator segmentIterator = this.searchSegments.iterator();

			while(segmentIterator.hasNext()) {
				String searchSegment = (String)segmentIterator.next();
				if(!StringUtils.containsIgnoreCase(caption, searchSegment)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
}
