/*
 * Column-selection key whose iteration columns come from an upstream batch configuration rather
 * than from a workflow input element. Its description and input name both come from the upstream
 * columns' source description, and it never matches an input element. It shares an origin with
 * another key only when both are of this type with equal origin keys. Equality and hashing add the
 * origin key to the base key's.
 */
package com.zalvevio.progene.workflow.execution.batch.upstream;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSource;
import com.zalvevio.progene.workflow.execution.batch.BatchUnitGraph;
import com.zalvevio.progene.workflow.execution.batch.MetadataColumnSelectionKey;

import java.util.Objects;

public class UpstreamDefinedColumnSelectionKey extends MetadataColumnSelectionKey {

	private final UpstreamBatchConfigurationSource.UpstreamBatchConfigurationIterateColumns upstreamDefinedIterateColumns;

	public UpstreamDefinedColumnSelectionKey(BatchUnitGraph.Node batchUnitNode, UpstreamBatchConfigurationSource.UpstreamBatchConfigurationIterateColumns upstreamDefinedIterateColumns) {
		super(batchUnitNode);
		this.upstreamDefinedIterateColumns = upstreamDefinedIterateColumns;
	}

	public UpstreamBatchConfigurationSource.UpstreamBatchConfigurationIterateColumns getUpstreamDefinedIterateColumns() {
		return upstreamDefinedIterateColumns;
	}

	@Override
	protected String getBaseDescription() {
		return upstreamDefinedIterateColumns.getColumnSourceDescription();
	}

	@Override
	public boolean isForInputElement(WorkflowElement inputElement) {
		// Always false, since these columns are not tied to any input element.
		return false;
	}

	@Override
	public String getInputName() {
		return getBaseDescription();
	}

	@Override
	public boolean isForSameOriginAs(MetadataColumnSelectionKey that) {
		// Keys of the base type or of other subclasses never share an origin with this one.
		if(that instanceof UpstreamDefinedColumnSelectionKey) {
			UpstreamBatchConfigurationSource.OriginKey lhsOriginKey = getOriginKey();
			UpstreamBatchConfigurationSource.OriginKey rhsOriginKey = ((UpstreamDefinedColumnSelectionKey)that).getOriginKey();
			return lhsOriginKey.equals(rhsOriginKey);
		}
		else {
			return false;
		}
	}

	private UpstreamBatchConfigurationSource.OriginKey getOriginKey() {
		return upstreamDefinedIterateColumns.getOriginKey();
	}

	@Override
	public int hashCode() {
		UpstreamBatchConfigurationSource.OriginKey originKey = upstreamDefinedIterateColumns.getOriginKey();
		// Mixing the origin key into the base hash keeps hashCode consistent with equals, which
		// also compares origin keys.
		return Objects.hash(super.hashCode(), originKey);
	}

	@Override
	public boolean equals(Object obj) {
		// The cast below assumes the base equals has already returned false for any object that is
		// not an UpstreamDefinedColumnSelectionKey; otherwise the cast throws ClassCastException.
		if(!super.equals(obj)) {
			return false;
		}
		else {
			UpstreamDefinedColumnSelectionKey that = (UpstreamDefinedColumnSelectionKey)obj;
			UpstreamBatchConfigurationSource.OriginKey lhsOriginKey = getOriginKey();
			UpstreamBatchConfigurationSource.OriginKey rhsOriginKey = that.getOriginKey();
			return lhsOriginKey.equals(rhsOriginKey);
		}
	}

}
