// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

// The last wizard step of an algorithm action: where to put the results (no workbench wizard here).
public abstract class AlgorithmSaveWizardStepModel {
}
