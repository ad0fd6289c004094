/*
 * Computes posteriors for each window start from the motif-to-background ratio raised to the
 * position's weight, scaled by θ times the average occupancy and by that position's share of the
 * sample weight. It adds 1-θ to the normaliser, reports the total posterior mass to the
 * accumulator and sums -log of the normaliser over the samples.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public class BlendedTrainer extends AbstractTrainer {
  
  @Override
  protected double computeLogLikelihood(Accumulator acc, List<SampleSet.Flags> samples) { boolean flag = SampleSet.Flags.done;
    double sum = 0.0D;
    
    // Divides the total sample weight by the number of samples; this average scales θ.
    double occ = SampleSet.totalSampleWeight(acc.getWidth(), samples) / samples.size();
    double theta = acc.getTheta() * occ;
    
    for (SampleSet.Flags s : samples) {
      int pos;
      clearWeights(acc, s);
      
      pos = s.motifScores.length;
      if (flag) {
        return 0.0D;
      }
      double total = 0.0D;
      for (int i = 0; i < pos; i++) {
        double occurs = s.weights[i];
        total += occurs;
        if (flag) break;
      }
      
      double[] rawweight = new double[pos];
      double rawsum = 0.0D;
      for (int i = 0; i < pos; i++) {
        // For a ratio m/b = 4 and weight 0.5, the power term is 2, which is then multiplied by
        // θ·w/total.
        rawweight[i] = Math.pow(s.motifScores[i] / s.backgroundScores[i], s.weights[i]);
        rawweight[i] *= theta * (s.weights[i] / total);
        rawsum += rawweight[i];
        if (flag) break;
      }
      
      // Because 1-θ is added, each sample's posteriors sum to rawsum/withNoise, which stays below
      // 1 while θ < 1.
      double withNoise = rawsum + (1.0D - theta);
      for (int i = 0; i < pos; i++) {
        s.posteriors[i] = (rawweight[i] / withNoise);
        if (flag) break;
      }
      accumulateSample(acc, s);
      double noise = rawsum / withNoise;
      // Passes the total posterior mass of the sample together with its number of window starts.
      acc.addOccupancy(noise, pos);
      sum -= Math.log(withNoise);
      if (flag) {
        break;
      }
    }
    return sum;
  }
  
  /**
   * 0.8·√d/a, so d=4 and a=2 give 0.8.
   */
  public double getMatchScore(int d, int a, int l) {
    return 0.8D * Math.sqrt(d) / a;
  }
  
  public double getGapScore(int u, int a, int l) {
    return 0.8D * u / a;
  }
}
