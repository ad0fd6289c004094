/*
 * Swing panel for the column step: a label, a scrolling list with one checkbox per input-table
 * column, and a merge checkbox below. Each checkbox writes straight to the step model through an
 * item listener, so commit has nothing to do. updateUI copies the model's column selection and
 * merge flag back onto the boxes.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.metadata.MetadataWizardTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SelectMetadataColumnsStepView extends ClcWizardStepView {

  private final JPanel component;
  /**
   * Lets updateUI find each column's box; it is filled once in the constructor.
   */
  private final Map<MetadataColumn<?>, JCheckBox> columnToCheckBox;
  private final JCheckBox mergeRowsWithSameCellsCheckbox;

  public SelectMetadataColumnsStepView(SelectMetadataColumnsStepModel model) {
    super(model);
    this.component = new JPanel(new GridBagLayout());
    this.columnToCheckBox = new HashMap<>();
    this.mergeRowsWithSameCellsCheckbox = new JCheckBox("Merge rows with same values");

    GridBagConstraints constraints = MetadataWizardTools.newConstraints();
    this.component.add(new JLabel("Include columns:"), constraints);

    constraints.gridy += 1;
    JPanel columnsPanel = new JPanel(new GridBagLayout());
    GridBagConstraints columnsConstraints = MetadataWizardTools.newConstraints();
    List<MetadataColumn<?>> columns = model.getColumns();
    for (MetadataColumn<?> column : columns) {
      JCheckBox checkBox = new JCheckBox(column.name());
      // Each listener captures its own column and box, so toggling one box changes only that
      // column's selection.
      checkBox.addItemListener(e -> model.setSelected(column, checkBox.isSelected()));
      this.columnToCheckBox.put(column, checkBox);
      columnsPanel.add(checkBox, columnsConstraints);
      columnsConstraints.gridy += 1;
    }
    // Trailing glue with weighty 1 takes the spare height, keeping the checkboxes packed at the
    // top of the scroll pane.
    columnsConstraints.fill = GridBagConstraints.BOTH;
    columnsConstraints.weighty = 1.0d;
    columnsPanel.add(Box.createHorizontalGlue(), columnsConstraints);
    columnsConstraints.gridy += 1;
    JScrollPane columnsScrollPane = new JScrollPane(columnsPanel);

    // The scroll pane takes the panel's extra height, so a long column list scrolls instead of
    // pushing the merge checkbox off the panel.
    constraints.weighty = 1.0d;
    constraints.fill = GridBagConstraints.BOTH;
    this.component.add(columnsScrollPane, constraints);
    constraints.gridy += 1;

    this.mergeRowsWithSameCellsCheckbox.addItemListener(e -> model.setMergeRowsWithSameCells(this.mergeRowsWithSameCellsCheckbox.isSelected()));
    constraints.weighty = 0.0d; // the checkbox takes no extra vertical space
    constraints.fill = GridBagConstraints.HORIZONTAL;
    this.component.add(this.mergeRowsWithSameCellsCheckbox, constraints);
  }

  /**
   * {@inheritDoc}.
   */
  public boolean commit() {
    // nothing to do; the checkboxes update the model as they change.
    return true;
  }

  public void updateUI() {
    SelectMetadataColumnsStepModel model = (SelectMetadataColumnsStepModel) getModel();
    // Map order does not matter here, because each box is set from the model on its own.
    for (Map.Entry<MetadataColumn<?>, JCheckBox> entry : this.columnToCheckBox.entrySet()) {
      MetadataColumn<?> column = entry.getKey();
      boolean selected = model.isSelected(column);
      JCheckBox checkBox = entry.getValue();
      checkBox.setSelected(selected);
    }
    this.mergeRowsWithSameCellsCheckbox.setSelected(model.isMergeRowsWithSameCells());
  }

  @Override
  public JComponent getUI() {
    return this.component;
  }

}
