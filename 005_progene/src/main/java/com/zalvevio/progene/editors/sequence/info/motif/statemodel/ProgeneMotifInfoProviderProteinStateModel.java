/*
 * Protein variant of the motif settings. The PROTEIN_ prefix keeps its keys apart from the
 * nucleotide model's empty-prefixed ones, so both can share one State. setToDefault installs four
 * presets of MotifType.PROSITE and sets both flags to true.
 */
package com.zalvevio.progene.editors.sequence.info.motif.statemodel;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;

import java.util.ArrayList;
import java.util.List;

public final class ProgeneMotifInfoProviderProteinStateModel extends ProgeneMotifInfoProviderAbstractStateModel {
    public ProgeneMotifInfoProviderProteinStateModel() {
        // Keys become, for example, PROTEIN_motiflist and PROTEIN_selected.
        super("PROTEIN_");
    }

    @Override
    public void setToDefault() {
        nameMode = NameMode.NONE;
        List<Motif> defaultMotifList = new ArrayList<>();
        // Each preset takes a name, a pattern, a description and the type MotifType.PROSITE.
        defaultMotifList.add(new Motif("N-glycosylation site", "N-{P}-[ST]-{P}", "N-glycosylation site. Prosite ID PS00001", MotifType.PROSITE));
        defaultMotifList.add(new Motif("Amidation site", "x-G-[RK]-[RK]","Amidation site. Prosite ID PS00009", MotifType.PROSITE));
        defaultMotifList.add(new Motif("Protein kinase C phosphorylation site", "[ST]-x-[RK]", "Protein kinase C phosphorylation site. Prosite ID PS00005", MotifType.PROSITE));
        defaultMotifList.add(new Motif("Bacterial histone like", "[GSK]-F-x(2)-[LIVMF]-x(4)-[RKEQA]-x(2)-[RST]-x(1,2)-[GA]-x-[KN]-P-x-[TN]","Bacterial histone-like DNA-binding proteins signature. Prosite ID PS00045", MotifType.PROSITE));

        // Old colors and selections carry over for presets that equal motifs in the current list.
        setMotifList(defaultMotifList);
        // The flags are set after setMotifList, which does not touch them.
        includeNegativeStrand = true;
        excludeUnknownRegions = true;
    }
}
