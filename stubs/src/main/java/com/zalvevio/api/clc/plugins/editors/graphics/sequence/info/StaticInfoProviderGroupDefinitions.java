// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The workbench's info-provider groups; plug-ins register prototypes and filters here. */
public final class StaticInfoProviderGroupDefinitions {
    public static final InfoProviderGroupDefinition MOTIF_INFO = new InfoProviderGroupDefinition("Motifs");
    public static final InfoProviderGroupDefinition NUCLEOTIDE_INFO = new InfoProviderGroupDefinition("Nucleotide info");
    public static final InfoProviderGroupDefinition PROTEIN_INFO = new InfoProviderGroupDefinition("Protein info");
    public static final InfoProviderGroupDefinition ALIGNMENT_INFO = new InfoProviderGroupDefinition("Alignment info");

    private StaticInfoProviderGroupDefinitions() {
    }

    public static List<InfoProviderGroupDefinition> getGroups() {
        return Collections.unmodifiableList(Arrays.asList(MOTIF_INFO, NUCLEOTIDE_INFO, PROTEIN_INFO, ALIGNMENT_INFO));
    }

    /** Clones of all accepted prototypes of all groups, for one view. */
    public static List<InfoProvider> createInfoProviders(SequenceTypeCanvasRendererContext context) {
        List<InfoProvider> result = new ArrayList<>();
        for (InfoProviderGroupDefinition g : getGroups()) {
            result.addAll(g.createInfoProviders(context));
        }
        return result;
    }
}
