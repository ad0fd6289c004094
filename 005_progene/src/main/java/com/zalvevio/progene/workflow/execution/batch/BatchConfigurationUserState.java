/*
 * Reads and writes the user's batch configuration choices in a State store: a selected column per
 * column selection key, a primary input name per node cluster, and the configuration mode, each
 * under a string key built from captions or a fixed name.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.util.State;

class BatchConfigurationUserState {
	private static final String BATCH_CONFIGURATION_MODE = "batchConfigurationMode";
	private final State state;

	public BatchConfigurationUserState(State state) {
		this.state = state;
	}

	public String getColumn(MetadataColumnSelectionKey selectionKey) {
		String userStateKey = getColumnUserStateKey(selectionKey);

		return this.state.get(userStateKey, String.class);
	}

	public void setColumn(MetadataColumnSelectionKey selectionKey, String column) {
		String userStateKey = getColumnUserStateKey(selectionKey);
		this.state.put(userStateKey, column);
	}

	public String getPrimaryInputElementName(BatchUnitGraph.NodeCluster cluster) {
		String userStateKey = getPrimaryInputUserStateKey(cluster);

		return this.state.get(userStateKey, String.class);
	}

	public void setPrimaryInputElementName(BatchUnitGraph.NodeCluster cluster, String primaryInputElementName) {
		String userStateKey = getPrimaryInputUserStateKey(cluster);

		this.state.put(userStateKey, primaryInputElementName);
	}

	public BatchConfigurationMode getBatchConfigurationMode() {
		return this.state.get(BATCH_CONFIGURATION_MODE, BatchConfigurationMode.class);
	}

	public void setBatchConfigurationMode(BatchConfigurationMode batchConfigurationMode) {
		this.state.put(BATCH_CONFIGURATION_MODE, batchConfigurationMode);
	}

	/**
	 * Keyed by the node caption alone, so two selection keys whose nodes share a caption read and
	 * write the same column.
	 */
	private static String getColumnUserStateKey(MetadataColumnSelectionKey selectionKey) {
		return selectionKey.getBatchUnitNode().getCaption();
	}

	private static String getPrimaryInputUserStateKey(BatchUnitGraph.NodeCluster cluster) {
		// The prefix keeps primary-input entries apart from column entries even when a cluster
		// caption equals a node caption.
		return "primary-input-" + cluster.getCaption();
	}
}
