// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

/** A ClcAction that applies to any selection. */
public abstract class DefaultClcAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return true;
    }
}
