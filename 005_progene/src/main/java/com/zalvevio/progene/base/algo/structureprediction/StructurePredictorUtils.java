package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum62Matrix;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.datatypes.ProteinChain;
import com.zalvevio.api.structure.base.datatypes.Residue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Template chain look-up, residue names and the query-to-template alignment the models are built on. */
public final class StructurePredictorUtils {
    private static final String[] THREE_LETTER = {"ALA", "ARG", "ASN", "ASP", "CYS", "GLN", "GLU", "GLY", "HIS", "ILE", "LEU",
        "LYS", "MET", "PHE", "PRO", "SER", "THR", "TRP", "TYR", "VAL", "SEC", "PYL", "MSE"};
    private static final String ONE_LETTER = "ARNDCQEGHILKMFPSTWYVUOM";
    private static final Map<String, Character> TO_ONE = new HashMap<>();
    private static final String BLOSUM_ORDER = "ACDEFGHIKLMNPQRSTVWY";
    private static final SimpleMatrix BLOSUM62 = Blosum62Matrix.getMatrix();
    /** Affine gap costs (as BLAST's 11/1): a gap of k residues costs GAP_OPEN + (k - 1) * GAP_EXTEND. */
    private static final int GAP_OPEN = 12;
    private static final int GAP_EXTEND = 1;

    static {
        for (int i = 0; i < THREE_LETTER.length; i++) {
            TO_ONE.put(THREE_LETTER[i], ONE_LETTER.charAt(i));
        }
    }

    private StructurePredictorUtils() {
    }

    /**
     * The chains of the structure to model the match on: the matched chain first, then every other protein
     * chain with the same residues (the copies of a homo-oligomer). Empty when the structure lacks the chain.
     */
    public static List<Chain> retrieveTemplateChains(Project project, PdbMatch match) {
        Chain named = null;
        for (ProteinChain pc : project.getProteinChains()) {
            if (pc.getChain().getIdentifier().equals(match.getChainIdentifier())) {
                named = pc.getChain();
                break;
            }
        }
        if (named == null) {
            return Collections.emptyList();
        }
        List<Chain> chains = new ArrayList<>();
        chains.add(named);
        String residues = getChainSequence(named);
        for (ProteinChain pc : project.getProteinChains()) {
            if (pc.getChain() != named && getChainSequence(pc.getChain()).equals(residues)) {
                chains.add(pc.getChain());
            }
        }
        return chains;
    }

    /** The matched chain of the structure, or null when it has none of that name. */
    public static Chain getSingleTemplateChain(Project project, PdbMatch match) {
        List<Chain> chains = retrieveTemplateChains(project, match);
        return chains.isEmpty() ? null : chains.get(0);
    }

    /** The one-letter residues of the chain (X for residues that are no amino acid). */
    static String getChainSequence(Chain chain) {
        StringBuilder s = new StringBuilder();
        for (Residue r : chain.getResidues()) {
            s.append(toOneLetter(r.getName()));
        }
        return s.toString();
    }

    static char toOneLetter(String residueName) {
        Character c = TO_ONE.get(residueName.trim().toUpperCase(Locale.ROOT));
        return c == null ? 'X' : c;
    }

    static String toThreeLetter(char residue) {
        int i = ONE_LETTER.indexOf(Character.toUpperCase(residue));
        return i < 0 ? "UNK" : THREE_LETTER[i];
    }

    private static int score(char a, char b) {
        int i = BLOSUM_ORDER.indexOf(a);
        int j = BLOSUM_ORDER.indexOf(b);
        if (i < 0 || j < 0) {
            return a == b ? 1 : -1;
        }
        return (int) BLOSUM62.getEntry(i, j);
    }

    /**
     * Aligns the query to the template residues (BLOSUM62, affine gaps, gaps at either end free). Returns the
     * columns in order: {query index or -1, template index or -1}.
     */
    static List<int[]> align(String query, String template) {
        String a = query.toUpperCase(Locale.ROOT);
        String b = template.toUpperCase(Locale.ROOT);
        int n = a.length();
        int m = b.length();
        final int neg = Integer.MIN_VALUE / 4;
        // mm: a[i-1] with b[j-1]; xa: a[i-1] against a gap; yb: b[j-1] against a gap.
        int[][] mm = new int[n + 1][m + 1];
        int[][] xa = new int[n + 1][m + 1];
        int[][] yb = new int[n + 1][m + 1];
        xa[0][0] = neg;
        yb[0][0] = neg;
        for (int i = 1; i <= n; i++) {
            mm[i][0] = neg;
            xa[i][0] = 0;
            yb[i][0] = neg;
        }
        for (int j = 1; j <= m; j++) {
            mm[0][j] = neg;
            xa[0][j] = neg;
            yb[0][j] = 0;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                mm[i][j] = Math.max(mm[i - 1][j - 1], Math.max(xa[i - 1][j - 1], yb[i - 1][j - 1])) + score(a.charAt(i - 1), b.charAt(j - 1));
                xa[i][j] = Math.max(Math.max(mm[i - 1][j], yb[i - 1][j]) - GAP_OPEN, xa[i - 1][j] - GAP_EXTEND);
                yb[i][j] = Math.max(Math.max(mm[i][j - 1], xa[i][j - 1]) - GAP_OPEN, yb[i][j - 1] - GAP_EXTEND);
            }
        }
        // The best end in the last row or column; what follows it is an end gap.
        int bi = n;
        int bj = m;
        int best = max3(mm[n][m], xa[n][m], yb[n][m]);
        for (int i = 0; i < n; i++) {
            if (max3(mm[i][m], xa[i][m], yb[i][m]) > best) {
                best = max3(mm[i][m], xa[i][m], yb[i][m]);
                bi = i;
                bj = m;
            }
        }
        for (int j = 0; j < m; j++) {
            if (max3(mm[n][j], xa[n][j], yb[n][j]) > best) {
                best = max3(mm[n][j], xa[n][j], yb[n][j]);
                bi = n;
                bj = j;
            }
        }
        List<int[]> columns = new ArrayList<>();
        for (int i = n - 1; i >= bi; i--) {
            columns.add(new int[] {i, -1});
        }
        for (int j = m - 1; j >= bj; j--) {
            columns.add(new int[] {-1, j});
        }
        int i = bi;
        int j = bj;
        int state = mm[i][j] == best ? 0 : xa[i][j] == best ? 1 : 2;
        while (i > 0 && j > 0) {
            if (state == 0) {
                int prev = mm[i][j] - score(a.charAt(i - 1), b.charAt(j - 1));
                columns.add(new int[] {i - 1, j - 1});
                i--;
                j--;
                state = mm[i][j] == prev ? 0 : xa[i][j] == prev ? 1 : 2;
            } else if (state == 1) {
                int v = xa[i][j];
                columns.add(new int[] {i - 1, -1});
                i--;
                state = v == xa[i][j] - GAP_EXTEND ? 1 : v == mm[i][j] - GAP_OPEN ? 0 : 2;
            } else {
                int v = yb[i][j];
                columns.add(new int[] {-1, j - 1});
                j--;
                state = v == yb[i][j] - GAP_EXTEND ? 2 : v == mm[i][j] - GAP_OPEN ? 0 : 1;
            }
        }
        for (; i > 0; i--) {
            columns.add(new int[] {i - 1, -1});
        }
        for (; j > 0; j--) {
            columns.add(new int[] {-1, j - 1});
        }
        Collections.reverse(columns);
        return columns;
    }

    private static int max3(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }
}
