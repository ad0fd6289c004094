/*
 * Mutable tree node for the guide's group tree. It holds a caption, child groups in insertion
 * order, and the items filed directly under this group.
 */
package com.zalvevio.progene.workflow.guide;

import java.util.ArrayList;
import java.util.List;

class GroupNode {
	
	private final String caption;
	private final List<GroupNode> childGroups = new ArrayList<>();
	private final List<WorkflowGuideItem> items = new ArrayList<>();

	public GroupNode(String caption) {
		this.caption = caption;
	}
	
	void addChildGroup(GroupNode groupNode) {
		childGroups.add(groupNode);
	}
	
	void addItem(WorkflowGuideItem item) {
		items.add(item);
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Returns the backing list itself, so callers see later additions. The list is typed read-only
	 * to discourage callers from adding to it.
	 */
	public List<? extends GroupNode> getChildGroups() {
		return childGroups;
	}
	public List<? extends WorkflowGuideItem> getItems() {
		return items; 
	}
	
	public boolean hasItems() {
		return !items.isEmpty();
	}
	

	@Override
	public String toString() {
		return caption;
	}
	
}
