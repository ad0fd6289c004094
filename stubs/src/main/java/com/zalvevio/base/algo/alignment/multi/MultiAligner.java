// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.multi;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

// Realigns a column range of chosen rows: each row's residues there are aligned globally to the
// longest one (linear gap cost = gap open) and merged star-wise; other rows keep their layout.
public class MultiAligner {
    private final int[][] scores;
    private final int gapOpen;
    private final int gapExtension;
    private final int maxEndGap;
    private final boolean endGapsAreExtensions;
    private final Executor executor;
    private boolean fastDistances;
    private boolean fastTree;
    private boolean fastMultiAlignment;
    private Activity activity;

    public MultiAligner(int[][] scores, int gapOpen, int gapExtension, int maxEndGap, boolean endGapsAreExtensions, Executor executor) {
        this.scores = scores;
        this.gapOpen = gapOpen;
        this.gapExtension = gapExtension;
        this.maxEndGap = maxEndGap;
        this.endGapsAreExtensions = endGapsAreExtensions;
        this.executor = executor;
    }

    public void setFastDistances(boolean fastDistances) {
        this.fastDistances = fastDistances;
    }

    public void setFastTree(boolean fastTree) {
        this.fastTree = fastTree;
    }

    public void setFastMultiAlignment(boolean fastMultiAlignment) {
        this.fastMultiAlignment = fastMultiAlignment;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void realign(Alignment a, int start, int end, boolean[] toAlign, boolean respectFixPoints, HistoryEntry history) {
        int len = a.getLength();
        start = Math.max(0, start);
        end = Math.min(len, end);
        int rows = a.getSequenceCount();
        boolean[][] old = new boolean[rows][len];
        List<int[]> segs = new ArrayList<>();
        List<Integer> segRows = new ArrayList<>();
        int center = -1;
        for (int r = 0; r < rows; r++) {
            int[] seg = new int[end - start];
            int n = 0;
            for (int c = 0; c < len; c++) {
                old[r][c] = a.isResidue(r, c);
                if (c >= start && c < end && old[r][c]) {
                    seg[n++] = a.getSequence(r).getResidueIndexAt(a.getResidueAtColumn(r, c));
                }
            }
            if (toAlign[r]) {
                segs.add(java.util.Arrays.copyOf(seg, n));
                segRows.add(r);
                if (center < 0 || n > segs.get(center).length) {
                    center = segs.size() - 1;
                }
            }
        }
        if (segs.isEmpty()) {
            return;
        }
        // merged[k] = for each selected row, which columns of the merged block hold residues
        int[] c0 = segs.get(center);
        List<boolean[]> block = new ArrayList<>();
        boolean[] centerRow = new boolean[c0.length];
        java.util.Arrays.fill(centerRow, true);
        // insertions[i] = columns inserted before center residue i (i == length: at the end)
        int[] insertions = new int[c0.length + 1];
        List<int[]> paths = new ArrayList<>();
        for (int k = 0; k < segs.size(); k++) {
            int[] path = align(c0, segs.get(k));
            paths.add(path);
            int[] ins = new int[c0.length + 1];
            int ci = 0;
            for (int op : path) {
                if (op == 2) {
                    ins[ci]++;
                } else {
                    ci++;
                }
            }
            for (int i = 0; i <= c0.length; i++) {
                insertions[i] = Math.max(insertions[i], ins[i]);
            }
        }
        int width = c0.length;
        for (int x : insertions) {
            width += x;
        }
        for (int k = 0; k < segs.size(); k++) {
            boolean[] row = new boolean[width];
            int col = 0, ci = 0, used = 0;
            for (int op : paths.get(k)) {
                if (op == 2) {
                    row[col + used] = true;
                    used++;
                } else {
                    col += insertions[ci];
                    used = 0;
                    row[col] = op == 0;
                    col++;
                    ci++;
                }
            }
            block.add(row);
        }
        int regionWidth = Math.max(width, end - start);
        int newLen = len - (end - start) + regionWidth;
        boolean[][] rowsOut = new boolean[rows][newLen];
        for (int r = 0; r < rows; r++) {
            System.arraycopy(old[r], 0, rowsOut[r], 0, start);
            System.arraycopy(old[r], end, rowsOut[r], start + regionWidth, len - end);
            int k = segRows.indexOf(r);
            if (k >= 0) {
                System.arraycopy(block.get(k), 0, rowsOut[r], start, width);
            } else {
                System.arraycopy(old[r], start, rowsOut[r], start, end - start);
            }
        }
        a.replaceLayout(rowsOut);
        if (history != null) {
            a.addHistory(history);
        }
        if (activity != null) {
            activity.setProgress(1.0);
        }
    }

    // Global alignment of b to a; ops: 0 = pair, 1 = gap in b, 2 = residue of b in a gap.
    private int[] align(int[] a, int[] b) {
        int n = a.length, m = b.length;
        int[][] h = new int[n + 1][m + 1];
        for (int i = 1; i <= n; i++) {
            h[i][0] = i * gapOpen;
        }
        for (int j = 1; j <= m; j++) {
            h[0][j] = j * gapOpen;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                h[i][j] = Math.max(h[i - 1][j - 1] + score(a[i - 1], b[j - 1]), Math.max(h[i - 1][j], h[i][j - 1]) + gapOpen);
            }
        }
        List<Integer> ops = new ArrayList<>();
        int i = n, j = m;
        while (i > 0 || j > 0) {
            if (i > 0 && j > 0 && h[i][j] == h[i - 1][j - 1] + score(a[i - 1], b[j - 1])) {
                ops.add(0);
                i--;
                j--;
            } else if (i > 0 && h[i][j] == h[i - 1][j] + gapOpen) {
                ops.add(1);
                i--;
            } else {
                ops.add(2);
                j--;
            }
        }
        int[] out = new int[ops.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = ops.get(out.length - 1 - k);
        }
        return out;
    }

    private int score(int x, int y) {
        int last = scores.length - 1;
        return scores[x < 0 || x > last ? last : x][y < 0 || y > last ? last : y];
    }
}
