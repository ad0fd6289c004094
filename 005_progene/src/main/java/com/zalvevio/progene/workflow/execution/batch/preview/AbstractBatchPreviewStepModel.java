package com.zalvevio.progene.workflow.execution.batch.preview;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.PersistenceExceptionUnchecked;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetUnavailableException;
import com.zalvevio.progene.base.workflow.control.batchset.InputSource;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.UpstreamBeginIterate;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.batch.BatchSetCancelledUncheckedException;
import com.zalvevio.progene.workflow.execution.batch.WorkbenchWorkflowBatchSetsContext;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeStepModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Wizard model for batch overview, shown as a scrollable table view with column groups. Table cells
 * with multiple values use multi-line rendering.
 */
public abstract class AbstractBatchPreviewStepModel extends ClcWizardStepModel implements FactoryRestorable {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, AbstractBatchPreviewStepModel.class);

    public static final String BATCH_UNITS_FROM = "batch units from: ";
    public static final String JOIN_ON          = "matching on: ";
    public static final String DISTRIBUTE_ON    = "distributing on: ";

    private static final String STEP_ID = "workflow_batch_preview";
    private static final String DESCRIPTION = "Batch overview";

    private static final int INITIAL_MOD_COUNT = 0;

    private final BatchPreviewStepView view;
    private final ClcWizardStepModel next;

    /** {@link DistributeStepModel} instance or {@code null} if there is no distribution */
    protected DistributeStepModel distributeStepModel;

    private String includeFilter;
    private String excludeFilter;

    private boolean allowNext = false;
    private List<BatchOverview> cachedOverviews;

    /**
     * Incremented on the EDT by every reset and compared by the worker to detect stale builds.
     */
    private volatile int resetModCount = INITIAL_MOD_COUNT;
    private volatile boolean buildOverviewsKeepAlive;
    private Thread buildOverviewsThread;

    /**
     * Creates a new {@link AbstractBatchPreviewStepModel} instance.
     * @param next the next {@link ClcWizardStepModel} or {@code null} if this is the last step
     */
    public AbstractBatchPreviewStepModel(ClcWizardStepModel next) {
        this.next = next;
        view = new BatchPreviewStepView( this );
        setDescription(DESCRIPTION);
    }

    /**
     * Initializes the model. This method is called just after creation.
     */
    @SuppressWarnings("unused")
    public void init() {
    }

    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }

    @Override
    public ClcWizardStepModel next() {
        return next;
    }

    /**
     * Indicates if a subsequent call to {@link #restoreToFactory()} will have any effect.
     * @return {@code true} if invoking {@link #restoreToFactory()} will have any effect
     */
    public boolean canRestore() {
        // Restoring only clears the two filters, so it has an effect only when at least one of
        // them is non-blank.
        return !StringUtils.isAllBlank(includeFilter, excludeFilter);
    }

    @Override
    public boolean isCommitable() {
        // False until the worker has cached overviews and none of them is blocking.
        return allowNext && super.isCommitable();
    }

    /**
     * Resets the model to factory state.
     */
    public void restoreToFactory() {
        setIncludeFilter(null);
        setExcludeFilter(null);
    }

    /** Gets the (single) view component of this model. */
    @Override
    public BatchPreviewStepView getView() {
        return view;
    }

    @Override
    public String getShortDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void stepExited() {
        super.stepExited();
        // free memory by stopping the async job and discarding cached overviews
        buildOverviewsKeepAlive = false;
        if( buildOverviewsThread != null ) {
            cancelBuildOverviews();
            buildOverviewsThread = null;
        }
        // With the cache empty, the next getBatchOverviews starts a new worker, and that worker
        // always builds once.
        cachedOverviews = null;
        view.clearTable();      // free memory eagerly
    }

    /** Gets the include filter, or {@code null} if not set */
    public String getIncludeFilter() {
        return includeFilter;
    }

    /** Sets the include filter. May be {@code null} to remove filter. */
    public void setIncludeFilter(String includeFilter) {
        // Blank input is normalized before comparing. Switching between null, "" and whitespace
        // therefore neither resets the overview nor fires a change.
        includeFilter = blankToNull( includeFilter );
        if( !Objects.equals(this.includeFilter, includeFilter) ) {
            this.includeFilter = includeFilter;
            resetBatchOverview();
            fireModelChanged();
        }
    }

    /** Gets the exclude filter, or {@code null} if not set */
    public String getExcludeFilter() {
        return excludeFilter;
    }

    /** Sets the exclude filter. May be {@code null} to remove filter. */
    public void setExcludeFilter(String excludeFilter) {
        excludeFilter = blankToNull( excludeFilter );
        if( !Objects.equals(this.excludeFilter, excludeFilter) ) {
            this.excludeFilter = excludeFilter;
            resetBatchOverview();
            fireModelChanged();
        }
    }

    /**
     * Accepts an input whose name contains the include filter (when set) and does not contain the
     * exclude filter (when set). The filters are read now, so later changes do not affect it.
     */
    protected Predicate<WorkflowInputObject> getIncludePredicate() {
        final String include = includeFilter;
        final String exclude = excludeFilter;
        return (WorkflowInputObject input) -> {
            String name = input.getName() == null ? "" : input.getName();
            return (include == null || name.contains(include)) && (exclude == null || !name.contains(exclude));
        };
    }

    /** Converts blank strings to {@code null} */
    private String blankToNull(String filter) {
        return StringUtils.isBlank(filter) ? null : filter;
    }

    /**
     * Resets the batch overviews, making {@link #getBatchOverviews()} call
     * {@link #createBatchOverviews(BatchSetCallback)} again.
     * MUST be called if anything changes that might lead to a different result.
     */
    protected void resetBatchOverview() {
        // Must run on the EDT, because the worker's final cache check relies on resets happening
        // only there.
        Edt.assertOn();
        // The counter, not the cleared cache, is what tells the worker that its current build is
        // stale.
        resetModCount++;
        cachedOverviews = null;
        allowNext = false;
        // Wakes a sleeping worker so it rebuilds. A build already in progress is stopped by the
        // callback's counter check.
        cancelBuildOverviews();
    }

    private void cancelBuildOverviews() {
        if( buildOverviewsThread != null ) {
            buildOverviewsThread.interrupt();
        }
    }

    /** Creates batch overviews asynchronously */
    protected abstract List<BatchOverview> createBatchOverviews(BatchSetCallback callback)
            throws BatchSetCancelledException;

    /**
     * Gets the batch overviews as provided by {@link #createBatchOverviews(BatchSetCallback)}, executing
     * asynchronously.
     * @return the overviews, possibly including {@link BatchOverviewUpdating#UPDATING}
     */
    public final List<BatchOverview> getBatchOverviews() {
        Edt.assertOn();
        if( cachedOverviews == null ) {
            // A live thread is reused. It notices the changed resetModCount by itself and refills
            // the cache, so only one builder runs at a time.
            if( buildOverviewsThread == null || !buildOverviewsThread.isAlive() ) {
                // Must be set before start. Otherwise the new thread could still see the false
                // left by stepExited and exit at once.
                buildOverviewsKeepAlive = true;
                buildOverviewsThread = new Thread( new BuildOverviewsRunnable(), "batch-preview" );
                buildOverviewsThread.start();
            }
            // UPDATING is blocking. However, allowNext is recomputed only when real overviews are
            // cached, so returning this placeholder does not change commitability.
            return Collections.singletonList( BatchOverviewUpdating.UPDATING );
        } else {
            return cachedOverviews;
        }
    }

    /** Asynchronous runnable that builds the overviews (without holding the EDT lock) */
    private class BuildOverviewsRunnable implements Runnable {
        /**
         * Starts one below INITIAL_MOD_COUNT. resetModCount starts at 0 and only increases, so a
         * fresh runnable never counts as up to date and always builds at least once, even on a
         * second visit to the step.
         */
        private int upToDateWithResetModCount = INITIAL_MOD_COUNT-1;

        @Override
        public void run() {
            // Runs until stepExited clears keep-alive. Each pass builds only when resetModCount
            // differs from the last count whose result was cached.
            while( buildOverviewsKeepAlive ) {
                if( upToDateWithResetModCount != resetModCount ) {
                    // The counter is captured before building. Any reset on the EDT during the
                    // build bumps resetModCount, and both the cancel callback and the later checks
                    // compare against this value.
                    int startAtResetModCount = resetModCount;
                    List<BatchOverview> overviews;
                    try {
                        overviews = createBatchOverviewHandleFailures(startAtResetModCount);
                    } catch( BatchSetCancelledException e ) {
                        // batch overviews have become out of date, another run will be initiated on this iteration,
                        // if the model is still in "keep alive" mode
                        continue;
                    }
                    // see if the intermediate result is obsolete
                    int endAtResetModCount = resetModCount;
                    // A reset happened while building, so the result is dropped without caching.
                    // upToDateWithResetModCount stays behind, and the next pass starts over with
                    // the new count.
                    if( endAtResetModCount != startAtResetModCount ) {
                        // this, too, may be an outdated result, continue looping, another run will be initiated if
                        // the model is still in "keep alive" mode
                        continue;
                    }
                    // result might be up to date, *update cached overviews in EDT*, but repeat checking
                    try {
                        Edt.executeAndWait( () -> {
                            // Checked again on the EDT because resetBatchOverview and stepExited
                            // run only there. Inside this block no reset can interleave, so a
                            // result reaches the cache only if it matches the current counter and
                            // the step is still active.
                            if( endAtResetModCount == resetModCount && buildOverviewsKeepAlive ) {
                                cachedOverviews = overviews;
                                // Next is allowed only when no cached overview is blocking. A
                                // zero-row result or a blocking BatchSetUnavailableException
                                // disables it. A failure built with the default flag does not.
                                allowNext = true;
                                for( BatchOverview batchOverview : cachedOverviews ) {
                                    if (batchOverview.isBlocking()) {
                                        allowNext = false;
                                        break;
                                    }
                                }
                                fireModelChanged();
                                // Advanced only after a successful cache write, so a dropped
                                // result leaves the loop building again.
                                upToDateWithResetModCount = endAtResetModCount;
                            } // else; this result is past its date, so don't place in cache
                        });
                    } catch( InterruptedException e ) {
                        // should not happen, but if it does, we ignore it
                    }
                } else {
                    // status is up to date, sleep
                    try {
                        // Polling interval while idle. resetBatchOverview interrupts the thread,
                        // which ends the sleep early so a rebuild starts at once.
                        Thread.sleep( 1L );
                    } catch( InterruptedException e ) {
                        // never mind, just loop again
                    }
                }
            }
        }

        private List<BatchOverview> createBatchOverviewHandleFailures(int startAtResetModCount) throws BatchSetCancelledException {
            try {
                // create callback that is "stopped" if resetModCount has changed
                BatchSetCallback callback = new CancelIfOutOfDateCallback(startAtResetModCount);
                return createBatchOverviews(callback);
            } catch( RuntimeException e ) {
                // A runtime failure becomes a single non-blocking failure overview and still
                // counts as a result. The checked BatchSetCancelledException passes through to the
                // loop instead.
                return Collections.singletonList( new BatchOverviewFailure("Unable to show overview", e) );
            }
        }

        private class CancelIfOutOfDateCallback implements BatchSetCallback {
            private final int startAtResetModCount;

            public CancelIfOutOfDateCallback(int startAtResetModCount) {
                this.startAtResetModCount = startAtResetModCount;
            }

            public void checkStop() throws BatchSetCancelledException {
                // Stops the build when the step was left or when a reset happened after this build
                // started. Cancellation takes effect only where checkStop is called during the
                // build.
                if( !buildOverviewsKeepAlive || startAtResetModCount != resetModCount ) {
                    throw new BatchSetCancelledException();
                }
            }
        }
    }

    /** Marker class for batch overviews */
    public interface BatchOverview {

        /**
         * Any blocking overview in the cached list disables Next.
         */
        default boolean isBlocking() {
            return false;
        }

    }

    /** A basic batch overview, containing only a message */
    public static abstract class BatchOverviewWithMessage implements BatchOverview {
        private final String message;

        public BatchOverviewWithMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    /** A blocking batch overview containing "Updating..." and no methods. */
    public static class BatchOverviewUpdating extends BatchOverviewWithMessage  {

        public static final BatchOverview UPDATING = new BatchOverviewUpdating();

        public BatchOverviewUpdating() {
            super("Updating...");
        }

        @Override
        public boolean isBlocking() {
            return true;
        }

    }

    /** Something went wrong with creating an overview, it could not be shown. */
    public static class BatchOverviewFailure extends BatchOverviewWithMessage {
        private final Exception exception;
        private final boolean blocking;

        private static final boolean DEFAULT_BLOCKING = false;

        public BatchOverviewFailure(String message, Exception exception) {
            super(message);
            this.exception = exception;
            // Failures created without a flag are non-blocking.
            blocking = DEFAULT_BLOCKING;
        }

        public BatchOverviewFailure(String message, boolean blocking) {
            super(message);
            this.exception = null;
            this.blocking = blocking;
        }

        public BatchOverviewFailure(String message, Exception exception, boolean blocking) {
            super(message);
            this.exception = exception;
            this.blocking = blocking;
        }

        public BatchOverviewFailure(String message) {
            this(message, DEFAULT_BLOCKING);
        }

        public Exception getException() {
            return exception;
        }

        @Override
        public boolean isBlocking() {
            return blocking;
        }
    }

    /**
     * A grouped table, used for preview. A table has a set of columns and rows. Each column is
     * assigned a {@link ColumnGroup}.
     */
    public static class GroupedTable implements BatchOverview {
        private final List<GroupedTableColumn> columns;
        private final List<ColumnGroup> columnGroups;
        private final List<GroupedTableRow> rows;
        private final int dividerPos;

        // created through GroupedTableBuilder
        GroupedTable(List<GroupedTableColumn> columns, List<ColumnGroup> columnGroups, List<GroupedTableRow> rows, int dividerPos) {
            this.columns = columns;
            this.columnGroups = columnGroups;
            this.rows = rows;
            this.dividerPos = dividerPos;
        }

        /** Gets the number of columns */
        public int getColumnCount() {
            return columns.size();
        }

        /** Gets the list of columns, of size {@link #getColumnCount()} */
        public List<GroupedTableColumn> getColumns() {
            return columns;
        }

        /** Gets the rows */
        public List<GroupedTableRow> getRows() {
            return rows;
        }

        /** The number or rows */
        public int getRowCount() {
            return rows.size();
        }

        /** Gets the divider position, indicating that columns at 0 <= c < dividerPos are on the left of an eventual divider */
        public int getDividerPos() {
            return dividerPos;
        }

        /** Gets the column groups */
        public List<ColumnGroup> getColumnGroups() {
            return columnGroups;
        }

        /**
         * Gets the index of the given column in the list of columns (e.g. used to find the cell values
         * for a column in a row).
         */
        public int indexOfColumn(GroupedTableColumn column) {
            return columns.indexOf(column);
        }

        /**
         * Produces a string suitable for console view.
         * @return a new string, not cached
         */
        @Override
        public String toString() {
            // Column width is the longest of the header and all cell lines. Example: header "Name"
            // with lines "abc" and "abcdef" gives 6.
            int[] maxCellLengths = new int[columns.size()];
            for( int j = 0; j < columns.size(); j++ ) {
                maxCellLengths[j] = columns.get(j).getHeader().length();
            }
            // Row height is the largest line count among its cells, and shorter cells are padded
            // with spaces. A row whose cells have no lines prints only its separator.
            int[] maxRowDepths = new int[rows.size()];
            for( int i = 0; i < rows.size(); i++ ) {
                GroupedTableRow row = rows.get(i);
                int maxRowDepth = 0;
                for( int j = 0; j < columns.size(); j++ ) {
                    GroupedTableCell cell = row.getCell(j);
                    List<String> lines = cell.getLines();
                    maxRowDepth = Math.max(maxRowDepth, lines.size());
                    for( String line : lines ) {
                        maxCellLengths[j] = Math.max(maxCellLengths[j], line.length());
                    }
                }
                maxRowDepths[i] = maxRowDepth;
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            // header
            for( int j = 0; j < columns.size(); j++ ) {
                String columnHeader = columns.get(j).getHeader();
                pw.print( StringUtils.rightPad(columnHeader, maxCellLengths[j]) );
                if( j < columns.size() - 1 ) {
                    pw.print( "|" );
                }
            }
            pw.println();
            // rows
            for( int i = 0; i < rows.size(); i++ ) {
                // row-separating line
                for( int j = 0; j < columns.size(); j++ ) {
                    pw.print(StringUtils.repeat("-", maxCellLengths[j]));
                    if( j < columns.size() - 1 ) {
                        pw.print( "+" );
                    }
                }
                pw.println();
                // row
                GroupedTableRow row = rows.get(i);
                for( int k = 0; k < maxRowDepths[i]; k++ ) {
                    for( int j = 0; j < columns.size(); j++ ) {
                        GroupedTableCell cell = row.getCell(j);
                        List<String> lines = cell.getLines();
                        if( lines.size() > k ) {
                            String line = lines.get(k);
                            pw.print( StringUtils.rightPad(line, maxCellLengths[j]) );
                        } else {
                            pw.print( StringUtils.repeat(" ", maxCellLengths[j]) );
                        }
                        if( j < columns.size() - 1 ) {
                            pw.print( "|" );
                        }
                    }
                    pw.println();
                }
            }
            return sw.toString();
        }
    }

    /**
     * A column in a {@link GroupedTable}.
     * @see GroupedTable
     */
    public static class GroupedTableColumn {
        private final String header;
        private final ColumnGroup group;
        private final ValueGroupingPriority valueGroupingPriority;

        /**
         * Creates an instance. Intended for internal use by {@link GroupedTableBuilder}.
         */
        GroupedTableColumn(String header, ColumnGroup group, ValueGroupingPriority valueGroupingPriority) {
            this.header = header;
            this.group = group;
            this.valueGroupingPriority = valueGroupingPriority;
        }

        /** Gets the column header text */
        public String getHeader() {
            return header;
        }

        /** Gets the column group */
        public ColumnGroup getGroup() {
            return group;
        }

        public ValueGroupingPriority getValueGroupingPriority() {
            return valueGroupingPriority;
        }

        /** Gets the (header) string for this column */
        @Override
        public String toString() {
            return header;
        }

    }

    /**
     * A column group in a {@link GroupedTable}, having a bottom-up level. Columns at a higher level go to the
     * left in the table. For columns at the same level, the order in the containing {@link GroupedTable} is used.
     * @see GroupedTable
     */
    public static class ColumnGroup {
        private final int bottomUpLevel;
        private final Collection<GroupedTableColumn> members = new ArrayList<>();

        // created by GroupedTableBuilder
        ColumnGroup(int bottomUpLevel) {
            this.bottomUpLevel = bottomUpLevel;
        }

        void addMember(GroupedTableColumn member) {
            members.add(member);
        }

        public Collection<GroupedTableColumn> getMembers() {
            return members;
        }

        @Override
        public String toString() {
            return "At level " + bottomUpLevel + ": " + members;
        }
    }

    /**
     * A row in a {@link GroupedTable}.
     * @see GroupedTable
     */
    public static class GroupedTableRow {
        private final List<GroupedTableCell> cells;

        // created through GroupedTableRowBuilder
        GroupedTableRow(List<GroupedTableCell> cells) {
            this.cells = cells;
        }

        /** Gets the list of cells in this row, indexed by position corresponding to the columns */
        public List<GroupedTableCell> getCells() {
            return cells;
        }

        /**
         * Gets the cell at a given column index. This is the index in the {@link GroupedTable#getColumns()}
         * list of the containing {@link GroupedTable}.
         */
        public GroupedTableCell getCell(int index) {
            return cells.get(index);
        }

        /** @see #getCells */
        @Override
        public String toString() {
            return cells.toString();
        }

    }

    /**
     * A table cell. A cell can contain a value (a {@link String}) or a list of values (a {@link List} of
     * {@link String String}s).
     * @see GroupedTableRow
     */
    public static class GroupedTableCell {
        private final List<String> lines;       // never null elements
        private final String formatted;

        // created through GroupedTableRowBuilder
        GroupedTableCell(String line) {
            this(Collections.singletonList(line));
        }

        // created through GroupedTableRowBuilder
        GroupedTableCell(List<String> lines) {
            // Null lines are rejected with IllegalArgumentException. This includes a null passed
            // to the single-line constructor.
            if( lines.contains(null) ) {
                throw new IllegalArgumentException("Lines cannot be null (got " + lines + ")");
            }
            this.lines = lines;
            this.formatted = format(lines);
        }

        /** Gets the individual cell lines */
        public List<String> getLines() {
            return lines;
        }

        /** Gets the lines formatted as an HTML block */
        public String getFormatted() {
            return formatted;
        }

        /**
         * Zero lines give "", and one line is returned as is. More lines are joined as HTML:
         * ["a","b"] gives "<html>a<br>b</html>". This string is also the sort key in
         * GroupedTableRowComparator.
         */
        private static String format(List<String> lines) {
            if( lines.isEmpty() ) {
                return "";
            } else if( lines.size() == 1 ) {
                return lines.iterator().next();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("<html>");
                sb.append(String.join("<br>", lines));
                sb.append("</html>");
                return sb.toString();
            }
        }

        @Override
        public String toString() {
            return formatted;
        }
    }

    /** Top-level builder class for {@link GroupedTable}. */
    private static class GroupedTableBuilder {
        private final List<GroupedTableColumn> columns = new ArrayList<>();
        private final List<ColumnGroup> columnGroups = new ArrayList<>();
        private final List<GroupedTableRow> rows = new ArrayList<>();
        private int dividerPosition = 0;
        private ColumnGroup currentColumnGroup;

        /** Adds a new column to the left */
        public GroupedTableColumn addColumnLeftOfDivider(String header,
                                                         ValueGroupingPriority valueGroupingPriority) {
            GroupedTableColumn column = createColumn(header, valueGroupingPriority);
            // Prepending reverses the order of adding. Adding A then B gives [B, A, right
            // columns...] with the divider at 2.
            columns.add(0, column);     // to the left
            // Keeps dividerPosition equal to the number of left columns, which always precede the
            // right ones.
            dividerPosition++;  // divider moves right
            return column;
        }

        /** Adds a new column to the right */
        public GroupedTableColumn addColumnRightOfDivider(String header,
                                                          ValueGroupingPriority valueGroupingPriority) {
            GroupedTableColumn column = createColumn(header, valueGroupingPriority);
            columns.add(column);
            return column;
        }

        private GroupedTableColumn createColumn(String header,
                                                ValueGroupingPriority valueGroupingPriority) {
            if( currentColumnGroup == null ) {
                // beginNewColumnGroup must be called before any column is added.
                throw new IllegalStateException("A column group must have been started");
            }
            GroupedTableColumn column = new GroupedTableColumn(header, currentColumnGroup, valueGroupingPriority);
            currentColumnGroup.addMember(column);
            return column;
        }

        public GroupedTableBuilder beginNewColumnGroup() {
            // The level equals the number of groups begun before. The first (leaf) group is level
            // 0, its parent is level 1, and so on.
            int bottomUpLevel = columnGroups.size();
            currentColumnGroup = new ColumnGroup(bottomUpLevel);
            // Prepended, so the list runs from the last group begun (root) to the first (leaf).
            columnGroups.add(0, currentColumnGroup);    // to the left
            return this;
        }

        public GroupedTableRowBuilder beginRow() {
            return new GroupedTableRowBuilder();
        }

        public GroupedTable finish() {
            // sort the rows
            GroupedTableRowComparator comparator = new GroupedTableRowComparator(columns, columnGroups, rows);
            // Collections.sort is stable, so rows that compare equal keep the order of their leaf
            // batch units.
            Collections.sort(rows, comparator);
            // finish
            return new GroupedTable(columns, columnGroups, rows, dividerPosition);
        }

        /** Builder class for rows of a {@link GroupedTable}. Lifecycle depends on {@link GroupedTableBuilder}. */
        public class GroupedTableRowBuilder {
            /**
             * Keys compare by identity. Setting the same column twice keeps the last cell.
             */
            private final Map<GroupedTableColumn, GroupedTableCell> columnToCell;

            public GroupedTableRowBuilder() {
                columnToCell = new HashMap<>();
            }

            public GroupedTableRowBuilder setCell(GroupedTableColumn column, GroupedTableCell cell) {
                columnToCell.put(column, cell);
                return this;
            }

            public GroupedTableBuilder finishRow() {
                // Cells follow the columns present at this moment. All columns must be added
                // before any row, or rows end up with fewer cells than the table has columns.
                List<GroupedTableCell> cells = new ArrayList<>( columns.size() );
                for( GroupedTableColumn column : columns ) {
                    GroupedTableCell cell = columnToCell.get( column );
                    if( cell != null ) {
                        cells.add( cell );
                    } else {
                        // A column without a value gets an empty single-line cell.
                        cells.add( new GroupedTableCell("") );
                    }
                }
                rows.add( new GroupedTableRow(cells) );
                return GroupedTableBuilder.this;
            }

        }

    }

    /**
     * Priority of a value
     */
    public enum ValueGroupingPriority {
        HIGH,
        MEDIUM,
        LOW,
        NONE;

        /**
         * Determines if this priority is higher than the given priority, if this priority will appear
         * earlier to the left in the table.
         */
        public boolean isHigherThan(ValueGroupingPriority that) {
            // The order of the constants defines priority, with a lower ordinal meaning higher.
            // Reordering them changes both this method and row sorting.
            return this.ordinal() < that.ordinal();
        }
    }

    /**
     * Consecutive nesting column values will appear consecutively (maximum underspanning) if rows are
     * sorted using this comparator.
     */
    private static class GroupedTableRowComparator implements Comparator<GroupedTableRow> {
        private final List<GroupedTableColumn> columns;
        private final List<GroupedTableColumn> columnsInPreferredOrder;
        private final List<ForColumnNestedValues> perColumnFirstOccurrences;

        public GroupedTableRowComparator(List<GroupedTableColumn> columns, List<ColumnGroup> columnGroups, List<GroupedTableRow> rows) {
            this.columns = columns;

            // reorder columns - left-to-right within column group, top-to-bottom in column - MINUS THOSE
            // NOT AFFECTED BY SORTING
            this.columnsInPreferredOrder = new ArrayList<>();
            // columnGroups lists the root group first, so root-level values decide the order
            // before leaf-level ones.
            for( ColumnGroup columnGroup : columnGroups ) {
                Collection<GroupedTableColumn> members = columnGroup.getMembers();
                List<GroupedTableColumn> preferredOrderForThisGroup = new ArrayList<>( members.size() );
                for (GroupedTableColumn member : members) {
                    ValueGroupingPriority valueGroupingPriority = member.getValueGroupingPriority();
                    // NONE columns, which hold the input sources, never affect row order.
                    if( ValueGroupingPriority.NONE != valueGroupingPriority ) {
                        preferredOrderForThisGroup.add( member );
                    }
                }
                // Stable sort by priority: HIGH (distribute), then MEDIUM (batch value), then LOW
                // (join). Columns of equal priority keep the order in which they were added.
                Collections.sort(preferredOrderForThisGroup, GroupedTableColumnComparator.INSTANCE);
                columnsInPreferredOrder.addAll( preferredOrderForThisGroup );
            }

            perColumnFirstOccurrences = new ArrayList<>( columnsInPreferredOrder.size() );
            for( int j = 0; j < columnsInPreferredOrder.size(); j++ ) {
                perColumnFirstOccurrences.add( new ForColumnNestedValues() );
            }
            // For each row, column k records the prefix of formatted values of preferred columns
            // 0..k, in the order rows first show it. Example: first-column values x, y, x give the
            // entries [x] and [y]. Second-column values a, a, b give [x,a], [y,a] and [x,b], so
            // "a" under x and "a" under y are separate entries.
            for( GroupedTableRow row : rows ) {
                List<String> nestedValues = new ArrayList<>( columnsInPreferredOrder.size() );
                for( int preferredColumnIndex = 0; preferredColumnIndex < columnsInPreferredOrder.size(); preferredColumnIndex++ ) {
                    GroupedTableColumn column = columnsInPreferredOrder.get(preferredColumnIndex);
                    // GroupedTableColumn does not override equals, so this lookup is by identity.
                    int j = columns.indexOf( column );
                    GroupedTableCell cell = row.getCell( j );
                    String formatted = cell.getFormatted();
                    nestedValues.add( formatted );
                    ForColumnNestedValues forColumn = perColumnFirstOccurrences.get(preferredColumnIndex);
                    forColumn.recordIfFirstOccurrence( nestedValues );
                }
            }
        }

        @Override
        public int compare(GroupedTableRow r1, GroupedTableRow r2) {
            // Rows are compared by the rank of a growing prefix of values, not by the values
            // themselves. Equal values end up adjacent, and groups keep the order in which they
            // first appeared. Example: rows x/a, y/a, x/b sort to x/a, x/b, y/a.
            List<String> nestedValues1 = new ArrayList<>();
            List<String> nestedValues2 = new ArrayList<>();
            for( int preferredIndex = 0; preferredIndex < columnsInPreferredOrder.size(); preferredIndex++ ) {
                // NB: ForColumnNestedValues is per column in preferred order
                ForColumnNestedValues forColumn = perColumnFirstOccurrences.get(preferredIndex);
                GroupedTableColumn column = columnsInPreferredOrder.get(preferredIndex);
                int columnIndex = columns.indexOf(column);
                GroupedTableCell c1 = r1.getCell(columnIndex);
                String f1 = c1.getFormatted();
                nestedValues1.add(f1);
                int rank1 = forColumn.indexOfFirstOccurrenceOf(nestedValues1);
                GroupedTableCell c2 = r2.getCell(columnIndex);
                String f2 = c2.getFormatted();
                nestedValues2.add(f2);
                int rank2 = forColumn.indexOfFirstOccurrenceOf(nestedValues2);
                // A row not passed in at construction has no recorded prefix. It gets rank -1 and
                // sorts before all others.
                int comparison = Integer.compare(rank1, rank2);
                if( comparison != 0 ) {
                    // rows do not have equal values, so comparison result is valid
                    return comparison;
                }
            }
            // no value nestings indicate difference, these are equal in sort order
            return 0;
        }

        private static class ForColumnNestedValues {
            private final List<List<String>> allNestedValues = new ArrayList<>();

            public ForColumnNestedValues() {
            }

            /**
             * Records the given group value, if not encountered before.
             */
            public void recordIfFirstOccurrence(List<String> groupValues) {
                if( !allNestedValues.contains( groupValues ) ) {
                    // A copy is stored because the caller keeps appending to the same list for the
                    // next column. Storing the list itself would change entries already recorded.
                    allNestedValues.add( new ArrayList<>(groupValues) );
                }
            }

            /**
             * Returns the rank of the given group value, starting from 0, or -1 if has not been recorded.
             * Use {@link #recordIfFirstOccurrence(List)} first.
             */
            public int indexOfFirstOccurrenceOf(List<String> groupValues) {
                // Linear scan using list equality, so each lookup grows with the number of
                // distinct prefixes for the column.
                return allNestedValues.indexOf( groupValues );
            }

        }

        private static class GroupedTableColumnComparator implements Comparator<GroupedTableColumn> {
            public static final GroupedTableColumnComparator INSTANCE = new GroupedTableColumnComparator();

            @Override
            public int compare(GroupedTableColumn o1, GroupedTableColumn o2) {
                // Enum compareTo follows declaration order, so HIGH sorts first.
                return o1.getValueGroupingPriority().compareTo( o2.getValueGroupingPriority() );
            }
        }

    }

    private static class AddColumnsResult {
        private final Map<CollectDefinition, GroupedTableColumn> distributeDefinitionToTableColumn;
        private final Map<InputSource, GroupedTableColumn> inputSourceToTableColumn;

        private final Map<IterateBatchSet, GroupedTableColumn> batchValueColumns;
        private final Map<Pair<IterateBatchSet, Integer>, GroupedTableColumn> joinValueColumns;

        public AddColumnsResult() {
            distributeDefinitionToTableColumn = new HashMap<>();
            inputSourceToTableColumn = new HashMap<>();

            batchValueColumns = new HashMap<>();
            joinValueColumns = new HashMap<>();
        }

        //region distributeDefinitionToTableColumn

        public GroupedTableColumn getColumnFor(CollectDefinition distributeDefinition) {
            return getColumnOrFail(distributeDefinitionToTableColumn, distributeDefinition);
        }

        public void setColumnFor(CollectDefinition distributeDefinition, GroupedTableColumn column) {
            distributeDefinitionToTableColumn.put( distributeDefinition, column );
        }

        //endregion distributeDefinitionToTableColumn

        //region inputsourceToTableColumn

        public void setColumnFor(InputSource inputSource, GroupedTableColumn column) {
            inputSourceToTableColumn.put(inputSource, column);
        }

        public GroupedTableColumn getColumnFor(InputSource inputSource) {
            return getColumnOrFail(inputSourceToTableColumn, inputSource);
        }

        //endregion inputsourceToTableColumn

        //region batchSetToTableColumn

        public void setColumnForBatchValue(IterateBatchSet batchSet, GroupedTableColumn column) {
            batchValueColumns.put(batchSet, column);
        }

        public GroupedTableColumn getColumnForBatchValue(IterateBatchSet batchSet) {
            return getColumnOrFail(batchValueColumns, batchSet);
        }

        //endregion batchSetToTableColumn

        //region joinValueColumn

        public void setColumnForJoinValue(IterateBatchSet batchSet, int channel, GroupedTableColumn column) {
            Pair<IterateBatchSet, Integer> key = Pair.of( batchSet, channel );
            joinValueColumns.put(key, column);
        }

        public GroupedTableColumn getColumnForJoinValue(IterateBatchSet batchSet, int channel) {
            Pair<IterateBatchSet, Integer> key = Pair.of( batchSet, channel );
            return getColumnOrFail(joinValueColumns, key);
        }

        //endregion joinValueColumn

        private static <K> GroupedTableColumn getColumnOrFail(Map<K, GroupedTableColumn> columnMap, K key) {
            GroupedTableColumn column = columnMap.get(key);
            if( column == null ) {
                // A lookup without a registered column throws. populateRow must visit exactly the
                // batch sets, channels and distribute definitions that addColumns registered.
                throw new IllegalArgumentException("No column for " + key);
            }
            return column;
        }
    }

    /**
     * Supplier for an {@link IterateBatchSet}. This interface may be implemented by lambdas.
     */
    @FunctionalInterface
    public interface IterateBatchSetSupplier {
        /**
         * Supplies the iterate batch set.
         * @param ctx the context used to lookup input properties
         * @return a new iterate batch set
         */
        IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx);

    }

    /**
     * Creates a batch overview (non-cached) of the given iterate batch set supplier. If the iterate batch set
     * can be created, {@link #getGroupedTableFromBatchSet(IterateBatchSet)} is delegated. If the iterate batch set
     * cannot be created, a {@link BatchOverviewFailure} is returned instead.
     * @param description a description text appropriate for e.g. "Failed to create batch overview for " + description
     * @param context a context name appropriate for e.g. "Note that this does not prevent running the " + context
     * @param supplier supplier delegated in initial iterate batch set invocation
     * @param callback callback to which 'stop' state is checked
     */
    protected BatchOverview getBatchOverview(String description,
                                             String context,
                                             IterateBatchSetSupplier supplier,
                                             BatchSetCallback callback) throws BatchSetCancelledException {
        // The callback goes into the context. A cancellation arriving as
        // BatchSetCancelledUncheckedException is rethrown as its checked cause, so the worker loop
        // restarts instead of showing a failure.
        try {
            WorkflowBatchSetsContext ctx = new WorkbenchWorkflowBatchSetsContext(callback);
            IterateBatchSet batchSet = supplier.getIterateBatchSet(ctx);
            GroupedTable groupedTable = getGroupedTableFromBatchSet(batchSet);
            // An empty table becomes a blocking failure, which disables Next.
            if( groupedTable.getRowCount() == 0 ) {
                return new BatchOverviewFailure("No matching elements. Please adjust filters...",
                        true);
            }
            return groupedTable;
        } catch( BatchSetCancelledUncheckedException e ) {
            // rethrow
            throw e.getCause();
        } catch( BatchSetUnavailableException e ) {
            String message = e.getMessage();
            // Example: message "No input" with context "workflow", not blocking, gives
            // "<html>Cannot create batch overview:<br/>&nbsp;<br/>No input.<br/>&nbsp;<br/>Note
            // that this does not prevent running the workflow.</html>".
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append("Cannot create batch overview");
            // The non-breaking space gives the middle line some content, producing a visible blank
            // line between the parts.
            String reallyDoBlankLine = "<br/>&nbsp;<br/>";
            if( message != null ) {
                sb.append(":").append(reallyDoBlankLine).append(message);
                // Avoids a doubled period when the message already ends with one.
                if( !message.endsWith(".") ) {
                    sb.append(".");
                }
            } else {
                sb.append(".");
            }
            sb.append(reallyDoBlankLine);
            boolean blocking = e.isBlocking();
            // The reassurance is added only when not blocking, which matches whether Next stays
            // allowed.
            if (!blocking) {
                sb.append("Note that this does not prevent running the " + context + ".");
            }
            sb.append("</html>");
            String msg = sb.toString();
            return new BatchOverviewFailure(msg, blocking);
        } catch( PersistenceExceptionUnchecked e ) {
            String msg = "Failed to read input elements";
            LOGGER.warn(msg, e);
            Throwable cause = e.getCause();
            // Uses the PersistenceException cause when there is one; otherwise the unchecked
            // wrapper is kept.
            return new BatchOverviewFailure(msg, cause instanceof PersistenceException ? (PersistenceException)cause : e );
        } catch( Exception e ) {
            // Any other exception gives a non-blocking failure, so running is still allowed.
            String msg = "Failed to create batch overview for " + description;
            LOGGER.warn(msg, e);
            return new BatchOverviewFailure(msg, e);
        }
    }

    /**
     * Creates the grouped table from a given leaf node in an {@link IterateBatchSet}.
     * @param leafBatchSet a {@link IterateBatchSet.IterateElementBatchSet} that has no sub batch sets
     * @return a new {@link GroupedTable}
     * @see #addColumns(GroupedTableBuilder, IterateBatchSet)
     * @see #populateRow(GroupedTableBuilder.GroupedTableRowBuilder, IterateBatchSet.IterateBatchUnit, AddColumnsResult)
     */
    private GroupedTable getGroupedTableFromBatchSet(IterateBatchSet leafBatchSet) {
        // Columns are all created before any row is begun, as finishRow requires.
        GroupedTableBuilder builder = new GroupedTableBuilder();
        // add columns from leaf batch set to root batch set
        AddColumnsResult addColumnsResult = addColumns(builder, leafBatchSet);
        // add rows as a list of input objects
        List<? extends IterateBatchSet.IterateBatchUnit> leafBatchUnits = leafBatchSet.getBatchUnits();
        for( IterateBatchSet.IterateBatchUnit leafBatchUnit : leafBatchUnits ) {
            GroupedTableBuilder.GroupedTableRowBuilder rowBuilder = builder.beginRow();
            populateRow(rowBuilder, leafBatchUnit, addColumnsResult);
            rowBuilder.finishRow();
        }
        return builder.finish();
    }

    /**
     * Adds columns from the given leaf node in an {@link IterateBatchSet} and below.
     * @param builder the {@link GroupedTableBuilder}
     * @param leafBatchSet a {@link IterateBatchSet.IterateElementBatchSet} that has no sub batch sets
     */
    private AddColumnsResult addColumns(GroupedTableBuilder builder, IterateBatchSet leafBatchSet) {
        AddColumnsResult addColumnsResult = new AddColumnsResult();
        List<? extends IterateBatchSet.IterateBatchUnit> leafBatchUnits = leafBatchSet.getBatchUnits();
        // With no leaf units, no groups or columns are created. The table then has no rows, and
        // getBatchOverview reports the blocking empty-result failure.
        if( leafBatchUnits.isEmpty() ) {
            return addColumnsResult;
        }
        // input sources are repeated going up the tree; keep track of sources processed
        Set<InputSource> visitedInputSources = new HashSet<>();
        // one column group per batch set, from leaf to root
        IterateBatchSet batchSet = leafBatchSet;
        // One column group per level, leaf first. Groups and left columns are prepended, so the
        // root's columns end up leftmost.
        while (batchSet != null) {
            builder.beginNewColumnGroup();
            // add distribute columns
            List<CollectDefinition> distributeDefinitions = getDistributeDefinitions(batchSet);
            // distributeStepModel is non-null here, because getDistributeDefinitions returns an
            // empty list when it is null.
            for( CollectDefinition distributeDefinition : distributeDefinitions ) {
                String distributeCaption = htmlCenterTwoLines(
                        distributeDefinition.getCaption(),
                        DISTRIBUTE_ON + distributeStepModel.getColumnFromDefinition(distributeDefinition)
                );
                GroupedTableColumn column = builder.addColumnLeftOfDivider(
                        distributeCaption,
                        ValueGroupingPriority.HIGH
                );
                addColumnsResult.setColumnFor(distributeDefinition, column);
            }
            // input source columns, right of divider
            String iterateElementCaption = batchSet.getIterateCaption();
            int channelCount = batchSet.getChannelCount();
            for( int channel = 0; channel < channelCount; channel++ ) {
                Collection<? extends IterateBatchSet.IterateBatchUnit> batchUnits = batchSet.getBatchUnits();
                for( IterateBatchSet.IterateBatchUnit batchUnit : batchUnits ) {
                    InputSource inputSource = batchUnit.getInputSource(channel);
                    // An input source gets a column only at the lowest level where it appears.
                    // populateRow applies the same rule, so each such column is filled from that
                    // level.
                    if( !visitedInputSources.contains( inputSource ) ) {
                        // add column to the right of divider
                        GroupedTableColumn column = builder.addColumnRightOfDivider(
                                inputSource.getCaption(),
                                ValueGroupingPriority.NONE
                        );
                        addColumnsResult.setColumnFor(inputSource, column);
                        visitedInputSources.add( inputSource );
                    }
                }
            }
            // ok; left-side column for each non-primary channel
            int primaryChannel = batchSet.getIterateChannel();
            // Join columns exist only for non-primary channels and are keyed by batch set and
            // channel. Prepending shows them in reverse channel order.
            for( int channel = 0; channel < channelCount; channel++ ) {
                if( channel != primaryChannel ) {
                    String joinColumnCaption = htmlCenterTwoLines(
                            iterateElementCaption,
                            JOIN_ON + batchSet.getJoinColumn(channel)
                    );
                    GroupedTableColumn column = builder.addColumnLeftOfDivider(
                            joinColumnCaption,
                            ValueGroupingPriority.LOW
                    );
                    addColumnsResult.setColumnForJoinValue(batchSet, channel, column);
                }
            }
            // ok; left-side column for the batch value
            String batchColumnCaption = htmlCenterTwoLines(
                    iterateElementCaption,
                    BATCH_UNITS_FROM + batchSet.getIterateColumn()
            );
            // Added last of this level's left columns, so it sits leftmost in the level. Left to
            // right: batch value, join columns, distribute columns.
            GroupedTableColumn batchColumn = builder.addColumnLeftOfDivider(
                    batchColumnCaption,
                    ValueGroupingPriority.MEDIUM
            );
            addColumnsResult.setColumnForBatchValue(batchSet, batchColumn);
            // up one level
            batchSet = batchSet.getParentBatchSet();
        }
        return addColumnsResult;
    }

    /**
     * Populates a row from the given leaf node in an {@link IterateBatchSet} and below.
     * @param rowBuilder the {@link GroupedTableBuilder.GroupedTableRowBuilder} to which the row is added
     * @param leafBatchUnit the row object to add, at the deepest level
     * @param columnMap mapping of batch set and input lists to columns, as returned from {@link #addColumns(GroupedTableBuilder, IterateBatchSet)}
     */
    private void populateRow(GroupedTableBuilder.GroupedTableRowBuilder rowBuilder,
                             IterateBatchSet.IterateBatchUnit leafBatchUnit,
                             AddColumnsResult columnMap) {
        // input sources are repeated going up the tree; keep track of sources processed
        Set<InputSource> visitedInputSources = new HashSet<>();
        // leaf: populate cells from column group to root column group
        IterateBatchSet.IterateBatchUnit batchUnit = leafBatchUnit;
        // Walks batch units from leaf to root, mirroring the batch-set walk in addColumns.
        while( batchUnit != null ) {
            // processing current batch unit within batchSet
            IterateBatchSet batchSet = batchUnit.getBatchSet();
            // any distribute mappings
            List<CollectDefinition> distributeDefinitions = getDistributeDefinitions(batchSet);
            for( CollectDefinition distributeDefinition : distributeDefinitions ) {
                String distributeColumn = distributeStepModel.getColumnFromDefinition(distributeDefinition);
                String groupName = batchUnit.getTableValue(distributeColumn);
                String outputValue = distributeStepModel.getMapToOutputChannel(distributeDefinition, groupName);
                if( outputValue == null ) {
                    // an unmapped group goes to the default output (the step lets it through only when one is set)
                    outputValue = distributeStepModel.getDefaultOutput(distributeDefinition);
                }
                GroupedTableColumn column = columnMap.getColumnFor(distributeDefinition);
                rowBuilder.setCell(column, new GroupedTableCell(outputValue));
            }
            // populate input sources not already visited at a lower level
            int channelCount = batchSet.getChannelCount();
            for( int channel = 0; channel < channelCount; channel++ ) {
                InputSource inputSource = batchUnit.getInputSource(channel);
                // Same lowest-level rule as addColumns, so the cell holds the objects of the
                // deepest unit that uses this source.
                if( !visitedInputSources.contains( inputSource ) ) {
                    // add elements as cell value
                    List<WorkflowInputObject> inputObjects = batchUnit.getInputObjects( channel );
                    List<String> inputObjectNames = new ArrayList<>( inputObjects.size() );
                    for( WorkflowInputObject inputObject : inputObjects ) {
                        inputObjectNames.add( inputObject.getName() );
                    }
                    GroupedTableColumn column = columnMap.getColumnFor(inputSource);
                    // Each input object name becomes one line. Several names give a multi-line
                    // HTML cell; none gives an empty cell.
                    rowBuilder.setCell(column, new GroupedTableCell(inputObjectNames));
                    visitedInputSources.add( inputSource );
                }
            }
            // ok; cell for each non-primary channel
            int primaryChannel = batchSet.getIterateChannel();
            for( int channel = 0; channel < channelCount; channel++ ) {
                if( channel != primaryChannel ) {
                    String joinValue = batchUnit.getJoinValue(channel);
                    GroupedTableColumn column = columnMap.getColumnForJoinValue(batchSet, channel);
                    rowBuilder.setCell(column, new GroupedTableCell(handleNullGroup(joinValue)));
                }
            }
            // ok; cell for the batch value
            String batchValue = batchUnit.getBatchValue();
            GroupedTableColumn batchValueColumn = columnMap.getColumnForBatchValue(batchSet);
            rowBuilder.setCell(batchValueColumn, new GroupedTableCell(handleNullGroup(batchValue)));
            // follow to parent
            batchUnit = batchUnit.getParentBatchUnit();
        }
    }

    /**
     * Null becomes "" and surrounding whitespace is trimmed, since GroupedTableCell rejects null
     * lines.
     */
    private static String handleNullGroup(String value) {
        return StringUtils.trimToEmpty(value);
    }

    /** Extracts relevant distributed {@link CollectDefinition collect definition}s for a batch set. */
    private List<CollectDefinition> getDistributeDefinitions(IterateBatchSet batchSet) {
        if( distributeStepModel == null ) {
            return Collections.emptyList();
        }
        // Only IterateElementBatchSet levels have an iterate element to match, so other levels get
        // no distribute columns.
        if (!(batchSet instanceof IterateBatchSet.IterateElementBatchSet)) {
            return Collections.emptyList();
        }
        WorkflowElement iterateElement = ((IterateBatchSet.IterateElementBatchSet)batchSet).getIterateElement();
        List<CollectDefinition> distributeDefinitions = distributeStepModel.getDistributeDefinitions();
        List<CollectDefinition> result = new ArrayList<>();
        for( CollectDefinition definition : distributeDefinitions ) {
            UpstreamBeginIterate upstreamBeginIterate = definition.getUpstreamBeginIterate();
            WorkflowElement upstreamIterateElement = upstreamBeginIterate.getIterateElement();
            if( upstreamIterateElement.equals( iterateElement ) ) {
                result.add( definition );
            }
        }
        // Reversed because each definition is prepended as a left column. [d1, d2] is added as d2
        // then d1, which shows d1 left of d2.
        Collections.reverse( result );
        return result;
    }

    /** Centers two lines in HTML, the second one in parentheses. */
    private String htmlCenterTwoLines(String line1, String line2) {
        return htmlCenter(line1 + "<br>(" + line2 + ")");
    }

    private String htmlCenter(String string) {
        return "<html><center>" + string + "</html></center>";
    }

}
