package com.zalvevio.progene.workflow.guide.launchalgo;

/**
 * An instance that is called after an algorithm has been launched (or an algo batch execution has been started).
 */
public interface AlgoLaunchedCallback {
	/**
	 * Called after an algorithm has been launched (or an algo batch execution has been started).
	 */
	void onAlgoStarted();
}
