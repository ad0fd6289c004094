/*
 * Gives each window its posterior of being a site under the prior, then rescales all expectations
 * by one shared factor before adding them to the counts, so no position is claimed by more than
 * one site in sum.
 */
package com.zalvevio.progene.algorithms;

import java.util.Iterator;
import java.util.List;

public class ProportionalEm extends AbstractEmUpdater
{
 @Override
 protected double logLikelihood(Counts counts, List<Sites.SiteData> list)
 {
  double loglhd = 0.0D;
  double prior = counts.getPrior();
  for(Iterator<Sites.SiteData> iterator = list.iterator(); iterator.hasNext();)
  {
   Sites.SiteData siteData = iterator.next();
   clearExpected(counts, siteData);
   int k1 = siteData.foreground.length;

   double scale = 0.0;
   for (int i1 = 0; i1 < k1; ++i1)
   {
    scale += siteData.weights[i1];
   }

   for (int i1 = 0; i1 < k1; ++i1)
   {
    double foreGround = prior * siteData.foreground[i1];
    double backGround = foreGround + (1.0D - prior) * siteData.background[i1];
    // Posterior of a site at window i, scaled by that window's weight.
    siteData.expected[i1] = (siteData.weights[i1] * foreGround) / backGround;
    // Adds the weighted log ratio of the mixture to the background alone.
    loglhd -= siteData.weights[i1] * (Math.log(backGround) - Math.log(siteData.background[i1]));
   }
  }

  // Largest summed expectation over the windows covering a single position.
  double selectedWeightSum = 0.0;
  for (Iterator<Sites.SiteData> iterator1 = list.iterator(); iterator1.hasNext();)
  {
   Sites.SiteData siteData = iterator1.next();
   double backGround[] = new double[siteData.foreground.length];

   // Spreads each window's expectation over the width positions it covers, skipping windows that
   // would run past the end.
   for (int count = 0; count < backGround.length - counts.getWidth() + 1; ++count)
   {
    for (int len = 0; len < counts.getWidth(); ++len)
    {
     backGround[count + len] += siteData.expected[count];
    }
   }
   for (int len = 0; len < backGround.length; ++len)
   {
    double temp = backGround[len];
    if (temp > selectedWeightSum)
    {
     selectedWeightSum = temp;
    }
   }
  }

  for (Iterator<Sites.SiteData> iterator1 = list.iterator(); iterator1.hasNext();)
  {
   Sites.SiteData siteData = iterator1.next();

   // Dividing by the largest covered sum keeps every position's summed expectation at most one.
   for(int k = 0; k < siteData.expected.length; ++k)
    siteData.expected[k] /= selectedWeightSum;
   accumulateCounts(counts, siteData);
  }

  return loglhd;
 }

 public double stepSize(int count, int divisor, int unused)
 {
  return Math.sqrt(count) / divisor;
 }

 public double inverseScale(int dummy1, int dummy2, int mul)
 {
  // Only mul is used, e.g. 4 gives 0.125.
  return 1.0D / (2 * mul);
 }
}
