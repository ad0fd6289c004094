// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.free.gui.components.fileselector.BrowserFilter;

/** A key for files, as urls. */
public class FileKey extends Key<ClcUrlBean> {
    private BrowserFilter filter;

    public FileKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, ClcUrlBean.class);
    }

    public BrowserFilter getFilter() {
        return filter;
    }

    public void setFilter(BrowserFilter filter) {
        this.filter = filter;
    }
}
