// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.actions;

/** Class keys of workbench actions that plug-ins refer to. */
public final class ActionsKeys {
    public static final String EXTERNAL_BLAST_ALGOACTION = "external_blast_algoaction";
    public static final String EXTERNAL_BLAST_ALGOACTION_SELECTION = "external_blast_algoaction_selection";
    public static final String FIND_STRUCTURE_ACTIONKEY = "find_structure_action";
    public static final String DOWNLOAD_SEQUENCE_TO_STRUCTURE_DATABASE_ACTIONKEY = "download_sequence_to_structure_database_action";

    private ActionsKeys() {
    }
}
