package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.key.MetadataColumnKey;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetConfiguration;
import com.zalvevio.api.clc.util.tabular.TabularTools;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** At start the metadata plug-in registers the table's own editor and the column-picker widget. */
class MetadataPluginInitializerTest {

    @Test
    void startRegistersTheTableEditorAndTheColumnPicker() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        assertTrue(TabularTools.hasCustomEditor(MetadataTableObject.class));

        MetadataBridge bridge = MetadataBridge.instance();
        MetadataTableObject table = bridge.createTableObject("samples");
        MetadataColumn<String> sample = MetadataColumn.newInstance("s", "Sample", null, MetadataColumnType.STRING);
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        bridge.addColumns(table, List.of(sample, depth));

        AlgoParameters parameters = new AlgoParameters();
        MetadataColumnKey key = new MetadataColumnKey("column");
        key.bindTo(parameters);
        MetadataColumnReference depthReference = bridge.tableReferenceFrom(table).columnReference("d");
        key.put(depthReference);

        WizardWidget widget = WizardFacade.getInstance().getRegisteredFactory(key).widget(new WizardState() {
            @Override
            public AlgoParameters getParameters() {
                return parameters;
            }

            @Override
            public AlgoWizardStepModel getStepModel() {
                return null;
            }

            @Override
            public void widgetChanged(WizardWidget w) {
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public WizardState enabledWhen(com.zalvevio.api.base.math.misc.Source<Boolean> condition) {
                return this;
            }

            @Override
            public WizardWidgetConfiguration getWizardWidgetConfiguration() {
                return null;
            }
        }, key);
        assertTrue(widget instanceof MetadataColumnWizardWidget);
        MetadataColumnWizardWidget picker = (MetadataColumnWizardWidget) widget;
        // The key's table is shown with its columns; the first one is picked.
        picker.updateWidget();
        picker.updateParameters(null);
        assertEquals(bridge.tableReferenceFrom(table).columnReference("s"), key.get());
    }
}
