package com.zalvevio.progene.editors.sequence.info.motif;

/**
 * Listener interface that can be attached to a motif model to keep a view
 * up to date with the model.
 *  
 * Many of the events indicate that something has changed and intends to trigger a repaint.
 * 
 */
public interface DataListener {

	/**
	 * Will be fired when permission has been requested from the user to continue the update pipelines. Whether
	 * permission is actually given is irrelevant
	 * 
	 * The listener is expected to update the graphical representation to reflect this state, so that the user
	 * knows what's happening when they do not get permission to continue.
	 *  
	 */
	void waitingForPermissions();
	
	/**
	 * Fired when something in the input data has changed, which requires the graphics to be updated
	 */
	void dataModelChanged();

	/**
	 * Fired when the update pipeline has receive permission from the user to recalculate the data model data.
	 */
	void updatePending();

	/**
	 * Will be fired when a particular motif's selection state changes.
	 * 
	 * The listener is expected to update the graphical representation to reflect this state.
	 * @param motifIndex
	 * @param isSelected
	 */
	void selectionChanged(int motifIndex, boolean isSelected);
	
	/**
	 * Will be fired when range of the selections changes. 
	 * 
	 * The listener is expected to update the graphical representation to reflect this state.
	 */
	void selectionsChanged();

	/**
	 * Will be fired when the name mode changes
	 * 
	 * The listener is expected to update the graphical representation to reflect this state.
	 */
	void nameModeChanged();
	
	/**
	 * Fired after the search options changed. Fired even when the search options are changed with the same values. State
	 * based event. Name mode and selection changes are in separate events.
	 */
	void searchOptionsChanged();

	/**
	 * Fired when a new motif list becomes available. Fired even when the new motif list happens to be equal to the old
	 * motif list. Not fired on name mode changes and selection changes, search options changes etc. 
	 */
	void motifListChanged();

	/**
	 * Default listener implementation that does nothing in all its callback methods.
	 */
	DataListener NULL_DATA_LISTENER = new DataListener() {
		
		// Every callback is empty. A model can hold this shared instance instead of null and fire
		// any event without a null check. A field in an interface is implicitly public static
		// final, so there is exactly one such instance.
		@Override
		public void waitingForPermissions() {
			
		}
		
		@Override
		public void updatePending() {
			
		}
		
		@Override
		public void dataModelChanged() {
			
		}
		
		// The index and flag are ignored, so any value, including an out-of-range index, is
		// accepted.
		@Override
		public void selectionChanged(int motifIndex, boolean isSelected) {
			
		}
		
		@Override
		public void selectionsChanged() {
			
		}
		
		@Override
		public void nameModeChanged() {
			
		}
		
		@Override
		public void searchOptionsChanged() {
			
		}
		
		// Like the others, this does nothing even though the contract fires it for equal lists
		// too.
		@Override
		public void motifListChanged() {
			

		}
	};
	
}
