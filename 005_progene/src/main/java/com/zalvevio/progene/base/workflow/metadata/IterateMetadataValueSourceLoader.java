package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.base.workflow.WorkflowElement;

/**
 * Loads the metadata an Iterate element is configured with (e.g. the table its parameters refer
 * to), or null when it has none.
 */
public interface IterateMetadataValueSourceLoader<T extends MetadataValueSource> {

    T load(WorkflowElement iterateElement) throws MetadataValueException;
}
