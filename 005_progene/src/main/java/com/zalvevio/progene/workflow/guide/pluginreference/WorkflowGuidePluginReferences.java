/*
 * Keeps a static, growable list of plugin references for the workflow guide, along with three
 * predefined references for genomics plugins. The list starts empty, registerGenomics adds the
 * three constants, and callers read the list through a read-only view.
 */
package com.zalvevio.progene.workflow.guide.pluginreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkflowGuidePluginReferences {

	public static final WorkflowGuidePluginReference BIOMEDICAL;
	public static final WorkflowGuidePluginReference LIGHTSPEED;
	public static final WorkflowGuidePluginReference MICROBIAL;

	static {
		BIOMEDICAL = new WorkflowGuidePluginReference("biomedical_analysis", "Biomedical Genomics Analysis", "This plugin gives access to analyses for many different panels, for both DNA and RNA.");
		LIGHTSPEED = new WorkflowGuidePluginReference("lightspeed", "CLC LightSpeed Module", "This plugin gives access to analyses for targeted DNA panels.");
		MICROBIAL = new WorkflowGuidePluginReference("clc_microbial_genomics_module", "CLC Microbial Genomics Module", "This plugin gives access to analyses for Microbial xHYB viral and bacterial panels.");
	}

	private static final List<WorkflowGuidePluginReference> REGISTERED = new ArrayList<>();

	/**
	 * Returns an unmodifiable view, so later register and deregister calls show through it.
	 */
	public static List<? extends WorkflowGuidePluginReference> getRegistered() {
		return Collections.unmodifiableList(REGISTERED);
	}

	public static void register(WorkflowGuidePluginReference reference) {
		// Duplicates are kept, so calling registerGenomics twice lists each constant twice.
		REGISTERED.add(reference);
	}

	public static void deregister(WorkflowGuidePluginReference reference) {
		// Removes only the first matching entry, compared by identity because the reference class
		// does not override equals.
		REGISTERED.remove(reference);
	}

	public static void registerGenomics() {
		register(BIOMEDICAL);
		register(LIGHTSPEED);
		register(MICROBIAL);
	}
}
