package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;

import java.util.Iterator;
import java.util.List;

public class DampedEstimator extends ModelBase
{
   /*
    * Performs one step of the damped estimation.
    *
    * @param model the profile model.
    * @param sites the information at all sites.
    * @return the negative log likelihood of the sequences given the updated profile matrix.
    * The likelihood function is minimal rather than maximal at the mle estimate.
    */
   @Override
   protected double runEmStep(ProfileModel model, List sites)
            throws PersistenceException
   {
       double avgNft = SiteStatistics.computeTotal( model.getRowCount(), sites ) / sites.size();
       double lambda_nft = model.getPreviousLikelihood() * avgNft;
       double logLikelihood = 0.0;
       Iterator sitesIterator = sites.iterator();
       while ( sitesIterator.hasNext() ) 
       {
           SiteStatistics.SiteStats site = (SiteStatistics.SiteStats)sitesIterator.next();
           prepareSite( model, site );
           int rows = site.motifProbabilities.length;

           double weightSum = 0;
           for (int t = 0; t < rows; t++ ) 
           {
               weightSum += site.weights[t];
           }
           double w[] = new double[rows];
           double wSum = 0;
           for ( int r = 0; r < rows; r++ ) 
           {
               w[r] = Math.pow( (site.motifProbabilities[r] / site.backgroundProbabilities[r]), site.weights[r] );
               w[r] *= lambda_nft * (site.weights[r] / weightSum);
               wSum += w[r];
           }
           /*
             * Add the probability mass of having no site.
             */
           double z = wSum + (1 - lambda_nft);
           for ( int r = 0; r < rows; r++ ) 
           {
               site.posteriors[r] = w[r]/z;
           }
           addToCounts( model, site );
           model.accumulateSums( wSum/z, rows );
           logLikelihood -= Math.log(z);        
       }
       return logLikelihood;
   }

   public double dampedSqrtRatio(int rows, int windowSizeSum, int patternSize)
   {
       return 0.8 * Math.sqrt( (double) rows )/windowSizeSum;        
   }
   public double dampedRatio(int rows, int windowSizeSum, int patternSize)
   {
       return 0.8 * rows / (double) windowSizeSum;        
   }
}
