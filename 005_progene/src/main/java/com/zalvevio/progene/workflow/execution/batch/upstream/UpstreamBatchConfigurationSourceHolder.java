/*
 * Mutable holder that receives an upstream batch configuration source through the receiver
 * callback, so callers can check afterwards whether one arrived.
 */
package com.zalvevio.progene.workflow.execution.batch.upstream;

import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSource;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSourceReceiver;

public class UpstreamBatchConfigurationSourceHolder implements UpstreamBatchConfigurationSourceReceiver {

	private UpstreamBatchConfigurationSource source = null;

	public UpstreamBatchConfigurationSource getSource() {
		return source;
	}

	@Override
	public void setSource(UpstreamBatchConfigurationSource source) {
		this.source = source;
	}

	/**
	 * False until setSource is given a non-null value; setting null unsets it again.
	 */
	public boolean isSet() {
		return source != null;
	}

	/**
	 * Gives a holder that is already filled; passing null yields an unset holder.
	 */
	public static UpstreamBatchConfigurationSourceHolder of(UpstreamBatchConfigurationSource source) {
		UpstreamBatchConfigurationSourceHolder holder = new UpstreamBatchConfigurationSourceHolder();
		holder.setSource(source);
		return holder;
	}
}
