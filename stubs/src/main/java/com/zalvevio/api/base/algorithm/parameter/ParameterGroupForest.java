// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Arranges keys by their parameter groups into trees. */
public final class ParameterGroupForest {
    private ParameterGroupForest() {
    }

    /** One node per group; the roots in order of first appearance. Keys without a group go to the root group. */
    public static List<ParameterGroupNode> buildFull(Collection<Key<?>> keys) {
        Map<ParameterGroup, ParameterGroupNode> nodes = new LinkedHashMap<>();
        List<ParameterGroupNode> roots = new ArrayList<>();
        for (Key<?> key : keys) {
            ParameterGroup g = key.getGroup() == null ? ParameterGroup.ROOT : key.getGroup();
            node(g, nodes, roots).keys.add(key);
        }
        return roots;
    }

    private static ParameterGroupNode node(ParameterGroup g, Map<ParameterGroup, ParameterGroupNode> nodes, List<ParameterGroupNode> roots) {
        ParameterGroupNode n = nodes.get(g);
        if (n == null) {
            ParameterGroupNode parent = g.getParent() == null ? null : node(g.getParent(), nodes, roots);
            n = new ParameterGroupNode(g, parent == null ? 0 : parent.level + 1);
            nodes.put(g, n);
            if (parent == null) {
                roots.add(n);
            } else {
                parent.children.add(n);
            }
        }
        return n;
    }

    /** A group with its own keys and its sub groups. */
    public static final class ParameterGroupNode {
        private final ParameterGroup group;
        private final int level;
        private final List<Key<?>> keys = new ArrayList<>();
        private final List<ParameterGroupNode> children = new ArrayList<>();

        ParameterGroupNode(ParameterGroup group, int level) {
            this.group = group;
            this.level = level;
        }

        public ParameterGroup getGroup() {
            return group;
        }

        public int getLevel() {
            return level;
        }

        public List<Key<?>> getKeys() {
            return keys;
        }

        public List<ParameterGroupNode> getChildren() {
            return children;
        }

        /** The keys of this group and all sub groups. */
        public List<Key<?>> getKeysRecursive() {
            List<Key<?>> result = new ArrayList<>(keys);
            for (ParameterGroupNode c : children) {
                result.addAll(c.getKeysRecursive());
            }
            return result;
        }
    }
}
