// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

/** A ClcAction that applies to any selection. */
public abstract class DefaultClcAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    private transient boolean naming;

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return true;
    }

    // An action made in place (a button of a dialog) is not initialised: its name is its getName().
    @Override
    public Object getValue(String key) {
        Object value = super.getValue(key);
        if (value == null && NAME.equals(key) && !naming) {
            naming = true;
            try {
                return getName();
            } finally {
                naming = false;
            }
        }
        return value;
    }
}
