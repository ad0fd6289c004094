/*
 * Checks that starting the launcher registers a custom table editor for metadata tables and a
 * wizard widget for metadata column keys, then drives that widget on the display. The test saves a
 * two-column table in the launcher's data location and binds a column key to a fresh parameter
 * set. It asks the wizard facade for the factory registered for that key and builds a widget over
 * a minimal wizard state. The widget is placed in a frame, the table is picked through the data
 * browser and the second column is chosen. Writing the widget back to the parameters must leave
 * the key holding the reference to that column.
 */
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
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.clc.util.tabular.TabularTools;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import org.junit.jupiter.api.Test;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** At start the metadata plug-in registers the table's own editor and the column-picker widget (used on the display). */
class MetadataPluginInitializerTest {
    static {
        // Runs once when the class loads, so the display helper is set up before the test method
        // creates any Swing component.
        OnDisplay.use();
    }

    @Test
    void startRegistersTheTableEditorAndTheColumnPicker() throws Exception {
        Launcher launcher = new Launcher();
        // The launcher reports to standard error, and registration is only expected once start has
        // returned, which is why the editor check comes straight after it.
        launcher.start(System.err);
        assertTrue(TabularTools.hasCustomEditor(MetadataTableObject.class));

        MetadataBridge bridge = MetadataBridge.instance();
        // The columns are added in the order Sample then Depth, and that order is the order the
        // column combo box lists them in at the assertion below.
        MetadataTableObject table = bridge.createTableObject("samples");
        MetadataColumn<String> sample = MetadataColumn.newInstance("s", "Sample", null, MetadataColumnType.STRING);
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        bridge.addColumns(table, List.of(sample, depth));
        DataLocation location = launcher.getLocation();
        // Inserting the table into the launcher's location is what makes it available to the data
        // browser used by pickData further down.
        location.insertBefore(table, null, null);
        MetadataDialogs.showInNavigator(launcher.getManager(), location);

        AlgoParameters parameters = new AlgoParameters();
        MetadataColumnKey key = new MetadataColumnKey("column");
        // The key is bound to the same parameter set that the wizard state hands out, so key.get()
        // later reads whatever the widget writes into those parameters.
        key.bindTo(parameters);
        // This is the expected final value: a reference built from the table to its column with id
        // "d", i.e. Depth.
        MetadataColumnReference depthReference = bridge.tableReferenceFrom(table).columnReference("d");

        // The wizard state is the least the widget needs: it returns the bound parameters, reports
        // itself always enabled, ignores change notices and conditions, and has no step model or
        // widget configuration.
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
        // The factory registered for a metadata column key must produce the metadata column
        // picker, or the cast below would fail.
        assertTrue(widget instanceof MetadataColumnWizardWidget);
        MetadataColumnWizardWidget picker = (MetadataColumnWizardWidget) widget;

        // In a wizard step on the display: pick the table with the browser, then its Depth column.
        JFrame step = OnDisplay.edt(() -> {
            JFrame frame = new JFrame("step");
            // The container puts each component straight into the frame's content pane and drops
            // the label and the modifier, since only the combo box is inspected.
            picker.addTo(new WizardWidgetContainer() {
                @Override
                public void add(JComponent component, Modifier modifier) {
                    frame.getContentPane().add(component);
                }

                @Override
                public void addLabeled(String label, JComponent component, Modifier modifier) {
                    frame.getContentPane().add(component);
                }
            });
            // The widget is refreshed from the current state before the frame is packed and shown.
            picker.updateWidget();
            frame.pack();
            frame.setVisible(true);
            return frame;
        });
        // Chooses the saved table through the browser reachable from the step frame, which should
        // fill the column combo box.
        MetadataDialogs.pickData(step, table);
        // The predicate accepts any combo box, so the first one found in the frame is taken to be
        // the column chooser.
        JComboBox<?> columns = OnDisplay.edt(() -> OnDisplay.find(step, JComboBox.class, c -> true));
        // The table's columns are offered, the first one chosen.
        assertEquals(List.of("Column: Sample", "Column: Depth", "Column: Sample"), OnDisplay.edt(() -> List.of(String.valueOf(columns.getItemAt(0)),
                String.valueOf(columns.getItemAt(1)), String.valueOf(columns.getSelectedItem()))));
        OnDisplay.edt(() -> {
            // Index 1 is Depth; updateParameters then copies the selection into the bound
            // parameters, which the final assertion reads.
            columns.setSelectedIndex(1);
            picker.updateParameters(null);
            return null;
        });
        // Equality with the reference built straight from the table shows that the widget stored
        // the Depth column of this very table.
        assertEquals(depthReference, key.get());
    }
}
