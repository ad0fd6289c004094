package com.zalvevio.progene.metadata;

/**
 * Helper for a client to push row selection info to a UI.
 * <p>
 * The selected rows that are outside of the client purview, such as rows in subject table, should be ignored by the
 * UI.
 */
public interface RowSelectionConsumer {

    /**
     * Selects the indicated row for viewing, such as scrolling to this row. If the row is already selected then it
     * should be unchanged. If the row is not selected, then it should be selected (but scrolling may be skipped).
     *
     * @param row
     * @throws ArrayIndexOutOfBoundsException if the (model) row index is out of bounds
     */
    void selectRow(int row);

    /**
     * Deselects all rows.
     */
    void deselectRow();

    /**
     * No-op consumer: both methods ignore their input, so selectRow never throws, even for an
     * out-of-bounds row.
     */
    public static class NullRowSelectionConsumer implements RowSelectionConsumer {

        /**
         * The class holds no state, so one shared instance serves every caller.
         */
        public static final RowSelectionConsumer NULL_INSTANCE = new NullRowSelectionConsumer();

        @Override
        public void selectRow(int row) {

        }

        @Override
        public void deselectRow() {

        }
    }
}
