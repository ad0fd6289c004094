// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

import java.util.Collection;

/** The data elements a parameter may be set to. */
public interface WorkflowObjectOptions {
    Collection<ClcUrlBean> getClcUrls();
}
