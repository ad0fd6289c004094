/*
 * Defines the BLAST submenu under the top toolbox group, keyed by the public BLAST group key, with
 * B as mnemonic and separate open and closed icons.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.KeyEvent;

/**
 * ActionGroup for BLAST plugin
 */
public class BlastPluginActionGroup extends ActionGroupPlugin {

    /**
     * Reusing the public key lets BlastManagerAction find this group through findActionGroup and
     * add itself to it.
     */
    public static final String ID = PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY;
    public static final String PLUGIN_GROUP = "progene";

    public BlastPluginActionGroup() {
	setMnemonic(KeyEvent.VK_B);
    }

    public int getPreferredMenuLocation() {
	return 115;
    }

    public double getVersion() {
	return 1;
    }

    public String getClassKey() {
	return ID;
    }

    public String getName() {
	return "BLAST"; //$NON-NLS-1$
    }

    public ActionGroup getParent() {
	return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
    }

    public ActionGroup.GroupType getType() {
	// A submenu, unlike the area-type selection group in this package.
	return ActionGroup.SUBMENUTYPE;
    }

    public ClcIcon getOpenIcon() {
	DefaultClcIcon icon = new DefaultClcIcon("actions/blastsearch_open"); //$NON-NLS-1$
        return icon;
    }

    public ClcIcon getCloseIcon() {
    	DefaultClcIcon icon = new DefaultClcIcon("actions/blastsearch_closed"); //$NON-NLS-1$
	return icon;
    }

}
