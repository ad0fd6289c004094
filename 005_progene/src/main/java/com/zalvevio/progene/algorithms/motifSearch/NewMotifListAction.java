/*
 * Registers the shared motif-list creation as the "Motif List" entry of the File New submenu. It
 * differs from CreateMotifListAction only in where it is registered, its label, its menu position
 * and its class key.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class NewMotifListAction extends AbstractCreateMotifListAction {
	
    private static final long serialVersionUID = 1L;


    /**
     * Plugin grouping key for actions
     */
    public static final String PLUGIN_GROUP = "progene";
	
	public void init( WorkbenchManager manager ) {
        super.init( manager );
        
        // New action
        StaticActionGroupDefinitions.FILE_NEW_SUB_GROUP.addAction( this );               
    }

	public String getName() {
	    return "Motif List";
	}
	
	public final ClcIcon createIcon() {
	    return new DefaultClcIcon( "actions/new_motiflist" );
	}
	
    public int getPreferredMenuLocation() {
        // Position 8 places the entry within the File New submenu.
        return 8;
    }
	
	public String getClassKey()
	{
		return "NewMotifListAction";
	}
}
