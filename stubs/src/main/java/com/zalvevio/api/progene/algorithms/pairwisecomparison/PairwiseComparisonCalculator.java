// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.algorithms.pairwisecomparison;

public abstract class PairwiseComparisonCalculator {
}
