/*
 * Keeps the help IDs used by the guide as constants and records each one in a list, so getAll can
 * list them all. Two constants share one ID, so that ID appears twice in the list.
 */
package com.zalvevio.progene.workflow.guide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class WorkflowGuideHelpIds {

	/**
	 * Must be declared before the constants. Static fields initialize in textual order, and helpId
	 * would hit a null list otherwise.
	 */
	private static final Collection<String> ALL = new ArrayList<>();
	
	public static final String DIALOG_HELP_ID = helpId("QIAseq_Panel_Analysis_Assistant");
	
	public static final String INFO_MESSAGES_HELP_ID = helpId("Non_standard_parameters_in_QIAseq_analyses");
	
	public static final String LAUNCH_WORKFLOW_HELP_ID = helpId("Running_QIAseq_analysis");
	public static final String LAUNCH_ALGO_HELP_ID = helpId("Running_QIAseq_analysis");
	
	private static String helpId(String helpId) {
		ALL.add(helpId);
		return helpId;
	}
	
	/**
	 * Callers get a read-only view over the live list.
	 */
	public static Collection<? extends String> getAll() {
		return Collections.unmodifiableCollection(ALL);
	}
	
}
