/*
 * Builds the guide's group tree from the registered registrants. Registrants are bucketed by group
 * and groups are matched by caption. Registrants with equal captions within a group are then
 * merged into one item, either a single executable entry or a parent with children. Child groups
 * and top-level groups are sorted by their order path from the root. Because isNestGroups returns
 * false, no parent-child links are recorded, so every group comes back at top level.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.base.util.ArrayTools;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.MapOfSets;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideGroup;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistrant;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowGuideContentsCreator {
	
	public static List<? extends GroupNode> createGuideContents() {
		Collection<? extends WorkflowGuideRegistrant> registrants = WorkflowGuideRegistry.getRegistrants();
		return createGuideContents(registrants);
	}

	/**
	 * Works in stages: bucket the registrants, create one node per distinct group, link children,
	 * fill the items, then pick the top-level groups. The map of nodes is shared by every stage,
	 * so one group key always resolves to the same node.
	 */
	static List<? extends GroupNode> createGuideContents(Collection<? extends WorkflowGuideRegistrant> registrants) {
		MapOfSets<WorkflowGuideGroupWithEquality, WorkflowGuideGroupWithEquality> groupToSubGroups = MapOfSets.createEmpty();
		MapOfLists<WorkflowGuideGroupWithEquality, WorkflowGuideRegistrant> groupToRegistrants = MapOfLists.createEmpty();

		for (WorkflowGuideRegistrant registrant : registrants) {
			WorkflowGuideGroup group = registrant.getGroup();
			// Group keys compare by caption only, so two groups with the same caption share one
			// bucket and one node.
			groupToRegistrants.add(WorkflowGuideGroupWithEquality.of(group), registrant);
			
			// The walk from each group up to the root runs only when nesting is on. It records one
			// parent-to-child edge per step.
			if (isNestGroups()) {
				WorkflowGuideGroup curGroup = group;
				Set<WorkflowGuideGroup> seenGroups = new HashSet<>();
				while (true) {
					WorkflowGuideGroup parent = curGroup.getParent();
					if (parent == null) {
						// Done
						break;
					} else if (!seenGroups.add(parent)) {
						// A parent seen twice on one walk means the chain loops. Without this
						// check, the loop would never end.
						throw new IllegalStateException("Got cycles in parent-child hierarchy: " + seenGroups);
					}
					groupToSubGroups.add(WorkflowGuideGroupWithEquality.of(parent), WorkflowGuideGroupWithEquality.of(curGroup));
					
					curGroup = parent;
				}
			}
		}
		
		// Takes keys from both maps, so a group that only acts as a parent still gets a node. The
		// insertion order does not matter, because top groups are sorted later.
		Set<WorkflowGuideGroupWithEquality> allGroups = new LinkedHashSet<>();
		allGroups.addAll(groupToSubGroups.asMap().keySet());
		allGroups.addAll(groupToRegistrants.asMap().keySet());
		
		Map<WorkflowGuideGroupWithEquality, GroupNode> groupToNode = new HashMap<>();
		for (WorkflowGuideGroupWithEquality group : allGroups) {
			groupToNode.put(group, new GroupNode(group.getCaption()));
		}
		
		// Orders groups by their order paths, compared element by element (see
		// GroupOrderComparator).
		Comparator<WorkflowGuideGroupWithEquality> groupComparator = Comparator.comparing(WorkflowGuideGroupWithEquality::getOrder, GroupOrderComparator.INSTANCE);
		
		for (Map.Entry<WorkflowGuideGroupWithEquality, Set<WorkflowGuideGroupWithEquality>> entry : groupToSubGroups.asMap().entrySet()) {
			WorkflowGuideGroupWithEquality parentGroup = entry.getKey();
			GroupNode parentGroupNode = groupToNode.get(parentGroup);
			
			Set<WorkflowGuideGroupWithEquality> childGroups = entry.getValue();
			List<WorkflowGuideGroupWithEquality> ordered = new ArrayList<>(childGroups);
			Collections.sort(ordered, groupComparator);
			for (WorkflowGuideGroupWithEquality childGroup : ordered) {
				GroupNode childGroupNode = groupToNode.get(childGroup);
				parentGroupNode.addChildGroup(childGroupNode);
			}
		}
		
		for (Map.Entry<WorkflowGuideGroupWithEquality, List<WorkflowGuideRegistrant>> entry : groupToRegistrants.asMap().entrySet()) {
			WorkflowGuideGroupWithEquality group = entry.getKey();
			GroupNode groupNode = groupToNode.get(group);
			
			List<WorkflowGuideRegistrant> registrantsForGroup = entry.getValue();
			// Sorting comes before bucketing, so registrants are added to each caption list in
			// ascending order.
			Collections.sort(registrantsForGroup, Comparator.comparing(WorkflowGuideRegistrant::getOrder));
			
			// Registrants in this group that share a caption end up in one list and become a
			// single item.
			MapOfLists<WorkflowGuideRegistrantEqualityKey, WorkflowGuideRegistrant> keyToRegistrant = MapOfLists.createEmpty();
			for (WorkflowGuideRegistrant registrant : registrantsForGroup) {
				keyToRegistrant.add(WorkflowGuideRegistrantEqualityKey.of(registrant), registrant);
			}
			
			for (List<? extends WorkflowGuideRegistrant> registrantsToMerge : keyToRegistrant.asMap().values()) {
				WorkflowGuideItem item = createItem(registrantsToMerge);
				groupNode.addItem(item);
			}
		}
		
		// Groups that are not a subgroup of any other group are at the top
		Set<WorkflowGuideGroupWithEquality> allSubGroups = new HashSet<>();
		// A group that appears as a child anywhere is excluded from the top. With nesting off,
		// this set stays empty.
		for (Set<WorkflowGuideGroupWithEquality> subGroups : groupToSubGroups.asMap().values()) {
			allSubGroups.addAll(subGroups);
		}
		List<WorkflowGuideGroupWithEquality> topGroups = new ArrayList<>();
		for (WorkflowGuideGroupWithEquality group : allGroups) {
			if (!allSubGroups.contains(group)) {
				topGroups.add(group);
			}
		}
		// The sort is stable, so groups whose order paths compare equal keep the order they had in
		// allGroups.
		Collections.sort(topGroups, groupComparator);

		List<GroupNode> topLevelNodes = new ArrayList<>(topGroups.size());
		for (WorkflowGuideGroupWithEquality group : topGroups) {
			GroupNode groupNode = groupToNode.get(group);
			topLevelNodes.add(groupNode);
		}
		
		return topLevelNodes;
	}
	
	/**
	 * Example: one registrant with one executable gives a single executable item. One registrant
	 * with three executables, or two same-caption registrants with one executable each, gives a
	 * parent item whose children are those executables.
	 */
	private static WorkflowGuideItem createItem(List<? extends WorkflowGuideRegistrant> registrants) {
		if (registrants.size() == 1) {
			WorkflowGuideRegistrant registrant = registrants.iterator().next();
			List<? extends WorkflowGuideExecutable> executables = registrant.getExecutables();
			if (executables.size() == 1) {
				assertNoNestingWhenSingleWorkflow();
				return new WorkflowGuideItem.ExecutableSingleWorkflowGuideItem(registrant);
			}
		}
		return new WorkflowGuideItem.WorkflowParentGuideItem(registrants);
	}

	public static boolean isNestGroups() {
		return false;
	}
	
	public static void assertNoNestingWhenSingleWorkflow() {
	}

	/**
	 * Map key that wraps a group. Its hash uses the caption alone, and its equality uses the
	 * caption plus, when nesting is on, the parent chain. Equal keys therefore always share a
	 * hash.
	 */
	private static class WorkflowGuideGroupWithEquality {
		private final WorkflowGuideGroup group;

		public WorkflowGuideGroupWithEquality(WorkflowGuideGroup group) {
			this.group = group;
		}
		
		public String getCaption() {
			return group.getCaption();
		}
		
		public GroupOrder getOrder() {
			return new GroupOrder(group);
		}
		
		@Override
		public int hashCode() {
			return group.getCaption().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof WorkflowGuideGroupWithEquality) {
				WorkflowGuideGroupWithEquality thatKey = (WorkflowGuideGroupWithEquality)obj;
				return equals(group, thatKey.group);
			} else {
				return false;
			}
		}
		
		/**
		 * When nesting is on, this recurses up both parent chains. Two groups match only if every
		 * caption matches and both chains reach null at the same depth.
		 */
		private static boolean equals(WorkflowGuideGroup lhs, WorkflowGuideGroup rhs) {
			if (!lhs.getCaption().equals(rhs.getCaption())) {
				return false;
			}
			
			if (isNestGroups()) {
				WorkflowGuideGroup lhsParent = lhs.getParent();
				WorkflowGuideGroup rhsParent = rhs.getParent();
				
				if (lhsParent != null && rhsParent != null) {
					return equals(lhsParent, rhsParent);
				} else if (lhsParent == null && rhsParent == null) {
					return true;
				} else {
					return false;
				}
			}
			
			return true;
		}
		
		public static WorkflowGuideGroupWithEquality of(WorkflowGuideGroup group) {
			return new WorkflowGuideGroupWithEquality(group);
		}
		
	}
	
	/**
	 * Map key treating two registrants as equal when their captions are equal. This is how
	 * same-caption registrants in a group are merged.
	 */
	private static class WorkflowGuideRegistrantEqualityKey {
		private final WorkflowGuideRegistrant registrant;

		public WorkflowGuideRegistrantEqualityKey(WorkflowGuideRegistrant registrant) {
			this.registrant = registrant;
		}
		
		@Override
		public int hashCode() {
			return registrant.getCaption().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof WorkflowGuideRegistrantEqualityKey) {
				WorkflowGuideRegistrantEqualityKey that = (WorkflowGuideRegistrantEqualityKey)obj;
				return registrant.getCaption().equals(that.registrant.getCaption());
			}
			
			return false;
		}
		
		public static WorkflowGuideRegistrantEqualityKey of(WorkflowGuideRegistrant registrant) {
			return new WorkflowGuideRegistrantEqualityKey(registrant);
		}
		
	}
	
	/**
	 * Sort key for a group. With nesting on, it is just the group's own order. With nesting off,
	 * it is the order path from the root: a root of order 2 with a child of order 5 gives {2, 5}
	 * for the child.
	 */
	private static class GroupOrder {
		
		private final int[] orders;
		
		public GroupOrder(WorkflowGuideGroup group) {
			if (isNestGroups()) {
				this.orders = new int[] { group.getOrder() };
			} else {
				List<Integer> bottomUp = new ArrayList<>();
				
				WorkflowGuideGroup curGroup = group;
				while (curGroup != null) {
					bottomUp.add(curGroup.getOrder());
					
					curGroup = curGroup.getParent();
				}
				// The walk collects orders leaf first, so reversing puts the root first. That lets
				// the paths compare from the top of the hierarchy down.
				Collections.reverse(bottomUp);
				
				this.orders = ArrayTools.toIntArray(bottomUp);
			}
			
		}
		
		public int[] getOrders() {
			return orders;
		}
		
		
		
	}
	
	/**
	 * Compares the paths element by element over their common length. {2, 5} against {2, 7}
	 * compares 5 with 7 and gives negative. {2} against {2, 5} finds no difference and returns 0.
	 */
	private static class GroupOrderComparator implements Comparator<GroupOrder> {
		
		public static final Comparator<GroupOrder> INSTANCE = new GroupOrderComparator(); 
		
		@Override
		public int compare(GroupOrder o1, GroupOrder o2) {
			int[] orders1 = o1.getOrders();
			int[] orders2 = o2.getOrders();
			int length = Math.min(orders1.length, orders2.length);
			
			for (int i = 0; i < length; i++) {
				int compare = Integer.compare(orders1[i], orders2[i]);
				if (compare != 0) {
					return compare;
				}
			}
			
			return 0;
		}
	}
	
}
