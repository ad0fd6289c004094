// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.publickeys;

/** Class keys of the host's public action groups. */
public final class PublicActionGroupKeys {
    public static final String SEQUENCE_ANALYSIS_ACTIONGROUP_KEY = "actiongroup.sequenceanalysis";
    public static final String PROTEIN_ANALYSIS_ACTIONGROUP_KEY = "actiongroup.proteinanalysis";
    public static final String GENE_AND_PROTEIN_ANALYSIS_ACTIONGROUP_KEY = "actiongroup.geneandproteinanalysis";
    public static final String ALIGNMENTS_AND_TREES_ACTIONGROUP_KEY = "actiongroup.alignmentsandtrees";
    public static final String FUNCTIONAL_CONSEQUENCES_ACTIONGROUP_KEY = "actiongroup.functionalconsequences";
    public static final String BLAST_ACTIONGROUP_KEY = "actiongroup.blast";
    public static final String UTILITY_TOOLS_ACTIONGROUP_KEY = "actiongroup.utilitytools";
    public static final String WORKFLOW_ACTIONGROUP_KEY = "actiongroup.workflows";
    public static final String APPLICATIONS_ACTIONGROUP_KEY = "actiongroup.applications";
    public static final String OPEN_WITH_ACTIONGROUP_KEY = "actiongroup.openwith";
    public static final String SEQUENCE_CLUSTER_SELECTION_EDIT_ACTIONGROUP_KEY = "actiongroup.sequenceclusterselectionedit";

    private PublicActionGroupKeys() {
    }
}
