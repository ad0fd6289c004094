/*
 * Package-visible fields with no logic hold wrapper arrays keyed by sequence, layer-list arrays,
 * offsets, an update counter and modified, visible and enabled flags; other classes read and write
 * them directly.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.List;
import java.util.Map;

//helper class to store sequence layer wrappers and layer lists
public class SequenceLayerState {

    Map<Sequence,List<SequenceWrapper>[]> wrappersBySequence;
    List<SequenceFeatureLayer>[] layerLists;
    int[] offsets;
    int updateCount;
    boolean modified;

    boolean visible;
    boolean enabled;
}
