package com.zalvevio.progene.workflow.manager.snippets;

/**
 * Minimalistic change listener for the Snippets window
 */
public interface SnippetChangeListener {

	/**
	 * Called on all listeners when the tree or selected snippet (if it is part of some tree) is changed.
	 * 
	 * Clients of this method can use the source parameter if they want to know if they caused the change by their own
	 * action
	 * 
	 * @param source
	 *            the originator of the change
	 */
	public void snippetsChanged(Object source);
}
