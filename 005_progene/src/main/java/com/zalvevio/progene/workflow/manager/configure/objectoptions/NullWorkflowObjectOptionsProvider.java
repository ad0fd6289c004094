package com.zalvevio.progene.workflow.manager.configure.objectoptions;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptions;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptionsProvider;

/**
 * Implementation of the no-object options provider, ensuring that nobody will
 * ever get object options from this provider.
 */
public class NullWorkflowObjectOptionsProvider implements WorkflowObjectOptionsProvider {

    /**
     * The provider holds no state, so one shared instance is enough.
     */
    public static final NullWorkflowObjectOptionsProvider INSTANCE = new NullWorkflowObjectOptionsProvider();

    @Override
    public WorkflowObjectOptions getMultipleObjectOptions(WorkflowElement element, ClcObjectKey objectKey) {
        // Always null, so every element and key is treated as having no multiple object options.
        return null;
    }

}
