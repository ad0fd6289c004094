// Stand-in for the absent workbench host.
package com.zalvevio;

import com.zalvevio.datatypes.bioinformatics.alignment.DiagonalSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Overlap alignment (end gaps free) with affine gap costs, in a band around the diagonals of the
 * anchors (seed matches) when there are any. The result has one row per alignment column,
 * {position in the first sequence, position in the second}, -1 for a gap; it runs from the first to
 * the last aligned pair.
 */
public class AnchoredAligner {
    private static final int MARGIN = 32;
    private static final int NONE = Integer.MIN_VALUE / 4;
    private final ScoringMatrix scoringMatrix;
    private final int gapOpen;
    private final int gapExtend;
    private List<DiagonalSegment> anchors = Collections.emptyList();

    /** A gap of length L costs gapOpen + (L - 1) * gapExtend (both are negative). */
    public AnchoredAligner(ScoringMatrix scoringMatrix, int gapOpen, int gapExtend) {
        this.scoringMatrix = scoringMatrix;
        this.gapOpen = gapOpen;
        this.gapExtend = gapExtend;
    }

    @SuppressWarnings("unchecked")
    public void setAnchors(List<?> anchors) {
        this.anchors = anchors == null ? Collections.emptyList() : new ArrayList<>((List<DiagonalSegment>) anchors);
    }

    public int[][] align(String a, String b) {
        int n = a.length();
        int m = b.length();
        int lo = -n;
        int hi = m;
        if (!anchors.isEmpty()) {
            lo = Integer.MAX_VALUE;
            hi = Integer.MIN_VALUE;
            for (DiagonalSegment s : anchors) {
                lo = Math.min(lo, s.matchStart - s.mainStart);
                hi = Math.max(hi, s.matchStart - s.mainStart);
            }
            lo = Math.max(-n, lo - MARGIN);
            hi = Math.min(m, hi + MARGIN);
        }
        int width = hi - lo + 1;
        if (n == 0 || m == 0 || width <= 0) {
            return new int[0][];
        }
        // Cell (i, j) of the band is at row i, column j - i - lo.
        int[] mPrev = new int[width];
        int[] xPrev = new int[width];
        int[] yPrev = new int[width];
        int[] mCur = new int[width];
        int[] xCur = new int[width];
        int[] yCur = new int[width];
        byte[][] tm = new byte[n + 1][width];
        byte[][] tx = new byte[n + 1][width];
        byte[][] ty = new byte[n + 1][width];
        java.util.Arrays.fill(mPrev, NONE);
        java.util.Arrays.fill(xPrev, NONE);
        java.util.Arrays.fill(yPrev, NONE);
        int best = NONE;
        int bestI = -1;
        int bestJ = -1;
        for (int i = 1; i <= n; i++) {
            java.util.Arrays.fill(mCur, NONE);
            java.util.Arrays.fill(xCur, NONE);
            java.util.Arrays.fill(yCur, NONE);
            int jFrom = Math.max(1, i + lo);
            int jTo = Math.min(m, i + hi);
            for (int j = jFrom; j <= jTo; j++) {
                int k = j - i - lo;
                // Diagonal predecessor (i-1, j-1) is at the same band column in the previous row.
                int dm = mPrev[k];
                int dx = xPrev[k];
                int dy = yPrev[k];
                int start = (i == 1 || j == 1) ? 0 : NONE;
                int pre = dm;
                byte from = 0;
                if (dx > pre) {
                    pre = dx;
                    from = 1;
                }
                if (dy > pre) {
                    pre = dy;
                    from = 2;
                }
                if (start > pre) {
                    pre = start;
                    from = 3;
                }
                if (pre > NONE) {
                    mCur[k] = pre + scoringMatrix.score(a.charAt(i - 1), b.charAt(j - 1));
                    tm[i][k] = from;
                }
                // X: a[i-1] against a gap; predecessor (i-1, j) is column k+1 of the previous row.
                if (k + 1 < width) {
                    int open = Math.max(mPrev[k + 1], yPrev[k + 1]);
                    int ext = xPrev[k + 1];
                    if (open > NONE || ext > NONE) {
                        if (ext > NONE && ext + gapExtend >= open + gapOpen) {
                            xCur[k] = ext + gapExtend;
                            tx[i][k] = 1;
                        } else {
                            xCur[k] = open + gapOpen;
                            tx[i][k] = (byte) (mPrev[k + 1] >= yPrev[k + 1] ? 0 : 2);
                        }
                    }
                }
                // Y: b[j-1] against a gap; predecessor (i, j-1) is column k-1 of this row.
                if (k - 1 >= 0 && j - 1 >= jFrom) {
                    int open = Math.max(mCur[k - 1], xCur[k - 1]);
                    int ext = yCur[k - 1];
                    if (open > NONE || ext > NONE) {
                        if (ext > NONE && ext + gapExtend >= open + gapOpen) {
                            yCur[k] = ext + gapExtend;
                            ty[i][k] = 2;
                        } else {
                            yCur[k] = open + gapOpen;
                            ty[i][k] = (byte) (mCur[k - 1] >= xCur[k - 1] ? 0 : 1);
                        }
                    }
                }
                if ((i == n || j == m) && mCur[k] > best) {
                    best = mCur[k];
                    bestI = i;
                    bestJ = j;
                }
            }
            int[] t = mPrev; mPrev = mCur; mCur = t;
            t = xPrev; xPrev = xCur; xCur = t;
            t = yPrev; yPrev = yCur; yCur = t;
        }
        if (bestI < 0) {
            return new int[0][];
        }
        List<int[]> rows = new ArrayList<>();
        int i = bestI;
        int j = bestJ;
        int state = 0;
        while (i > 0 && j > 0) {
            int k = j - i - lo;
            if (state == 0) {
                rows.add(new int[] {i - 1, j - 1});
                int from = tm[i][k];
                i--;
                j--;
                if (from == 3) {
                    break;
                }
                state = from;
            } else if (state == 1) {
                rows.add(new int[] {i - 1, -1});
                state = tx[i][k];
                i--;
            } else {
                rows.add(new int[] {-1, j - 1});
                state = ty[i][k];
                j--;
            }
        }
        Collections.reverse(rows);
        while (!rows.isEmpty() && (rows.get(0)[0] < 0 || rows.get(0)[1] < 0)) {
            rows.remove(0);
        }
        return rows.toArray(new int[0][]);
    }
}
