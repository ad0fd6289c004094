// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.AbstractEditor;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The workbench's table editor: a searchable, sortable table of the edited object's model. */
public abstract class GeneralTableEditor extends AbstractEditor {
    private static final long serialVersionUID = 1L;
    private final boolean searchable;
    /** The edited object. */
    protected ClcObject clcTabular;
    /** The workbench's table component (set by the workbench; the stand-in draws with viewTable). */
    protected ClcTable table;
    protected TableSidePanelModel showColumnSidePanelModel;
    protected TableResizeSidePanelModel resizeSidePanelModel;
    private RepaintableTableModel tableModel;
    private SearchTableModel searchModel;
    private TableSorter sorter;
    private JTable viewTable;
    private JComponent modelView;
    /** The panel holding the table view. */
    protected JPanel panel;

    protected GeneralTableEditor() {
        this(true);
    }

    protected GeneralTableEditor(boolean searchable) {
        this.searchable = searchable;
    }

    /** The table model of the edited object: a motif list shows one row per motif; other objects show no rows. */
    protected RepaintableTableModel createTableModel() {
        if (clcTabular instanceof MotifList) {
            MotifList list = (MotifList) clcTabular;
            String[] columns = { "Name", "Motif", "Description", "Type" };
            RepaintableTableModel model = new RepaintableTableModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public int getRowCount() {
                    return list.size();
                }

                @Override
                public int getColumnCount() {
                    return columns.length;
                }

                @Override
                public String getColumnName(int column) {
                    return columns[column];
                }

                @Override
                public Object getValueAt(int row, int column) {
                    List<String> values = column == 0 ? list.getNames() : column == 1 ? list.getMotifs()
                            : column == 2 ? list.getDescriptions() : list.getTypes();
                    return values.get(row);
                }
            };
            list.addListener(e -> model.fireTableDataChanged()); // the list fires when a change block ends
            return model;
        }
        return new RepaintableTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return 0;
            }

            @Override
            public int getColumnCount() {
                return 0;
            }

            @Override
            public Object getValueAt(int row, int column) {
                return null;
            }
        };
    }

    protected SearchTableModel createSearchTableModel() {
        return new SearchTableModel(tableModel);
    }

    protected TableSidePanelModel createTableSidePanelModel() {
        return new TableSidePanelModel("Show column");
    }

    protected TableResizeSidePanelModel createTableResizeSidePanelModel() {
        return new TableResizeSidePanelModel("Table settings");
    }

    @Override
    protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace workspace) {
        initEditorInstance(manager, models, workspace, true, true);
    }

    protected void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace workspace, boolean showColumnSidepanel,
            boolean resizeColumnSidepanel) {
        super.initEditorInstance(manager, models, workspace);
        clcTabular = models.length > 0 ? models[0] : null;
        tableModel = createTableModel();
        searchModel = createSearchTableModel();
        sorter = new TableSorter(searchModel);
        table = new ClcTable(manager, sorter);
        viewTable = table;
        sorter.setTableHeader(viewTable.getTableHeader());
        viewTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    handleDoubleClick(viewTable.rowAtPoint(e.getPoint()), viewTable.columnAtPoint(e.getPoint()));
                }
            }
        });
        viewTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionMade();
            }
        });
        if (showColumnSidepanel) {
            showColumnSidePanelModel = createTableSidePanelModel();
        }
        if (resizeColumnSidepanel) {
            resizeSidePanelModel = createTableResizeSidePanelModel();
        }
    }

    @Override
    protected JComponent createModelView() {
        panel = new JPanel(new BorderLayout());
        if (searchable) {
            panel.add(new SearchTableTextField(searchModel::search, 20), BorderLayout.NORTH);
        }
        panel.add(new JScrollPane(viewTable), BorderLayout.CENTER);
        return panel;
    }

    /** The view of the table (built once). */
    public JComponent getModelView() {
        if (modelView == null) {
            modelView = createModelView();
        }
        return modelView;
    }

    // Stops a running search of the table (the filter is dropped).
    public void abortSearch() {
        if (searchModel != null) {
            searchModel.abortSearch();
        }
    }

    public RepaintableTableModel getTableModel() {
        return tableModel;
    }

    public SearchTableModel getSearchTableModel() {
        return searchModel;
    }

    public JTable getViewTable() {
        return viewTable;
    }

    public int getModelRow(int viewRow) {
        return searchModel.getModelRow(sorter.modelIndex(viewRow));
    }

    public int getViewRow(int modelRow) {
        int searchRow = searchModel.getModelRows().indexOf(modelRow);
        return searchRow < 0 ? -1 : sorter.viewIndex(searchRow);
    }

    public int getModelCol(int viewCol) {
        return viewTable.convertColumnIndexToModel(viewCol);
    }

    public int[] getSelectedModelRows() {
        int[] view = viewTable.getSelectedRows();
        int[] model = new int[view.length];
        for (int i = 0; i < view.length; i++) {
            model[i] = getModelRow(view[i]);
        }
        return model;
    }

    public Set<Integer> getSelectedModelRowsAsSet() {
        Set<Integer> s = new LinkedHashSet<>();
        for (int r : getSelectedModelRows()) {
            s.add(r);
        }
        return s;
    }

    public int getSelectedRowCount() {
        return viewTable.getSelectedRowCount();
    }

    protected void handleDoubleClick(int viewRow, int viewColumn) {
    }

    protected void selectionMade() {
    }

    /** Deletes the selected rows when the editor allows it. */
    public void deleteSelection() {
        int[] rows = getSelectedModelRows();
        if (canDeleteModelRows(rows)) {
            deleteModelRows(rows);
        }
    }

    protected boolean canDeleteModelRows(int[] rows) {
        return false;
    }

    protected void deleteModelRows(int[] rows) {
    }

    public ClcObject[] getCurrentObjects(CurrentObjectsContainer.Modifier modifier) {
        return clcTabular == null ? new ClcObject[0] : new ClcObject[] { clcTabular };
    }

    public Class<?>[] getCurrentObjectTypes(CurrentObjectsContainer.Modifier modifier) {
        return clcTabular == null ? new Class<?>[0] : new Class<?>[] { clcTabular.getClass() };
    }

    /** The context menu of the table. */
    // The table's context menu: the editor area's File and Show groups (empty in the stand-in).
    public ActionGroup getContextGroup() {
        ActionGroup context = new ActionGroup(getManager(), "", "", ActionGroup.AREATYPE, null);
        new ActionGroup(getManager(), "editorarea.file", "File", ActionGroup.AREATYPE, context);
        new ActionGroup(getManager(), "editorarea.show", "Show", ActionGroup.AREATYPE, context);
        return context;
    }

    @Override
    protected State getEditorState() {
        State s = super.getEditorState();
        return s == null ? new State() : s;
    }

    @Override
    protected void cleanupInner() {
        super.cleanupInner();
    }
}
