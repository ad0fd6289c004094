/*
 * Builds the Swing UI for a batch preview step: a vertical stack of overview components above two
 * text fields for the include and exclude filters. The UI is created on the first getUI(), which
 * also calls init() on the model; edits in either field are written straight back to the model, so
 * commit() has nothing to do. updateUI() rebuilds the stack from the model's current BatchOverview
 * list, either at once or after a half-second debounce while the model reports it is still
 * updating. Each grouped table becomes a one-row JTable whose cells are nested JLists, drawn by
 * custom renderers that add the divider column, zebra striping, group borders, scaled fonts and
 * shared sub-row heights.
 */
package com.zalvevio.progene.workflow.execution.batch.preview;

import com.zalvevio.api.clc.gui.GridBagConstraintsBuilder;
import com.zalvevio.api.clc.gui.components.table.AutoResizeTableSupport;
import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.components.HyperLinkLabel;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringUtils;

class BatchPreviewStepView extends ClcWizardStepView {

    private static final Color LINE_COLOR = CLCStyles.COLOR_LINE;
    private static final int DIVIDER_WIDTH = 2;
    /**
     * The three header renderers differ only in left border width: one pixel for the first column,
     * DIVIDER_WIDTH for the divider column and none elsewhere, since every header already draws a
     * one-pixel right border.
     */
    private static final HeaderRenderer FIRST_HEADER_RENDERER = new HeaderRenderer(1);
    private static final HeaderRenderer SUBSEQUENT_HEADER_RENDERER = new HeaderRenderer(0);
    private static final HeaderRenderer DIVIDER_HEADER_RENDERER = new HeaderRenderer(DIVIDER_WIDTH);
    private JPanel tablePanel;
    private JPanel panel;
    private JTextField includeFilterField;
    private JTextField excludeFilterField;
    private Timer updateTimer;

    public BatchPreviewStepView(AbstractBatchPreviewStepModel model) {
        super(model);
    }

    public boolean commit() {
        // NB: Nothing to commit. Since same model is used for showing as editing, filters
        //  are automatically set in the model.
        return true;
    }

    /**
     * Builds the panel once and returns the cached one afterwards; updateUI, updateTable and
     * clearTable use tablePanel, panel and updateTimer, so getUI() must have run before any of
     * them.
     */
    private JPanel initUI() {
        if (panel != null) {
            return panel;
        }


        // One-shot timer; updateUI calls restart() on each call it debounces, so a burst of
        // updates yields a single rebuild 500 ms after the last one.
        updateTimer = new Timer(500, e -> updateTable());
        updateTimer.setRepeats(false);

        tablePanel = new JPanel();
        LayoutManager layout = new BoxLayout(tablePanel, BoxLayout.Y_AXIS);
        tablePanel.setLayout(layout);

        AbstractBatchPreviewStepModel model = getModel();
        // init() runs before createFilterPanel reads the model's include and exclude filters into
        // the new text fields.
        model.init();

        JPanel filterPanel = createFilterPanel();

        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(filterPanel, BorderLayout.SOUTH);

        return panel;
    }

    public void updateUI() {
        List<AbstractBatchPreviewStepModel.BatchOverview> batchOverviews = getModel().getBatchOverviews();

        // Rebuilds at once when the stack is empty or the overview is anything other than a single
        // BatchOverviewUpdating entry, and stops the timer so a pending delayed rebuild cannot
        // follow; only that single-updating case is deferred. The delayed rebuild reads the model
        // again when it fires.
        if (tablePanel.getComponentCount() == 0 || batchOverviews.size() != 1 ||
                !(batchOverviews.get(0) instanceof AbstractBatchPreviewStepModel.BatchOverviewUpdating)) {
            updateTimer.stop();
            updateTable();
        } else {
            updateTimer.restart();
        }

        setText(includeFilterField, getModel().getIncludeFilter());
        setText(excludeFilterField, getModel().getExcludeFilter());
    }

    /**
     * Removes components without revalidating; the next updateUI then finds zero components and
     * rebuilds immediately instead of waiting for the timer.
     */
    void clearTable() {
        tablePanel.removeAll();
    }

    /**
     * Recreates one component per BatchOverview from the model's current list; revalidate and
     * repaint are needed because children were swapped after layout.
     */
    private void updateTable() {
        tablePanel.removeAll();

        List<AbstractBatchPreviewStepModel.BatchOverview> batchOverviews = getModel().getBatchOverviews();
        for (AbstractBatchPreviewStepModel.BatchOverview batchOverview : batchOverviews) {
            JComponent component = createBatchOverviewComponent(batchOverview);
            tablePanel.add(component);
        }

        panel.revalidate();
        panel.repaint();
    }

    /**
     * Text is replaced only when it differs from the model after stripping surrounding whitespace,
     * so echoing the model back while the user types leaves the field, its caret and its document
     * listener untouched.
     */
    private void setText(JTextField filterField, String filterString) {
        String currentText = filterField.getText();
        if (!StringUtils.stripToEmpty(currentText).equals(StringUtils.stripToEmpty(filterString))) {
            filterField.setText(filterString);
        }
    }

    /**
     * Labels and fields sit in a grid, the fields with weightx 1.0 so they absorb extra horizontal
     * space.
     */
    private JPanel createFilterPanel() {
        JLabel includeFilterLabel = new JLabel("Only use elements containing:");
        JLabel excludeFilterLabel = new JLabel("Exclude elements containing:");
        includeFilterField = new JTextField(getModel().getIncludeFilter());
        excludeFilterField = new JTextField(getModel().getExcludeFilter());

        includeFilterField.setColumns(10);
        excludeFilterField.setColumns(10);

        JPanel filterPanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcBuilder = new GridBagConstraintsBuilder(0, 0)
                .anchorBaselineLeading().fillHorizontal();
        filterPanel.add(includeFilterLabel, gbcBuilder.build());
        filterPanel.add(excludeFilterLabel, gbcBuilder.reuseIncrY().build());
        filterPanel.add(includeFilterField, gbcBuilder.reuseAt(1, 0).weightx(1.0).insets(4, 4, 0, 0).build());
        filterPanel.add(excludeFilterField, gbcBuilder.reuseIncrY().build());

        // One listener writes both fields to the model on any change to either, so the model
        // always holds the pair as shown.
        DocumentListener documentListener = AnyChangeDocumentListener.create(() -> {
            getModel().setIncludeFilter(includeFilterField.getText());
            getModel().setExcludeFilter(excludeFilterField.getText());
        });

        includeFilterField.getDocument().addDocumentListener(documentListener);
        excludeFilterField.getDocument().addDocumentListener(documentListener);

        return filterPanel;
    }

    /**
     * Tested in this order; an overview of any other type throws UnsupportedOperationException,
     * and only a BatchOverviewFailure passes an exception through to the message component.
     */
    private JComponent createBatchOverviewComponent(AbstractBatchPreviewStepModel.BatchOverview batchOverview) {
        if (batchOverview instanceof AbstractBatchPreviewStepModel.GroupedTable) {
            AbstractBatchPreviewStepModel.GroupedTable table = (AbstractBatchPreviewStepModel.GroupedTable) batchOverview;
            return createBatchOverviewComponentForTable(table);
        } else if (batchOverview instanceof AbstractBatchPreviewStepModel.BatchOverviewFailure) {
            AbstractBatchPreviewStepModel.BatchOverviewFailure overviewFailure = (AbstractBatchPreviewStepModel.BatchOverviewFailure) batchOverview;
            return createBatchOverviewComponentForMessage(overviewFailure.getMessage(), overviewFailure.getException());
        } else if (batchOverview instanceof AbstractBatchPreviewStepModel.BatchOverviewWithMessage) {
            AbstractBatchPreviewStepModel.BatchOverviewWithMessage overviewWithMessage = (AbstractBatchPreviewStepModel.BatchOverviewWithMessage) batchOverview;
            return createBatchOverviewComponentForMessage(overviewWithMessage.getMessage(), null);
        } else {
            throw new UnsupportedOperationException("Unexpected batch overview " + batchOverview);
        }
    }

    /**
     * A "(View details)" link is added only when an exception is given; clicking it opens the
     * end-user error dialog with the message and exception.
     */
    private JComponent createBatchOverviewComponentForMessage(String message, Exception exception) {
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(message);
        subPanel.add(label);
        subPanel.add(Box.createHorizontalStrut(10));

        if (exception != null) {
            HyperLinkLabel detailsLabel = new HyperLinkLabel("(View details)",
                    () -> ClcMessages.showEndUserError(label, "Error creating batch overview", message, exception, null));
            subPanel.add(detailsLabel);
        }

        return subPanel;
    }

    /**
     * Auto-resize is off and header reordering is disabled, so view column indices keep matching
     * the divider position that the header and cell renderers compare against.
     */
    private JComponent createBatchOverviewComponentForTable(AbstractBatchPreviewStepModel.GroupedTable groupedTable) {
        BatchPreviewTableModel tableModel = new BatchPreviewTableModel(groupedTable);
        JTable table = new JTable(tableModel);

        table.setBorder(BorderFactory.createLineBorder(LINE_COLOR, 1));
        table.setGridColor(LINE_COLOR);
        table.setShowGrid(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setRowSelectionAllowed(false);

        int dividerColumn = groupedTable.getDividerPos();
        // All nested lists in this table share one ZebraListCellRenderer whose rowHeights array
        // has one slot per grouped row, so a cell's sub-row index plus its height must not exceed
        // getRows().size().
        ZebraListCellRenderer listCellRenderer = new ZebraListCellRenderer(groupedTable.getRows().size());
        TableCellRenderer myRenderer = new NestedJListTableCellRenderer(dividerColumn, listCellRenderer);
        table.setDefaultRenderer(BatchPreviewTableModel.Cell[].class, myRenderer);

        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        TableColumnModel headerColumnModel = tableHeader.getColumnModel();
        // Column 0 always gets the first-column renderer, even when the divider position is 0.
        for (int i = 0; i < headerColumnModel.getColumnCount(); i++) {
            HeaderRenderer headerRenderer;
            if (i == 0) {
                headerRenderer = FIRST_HEADER_RENDERER;
            } else if (i == dividerColumn) {
                headerRenderer = DIVIDER_HEADER_RENDERER;
            } else {
                headerRenderer = SUBSEQUENT_HEADER_RENDERER;
            }
            headerColumnModel.getColumn(i).setHeaderRenderer(headerRenderer);
        }

        JScrollPane scrollPane = new JScrollPane(table);
        // The viewport and header take the table's background so the area around a narrow table
        // matches it.
        scrollPane.getViewport().setBackground(table.getBackground());
        table.getTableHeader().setBackground(table.getBackground());
        fitTableCellHeightToContent(table, scrollPane);

        AutoResizeTableSupport.setup(scrollPane, table);

        return scrollPane;
    }

    /**
     * Sets the single row's height to the tallest rendered cell: each column's renderer is
     * prepared for row 0 and its preferred height taken, for example nested lists of 60 and 84
     * pixels give a row height of 84. Measuring a nested list runs the zebra renderer over its
     * cells, which is what fills the shared rowHeights.
     */
    private static void fitTableCellHeightToContent(JTable table, JScrollPane scrollPane) {
        assert table.getRowCount() == 1;

        int row = 0;
        int height = 0;
        int columnCount = table.getColumnCount();
        for (int column = 0; column < columnCount; column++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
            Component c = table.prepareRenderer(cellRenderer, row, column);
            Dimension preferredSize = c.getPreferredSize();
            height = Math.max(height, preferredSize.height);
        }

        table.setRowHeight(height);
    }

    @Override
    public AbstractBatchPreviewStepModel getModel() {
        return (AbstractBatchPreviewStepModel) super.getModel();
    }

    @Override
    public JComponent getUI() {
        return initUI();
    }

    /**
     * Centred, bold header text; every instance draws a one-pixel top and right border and its own
     * left border width.
     */
    private static class HeaderRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        private HeaderRenderer(int leftBorderWidth) {
            setBorder(BorderFactory.createMatteBorder(1, leftBorderWidth, 0, 1, LINE_COLOR));
        }

        @Override
        public int getHorizontalAlignment() {
            return CENTER;
        }

        @Override
        public Font getFont() {
            // Bold is derived only when a base font exists; a null font is passed through
            // unchanged.
            Font font = super.getFont();
            if (font != null) {
                font = font.deriveFont(Font.BOLD);
            }

            return font;
        }
    }

    /**
     * Builds a new panel and JList on every call, ignoring selection and focus; the value is
     * expected to be a Cell array, and the divider column's panel also gets a left border of
     * DIVIDER_WIDTH.
     */
    private static class NestedJListTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        private static final MatteBorder TABLE_DIVIDER = BorderFactory.createMatteBorder(0, DIVIDER_WIDTH, 0, 0, LINE_COLOR);
        private final int dividerColumn;
        private final ZebraListCellRenderer listCellRenderer;

        public NestedJListTableCellRenderer(int dividerColumn, ZebraListCellRenderer listCellRenderer) {
            this.dividerColumn = dividerColumn;
            this.listCellRenderer = listCellRenderer;
        }

        @Override
        public JPanel getTableCellRendererComponent(JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column) {
            BatchPreviewTableModel.Cell[] cells = (BatchPreviewTableModel.Cell[]) value;
            JPanel panel = new JPanel(new BorderLayout());
            JList<BatchPreviewTableModel.Cell> jList = new JList<>(cells);
            jList.setCellRenderer(listCellRenderer);

            // NB: Since the jList has it's own row heights, so make align top-left to avoid
            //  each row being vertically stretched by table's row height
            panel.add(Box.createVerticalGlue(), BorderLayout.NORTH);
            panel.add(jList, BorderLayout.CENTER);
            panel.setBackground(CLCStyles.COLOR_TABLE_BACKGROUND_1);

            // NB: To get the grid lines between view and the divider, the divider needs to be
            //  added to the cell surrounding the nested table.
            if (column == dividerColumn) {
                panel.setBorder(TABLE_DIVIDER);
            }

            return panel;
        }
    }

    /**
     * Remembers in rowHeights the tallest label seen for each sub-row across every nested list of
     * one table, so a cell spanning several sub-rows can be given their combined height.
     */
    private static class ZebraListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;
        private static final MatteBorder INTERGROUP_BORDER = BorderFactory.createMatteBorder(1, 0, 0, 0, LINE_COLOR);
        private final int[] rowHeights;
        /**
         * getPreferredSize reads this field, so it must be called after
         * getListCellRendererComponent for the same cell.
         */
        private BatchPreviewTableModel.Cell cell; // NB: Needed to be able to resize labels

        public ZebraListCellRenderer(int rowCount) {
            this.rowHeights = new int[rowCount];
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public JLabel getListCellRendererComponent(JList<?> list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus) {
            BatchPreviewTableModel.Cell cell = (BatchPreviewTableModel.Cell) value;
            this.cell = cell;

            JLabel label = (JLabel) super.getListCellRendererComponent(list,
                    cell.getValue(),
                    index,
                    isSelected,
                    cellHasFocus);

            // Cells in grouped columns keep the default background; others alternate by list
            // index, with even indices using the first table colour.
            if (!cell.isInGroupedColumn()) {
                label.setBackground(index % 2 == 0 ? CLCStyles.COLOR_TABLE_BACKGROUND_1 : CLCStyles.COLOR_TABLE_BACKGROUND_2);
            }

            if (cell.hasTopBorder()) {
                label.setBorder(INTERGROUP_BORDER);
            }

            Font font = label.getFont();
            // The font grows by 10% per magnitude step: base size 12 with magnitude 2 gives 12 ×
            // 1.21 = 14.52, and a negative magnitude shrinks it.
            float newSize = (float) (font.getSize() * Math.pow(1.1, cell.getMagnitude()));
            Font newFont = font.deriveFont(newSize);
            label.setFont(newFont);

            return label;
        }

        @Override
        public Dimension getPreferredSize() {
            // NB: This is an oversimplified hack and likely needs reworking.
            //  It works by computing the size of a each row label in the jlist
            //  and then max that with previous labels in the same row.
            //  This ensures that the contracted cells and the accompanying label
            //  share the the same height. However, this will only hold true while
            //  no other labels affect the height of the table row. This is because
            //  while we set the height of the row here, the column header separator
            //  positions are computed before and NOT updated after. To fix this,
            //  renderers must repaint the header after all cells/labels are drawn.

            Dimension size = super.getPreferredSize();
            int subRow = cell.getSubRowIndex();
            int cellHeight = cell.getHeight();
            // A single-height cell stores and uses the larger of its own height and the stored one
            // for its sub-row; a taller cell sums the stored heights it spans, for example sub-row
            // 1 with height 2 and stored [20, 18, 22] gives 18 + 22 = 40. A spanning cell only
            // reads heights stored earlier, so the single cells of those sub-rows must be measured
            // first.
            if (cellHeight == 1) {
                size.height = rowHeights[subRow] = Math.max(size.height, rowHeights[subRow]);
            } else {
                size.height = IntStream.range(0, cellHeight)
                        .map(i -> rowHeights[subRow + i])
                        .sum();
            }
            return size;
        }
    }
}
