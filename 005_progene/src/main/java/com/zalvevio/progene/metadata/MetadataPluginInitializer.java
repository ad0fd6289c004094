/*
 * Registers the metadata plugin with the workbench. On init it marks metadata tables as having a
 * custom tabular editor and installs a default wizard widget factory for MetadataColumnKey
 * parameters. The factory captures the manager passed to init, so every MetadataColumnWizardWidget
 * it creates resolves tables through that manager.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.key.MetadataColumnKey;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetFactory;
import com.zalvevio.api.clc.util.tabular.TabularTools;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public final class MetadataPluginInitializer extends PluginInitializer {
    public static final String PLUGIN_GROUP = "progene";

    public MetadataPluginInitializer() {
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        // The class key equals this class's fully qualified name.
        return "com.zalvevio.progene.metadata.MetadataPluginInitializer";
    }

    protected void init(final WorkbenchManager manager) {
        TabularTools.registerHasCustomEditor(MetadataTableObject.class);

        WizardFacade.getInstance().registerDefaultWizardWidget(MetadataColumnKey.class, new WizardWidgetFactory() {
            public WizardWidget widget(WizardState state,Key<?> key) {
                return new MetadataColumnWizardWidget(state,(MetadataColumnKey)key,manager);
            }
        });
    }
}
