// Stand-in for the absent workbench host.
package com.zalvevio.algorithms.translation;

import com.zalvevio.api.base.translation.CodonFrequencyTable;
import com.zalvevio.api.base.translation.CodonFrequencyTableDB;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

// The codon frequency tables by organism name, shown as a tree of lists.
public class CodonFrequencyTableDBImpl {
    // A group node (a list of tables) in the tree.
    public static class CodonFrequencyTableListNode extends DefaultMutableTreeNode {
        public CodonFrequencyTableListNode(String name) {
            super(name);
        }
    }

    private final Map<String, CodonFrequencyTable> tables = new LinkedHashMap<>();
    private final StringBuilder errorMessages = new StringBuilder();

    public void addTable(String organism, CodonFrequencyTable table) {
        tables.put(organism, table);
    }

    public void addErrorMessage(String message) {
        errorMessages.append(message).append('\n');
    }

    public CodonFrequencyTable getTable(String organism) {
        return tables.get(organism);
    }

    public boolean hasOrganism(String organism) {
        return tables.containsKey(organism);
    }

    // Empty when all tables loaded.
    public String getErrorMessages() {
        return errorMessages.toString();
    }

    public JTree getTree() {
        CodonFrequencyTableListNode root = new CodonFrequencyTableListNode("Codon frequency tables");
        for (String organism : tables.keySet()) {
            root.add(new CodonFrequencyTableDB.CodonFrequencyTableNode(organism, tables.get(organism)));
        }
        return new JTree(root);
    }
}
