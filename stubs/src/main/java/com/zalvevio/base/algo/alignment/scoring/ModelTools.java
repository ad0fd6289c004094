// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.scoring;

public abstract class ModelTools {
    // Default nucleotide scores (A, C, G, T, N), times ten: match 10, mismatch -10, N 0.
    public static int[][] getDefDnaScore() {
        int[][] s = new int[5][5];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                s[i][j] = i == 4 || j == 4 ? 0 : (i == j ? 10 : -10);
            }
        }
        return s;
    }
}
