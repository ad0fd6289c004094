/*
 * Swing view for a wizard step where the user picks a matching scheme, types a role and previews
 * how keys match input elements, all held in an AutoAssociateStepModel. The radio buttons and the
 * role text field push edits into the step model, and updateUI pulls the role and scheme back and
 * refreshes the preview table. A shared NonNegativeCount keeps the text field and the model from
 * echoing edits back and forth. The preview table keeps no rows of its own and asks
 * stepModel.getRowAssociations() on every query. A custom renderer shows each row's element
 * collection in one cell.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import com.zalvevio.api.clc.util.NonNegativeCount;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.base.algo.metadata.AutoAssociateMatchingDeterminer;
import com.zalvevio.base.algo.metadata.MatchingScheme;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

public class AutoAssociateStepView extends ClcWizardStepView {
  /**
   * Column indices of the preview table. OBJECTS_COLUMN_CLASS serves both as the element column's
   * class and as the key PreviewTable uses to pick its renderer, so both uses must stay the same
   * class.
   */
  private static final int KEY_COLUMN_INDEX = 0;
  private static final int OBJECTS_COLUMN_INDEX = 1;
  private static final Class<?> OBJECTS_COLUMN_CLASS = Collection.class;

  /**
   * Panel returned by getUI. Every component group built in initContents is added to it.
   */
  protected final ClcWizardStepLayout contents = new ClcWizardStepLayout();
  /**
   * Lets updateUI select the button for the model's current scheme. The keys are the instances
   * returned by MatchingScheme.getAll().
   */
  private final Map<MatchingScheme, JRadioButton> matchingSchemeToRadioButton = new HashMap<>();
  private final JTextField roleTextField = new JTextField();
  // Non-zero while the role text field and the model are being synchronized, to avoid feedback loops
  private final NonNegativeCount roleTextFieldUpdateCount = new NonNegativeCount();
  private final AutoAssociateStepModel stepModel;
  private final PreviewTableModel tableModel;
  private final PreviewTable previewTable;
  private final JScrollPane scrollPane;

  /**
   * The table model, table and scroll pane are built before initContents runs, because
   * initContents adds scrollPane to the layout.
   */
  public AutoAssociateStepView(AutoAssociateStepModel stepModel) {
    super(stepModel);
    this.stepModel = stepModel;
    tableModel = new PreviewTableModel();
    previewTable = new PreviewTable(tableModel);
    scrollPane = new JScrollPane(previewTable);

    initContents();
  }

  protected void initContents() {
    JPanel matchingSchemePanel = new JPanel();
    matchingSchemePanel.setLayout(new BoxLayout(matchingSchemePanel, BoxLayout.Y_AXIS));
    List<? extends MatchingScheme> all = MatchingScheme.getAll();
    ButtonGroup matchingSchemeRadioButtonGroup = new ButtonGroup();
    // Each scheme gets one button that sets that scheme on the model when clicked. The ButtonGroup
    // keeps at most one button selected.
    for (MatchingScheme ms : all) {
      JRadioButton radioButton = new JRadioButton(ms.getName());
      matchingSchemeToRadioButton.put(ms, radioButton);
      matchingSchemePanel.add(radioButton);
      radioButton.addActionListener(e -> stepModel.setMatchingScheme(ms));
      matchingSchemeRadioButtonGroup.add(radioButton);
    }
    contents.addComponentGroup("Matching scheme", matchingSchemePanel, 2);

    JPanel rolePanel = new JPanel();
    rolePanel.setLayout(new GridBagLayout());
    GridBagConstraints roleConstraints = new GridBagConstraints();
    roleConstraints.gridx = 0;
    roleConstraints.gridy = 0;
    roleConstraints.insets = new Insets(0, 5, 0, 5);
    roleConstraints.fill = GridBagConstraints.HORIZONTAL;
    JLabel roleLabel = new JLabel("Role to assign");
    roleLabel.setToolTipText("A label describing the data or its role in your analysis");
    rolePanel.add(roleLabel, roleConstraints);
    // Moves to the second grid column. weightx 1 lets the text field take up the extra width.
    ++roleConstraints.gridx;
    roleConstraints.weightx = 1;
    roleTextField.getDocument().addDocumentListener(new AnyChangeDocumentListener() {
      @Override
      protected void update() {
        // The text is forwarded only when updateUI is not writing into the field at that moment.
        // Otherwise text set from the model would be pushed straight back into it.
        if (roleTextFieldUpdateCount.isZero()) {
          roleTextFieldUpdateCount.increment();
          try {
            stepModel.setRole(roleTextField.getText());
          } finally {
            roleTextFieldUpdateCount.decrement();
          }
        }
      }
    });
    roleTextField.setToolTipText("A label describing the data or its role in your analysis");
    rolePanel.add(roleTextField, roleConstraints);
    contents.addComponentGroup("Role assignment", rolePanel, 2);

    contents.addComponentGroup("Data association preview", scrollPane, 1);
  }

  @Override
  public boolean commit() {
    return true;
  }

  @Override
  public void updateUI() {
    // A setText call fires a remove event and then an insert event. The count stops those events
    // from reaching setRole, so the model never briefly sees an empty role. The check also skips
    // setText while the listener is still inside setRole, since Swing forbids changing a document
    // from inside its own listener.
    if (roleTextFieldUpdateCount.isZero()) {
      roleTextFieldUpdateCount.increment();
      try {
        String role = stepModel.getRole();
        roleTextField.setText(role);
      } finally {
        roleTextFieldUpdateCount.decrement();
      }
    }
    MatchingScheme matchingScheme = stepModel.getMatchingScheme();
    // The model's scheme must be one of the keys put in by initContents. Any other value returns
    // null here and the next call fails.
    JRadioButton radioButton = matchingSchemeToRadioButton.get(matchingScheme);
    radioButton.setSelected(true);
    // Makes the table ask the model again for its row count and every cell value.
    tableModel.fireTableDataChanged();
  }

  @Override
  public JComponent getUI() {
    return contents;
  }

  /**
   * Table that draws the element column with PersistenceStructureCollectionRenderer and every
   * other column with the default renderer.
   */
  private static class PreviewTable extends ClcTable {
    private static final long serialVersionUID = 1;
    private final PersistenceStructureCollectionRenderer objectRenderer = new PersistenceStructureCollectionRenderer();

    public PreviewTable(TableModel dm) {
      super(dm);
    }

    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
      // The class must match exactly. A column reporting a subtype of Collection would fall back
      // to the default renderer.
      if (OBJECTS_COLUMN_CLASS.equals(columnClass)) {
        return objectRenderer;
      }
      return super.getDefaultRenderer(columnClass);
    }
  }

  /**
   * Inner class, so every call reads the enclosing stepModel. The row count and cell values always
   * reflect the model's rows at the moment they are asked for.
   */
  private class PreviewTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1;

    public PreviewTableModel() {
    }

    @Override
    public int getRowCount() {
      return getRows().size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case KEY_COLUMN_INDEX:
        return String.class;
      case OBJECTS_COLUMN_INDEX:
        return OBJECTS_COLUMN_CLASS;
      default:
        // Only columns 0 and 1 exist. Any other index throws.
        throw new IllegalArgumentException("Unexpected column index");
      }
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
      case KEY_COLUMN_INDEX:
        return "Key";
      case OBJECTS_COLUMN_INDEX:
        return "Element";
      default:
        throw new IllegalArgumentException("Unexpected column index");
      }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // The row is fetched again from the model on each call, so a valid rowIndex depends on the
      // model not changing between getRowCount and this call.
      AutoAssociateMatchingDeterminer.KeyIdentifierAssociations row = getRows().get(rowIndex);
      switch (columnIndex) {
      case KEY_COLUMN_INDEX:
        return row.getKey();
      case OBJECTS_COLUMN_INDEX:
        return row.getObjects();
      default:
        throw new IllegalArgumentException("Unexpected column index");
      }
    }

    private List<? extends AutoAssociateMatchingDeterminer.KeyIdentifierAssociations> getRows() {
      return stepModel.getRowAssociations();
    }
  }

  /**
   * Shows the first element's icon and name followed by a count of the rest. For elements A, B and
   * C the cell reads "A (+ 2 more)" with A's icon, and an empty collection shows a blank cell.
   */
  private static class PersistenceStructureCollectionRenderer extends ClcTable.DefaultCLCTableCellRenderer {
    private static final long serialVersionUID = 1;
    /**
     * Collection stored by the most recent setValue call. setToolTip reads it to list every name.
     */
    private Collection<PersistenceStructure> curPss;

    @Override
    protected void setValue(Object value) {
      curPss = (Collection<PersistenceStructure>) value;
      if (curPss.isEmpty()) {
        super.setValue(null);
        // The icon is cleared because the renderer is reused for every cell, and otherwise the
        // last cell's icon would still show.
        setIcon(null);
      } else {
        PersistenceStructure first = curPss.iterator().next();
        setIcon(first.getIcon());
        if (curPss.size() == 1) {
          super.setValue(first.getName());
        } else {
          StringBuilder sb = new StringBuilder();
          sb.append(first.getName());
          sb.append(" (+ ").append(curPss.size() - 1).append(" more)");
          super.setValue(sb.toString());
        }
      }
    }

    @Override
    protected void setToolTip(Object value, Component c, int row, int column) {
      // Until setValue has run once, the base tooltip behaviour is used.
      if (curPss == null) {
        super.setToolTip(value, c, row, column);
        return;
      }
      Collection<String> names = new ArrayList<>(curPss.size());
      for (PersistenceStructure ps: curPss) {
        names.add(ps.getName());
      }
      // Joins all names, for example "A, B, C". An empty collection gives an empty string.
      String actualToolTip = StringUtils.join(names, ", ");
      super.setToolTip(actualToolTip, c, row, column);
    }
  }
}
