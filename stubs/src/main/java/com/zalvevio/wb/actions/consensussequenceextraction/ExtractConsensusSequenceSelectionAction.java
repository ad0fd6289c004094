// Stand-in for the absent workbench host.
package com.zalvevio.wb.actions.consensussequenceextraction;

public abstract class ExtractConsensusSequenceSelectionAction {
}
