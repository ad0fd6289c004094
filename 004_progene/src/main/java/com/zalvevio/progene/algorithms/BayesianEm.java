/*
 * Scores each sequence as a mixture in which its windows share a total site mass c, and the
 * remainder 1 - c stands for the sequence holding no site.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public class BayesianEm
    extends AbstractEmUpdater {

    @Override
    protected double logLikelihood(Counts counts, List<Sites.SiteData> list) {
        double loglhd = 0.0D;
        // c is the prior times the value Sites.totalWeight returns, averaged over the sequences.
        double c = Sites.totalWeight(counts.getWidth(), list) / list.size();
        c = counts.getPrior() * c;
        for (Sites.SiteData siteData : list) {
            clearExpected(counts, siteData);
            int l = siteData.foreground.length;

            double weight = 0.0D;
            for (int j = 0; j < l; ++j)
                weight += siteData.weights[j];

            double dist_arr2[] = new double[l];
            double selmax = 0.0D;
            for (int j = 0; j < l; ++j) {
                // Each window's likelihood ratio is raised to its own weight, then given its
                // weighted share of c.
                dist_arr2[j] = Math.pow(siteData.foreground[j] / siteData.background[j], siteData.weights[j]);
                dist_arr2[j] *= c * (siteData.weights[j] / weight);
                selmax += dist_arr2[j];
            }
            // The no-site term keeps expected below one in sum, and the sum over windows is passed
            // to addMass.
            double total = selmax + (1.0D - c);
            for (int j = 0; j < l; ++j)
                siteData.expected[j] = dist_arr2[j] / total;
            accumulateCounts(counts, siteData);
            counts.addMass(selmax / total, l);
            loglhd -= Math.log(total);
        }

        return loglhd;
    }

    public double stepSize(int c1, int c2, int c3) {
        // c3 is ignored; e.g. c1 4 and c2 2 give 0.8.
        return (0.80000000000000004D * Math.sqrt(c1)) / c2;
    }

    public double inverseScale(int c1, int c2, int  c3) {
        return (0.80000000000000004D * (double) c1) / c2;
    }

}
