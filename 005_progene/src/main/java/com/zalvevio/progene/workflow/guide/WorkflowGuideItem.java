/*
 * Defines the item kinds shown under a group in the guide. Registrant-based items carry a caption,
 * an optional information link and search terms. A single item wraps one registrant that has
 * exactly one executable. A parent item merges same-caption registrants and owns one child item
 * per executable. Its constructor sorts those children by executable order and gives each child
 * its index and a back-link to the parent.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistrant;
import com.zalvevio.api.clc.workflow.guide.link.WorkflowGuideInformationLink;
import com.zalvevio.api.clc.workflow.guide.search.WorkflowGuideSearchableTerms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class WorkflowGuideItem {

	public WorkflowGuideItem() {
		
	}

	public abstract String getCaption();

	public abstract WorkflowGuideSearchableTerms getSearchableTerms();
	
	/**
	 * Default for kinds without executables. The executable-backed kinds override this with
	 * messages computed once in their constructors.
	 */
	public List<? extends WorkflowGuideItemInfoMessage> getInfoMessages() {
		return Collections.emptyList();
	}
	
	public boolean hasLink() {
		return false;
	}
	
	/**
	 * Callers must check hasLink first. Only RegistrantWorkflowGuideItem overrides both methods.
	 */
	public WorkflowGuideInformationLink getLink() {
		throw new UnsupportedOperationException("Method should be overridden if hasLink returns true");
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getCaption();
	}
	
	/**
	 * Created only for a registrant whose executable list has size 1. Its search terms are the
	 * union of the registrant's and the executable's.
	 */
	public static class ExecutableSingleWorkflowGuideItem extends RegistrantWorkflowGuideItem implements ExecutableWorkflowGuideItem {

		private final WorkflowGuideExecutable executable;
		private final List<? extends WorkflowGuideItemInfoMessage> infoMessages;
		private final WorkflowGuideSearchableTerms searchableTerms;
		
		public ExecutableSingleWorkflowGuideItem(WorkflowGuideRegistrant registrant) {
			super(registrant);
			// Takes the first executable. An empty list would make next() throw
			// NoSuchElementException.
			this.executable = registrant.getExecutables().iterator().next();
			this.infoMessages = WorkflowGuideItemInfoMessages.determineInfoMessages(executable);
			this.searchableTerms = WorkflowGuideSearchableTerms.unionOf(registrant.getSearchableTerms(), executable.getSearchableTerms());
		}
		
		@Override
		public WorkflowGuideExecutable getExecutable() {
			return executable;
		}
		
		@Override
		public List<? extends WorkflowGuideItemInfoMessage> getInfoMessages() {
			return infoMessages;
		}
		
		@Override
		public WorkflowGuideSearchableTerms getSearchableTerms() {
			return searchableTerms;
		}
		
	}
	
	public static class ExecutableWorkflowChildGuideItem extends WorkflowGuideItem implements ExecutableWorkflowGuideItem {
		
		/**
		 * The value -1 means no index has been assigned yet. Real indexes start at 0.
		 */
		private static final int CHILD_INDEX_UNSET = -1;
		
		private int childIndex = CHILD_INDEX_UNSET;
		private final WorkflowGuideExecutable executable;
		private final List<? extends WorkflowGuideItemInfoMessage> infoMessages;
		private WorkflowParentGuideItem parent;

		public ExecutableWorkflowChildGuideItem(WorkflowGuideExecutable executable) {
			super();
			this.executable = executable;
			this.infoMessages = WorkflowGuideItemInfoMessages.determineInfoMessages(executable);
		}

		@Override
		public String getCaption() {
			return executable.getCaption();
		}

		@Override
		public WorkflowGuideExecutable getExecutable() {
			return executable;
		}
		
		@Override
		public List<? extends WorkflowGuideItemInfoMessage> getInfoMessages() {
			return infoMessages;
		}
		
		/**
		 * The index and the parent are both set by the WorkflowParentGuideItem constructor.
		 * Calling either getter on a child built any other way throws.
		 */
		public int getChildIndex() {
			if (childIndex == CHILD_INDEX_UNSET) {
				throw new IllegalStateException("Child indices should have been set");
			}
			
			return childIndex;
		}
		
		void setChildIndex(int childIndex) {
			this.childIndex = childIndex;
		}
		
		public WorkflowParentGuideItem getParent() {
			if (parent == null) {
				throw new IllegalStateException("Parent should have been set");
			}
			
			return parent;
		}
		
		void setParent(WorkflowParentGuideItem parent) {
			this.parent = parent;
		}
		
		@Override
		public WorkflowGuideSearchableTerms getSearchableTerms() {
			return executable.getSearchableTerms();
		}
		
	}

	/**
	 * Parent row for one or more registrants with the same caption. Their executables are pooled
	 * into child items, and the expanded flag records whether the row is open.
	 */
	public static class WorkflowParentGuideItem extends RegistrantWorkflowGuideItem {
		
		private final List<ExecutableWorkflowChildGuideItem> executableItems;
		private boolean expanded = false;
		
		public WorkflowParentGuideItem(List<? extends WorkflowGuideRegistrant> registrants) {
			// These values come from static helpers because nothing can run before the super call.
			super(getCaption(registrants), getLink(registrants), getSearchableTerms(registrants));
			
			List<WorkflowGuideExecutable> executables = new ArrayList<>();
			for (WorkflowGuideRegistrant registrant : registrants) {
				executables.addAll(registrant.getExecutables());
			}
			// Pools executables across all registrants before sorting. For example, orders 3 and 1
			// from one registrant plus 2 from another give children in the order 1, 2, 3.
			Collections.sort(executables, Comparator.comparingInt(WorkflowGuideExecutable::getOrder));
			
			this.executableItems = new ArrayList<>(executables.size());
			for (WorkflowGuideExecutable executable : executables) {
				executableItems.add(new ExecutableWorkflowChildGuideItem(executable));
			}
			
			// Runs after sorting, so each child's index equals its position in executableItems.
			for (int i = 0; i < executableItems.size(); i++) {
				ExecutableWorkflowChildGuideItem executable = executableItems.get(i);
				executable.setChildIndex(i);
				executable.setParent(this);
			}
		}
		
		private static String getCaption(List<? extends WorkflowGuideRegistrant> registrants) {
			// All registrants passed in share one caption, so the first one stands for them all.
			// An empty list throws IndexOutOfBoundsException.
			WorkflowGuideRegistrant any = registrants.get(0);
			return any.getCaption();
		}
		/**
		 * Ignores null links. It returns null if none remain, the only link if there is one, and
		 * otherwise the link with the lowest order: links of order 3 and 1 give the one of order
		 * 1.
		 */
		private static WorkflowGuideInformationLink getLink(List<? extends WorkflowGuideRegistrant> registrants) {
			List<WorkflowGuideInformationLink> links = new ArrayList<>();
			
			for (WorkflowGuideRegistrant registrant : registrants) {
				WorkflowGuideInformationLink link = registrant.getInformationLink();
				if (link != null) {
					links.add(link);
				}
			}
			
			if (links.isEmpty()) {
				return null;
			} else if (links.size() == 1) {
				return links.iterator().next();
			} else {
				return Collections.min(links, Comparator.comparingInt(WorkflowGuideInformationLink::getOrder));
			}
		}
		
		private static WorkflowGuideSearchableTerms getSearchableTerms(List<? extends WorkflowGuideRegistrant> registrants) {
			Collection<WorkflowGuideSearchableTerms> all = new ArrayList<>(registrants.size());
			
			for (WorkflowGuideRegistrant registrant : registrants) {
				WorkflowGuideSearchableTerms searchableTerms = registrant.getSearchableTerms();
				all.add(searchableTerms);
			}
			
			return WorkflowGuideSearchableTerms.unionOf(all);
		}
		
		/**
		 * Returns the backing list itself, in sorted order.
		 */
		public List<? extends ExecutableWorkflowChildGuideItem> getExecutableItems() {
			return executableItems;
		}
		
		public boolean isExpanded() {
			return expanded;
		}
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
		
	}
	
	public interface ExecutableWorkflowGuideItem {
		public WorkflowGuideExecutable getExecutable();
	}
	
	/**
	 * Stores the caption, link and search terms fixed at construction. hasLink is true exactly
	 * when the stored link is non-null, so getLink returns null only when hasLink is false.
	 */
	public static abstract class RegistrantWorkflowGuideItem extends WorkflowGuideItem {
		
		private final String caption;
		private final WorkflowGuideInformationLink link;
		private final WorkflowGuideSearchableTerms searchableTerms;
		
		public RegistrantWorkflowGuideItem(String caption, WorkflowGuideInformationLink link,
				WorkflowGuideSearchableTerms searchableTerms) {
			this.caption = caption;
			this.link = link;
			this.searchableTerms = searchableTerms;
		}
		public RegistrantWorkflowGuideItem(WorkflowGuideRegistrant registrant) {
			this(registrant.getCaption(), registrant.getInformationLink(), registrant.getSearchableTerms());
		}

		@Override
		public String getCaption() {
			return caption;
		}
		
		@Override
		public boolean hasLink() {
			return link != null;
		}
		
		@Override
		public WorkflowGuideInformationLink getLink() {
			return link;
		}
		
		@Override
		public WorkflowGuideSearchableTerms getSearchableTerms() {
			return searchableTerms;
		}
		
	}
	
}
