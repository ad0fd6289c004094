/*
 * Registers the shared motif-list creation under the name "Create Motif List" in the sequence
 * analysis action group. The behaviour on execute comes entirely from the base class.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CreateMotifListAction extends AbstractCreateMotifListAction {

    private static final long serialVersionUID = 1L;



    /**
     * Plugin grouping key for actions
     */
    public static final String PLUGIN_GROUP = "progene";
	
	/**
	 * super.init has to run first so the inherited manager is set before this action is added to
	 * the group found through it.
	 */
	public void init( WorkbenchManager manager ) {
        super.init( manager );
        manager.getActionManager()
               .findActionGroup( PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY )
               .addAction( this );
    }

	public String getName() {
	    return "Create Motif List";
	}

	public ClcIcon createIcon() {
	    return new DefaultClcIcon( "actions/new_motiflist" );
	}
    
    public int getPreferredMenuLocation() {
        // Position 45 orders this entry among the other actions of the sequence analysis group.
        return 45;
    }

	
	/**
	 * This key differs from NewMotifListAction's, so the two registrations of the same behaviour
	 * stay distinct.
	 */
	public String getClassKey()
	{
		return "CreateMotifListAction";
	}
}
