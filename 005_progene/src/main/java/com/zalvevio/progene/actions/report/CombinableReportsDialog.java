/*
 * Opens a modal dialog that lists the tools whose reports are supported for combining. The
 * constructor builds a whitelist of action class keys from every registered section builder
 * factory, and optionally from the combine and sample report tasks. It then walks each top action
 * group tree and makes a Row for every whitelisted action it finds. The rows are sorted by name
 * and shown in a searchable, sortable table with icon, name and menu path columns. The inner table
 * model reads the same rows list the constructor built.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.clc.plugins.editors.table.SearchTableTextField;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.clc.report.CombinableNonRemoteActionRegistry;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.clc.util.string.StringSorter;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.FinderAction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CombinableReportsDialog extends ClcDialog {

    private static final long serialVersionUID = 1L;

    public static final String TITLE = "Supported reports";

    /**
     * The column indices are shared by the header, class and value switches in the table model, so
     * the three switches must stay consistent with each other.
     */
    private static final int ICON_COLUMN_INDEX = 0;
    private static final int NAME_COLUMN_INDEX = 1;
    private static final int PATH_COLUMN_INDEX = 2;

    private static final Dimension SIZE = new Dimension(500, 400);

    /**
     * Sorted by name in the constructor and never changed afterwards; the table model reads it
     * directly.
     */
    private final List<Row> rows;


    public CombinableReportsDialog(Window owner, WorkbenchManager manager, boolean includeCombine) {
        super(owner, null, "Close", null);
        setTitle(TITLE);

        // Collect the supported actions from all top action groups
        Set<String> whitelistActionClassKeys = getIncludeActionClassKeys(includeCombine);
        // An action that sits in several groups gets one row per group, each with its own path.
        List<Row> theRows = new ArrayList<>();
        for (ActionGroup g : StaticActionGroupDefinitions.getTopActionGroups()) {
            addActions(g, theRows, whitelistActionClassKeys);
        }

        rows = StringSorter.getSorted(theRows, Row::getName);

        // Feed to table and display
        CombinableReportsTableModel tableModel = new CombinableReportsTableModel();
        // The models are layered as rows model, then search filter, then sorter, then table; the
        // search field filters through searchTableModel, and header clicks sort through the
        // sorter.
        SearchTableModel searchTableModel = new SearchTableModel(tableModel);
        TableSorter sorter = new TableSorter(searchTableModel);
        ClcTable table = new ClcTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn iconColumnModel = columnModel.getColumn(ICON_COLUMN_INDEX);

        // Fix icon column width
        final int iconWidth = 24;
        iconColumnModel.setPreferredWidth(iconWidth);
        iconColumnModel.setMinWidth(iconWidth);
        iconColumnModel.setMaxWidth(iconWidth);

        JPanel component = new JPanel(new BorderLayout());

        // Create preamble
        JPanel preamble = new JPanel();
        preamble.setLayout(new BoxLayout(preamble, BoxLayout.Y_AXIS));
        JLabel preambleLabel = new JLabel("Reports produced by the tools listed are supported.");
        preamble.add(preambleLabel);
        preamble.add(Box.createVerticalStrut(3));
        preamble.add(new SearchTableTextField(searchString -> searchTableModel.search(searchString), 10));
        preamble.add(Box.createVerticalStrut(3));
        component.add(preamble, BorderLayout.NORTH);

        // Create scroll pane for table
        JScrollPane scrollPane = new JScrollPane(table,
                javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        component.add(scrollPane, BorderLayout.CENTER);

        // Configure dialog
        setComponent(component);
        // Application-modal, so showing the dialog blocks input to other windows until it is
        // closed.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setSize(SIZE);
        setLocationRelativeTo(owner);
    }

    public void open() {
        setVisible(true);
    }

    /**
     * Builds the whitelist in three steps: optionally add the combine and sample report tools, add
     * the tool behind each section builder factory, and, when includeCombine is false, remove the
     * sample report tool. For example, with includeCombine false, a section builder that maps to
     * create_sample_report would add its action, and the final removal takes it out again.
     */
    private Set<String> getIncludeActionClassKeys(boolean includeCombine) {
        Set<String> result = new HashSet<>();
        // There does not seem to be a fixed relation between combinable reports and action classes.
        // Simply check them all.
        if (includeCombine) {
            // Include algorithms directly from combine reports task
            addActionClassKeyIfFound("combine_reports", result);
            addActionClassKeyIfFound("create_sample_report", result);
        }
        
        Collection<? extends SectionBuilderFactory> factories = SectionBuilderRegistry.getSectionBuilderFactories();
        // Each factory is instantiated with dry-run input only so that its algo class key can be
        // read.
        SectionBuilderFactoryInput dryInstantiateInput = SectionBuilderFactoryInput.forDryInstantiate();
        for (SectionBuilderFactory factory : factories) {
            SectionBuilder sectionBuilder = factory.createInstance(dryInstantiateInput);
            // A factory whose builder reports a null key is skipped by addActionClassKeyIfFound.
            String algoClassKey = sectionBuilder.getAlgoClassKey();
            addActionClassKeyIfFound(algoClassKey, result);
        }
        
        if (!includeCombine) {
            // we don't want to allow the sample report in the no combine case
            removeActionClassKeyIfFound("create_sample_report", result);
        }
        return result;
    }

    /**
     * Resolves an algo key to an action key through ActionToCommandTranslationMap first, then
     * falls back to CombinableNonRemoteActionRegistry. Keys that neither source knows are dropped
     * without any message.
     */
    private void addActionClassKeyIfFound(String algoClassKey, Set<String> targetActionClassKeys) {
        if (algoClassKey == null) {
            return;
        }
        String actionClassKey = ActionToCommandTranslationMap.getActionForCommandID(algoClassKey);
        if (actionClassKey != null) {
            targetActionClassKeys.add(actionClassKey);
            return;
        }
        String nonRemoteActionClassKey = CombinableNonRemoteActionRegistry.getActionClassKeyForAlgo(algoClassKey);
        if (nonRemoteActionClassKey != null) {
            targetActionClassKeys.add(nonRemoteActionClassKey);
            return;
        }
    }
    
    /**
     * Looks the key up only in the translation map before removing the resulting action key from
     * the set.
     */
    private void removeActionClassKeyIfFound(String algoClassKey, Set<String> targetActionClassKeys) {
        String actionClassKey = ActionToCommandTranslationMap.getActionForCommandID(algoClassKey);
        if (actionClassKey != null) {
            targetActionClassKeys.remove(actionClassKey);
        }
    }

    /**
     * Depth-first walk: a group's own actions are added before the actions of its child groups, at
     * every depth.
     */
    private void addActions(ActionGroup group, Collection<Row> target, Set<String> includeActionClassKeys) {
        List<ClcAction> actions = group.getContainedActions();
        for (ClcAction action : actions) {
            if (includeActionClassKeys.contains(action.getClassKey())) {
                target.add(new Row(action, group));
            }
        }
        List<ActionGroup> children = group.getChildGroups();
        for (ActionGroup child : children) {
            addActions(child, target, includeActionClassKeys);
        }
    }

    /**
     * Captures the icon, name and menu path when the row is created, so later changes to the
     * action are not reflected in the table.
     */
    private static class Row {
        private final Icon icon;
        private final String name;
        private final String path;

        public Row(ClcAction action, ActionGroup group) {
            this.icon = action.getIcon();
            this.name = action.getName();
            this.path = FinderAction.getPath(group);
        }

        public Icon getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Indexes the rows list directly by position; filtering and sorting happen in the wrapping
     * models, not here.
     */
    private class CombinableReportsTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private static final int COLUMN_COUNT = 3;

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case ICON_COLUMN_INDEX:
                // The icon column has an empty header.
                return "";
            case NAME_COLUMN_INDEX:
                return "Name";
            case PATH_COLUMN_INDEX:
                return "Path";
            default:
                // Any column index other than 0, 1 or 2 throws, here and in the other two
                // switches.
                throw new IllegalArgumentException("Unexpected column " + columnIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case ICON_COLUMN_INDEX:
                return Icon.class;
            case NAME_COLUMN_INDEX:
            case PATH_COLUMN_INDEX:
                return String.class;
            default:
                throw new IllegalArgumentException("Unexpected column " + columnIndex);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Row row = rows.get(rowIndex);
            switch (columnIndex) {
            case ICON_COLUMN_INDEX:
                return row.getIcon();
            case NAME_COLUMN_INDEX:
                return row.getName();
            case PATH_COLUMN_INDEX:
                return row.getPath();
            default:
                throw new IllegalArgumentException("Unexpected column " + columnIndex);
            }
        }

    }

}
