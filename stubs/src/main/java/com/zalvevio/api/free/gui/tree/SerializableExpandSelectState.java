// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Expanded and selected tree paths as string-key paths, so they can be stored in user settings. */
public final class SerializableExpandSelectState {
    /** Gives a node the string key that identifies it across sessions. */
    public interface NodeKeySource {
        String getKey(Object node);
    }

    private static final String EXPANDED = "expanded";
    private static final String SELECTED = "selected";

    private SerializableExpandSelectState() {
    }

    public static HashMap<String, Collection<List<String>>> record(JTree tree, NodeKeySource keySource) {
        HashMap<String, Collection<List<String>>> map = new HashMap<>();
        ArrayList<List<String>> expanded = new ArrayList<>();
        ArrayList<List<String>> selected = new ArrayList<>();
        Object root = tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
            while (e != null && e.hasMoreElements()) {
                expanded.add(keys(e.nextElement(), keySource));
            }
        }
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath p : paths) {
                selected.add(keys(p, keySource));
            }
        }
        map.put(EXPANDED, expanded);
        map.put(SELECTED, selected);
        return map;
    }

    public static void restore(JTree tree, Map<String, Collection<List<String>>> state, NodeKeySource keySource) {
        Object root = tree.getModel().getRoot();
        if (state == null || root == null) {
            return;
        }
        Collection<List<String>> expanded = state.getOrDefault(EXPANDED, Collections.emptyList());
        Collection<List<String>> selected = state.getOrDefault(SELECTED, Collections.emptyList());
        List<TreePath> toSelect = new ArrayList<>();
        walk(tree, new TreePath(root), keySource, expanded, selected, toSelect);
        tree.setSelectionPaths(toSelect.toArray(new TreePath[0]));
    }

    private static void walk(JTree tree, TreePath path, NodeKeySource keySource, Collection<List<String>> expanded,
            Collection<List<String>> selected, List<TreePath> toSelect) {
        List<String> keys = keys(path, keySource);
        if (selected.contains(keys)) {
            toSelect.add(path);
        }
        if (!expanded.contains(keys)) {
            return;
        }
        tree.expandPath(path);
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            walk(tree, path.pathByAddingChild(model.getChild(node, i)), keySource, expanded, selected, toSelect);
        }
    }

    private static List<String> keys(TreePath path, NodeKeySource keySource) {
        List<String> keys = new ArrayList<>();
        for (Object node : path.getPath()) {
            keys.add(keySource.getKey(node));
        }
        return keys;
    }
}
