// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Extra words the guide's search matches. */
public class WorkflowGuideSearchableTerms {
    public static final WorkflowGuideSearchableTerms NONE = new WorkflowGuideSearchableTerms();

    private final Set<String> terms;

    public WorkflowGuideSearchableTerms(String... terms) {
        this(Arrays.asList(terms));
    }

    public WorkflowGuideSearchableTerms(Collection<String> terms) {
        this.terms = Collections.unmodifiableSet(new LinkedHashSet<>(terms));
    }

    public Collection<String> getTerms() {
        return terms;
    }

    public static WorkflowGuideSearchableTerms unionOf(WorkflowGuideSearchableTerms... all) {
        return unionOf(Arrays.asList(all));
    }

    public static WorkflowGuideSearchableTerms unionOf(Collection<WorkflowGuideSearchableTerms> all) {
        Set<String> union = new LinkedHashSet<>();
        for (WorkflowGuideSearchableTerms each : all) {
            if (each != null) {
                union.addAll(each.getTerms());
            }
        }
        return new WorkflowGuideSearchableTerms(union);
    }
}
