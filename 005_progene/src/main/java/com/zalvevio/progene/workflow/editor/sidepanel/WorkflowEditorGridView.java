/*
 * Builds the grid side panel: an enable checkbox and, indented below it, controls for size, style
 * and color. Each control writes straight to WorkflowEditorGridModel. When the grid is disabled,
 * the other five components are greyed out, both when the user clicks the checkbox and when
 * updateUI loads a disabled model. updateUI copies the model's values into the controls, and the
 * fromParameters flag makes any nested updateUI call return at once.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.gui.StandardLayout;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class WorkflowEditorGridView extends SidePanelView {
    private static final long serialVersionUID = 1;
    /**
     * A shared list of label and style-code pairs. The codes are not in label order (Dashes is 3
     * and Lines is 2), and Collections.sort orders the list by ComboboxValue's own ordering. For
     * these reasons, updateUI finds an entry by its code, never by its position.
     */
    private static final Vector<ComboboxValue<Integer>> STYLES = new Vector();
    private StandardLayout component;
    private JCheckBox enableGridBox;
    private JSpinner gridSizeSpinner;
    private JLabel gridSizeLabel;
    private JLabel gridStyleLabel;
    private JComboBox<ComboboxValue<Integer>> gridStyleBox;
    private JLabel gridColorLabel;
    private JLabel gridColorButton;

    static {
        STYLES.add(ComboboxValue.create("Dots", Integer.valueOf(0)));
        STYLES.add(ComboboxValue.create("Crosses", Integer.valueOf(1)));
        STYLES.add(ComboboxValue.create("Dashes", Integer.valueOf(3)));
        STYLES.add(ComboboxValue.create("Lines", Integer.valueOf(2)));
        Collections.sort(STYLES);
    }

    public WorkflowEditorGridView(SidePanelModel aModel) {
        super(aModel);
        setName("GridView");
    }

    @Override
    protected void init(final SidePanelModel model) {
        final WorkflowEditorGridModel gridModel = (WorkflowEditorGridModel) model;
        this.component = new StandardLayout();
        this.enableGridBox = new JCheckBox("Enable grid");
        this.enableGridBox.setName("GridBox");
        this.enableGridBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A state change of 1 is ItemEvent.SELECTED.
                boolean selected = e.getStateChange() == 1;
                gridModel.setGridEnabled(selected);
                // These fields are assigned further down in init. The listener still works because
                // it runs only on later state changes, such as user clicks or the setSelected call
                // in updateUI.
                WorkflowEditorGridView.this.gridSizeSpinner.setEnabled(selected);
                WorkflowEditorGridView.this.gridSizeLabel.setEnabled(selected);
                WorkflowEditorGridView.this.gridStyleLabel.setEnabled(selected);
                WorkflowEditorGridView.this.gridStyleBox.setEnabled(selected);
                WorkflowEditorGridView.this.gridColorButton.setEnabled(selected);
                WorkflowEditorGridView.this.gridColorLabel.setEnabled(selected);
            }
        });
        this.component.addComp(this.enableGridBox);
        this.gridSizeLabel = new JLabel("Grid size");
        // The spinner starts at 10, which is the model's default. It has a minimum of 1, no upper
        // bound (null), and a step of 1.
        this.gridSizeSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1)));
        this.gridSizeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                gridModel.setGridSize(((Integer) WorkflowEditorGridView.this.gridSizeSpinner.getValue()).intValue());
            }
        });
        this.component.addCompsWithIndent(this.gridSizeLabel, this.gridSizeSpinner, 1, 2);
        this.gridStyleLabel = new JLabel("Grid style");
        this.gridStyleBox = new JComboBox(STYLES);
        this.gridStyleBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == 1) {
                    // Only the newly selected item is acted on. Its value field holds the style
                    // code stored in the model.
                    gridModel.setGridStyle((Integer) ((ComboboxValue) e.getItem()).value);
                }
            }
        });
        this.component.addCompsWithIndent(this.gridStyleLabel, this.gridStyleBox, 1, 2);
        this.gridColorLabel = new JLabel("Grid color");
        // The starting color is read from the model when init runs; later changes reach this label
        // through updateUI.
        this.gridColorButton = new ColorLabel(gridModel.getGridColor(), "Grid color", new ColorLabel.ColorChanger() {
            public void changeColor(Color color) {
                gridModel.setGridColor(color);
            }
        });
        this.component.addCompsWithIndent(this.gridColorLabel, this.gridColorButton, 1, 2);
    }

    public JComponent getComponent() {
        return this.component;
    }

    public void updateUI(SidePanelModel model) {
        if (this.fromParameters) {
            return;
        }
        this.fromParameters = true;
        WorkflowEditorGridModel theModel = (WorkflowEditorGridModel) model;
        this.enableGridBox.setSelected(theModel.isGridEnabled());
        // Applies the same enabling rule as the checkbox listener, which does not fire if the
        // selection is already equal.
        boolean enabled = theModel.isGridEnabled();
        this.gridSizeSpinner.setEnabled(enabled);
        this.gridSizeLabel.setEnabled(enabled);
        this.gridStyleLabel.setEnabled(enabled);
        this.gridStyleBox.setEnabled(enabled);
        this.gridColorButton.setEnabled(enabled);
        this.gridColorLabel.setEnabled(enabled);
        this.gridSizeSpinner.setValue(Integer.valueOf(theModel.getGridSize()));
        // A style code with no entry in STYLES leaves the combo selection unchanged.
        for (ComboboxValue<Integer> each : STYLES) {
            if (((Integer) each.value).intValue() == theModel.getGridStyle()) {
                this.gridStyleBox.setSelectedItem(each);
                break;
            }
        }
        this.gridColorButton.setBackground(theModel.getGridColor());
        this.fromParameters = false;
    }
    /**
     * True only while updateUI is copying model values into the controls.
     */
    private boolean fromParameters = false;
}
