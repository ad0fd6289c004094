// Stand-in for the absent workbench host.
package com.zalvevio.plugins.persistencemodelnavigator;

import com.zalvevio.api.free.framework.navigation.Navigator;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** The navigation area's tree of stored data (not rebuilt: a plain label). */
public abstract class PersistenceModelNavigator extends Navigator {
    private final JLabel component = new JLabel("Navigation Area");

    /** Whether the navigator shows the stored data (persistence) rather than a view of its own. */
    protected boolean usesPersistence() {
        return true;
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return getClass().getName();
    }

    @Override
    public String getName() {
        return "Navigation Area";
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}
