/*
 * Marker type with no methods, used for the elements of an item's info-message list.
 */
package com.zalvevio.progene.workflow.guide;

public interface WorkflowGuideItemInfoMessage {
	

}
