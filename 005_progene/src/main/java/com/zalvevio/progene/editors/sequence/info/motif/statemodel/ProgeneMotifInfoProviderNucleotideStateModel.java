/*
 * Nucleotide variant of the motif settings. Its keys have no prefix. setToDefault sets the name
 * mode to NONE, installs nine preset motifs through setMotifList, and sets both strand and
 * unknown-region flags to true.
 */
package com.zalvevio.progene.editors.sequence.info.motif.statemodel;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;

import java.util.ArrayList;
import java.util.List;

public final class ProgeneMotifInfoProviderNucleotideStateModel extends ProgeneMotifInfoProviderAbstractStateModel {
    public ProgeneMotifInfoProviderNucleotideStateModel() {
        // With the empty prefix, keys are the bare names, such as motiflist.
        super("");
    }

    @Override
    public void setToDefault() {
        nameMode = NameMode.NONE;
        List<Motif> defaultMotifList = new ArrayList<>();
        // Each preset takes a name, a pattern, a description and a MotifType.
        defaultMotifList.add(new Motif("attB1", "CAAGTTTGTACAAAAAAGCAG", "Gateway forward attB1", MotifType.SIMPLE));
        defaultMotifList.add(new Motif("attB2", "CCACTTTGTACAAGAAAGCTG", "Gateway reverse attB2", MotifType.SIMPLE));
        // Patterns with alternation or repeat counts get MotifType.JAVA. Fixed strings get
        // MotifType.SIMPLE.
        defaultMotifList.add(new Motif("SP6", "(G|T)ATTTAGGTGACACTATAG", "SP6 promoter primer", MotifType.JAVA));
        defaultMotifList.add(new Motif("T7", "TAATACGACTCACTATAGG{1,2}", "T7 promoter forward primer", MotifType.JAVA));
        defaultMotifList.add(new Motif("CMV", "CGCAAATGGGCGGTAGGCGTG", "CMV promoter primer", MotifType.SIMPLE));
        defaultMotifList.add(new Motif("T3", "GCAATTAACCCTCACTAAAGG", "T3 promoter primer", MotifType.SIMPLE));
        defaultMotifList.add(new Motif("pGEX 5'", "GGGCTGGCAAGCCACGTTTGGTG", "pGEX 5' primer", MotifType.SIMPLE));
        defaultMotifList.add(new Motif("T7 terminator", "GCTAGTTATTGCTCAGCGG", "T7 terminator reverse primer", MotifType.SIMPLE));
        defaultMotifList.add(new Motif("His tag", "(CAT|CAC){6,}", "Standard histidine tag", MotifType.JAVA));
        // setMotifList carries colors and selections over for any preset that equals a motif in
        // the previous list.
        setMotifList(defaultMotifList);
        includeNegativeStrand = true;
        excludeUnknownRegions = true;
    }
}
