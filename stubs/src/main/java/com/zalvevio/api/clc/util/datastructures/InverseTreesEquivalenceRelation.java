// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.datastructures;

/** Union-find with union by size and path compression. */
public class InverseTreesEquivalenceRelation implements EquivalenceRelation {
    private final int[] parent;
    private final int[] size;
    private int classCount;

    public InverseTreesEquivalenceRelation(int n) {
        parent = new int[n];
        size = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
            size[i] = 1;
        }
        classCount = n;
    }

    @Override
    public int getCanonical(int i) {
        int root = i;
        while (parent[root] != root) {
            root = parent[root];
        }
        while (parent[i] != root) {
            int next = parent[i];
            parent[i] = root;
            i = next;
        }
        return root;
    }

    @Override
    public int join(int a, int b) {
        int ra = getCanonical(a);
        int rb = getCanonical(b);
        if (ra == rb) {
            return ra;
        }
        if (size[ra] < size[rb]) {
            int t = ra;
            ra = rb;
            rb = t;
        }
        parent[rb] = ra;
        size[ra] += size[rb];
        classCount--;
        return ra;
    }

    @Override
    public int getClassCount() {
        return classCount;
    }
}
