/*
 * Saves and restores the user's distribute choices in a shared State: a column per definition and
 * an output channel per definition and group. Both are stored under string keys built from the
 * definition caption.
 */
package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.base.util.State;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;

/**
 * A type-safe storage wrapper class, for states pertaining to the distribute step.
 */
class DistributeConfigurationUserState {
	private final State state;

	public DistributeConfigurationUserState(State state) {
		this.state = state;
	}
	
	/**
	 * Get the last column that was chosen for the distribute-control node given by the definition.
	 */
	public String getColumn(CollectDefinition definition) {
		String userStateKey = getColumnUserStateKey(definition);
		return state.get(userStateKey, String.class);
	}

	public void setColumn(CollectDefinition definition, String column) {
		String userStateKey = getColumnUserStateKey(definition);
		state.put(userStateKey, column);
	}
	/**
	 * columnName is not part of the key, so a group's saved channel applies whichever column is
	 * chosen.
	 */
	public String getOutputChannel(CollectDefinition definition, String columnName, String groupName) {
		String userStateKey = getOutputChannelUserStateKey(definition, groupName);
		return state.get(userStateKey, String.class);
	}

	public void setOutputChannel(CollectDefinition definition, String columnName, String groupName, String output) {
		String userStateKey = getOutputChannelUserStateKey(definition, groupName);
		state.put(userStateKey, output);
	}
	
	/**
	 * Keys depend only on the caption, so definitions with equal captions share stored values.
	 */
	private static String getColumnUserStateKey(CollectDefinition definition) {
		return "column-" + definition.getCaption();
	}

	/**
	 * For caption "A" and group "x" the key is "output-A-x".
	 */
	private static String getOutputChannelUserStateKey(CollectDefinition definition, String groupName) {
		return "output-" + definition.getCaption() + "-" + groupName;
	}
}
