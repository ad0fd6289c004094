package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;

import java.util.Iterator;
import java.util.List;

public class ProportionalEstimator extends ModelBase
{
   /**
    * Perform one step of the proportional sites estimation.
    * @param model
    * @param sites
    * @return the negative log likelihood of the sequences given the updated profile matrix.
    * The likelihood function is minimal rather than maximal at the mle estimate.
    */
   @Override
   protected double runEmStep(ProfileModel model, List sites) throws PersistenceException
   {
      double logLikelihood = 0.0;
      Iterator sitesIterator = sites.iterator();
      while (sitesIterator.hasNext())
      {
         SiteStatistics.SiteStats site = (SiteStatistics.SiteStats) sitesIterator.next();
         prepareSite(model, site);
         int rows = site.motifProbabilities.length;
         double weightSum = 0;
         for (int t = 0; t < rows; t++)
         {
            weightSum += site.weights[t];
         }
         double[] w = new double[rows];
         double z = 0;
         for (int r = 0; r < rows; r++)
         {
            w[r] = Math.pow((site.motifProbabilities[r] / site.backgroundProbabilities[r]), site.weights[r]);
            w[r] *= site.weights[r] / weightSum;
            z += w[r];
         }
         for (int r = 0; r < rows; r++)
         {
            site.posteriors[r] = w[r] / z;
         }
         addToCounts( model, site );
         logLikelihood -= Math.log(z);        
     }
      return logLikelihood;
   }

   public double scaledRatio(int rows, int windowSizeSum, int patternSize)
   {
       return rows / (double) windowSizeSum;        
   }
   public double plainRatio(int rows, int windowSizeSum, int patternSize)
   {
       return rows / (double) windowSizeSum;        
   }
}
