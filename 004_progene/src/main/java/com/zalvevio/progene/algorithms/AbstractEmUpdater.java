/*
 * Runs expectation-maximisation over a list of per-sequence site data, with subclasses supplying
 * logLikelihood, which fills each site's expected array and adds it to the counts.
 * computeWindowWeights must run first, because computeExpectedWeights sizes foreground from the
 * background array it creates. Each step resets the counts, sets uniform initial values, rescores
 * the foreground and reruns the likelihood, stopping after maxsteps or once the model change falls
 * below 1e-6. A final pass then records the log-likelihood and leaves the counts reset.
 */
package com.zalvevio.progene.algorithms;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractEmUpdater implements EmStep
{
 public void runEm (Counts counts, List<Sites.SiteData> data, int maxsteps)
 {
  // The alphabet size comes from the first entry, so an empty list throws here.
  int alphsize = data.get (0).sequence.getAlphabet ().size ();

  for (int step = 0; step < maxsteps; ++step)
  {
   counts.reset ();
   // Uniform starting value, e.g. 0.25 for a four-letter alphabet.
   counts.setInitial (1.0 / alphsize);
   computeExpectedWeights (counts, data);
   logLikelihood (counts, data);
   // Convergence threshold on the model change.
   if (counts.getChange () < 1E-6)
    break;
  }
  counts.setLikelihood (finishStep (counts, data));
 }

 private double finishStep (Counts counts, List<Sites.SiteData> data)
 {
  computeExpectedWeights (counts, data);
  double loglikhd = logLikelihood (counts, data);
  counts.reset ();

  return loglikhd;
 }

 public void expectation(Counts counts, List<Sites.SiteData> data)
 {
  counts.reset ();
  computeExpectedWeights (counts, data);
  for (Sites.SiteData siteData : data)
  {
   accumulateSite (counts, siteData);
  }
 }

 /**
  * Scales down the weights of the positions covered by each window by the
  * probability that the window is not a site.
  */
    protected void accumulateSite(Counts counts,
  Sites.SiteData siteData)
 {
  double prior = counts.getPrior ();
  for (int j = 0; j < siteData.foreground.length; ++j)
  {
   double rdiff = prior * siteData.foreground [j];
   // One minus the posterior that window j is a site: with prior 0.5, foreground 0.3 and
   // background 0.1 this gives 1 - 0.15/0.2 = 0.25.
   rdiff = 1.0 - rdiff / (rdiff + (1.0 - prior) * siteData.background [j]);

   for (int l = j; l < j + counts.getWidth () && l < siteData.weights.length; ++l)
   {
    siteData.weights [l] *= rdiff;
   }

   // Together with the forward loop, this scales every position less than width away from j on
   // either side.
   for (int l = j - 1; l > j - counts.getWidth () && l >= 0; --l)
   {
    siteData.weights [l] *= rdiff;
   }
  }
 }

 protected double clearExpected (Counts counts, Sites.SiteData
  dummy)
 {
 // Expects expected to be allocated already.
 Arrays.fill (dummy.expected, 0.0);

 return 0.0;
 }

 protected abstract double logLikelihood (Counts counts, List<Sites.SiteData> list);

 protected void accumulateCounts(Counts counts,
  Sites.SiteData siteData)
 {
  for (int j = 0; j < siteData.expected.length; ++j)
   counts.addWeight (siteData.sequence, j, siteData.expected[j]);
 }

 public void computeWindowWeights (Counts counts,
   List<Sites.SiteData> data)
 {
  for (Sites.SiteData siteData : data)
  {
   // One window per start position, e.g. length 10 and width 4 give 7; shorter sequences get none.
   int weight = (siteData.sequence.getLength () - counts.getWidth () + 1);
   if (weight < 0)
      weight = 0;

   siteData.background = new double[weight];

   for (int j = 0; j < weight; ++j)
   {
    siteData.background[j] = counts.valueAt (siteData.sequence, j);
   }
  }
 }

 private void computeExpectedWeights (Counts counts,
  List<Sites.SiteData> data)
 {
  for (Sites.SiteData siteData : data)
  {
   int length = siteData.background.length;
   siteData.foreground = new double[length];

   for (int j1 = 0; j1 < length; ++j1)
   {
    siteData.foreground[j1] = counts.valueAt (siteData.sequence, j1);
   }
  }
 }
}
