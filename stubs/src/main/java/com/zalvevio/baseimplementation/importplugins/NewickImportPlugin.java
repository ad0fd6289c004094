// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.importplugins;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.io.ImportPlugin;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads trees in Newick format: one tree per ';', node labels plain or in single quotes ('' for a
 * quote, '_' in plain labels for a blank), ':length' after a node, '[...]' comments skipped.
 */
public class NewickImportPlugin extends ImportPlugin {
    private static final ClcFileFilter FORMAT = new ClcFileFilter(new String[] {"newick", "nwk", "tree", "tre", "nhx", "ph", "phb", "dnd"},
            "Newick (.newick/.nwk/.tree/.tre/.ph/.dnd)");

    @Override
    public ClcFileFilter getImportFormat() {
        return FORMAT;
    }

    @Override
    public String getClassKey() {
        return "newick_import_plugin";
    }

    /** One tree per ';' in the stream; several trees are named name-1, name-2, ... (callers expect no InterruptedException). */
    @Override
    public ClcObject[] doImport(InputStream in, String name, Activity activity) throws IOException, ParseException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        List<PhyloTree> trees = new ArrayList<>();
        Parser p = new Parser(text);
        p.skipBlank();
        while (!p.atEnd()) {
            if (activity != null && activity.shouldStop()) {
                throw new java.io.InterruptedIOException("Import stopped");
            }
            PhyloTree tree = new PhyloTree(name);
            tree.setRoot(p.node(tree));
            p.skipBlank();
            if (p.atEnd() || p.peek() != ';') {
                throw new ParseException("Expected ';' at the end of tree " + (trees.size() + 1), p.pos);
            }
            p.pos++;
            trees.add(tree);
            p.skipBlank();
        }
        if (trees.isEmpty()) {
            throw new ParseException("No tree found", 0);
        }
        if (trees.size() > 1) {
            for (int i = 0; i < trees.size(); i++) {
                trees.get(i).setName(name + "-" + (i + 1));
            }
        }
        return trees.toArray(new ClcObject[0]);
    }

    private static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        boolean atEnd() {
            return pos >= s.length();
        }

        char peek() {
            return s.charAt(pos);
        }

        /** Skips white space and [comments]. */
        void skipBlank() throws ParseException {
            while (!atEnd()) {
                char c = peek();
                if (Character.isWhitespace(c)) {
                    pos++;
                } else if (c == '[') {
                    int end = s.indexOf(']', pos);
                    if (end < 0) {
                        throw new ParseException("Unclosed comment", pos);
                    }
                    pos = end + 1;
                } else {
                    return;
                }
            }
        }

        PhyloNode node(PhyloTree tree) throws ParseException {
            PhyloNode node = new PhyloNode(tree);
            skipBlank();
            if (!atEnd() && peek() == '(') {
                pos++;
                while (true) {
                    node.addChild(node(tree));
                    skipBlank();
                    if (atEnd()) {
                        throw new ParseException("Unexpected end of tree", pos);
                    }
                    if (peek() != ',') {
                        break;
                    }
                    pos++;
                }
                if (peek() != ')') {
                    throw new ParseException("Expected ')' but found '" + peek() + "'", pos);
                }
                pos++;
            }
            skipBlank();
            String label = label();
            node.setName(label);
            skipBlank();
            if (!atEnd() && peek() == ':') {
                pos++;
                skipBlank();
                int start = pos;
                while (!atEnd() && "0123456789.eE+-".indexOf(peek()) >= 0) {
                    pos++;
                }
                try {
                    node.setBranchLength(Double.parseDouble(s.substring(start, pos)));
                } catch (NumberFormatException e) {
                    throw new ParseException("Bad branch length '" + s.substring(start, pos) + "'", start);
                }
            }
            return node;
        }

        private String label() throws ParseException {
            if (atEnd()) {
                return null;
            }
            if (peek() == '\'') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (true) {
                    if (atEnd()) {
                        throw new ParseException("Unclosed quoted label", pos);
                    }
                    char c = s.charAt(pos++);
                    if (c == '\'') {
                        if (!atEnd() && peek() == '\'') {
                            sb.append('\'');
                            pos++;
                        } else {
                            return sb.toString();
                        }
                    } else {
                        sb.append(c);
                    }
                }
            }
            int start = pos;
            while (!atEnd() && "(),:;[".indexOf(peek()) < 0) {
                pos++;
            }
            String label = s.substring(start, pos).trim().replace('_', ' ');
            return label.isEmpty() ? null : label;
        }
    }
}
