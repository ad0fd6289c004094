// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.annotate;

import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A group that carries annotations (e.g. "serverside"). */
public class AnnotatableReferenceDataSetGroup extends ReferenceDataSetGroup {
    private final Set<String> annotations = new HashSet<>();

    public AnnotatableReferenceDataSetGroup(String caption, Collection<ReferenceDataSet> dataSets, Collection<ReferenceDataSetGroup> subGroups) {
        super(caption, dataSets, subGroups);
    }

    public void addAnnotation(String annotation) {
        annotations.add(annotation);
    }

    public boolean hasAnnotation(String annotation) {
        return annotations.contains(annotation);
    }
}
