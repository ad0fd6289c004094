/*
 * Registers a remote algorithm action whose algorithm is an ExternallySetMetadataAlgo built with
 * the action's manager. It reports a fixed class key and display name, supplies no multi-select
 * restrictor and adds itself to no action group.
 */
package com.zalvevio.progene.workflow.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.progene.base.workflow.metadata.ExternallySetMetadataAlgo;

/**
 * @see ExternallySetMetadataAlgo
 *
 */
public class ExternallySetMetadataAlgoAction extends RemoteAlgoAction {
    public final static String PLUGIN_GROUP = "progene";
    private static final long serialVersionUID = 1;

    public ExternallySetMetadataAlgoAction() {

    }

    @Override
    public String getClassKey() {
        return "externally_set_metadata";
    }

    protected void addToActionGroup() {

    }

    public Algo createAlgo() {
        return new ExternallySetMetadataAlgo(getManager());
    }

    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // Returning null means this action supplies no restrictor on what may be selected.
        return null;
    }

    @Override
    public String getName() {
        return "Externally Set Metadata";
    }

}
