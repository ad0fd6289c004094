// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.pairwise.local;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.base.algo.alignment.pairwise.matcher.Matcher;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPoint;
import java.util.ArrayList;
import java.util.List;

// Local alignment with affine gaps (Gotoh). A gap of length k scores gapOpen + (k - 1) * gapExtension
// (both negative). Fix points, when set, limit the search to the region they span (plus a margin).
public class FastFixPointLocalAffineGapAligner {
    private static final int MARGIN = 50;
    private static final int NEG = Integer.MIN_VALUE / 4;
    private final Matcher matcher;
    private final int gapOpen;
    private final int gapExtension;
    private List<FixPoint> fixPoints = new ArrayList<>();

    public FastFixPointLocalAffineGapAligner(Matcher matcher, int gapOpen, int gapExtension) {
        this.matcher = matcher;
        this.gapOpen = gapOpen;
        this.gapExtension = gapExtension;
    }

    public void setFixPoints(List<FixPoint> fixPoints) {
        this.fixPoints = fixPoints == null ? new ArrayList<>() : fixPoints;
    }

    public int[][] align(Sequence s1, Sequence s2) {
        int from1 = 0, to1 = s1.getLength(), from2 = 0, to2 = s2.getLength();
        if (!fixPoints.isEmpty()) {
            FixPoint first = fixPoints.get(0), last = fixPoints.get(fixPoints.size() - 1);
            from1 = Math.max(0, first.minPosition1 - MARGIN);
            from2 = Math.max(0, first.minPosition2 - MARGIN);
            to1 = Math.min(s1.getLength(), last.maxPosition1 + MARGIN);
            to2 = Math.min(s2.getLength(), last.maxPosition2 + MARGIN);
        }
        int n = Math.max(0, to1 - from1), m = Math.max(0, to2 - from2);
        // H: best ending in a match/mismatch or start; E: gap in s1 (move in s2); F: gap in s2 (move in s1).
        int[] hPrev = new int[m + 1], hCur = new int[m + 1];
        int[] fPrev = new int[m + 1], fCur = new int[m + 1];
        byte[][] trace = new byte[n + 1][m + 1];
        java.util.Arrays.fill(fPrev, NEG);
        int best = 0, bi = 0, bj = 0;
        for (int i = 1; i <= n; i++) {
            hCur[0] = 0;
            fCur[0] = NEG;
            int e = NEG;
            for (int j = 1; j <= m; j++) {
                boolean eExt = e + gapExtension >= hCur[j - 1] + gapOpen;
                e = eExt ? e + gapExtension : hCur[j - 1] + gapOpen;
                boolean fExt = fPrev[j] + gapExtension >= hPrev[j] + gapOpen;
                int f = fExt ? fPrev[j] + gapExtension : hPrev[j] + gapOpen;
                fCur[j] = f;
                int d = hPrev[j - 1] + matcher.score(s1, from1 + i - 1, s2, from2 + j - 1);
                int h = 0;
                byte t = 0;
                if (d > h) {
                    h = d;
                    t = 1;
                }
                if (e > h) {
                    h = e;
                    t = 2;
                }
                if (f > h) {
                    h = f;
                    t = 3;
                }
                // bits 2 and 3 remember whether E and F extended an existing gap
                trace[i][j] = (byte) (t | (eExt ? 4 : 0) | (fExt ? 8 : 0));
                hCur[j] = h;
                if (h > best) {
                    best = h;
                    bi = i;
                    bj = j;
                }
            }
            int[] tmp = hPrev;
            hPrev = hCur;
            hCur = tmp;
            tmp = fPrev;
            fPrev = fCur;
            fCur = tmp;
        }
        List<int[]> cols = new ArrayList<>();
        int i = bi, j = bj, state = best > 0 ? trace[i][j] & 3 : 0;
        while (i > 0 && j > 0 && state != 0) {
            byte t = trace[i][j];
            if (state == 1) {
                cols.add(new int[]{from1 + i - 1, from2 + j - 1});
                i--;
                j--;
                state = trace[i][j] & 3;
            } else if (state == 2) {
                cols.add(new int[]{-1, from2 + j - 1});
                boolean ext = (t & 4) != 0;
                j--;
                state = ext ? 2 : (trace[i][j] & 3);
            } else {
                cols.add(new int[]{from1 + i - 1, -1});
                boolean ext = (t & 8) != 0;
                i--;
                state = ext ? 3 : (trace[i][j] & 3);
            }
        }
        int[][] result = new int[cols.size()][];
        for (int k = 0; k < result.length; k++) {
            result[k] = cols.get(result.length - 1 - k);
        }
        return result;
    }
}
