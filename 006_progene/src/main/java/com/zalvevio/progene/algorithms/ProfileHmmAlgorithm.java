/*
 * Supplies a wizard step and history entries for an algorithm with two optional boolean settings.
 * The history labels come from a table of strings decoded when the class loads.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.algorithms.ParameterAlgorithm;

public class ProfileHmmAlgorithm extends ParameterAlgorithm {
    private static final String[] strings;

    static {
  	 String decodedStrings[];

  	 decodedStrings = new String[ 4 ];
  	 // Slots 0 and 2 are used as parameter names, and slots 1 and 3 as the values for false and
  	 // true.
  	 decodedStrings[ 0 ] = decode( "" );
  	 decodedStrings[ 1 ] = decode( "" );
  	 decodedStrings[ 2 ] = decode( "" );
  	 decodedStrings[ 3 ] = decode( "" );

  	 strings = decodedStrings;
    }

	// XOR-decodes an embedded string with a five-character repeating key
	private static String decode( String encoded ) {
		char[] chars = encoded.toCharArray();
		for( int i = 0 ; i < chars.length ; i++ ) {
			int key;
			switch( i % 5 ) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 96;
					break;
			}
			// XOR with the same key undoes itself, so applying decode twice gives back the input.
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}

	public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager wm, ClcWizardStepModel nextModel) {
		AlgorithmWizardStepModel model;
		model = new AlgorithmWizardStepModel( this, wm, nextModel );
		ProfileHmmView view = new ProfileHmmView( model );

		// The view is built from the model, so it can only be attached once the model exists.
		model.setView( view );
		return model;
	}
	
	@Override
	protected void addHistoryParameters(HistoryEntry resultHistoryEntry) {
		super.addHistoryParameters(resultHistoryEntry);
		
		// Each option is recorded only when it is available, after the parent's own entries.
		if(isFirstOptionAvailable()) {
			resultHistoryEntry.addParameterEntry(strings[2], firstOption?strings[3]:strings[1]);
		}
		if(isSecondOptionAvailable()) {
			resultHistoryEntry.addParameterEntry(strings[0], secondOption?strings[3]:strings[1]);
		}
	}
}
