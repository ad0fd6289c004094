// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

import java.util.Collection;

/** The data set offers several data elements for the parameter. */
public interface MultipleOptionsEvent extends ReferenceDataOptionEvent {
    Collection<ClcUrlBean> getUrlBeans();
}
