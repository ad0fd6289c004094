/*
 * Immutable options for the reference data applier, created through a builder. The only option
 * decides whether an element that is available at none of the locations falls back to the first
 * location instead of failing.
 */
package com.zalvevio.progene.workflow.execution.refdata;

public class WorkflowReferenceDataApplierSettings {
	
	/**
	 * Built from a fresh builder, so the fallback is off and unavailable data makes apply throw.
	 */
	public static final WorkflowReferenceDataApplierSettings DEFAULT = begin().finish();
	
	private final boolean allowReferenceDataUnavailable;
	
	private WorkflowReferenceDataApplierSettings(boolean allowReferenceDataUnavailable) {
		this.allowReferenceDataUnavailable = allowReferenceDataUnavailable;
	}
	
	public boolean isAllowReferenceDataUnavailable() {
		return allowReferenceDataUnavailable;
	}
	
	public static Builder begin() {
		return new Builder();
	}
	
	public static class Builder {
		
		/**
		 * Starts false; once allowReferenceDataUnavailable() is called it cannot be switched back
		 * on this builder.
		 */
		private boolean allowReferenceDataUnavailable = false;
		
		public Builder allowReferenceDataUnavailable() {
			this.allowReferenceDataUnavailable = true;
			return this;
		}
		
		public WorkflowReferenceDataApplierSettings finish() {
			return new WorkflowReferenceDataApplierSettings(allowReferenceDataUnavailable);
		}
	}
	
}
