// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.editors;

import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.IOException;

public abstract class ProgeneDialogsFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.editors.ProgeneDialogsFacadeImpl";
    private static ProgeneDialogsFacade instance;

    public static synchronized ProgeneDialogsFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(ProgeneDialogsFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(ProgeneDialogsFacade facade) {
        instance = facade;
    }

    public abstract Feature showEditFeatureDialog(WorkbenchManager manager, boolean nucleotideFeature, Feature feature, String title) throws IOException;
}
