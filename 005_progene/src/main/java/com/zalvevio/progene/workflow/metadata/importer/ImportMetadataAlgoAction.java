/*
 * Remote algorithm action for the Import Metadata workflow element. It creates an
 * ImportMetadataAlgo bound to the action's manager, reports the key in CLASS_KEY and shows the
 * icon of ImportMetadataAction. It supplies no restrictor and adds itself to no action group.
 * ImportMetadataGroupingRuntimeAlgoAction reuses it with another key and algorithm.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataAlgo;
import com.zalvevio.progene.metadata.ImportMetadataAction;

public class ImportMetadataAlgoAction extends RemoteAlgoAction {


	private static final long serialVersionUID = 1;
        
        public final static String PLUGIN_GROUP ="progene";

        /**
         * ImportMetadataDefinitions registers the same literal as the algo class key of a valid
         * Iterate upstream, so keep the two in step.
         */
        public final static String CLASS_KEY = "workflow_import_metadata";
        
	public ImportMetadataAlgoAction() {
		
	}
        
        @Override
        public String getClassKey() {
            return CLASS_KEY;
        }

        public Algo createAlgo() {
            return new ImportMetadataAlgo(getManager());
        }

        public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
            return null;
        }

	@Override
        public String  getName() {
		return "Import Metadata";
	}

        @Override
        protected ClcIcon createIcon() {
            return ImportMetadataAction.ICON;
        }

        protected void addToActionGroup() {
            
        }
        
}
