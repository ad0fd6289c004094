// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

import javax.swing.tree.DefaultMutableTreeNode;

/** Codon frequency tables shown as a tree. */
public abstract class CodonFrequencyTableDB {
    /** A tree node for one table; its text is the table's name. */
    public static class CodonFrequencyTableNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = 1L;
        private final CodonFrequencyTable table;

        public CodonFrequencyTableNode(String name, CodonFrequencyTable table) {
            super(name, false);
            this.table = table;
        }

        public CodonFrequencyTable getTable() {
            return table;
        }
    }
}
