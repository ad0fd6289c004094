/*
 * Assumes one site per sequence, so each sequence's expected values are normalised over its
 * windows to sum to one.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public class MaxLikelihoodEm
extends AbstractEmUpdater
{
 public double stepSize(int numer, int denom, int scale)
 {
   // scale is ignored.
   return (double)numer / denom;
 }

 public double inverseScale(int c1, int c2, int factor)
 {
   return (double)c1 / c2;
 }

 @Override
 protected double logLikelihood(Counts counts, List<Sites.SiteData> list)
 {
  double loglhd = 0.0D;

  for (Sites.SiteData siteData : list)
  {
   clearExpected(counts, siteData);
   int len = siteData.foreground.length;

   double bgsum = 0.0D;
   for (int start = 0; start < len; ++start)
   {
    bgsum += siteData.weights[start];
   }

   double total = 0.0D;
   double site[] = new double[len];
   for (int start = 0; start < len; ++start)
   {
    // With equal weights of 1 and ratios 2 and 4, the scores are 1 and 2, giving expectations 1/3
    // and 2/3 and subtracting log 3.
    site[start] = Math.pow(siteData.foreground[start] / siteData.background[start], siteData.weights[start]);
    site[start] *= siteData.weights[start] / bgsum;
    total += site[start];
   }

   for (int start = 0; start < len; ++start)
   {
    siteData.expected[start] = site[start] / total;
   }
   accumulateCounts(counts, siteData);
   loglhd -= Math.log(total);
  }

  return loglhd;
 }
}
