// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework.action.tree;

import com.zalvevio.api.free.actions.framework.ClcAction;

/** An action run from a list entry for another action (given by class key). */
public abstract class AbstractActionTreeContextAction extends ClcAction {
    protected String classkey;
    protected Object contextSource;

    /** The action (by class key) to work on, and the component it was invoked from. */
    public void setContext(String classkey, Object source) {
        this.classkey = classkey;
        this.contextSource = source;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
