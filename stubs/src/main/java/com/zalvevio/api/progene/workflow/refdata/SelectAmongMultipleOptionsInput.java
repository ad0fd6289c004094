// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

import java.util.Collection;

/** The choices for a parameter, and whether only one may be picked. */
public interface SelectAmongMultipleOptionsInput extends ReferenceDataOptionEvent {
    Collection<ClcUrlBean> getUrlBeans();

    boolean isSingleSelect();
}
