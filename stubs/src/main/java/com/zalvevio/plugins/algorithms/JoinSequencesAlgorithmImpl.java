// Stand-in for the absent workbench host.
package com.zalvevio.plugins.algorithms;

public abstract class JoinSequencesAlgorithmImpl {
}
