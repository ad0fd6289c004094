/*
 * Computes each position's posterior as w·θm/(θm+(1-θ)b) and subtracts w·log((θm+(1-θ)b)/b) from
 * the running sum. It then finds the largest posterior mass covering any single position across
 * all samples and divides every stored posterior by it. Samples are accumulated before that
 * division, so the accumulator receives the unscaled posteriors.
 */
package com.zalvevio.progene.algorithms;

import java.util.List;

public class LogLikelihoodTrainer extends AbstractTrainer {
  
  @Override
  protected double computeLogLikelihood(Accumulator acc, List<SampleSet.Flags> samples)
  {
    boolean flag = SampleSet.Flags.done;
    double sum = 0.0D;
    double theta = acc.getTheta();
    
    for (SampleSet.Flags s : samples) {
      clearWeights(acc, s);
      
      int last = s.motifScores.length;
      if (flag) {
        break;
      }
      double total = 0.0D;
      for (int pos = 0; pos < last; pos++) {
        total += s.weights[pos];
        if (flag) break;
      }
      
      for (int pos = 0; 
          pos < last; pos++)
      {
        double signalScore = theta * s.motifScores[pos];
        double noisePrior = (1.0D - theta) * s.backgroundScores[pos];
        double segSum = signalScore + noisePrior;
        // With θ=0.1, m=9, b=1 and w=1, signal and noise are both 0.9, so the posterior is 0.5 and
        // the log term is log 1.8.
        s.posteriors[pos] = (s.weights[pos] * signalScore / segSum);
        double local = s.weights[pos] * (Math.log(segSum) - Math.log(s.backgroundScores[pos]));
        sum -= local;
        if ((flag)) {
          break;
        }
      }
    }
    
    // largest posterior mass covering any single position, used to normalise the posteriors
    double maxWeight = 0.0D;
    
    for (SampleSet.Flags s : samples) {
      double[] w = new double[s.motifScores.length];
      if (flag) {
        return sum;
      }
      
      // Spreads each start's posterior over the width positions its window covers; w has one slot
      // per start, so only windows ending inside it are counted.
      for (int offset = 0; offset < w.length - acc.getWidth() + 1; offset++) {
        for (int i = 0; i < acc.getWidth(); i++) {
          w[(offset + i)] += s.posteriors[offset];
        }
      }
      
      for (int offset = 0; 
          offset < w.length; offset++) {
        // maxWeight is kept across all samples, not reset per sample.
        if (w[offset] <= maxWeight)
          continue;
        maxWeight = w[offset];
      }
    }
    
    for (SampleSet.Flags s : samples) {
      accumulateSample(acc, s);
      
      for (int pos = 0; pos < s.posteriors.length; pos++) {
        s.posteriors[pos] /= maxWeight;
      }
    }
    
    return sum;
  }
  
  public double getMatchScore(int d, int a, int l) {
    return Math.sqrt(d) / a;
  }
  
  public double getGapScore(int u, int a, int l) {
    // Depends only on l, so l=5 gives 0.1.
    return 1.0D / (2 * l);
  }
}
