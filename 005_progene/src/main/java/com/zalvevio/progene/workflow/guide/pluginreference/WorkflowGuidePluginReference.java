/*
 * Value holding a plugin's id, display name and description for the workflow guide. Equality is by
 * identity, since equals is not overridden.
 */
package com.zalvevio.progene.workflow.guide.pluginreference;

public class WorkflowGuidePluginReference {

	private final String pluginId;
	private final String pluginName;
	private final String description;

	public WorkflowGuidePluginReference(String pluginId, String pluginName, String description) {
		this.pluginId = pluginId;
		this.pluginName = pluginName;
		this.description = description;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getDescription() {
		return description;
	}
}
