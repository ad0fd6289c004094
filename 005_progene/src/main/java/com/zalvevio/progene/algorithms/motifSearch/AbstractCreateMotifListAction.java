/*
 * Base class for actions that create an empty motif list and open it for editing in the current
 * workspace. Subclasses register themselves in a menu from init and supply the name, icon and menu
 * position. The shared execute builds the list from four empty string lists. It sets the name and
 * a creation history entry inside a no-undo block, then passes the list to the current workspace's
 * edit call.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractCreateMotifListAction extends ClcAction {


	private static final long serialVersionUID = -6523263613283747425L;
	/**
	 * Plugin grouping key for actions
	 */
	public static final String PLUGIN_GROUP = "progene";


	/**
	 * Returns true for every type list, so the action does not depend on what is selected.
	 */
	public final boolean appliesTo( Class<?>[] typeList ) {
		return true;
	}

	/**
	 * Creates a new, empty motif list and opens it in the current workspace
	 * 
	 * @param e
	 *          event
	 */
	protected final void execute( ActionEvent e ) throws Exception {
		List<String>motifNames = new ArrayList<String>();
		List<String>motifDesc = new ArrayList<String>();
		List<String>motifValues = new ArrayList<String>();
		List<String>motifEncoding = new ArrayList<String>();
		// The constructor takes the lists as names, values, descriptions and encodings, which
		// differs from the order they are declared in above.
		MotifList motifList = new MotifList (motifNames,motifValues,motifDesc,motifEncoding);
		// The default name and the history entry are set between start and end of a no-undo block,
		// so both belong to the new list's initial state.
		motifList.startNoUndoBlock();
		motifList.setName( "New motif list" );
		motifList.addHistory( new HistoryEntry( "List created", manager ) );
		motifList.endNoUndoBlock();		
		// manager is the inherited field that the subclasses hand to super.init, so init has to
		// run before execute.
		manager.getWorkspaceManager().getCurrentWorkspace().edit( new ClcObject[]{motifList} );

	}


	public final String[] getToolTipHtmlParagraphs() {
		return new String[]{ "Create a list of motifs which can be used in the <b>Motif search</b> action" };
	}

	public final boolean isInMenu() {
		return true;
	}

	public final boolean isInToolBar() {
		return false;
	}
	
	public final double getVersion()
	{
		return 1.0;
	}
}
