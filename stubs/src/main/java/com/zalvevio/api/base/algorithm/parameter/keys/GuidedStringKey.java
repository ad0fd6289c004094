// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.free.framework.searching.SearchGuide;

import java.util.ArrayList;
import java.util.List;

/** A text key whose value can be searched for with guides. */
public class GuidedStringKey extends Key<String> {
    private final List<SearchGuide> guides = new ArrayList<>();

    public GuidedStringKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, String.class);
    }

    public void addGuide(SearchGuide guide) {
        guides.add(guide);
    }

    /** The guides offered when the key is set in a workflow. */
    public List<SearchGuide> getGuidesInWorkflow() {
        return new ArrayList<>(guides);
    }
}
