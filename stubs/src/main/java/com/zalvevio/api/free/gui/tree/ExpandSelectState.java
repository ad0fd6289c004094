// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The expanded and selected paths of a tree, kept as key paths so they survive a model change. */
public class ExpandSelectState<K> {
    /** Gives a node the key that identifies it across models. */
    public interface KeySource<K> {
        K getKey(Object node);
    }

    private final KeySource<K> keySource;
    private final Set<List<K>> expanded = new HashSet<>();
    private final Set<List<K>> selected = new HashSet<>();

    private ExpandSelectState(KeySource<K> keySource) {
        this.keySource = keySource;
    }

    public static <K> ExpandSelectState<K> record(JTree tree, KeySource<K> keySource) {
        ExpandSelectState<K> state = new ExpandSelectState<>(keySource);
        Object root = tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
            while (e != null && e.hasMoreElements()) {
                state.expanded.add(state.keys(e.nextElement()));
            }
        }
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath p : paths) {
                state.selected.add(state.keys(p));
            }
        }
        return state;
    }

    public void restore(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }
        List<TreePath> toSelect = new ArrayList<>();
        walk(tree, new TreePath(root), toSelect);
        tree.setSelectionPaths(toSelect.toArray(new TreePath[0]));
    }

    private void walk(JTree tree, TreePath path, List<TreePath> toSelect) {
        List<K> keys = keys(path);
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
            walk(tree, path.pathByAddingChild(model.getChild(node, i)), toSelect);
        }
    }

    private List<K> keys(TreePath path) {
        List<K> keys = new ArrayList<>();
        for (Object node : path.getPath()) {
            keys.add(keySource.getKey(node));
        }
        return keys;
    }
}
