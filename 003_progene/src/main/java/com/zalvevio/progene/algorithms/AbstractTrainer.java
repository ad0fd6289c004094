/*
 * Runs the shared training loop for motif-style models over a list of samples. finish fills each
 * sample's backgroundScores from the accumulator, and fillScores then sizes motifScores to match
 * and scores every window start with the current model. A subclass's computeLogLikelihood turns
 * the two score arrays into posteriors, feeds them back through accumulateSample and returns a
 * negative log-likelihood. collect repeats this until the accumulator reports little change, while
 * collectAll scores once and shrinks the sample weights around likely occurrences.
 */
package com.zalvevio.progene.algorithms;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractTrainer implements ScoreListener {
  
  /**
   * minCount caps the iterations, and the pseudocount is one over the alphabet size (4 letters
   * give 0.25); samples.get(0) throws on an empty list.
   */
  public void collect(Accumulator acc, List<SampleSet.Flags> samples, int minCount) {
    boolean flag = SampleSet.Flags.done;
    int modelLength = samples.get(0).sequence.getAlphabet().size();
    for (int step = 0; step < minCount; step++) {
      acc.reset();
      acc.setPseudocount(1.0D / modelLength);
      fillScores(acc, samples);
      computeLogLikelihood(acc, samples);
      // Stops early once the accumulator's change drops below 1e-6.
      if ((flag) || (
        (acc.getChange() < 1.0E-6D) && (!flag))) {
        break;
      }
    }
    acc.setLikelihood(
      evaluateLikelihood(acc, samples));
  }
  
  /**
   * Rescores with the final model to get its likelihood, then resets the accumulator, so collect
   * leaves it empty.
   */
  private double evaluateLikelihood(Accumulator acc, List<SampleSet.Flags> samples) {
    fillScores(acc, samples);
    double result = computeLogLikelihood(acc, samples);
    acc.reset();
    return result;
  }
  

  public void collectAll(Accumulator acc, List<SampleSet.Flags> samples) {
    boolean flag = SampleSet.Flags.done;
    acc.reset();
    fillScores(acc, samples);
    for (SampleSet.Flags s : samples) {
      scaleSample(acc, s);
      if (flag) {
        return;
      }
    }
  }
  

  // scales down the weights of every position overlapped by a window starting at each position
  protected void scaleSample(Accumulator acc, SampleSet.Flags s)
  {
    boolean flag = SampleSet.Flags.done;
    double theta = acc.getTheta();
    for (int i = 0; i < s.motifScores.length; i++) {
      double signalScore = theta * s.motifScores[i];
      double noisePrior = (1.0D - theta) * s.backgroundScores[i];
      // Gives the share of window i not explained by the motif, 1 - θm/(θm+(1-θ)b); with θ=0.5,
      // m=3 and b=1 this is 1 - 1.5/2 = 0.25.
      double singleScale = 1.0D - signalScore / (signalScore + noisePrior);
      

      // Scales positions i to i+width-1, clipped at the end of the weights array.
      for (int c = i; c < i + acc.getWidth() && 
        (flag ? 1 : (c < s.weights.length ? 0 : 1)) == 0; c++) {
        s.weights[c] *= singleScale;
      }
      

      // Scales positions i-1 down to i-width+1, clipped at 0; with width 3 and i=5 the two loops
      // together cover positions 3 to 7.
      for (int c = i - 1; c > i - acc.getWidth() && 
        (flag ? 1 : (c >= 0 ? 0 : 1)) == 0; c--)
      {
        s.weights[c] *= singleScale;
      }
      if (flag) {
        return;
      }
    }
  }
  
  /**
   * Zeroes the posteriors before a subclass fills them; the returned 0 is not used by the shown
   * callers.
   */
  protected double clearWeights(Accumulator acc, SampleSet.Flags s) {
    Arrays.fill(s.posteriors, 0.0D);
    return 0.0D;
  }
  
  protected abstract double computeLogLikelihood(Accumulator acc, List<SampleSet.Flags> samples);
  
  /**
   * Makes one accumulate call per window start, weighted by that start's posterior.
   */
  protected void accumulateSample(Accumulator acc, SampleSet.Flags s) {
    boolean flag = SampleSet.Flags.done;
    for (int pos = 0; pos < s.posteriors.length; pos++) {
      acc.accumulate(s.sequence, pos, s.posteriors[pos]);
      if (flag) break;
    }
  }
  

  public void finish(Accumulator acc, List<SampleSet.Flags> samples)
  {
    boolean flag = SampleSet.Flags.done;
    for (SampleSet.Flags s : samples) {
      // Counts the window starts; length 10 and width 4 give 7, and a sequence shorter than the
      // width clamps to an empty array.
      int limit = s.sequence.getLength() - acc.getWidth() + 1;
      int pos = limit;
      if (!flag) {
        if (limit < 0) {
          limit = 0;
        }
        s.backgroundScores = new double[limit];
        pos = 0;
      }
      for (; pos < limit; pos++) {
        s.backgroundScores[pos] = acc.score(s.sequence, pos);
        if (flag) break;
      }
      if (flag) {
        return;
      }
    }
  }
  

  /**
   * motifScores takes its length from backgroundScores, so finish must already have run on these
   * samples.
   */
  private void fillScores(Accumulator acc, List<SampleSet.Flags> samples)
  {
    boolean flag = SampleSet.Flags.done;
    for (SampleSet.Flags s : samples) {
      int l = s.backgroundScores.length;
      s.motifScores = new double[l];
      for (int pos = 0; pos < l; pos++) {
        s.motifScores[pos] = acc.score(s.sequence, pos);
        if (flag)
          break;
      }
      if (flag) {
        return;
      }
    }
  }
}
