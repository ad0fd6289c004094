package com.zalvevio.progene.refdata;

/**
 * Signals a node the tree model cannot expand; the message names its class, so the node must be
 * non-null.
 */
public class UnexpectedNodeException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;

	public UnexpectedNodeException(Object node) {
		super("Unexpected node: " + node.getClass());
	}
}
