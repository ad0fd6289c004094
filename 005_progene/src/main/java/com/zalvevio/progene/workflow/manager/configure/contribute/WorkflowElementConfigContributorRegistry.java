/*
 * Process-wide registry of contributors, held in static state that every caller shares.
 */
package com.zalvevio.progene.workflow.manager.configure.contribute;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WorkflowElementConfigContributorRegistry {
	/**
	 * As a set it ignores a contributor that is already registered (by equals). Iteration works on
	 * a snapshot, so readers may loop while others register or deregister.
	 */
	private static final Set<WorkflowElementConfigContributor> CONTRIBUTORS= new CopyOnWriteArraySet<WorkflowElementConfigContributor>();
	
	/**
	 * A live read-only view: it shows later registrations, but callers cannot add or remove
	 * through it.
	 */
	private static final Collection<WorkflowElementConfigContributor> FOR_READ= Collections.unmodifiableCollection(CONTRIBUTORS);
	
	public static Collection<WorkflowElementConfigContributor> getContributors() {
		return FOR_READ;
	}
	
	public static synchronized void register(WorkflowElementConfigContributor contributor) {
		CONTRIBUTORS.add(contributor);
	}
	
	public static synchronized void deregister(WorkflowElementConfigContributor contributor) {
		CONTRIBUTORS.remove(contributor);
	}
	
}
