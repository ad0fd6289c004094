package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.Constants;

import java.awt.event.KeyEvent;

/**
 * ActionGroupPlugin for action to find and make use of the various BLAST searches.
 */
public class BlastActionGroup extends ActionGroupPlugin {
    /**
     * The plugin group this plugin belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;

    public BlastActionGroup() {
        // Keyboard mnemonic B for this submenu.
        setMnemonic(KeyEvent.VK_B);
    }

    /**
     * {@inheritDoc}
     */
    public int getPreferredMenuLocation() {
        // Ordering value among the sibling groups under the toolbox top group.
        return 100;
    }

    /**
     * {@inheritDoc}
     */
    public double getVersion() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public String getClassKey() {
        // The class key is independent of the display name, so the label can change without
        // changing the key.
        return "actiongroup.blastsearch";
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return "Deprecated BLAST";
    }

    /**
     * {@inheritDoc}
     */
    public ActionGroup getParent() {
        return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
    }

    /**
     * {@inheritDoc}
     */
    public GroupType getType() {
        // Submenu type, which is why separate open and closed icons are provided below.
        return SUBMENUTYPE;
    }

    /**
     * {@inheritDoc}
     */
    public ClcIcon getOpenIcon() {
        // Icon shown while the submenu is open; the closed variant follows.
        return new DefaultClcIcon("actions/blastsearch_open");
    }

    /**
     * {@inheritDoc}
     */
    public ClcIcon getCloseIcon() {
        return new DefaultClcIcon("actions/blastsearch_closed");
    }
}
