/*
 * Action group plugin that defines the Protein Analysis submenu, with mnemonic P and open and
 * closed icons. Its parent depends on the product: in a genomics product it nests under the gene
 * and protein analysis child of the toolbox top group. Otherwise it sits directly under the
 * toolbox top group.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.KeyEvent;

public class ProteinActionGroup extends ActionGroupPlugin {

    /**
     * Reuses the public protein analysis key, so getClassKey returns the same key that code
     * elsewhere uses to find this group.
     */
    public static final String ID = PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY;
    public static final String PLUGIN_GROUP = "progene";

    public ProteinActionGroup() {
        super();
        this.setMnemonic(KeyEvent.VK_P);
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return ID;
    }

    @Override
    public String getName() {
        return "Protein Analysis";
    }

    @Override
    public ActionGroup getParent() {
    	// The product check runs on every call, so the parent is decided when it is asked for
    	// rather than when the group is constructed.
    	if(ProgramInfo.isGenomicsProduct()) {
    		return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getChildGroup(PublicActionGroupKeys.GENE_AND_PROTEIN_ANALYSIS_ACTIONGROUP_KEY);
    	}
        return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
    }
    
    @Override
    public ActionGroup.GroupType getType() {
        return ActionGroup.SUBMENUTYPE;
    }

    @Override
    public ClcIcon getOpenIcon() {
    	return new DefaultClcIcon("actions/proteinanalyses_open");
    }

    @Override
    public ClcIcon getCloseIcon() {
    	return new DefaultClcIcon("actions/proteinanalyses_closed");
    }

    @Override
    public int getPreferredMenuLocation() {
        return 20;
    }
}
