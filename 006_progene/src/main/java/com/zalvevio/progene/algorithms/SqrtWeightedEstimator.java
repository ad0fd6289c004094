/*
 * Runs one expectation-maximization step in three passes over the sites. The first pass sets each
 * row's posterior by mixing motif and background probabilities, using the model's previous
 * likelihood as the weight, and accumulates the negative log likelihood. The second pass spreads
 * each posterior over a window of the model's row count and finds the largest per-position sum
 * across all sites. The third pass adds the posteriors to the counts and then divides them by that
 * maximum.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;

import java.util.Iterator;
import java.util.List;

public class SqrtWeightedEstimator extends ModelBase
{
    /*
        * Performs one step of expectation-maximization estimation.
        *
        * @param model the profile model
        * @param sites information for all sites
        * @return the negative log likelihood of the sequences given the updated profile matrix.
        * The likelihood function is minimal rather than maximal at the mle estimate.
        */
    @Override
    protected double runEmStep(ProfileModel model, List sites) throws PersistenceException 
    {
        double previousWeight = model.getPreviousLikelihood();
        double weightedOldStandard, zprob, logLikelihood = 0.0;
        Iterator sitesIterator = sites.iterator();
        while ( sitesIterator.hasNext() ) 
        {
            SiteStatistics.SiteStats site = (SiteStatistics.SiteStats)sitesIterator.next();
            prepareSite( model, site );
            int rows = site.motifProbabilities.length;
            double weightSum = 0;
            for ( int r = 0; r < rows; r++ ) 
            {
                weightSum += site.weights[r];
            }
            for ( int t = 0; t < rows; t++ ) 
            {
                weightedOldStandard = (previousWeight * site.motifProbabilities[t]);
                zprob = weightedOldStandard + (1.0 - previousWeight) * site.backgroundProbabilities[t];
                // With a previous weight of 0.5, motif 0.3 and background 0.1, zprob is 0.15 +
                // 0.05 = 0.2, so the posterior is the row weight times 0.75.
                site.posteriors[t] = site.weights[t] * weightedOldStandard / zprob;
                // Each row adds its weight times the log ratio of zprob to background, so a row
                // whose mix equals its background adds nothing.
                logLikelihood -= site.weights[t] * ( Math.log(zprob) - Math.log( site.backgroundProbabilities[t] ) );
            }
        }
        /*
        * Find the largest window sum of the posteriors.
        */
        double maxValue = 0.0;
        sitesIterator = sites.iterator();
        while ( sitesIterator.hasNext() ) 
        {
            SiteStatistics.SiteStats site = (SiteStatistics.SiteStats)sitesIterator.next();
            int listSize = site.motifProbabilities.length;
            double weights[] = new double[listSize];
            // With row count 3 and posteriors [0.2, 0.5, 0.1, 0.4], j runs over 0 and 1, the sums
            // become [0.2, 0.7, 0.7, 0.5], and 0.7 becomes the candidate maximum.
            for ( int j = 0; j < weights.length - model.getRowCount() + 1; j++ ) 
            {
                for ( int k = 0; k < model.getRowCount(); k++ ) 
                {
                    weights[j+k] += site.posteriors[j];
                }
            }
            for ( int j = 0; j < weights.length; j++ ) 
            {
                if ( weights[j] > maxValue )
                    maxValue = weights[j];
            }
        }            
        /*
            * Add to the counts and scale the posteriors by the maximum.
            */
        sitesIterator = sites.iterator();
        while ( sitesIterator.hasNext() ) 
        {
            SiteStatistics.SiteStats site = (SiteStatistics.SiteStats)sitesIterator.next();
            // Counts are taken before the division below, so they use the unscaled posteriors.
            addToCounts( model, site );
            for ( int t = 0; t < site.posteriors.length; t++ ) 
            {
                site.posteriors[t] /= maxValue;
            }
        }
        return logLikelihood;
    }
    public double sqrtScale(int rows, int windowSizeSum, int patternSize)
    {
        // Rows 16 and windowSizeSum 100 give 0.04; patternSize is not used.
        return Math.sqrt((double) rows)/windowSizeSum;        
    }
    public double halfInverseWindow(int rows, int windowSizeSum, int patternSize)
    {
        // Depends only on patternSize: 5 gives 0.1.
        return 1.0 / (2 * patternSize);                
    }
}
