// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.caption;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A caption split into column values. */
public class WorkflowGuideStructuredCaption {
    public static final WorkflowGuideStructuredCaption NONE = new WorkflowGuideStructuredCaption();

    private final List<String> values;

    public WorkflowGuideStructuredCaption(String... values) {
        this.values = Collections.unmodifiableList(Arrays.asList(values));
    }

    public List<? extends String> getValues() {
        return values;
    }
}
