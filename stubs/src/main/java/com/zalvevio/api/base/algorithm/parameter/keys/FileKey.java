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

    /** Sets the key to the local file. */
    public void putLocalFile(java.io.File file) {
        put(com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager.getParameterFactory().createClcUrl(file, true));
    }

    /** The local file the key is set to, or null. */
    public java.io.File getLocalFile() {
        ClcUrlBean bean = get();
        if (bean == null) {
            return null;
        }
        try {
            return com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager.getParameterFactory().getFileFromUrl(bean);
        } catch (Exception e) {
            return null;
        }
    }
}
