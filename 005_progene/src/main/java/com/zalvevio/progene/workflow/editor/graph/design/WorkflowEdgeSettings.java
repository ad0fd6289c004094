/*
 * Gives read access to one named edge style in the shared stylesheet: as a live map, as the cached
 * style string, or as just its label.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import java.util.Map;

public final class WorkflowEdgeSettings {
	private final ClcWorkflowGraphStyles styles;
	private final String edgeName;

	WorkflowEdgeSettings(ClcWorkflowGraphStyles styleSheet, String cat) {
		this.styles = styleSheet;
		this.edgeName = cat;
	}

	public Map<String, Object> getStyles() {
		return styles.values(edgeName);
	}

	public String getStylesAsString() {
		return this.styles.asString(edgeName);
	}

	public String getEdgeLabel() {
		// Returns null when the style has no label entry.
		return (String) getStyles().get(WorkflowGraphConstants.EDGE_LABEL);
	}


}
