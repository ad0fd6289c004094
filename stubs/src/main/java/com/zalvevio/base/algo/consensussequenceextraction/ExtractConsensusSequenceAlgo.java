// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.consensussequenceextraction;

public abstract class ExtractConsensusSequenceAlgo {
}
