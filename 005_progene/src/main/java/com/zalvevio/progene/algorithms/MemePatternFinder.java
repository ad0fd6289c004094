/*
 * Searches a set of sequences for fixed-length patterns. Every window of the start sequences seeds
 * a candidate model, and the ModelCalculator gives each candidate a short optimization. The ten
 * first candidates in ascending score order then get a long one, and the first of those is
 * returned. findPatterns repeats this search maxPatternCount times, with the calculator updating
 * per-sequence weights after each pattern. Per-sequence state lives in SequenceInfo objects shared
 * with the calculator. Calls go setSequences, then setStartSequences, then findPatterns;
 * attachPatterns then marks windows with a high posterior as features.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.util.DistributionCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MemePatternFinder implements PatternFinder {
	/**
	 * Iteration limit for the long optimization of each surviving candidate in findPattern; the
	 * first pass uses 2.
	 */
	private static final int MAX_ITER = 50;

	private Alphabet alphabet = null;
	private List<SequenceInfo> sequenceInfoList = null;
	private List<Sequence> startSequenceList = null;
	private final ModelCalculator modelCalculator;
	
	/**
	 * Percent done of the current findPattern call: 0 to 95 across seeds, then 95 to 100 across
	 * the final optimizations.
	 */
	private int progress = 0;
	
	public MemePatternFinder(ModelCalculator modelCalculator) {
		this.modelCalculator = modelCalculator;
	}
	
	@Override
	public void setSequences(List<Sequence> sequenceList) {
		alphabet = null;
		sequenceInfoList = new ArrayList<SequenceInfo>();
		Iterator<Sequence> i = sequenceList.iterator();
		while (i.hasNext()) {
			Sequence seq = i.next();
			Alphabet seqAlpha = seq.getAlphabet();
			// Alphabets are compared by reference, so the first sequence fixes the alphabet and
			// any other instance throws; an empty list leaves alphabet null.
			if (alphabet == null)
				alphabet = seqAlpha;
			else if (alphabet != seqAlpha)
				throw new IllegalArgumentException("Sequences must be of the same type");
			sequenceInfoList.add(new SequenceInfo(seq));
		}
	}
	
	/**
	 * Must follow setSequences, because start alphabets are checked against the one it stored;
	 * with none stored, every start sequence throws.
	 */
	public void setStartSequences(List<Sequence> sequenceList) {
		startSequenceList = sequenceList;
		Iterator<Sequence> i = sequenceList.iterator();
		while (i.hasNext()) {
			Sequence seq = i.next();
			Alphabet seqAlpha = seq.getAlphabet();
			if (alphabet != seqAlpha)
				throw new IllegalArgumentException("Start sequences must be of the same type as the rest");
		}
	}
	
	public int getProgress() {
		return progress;
	}

	public List<PatternModel> findPatterns(int length, Matrix priors, int maxPatternCount) {
		PatternModel nullModel = getBackgroundModel(length);
		modelCalculator.setNullScores(nullModel, sequenceInfoList);
		// Weight and count arrays are sized from nullScores, so they are created only after
		// setNullScores.
		setInitialWeights();
		setInitialCounts();
		List<PatternModel> result = new ArrayList<PatternModel>();
		for (int i = 0; i < maxPatternCount; i++) {
			PatternModel model = findPattern(length, priors);
			modelCalculator.updateWeights(model, sequenceInfoList);
			result.add(model);
		}
		return result;
	}
	
	private void setInitialWeights() {
		Iterator<SequenceInfo> seqIter = sequenceInfoList.iterator();
		while (seqIter.hasNext()) {
			SequenceInfo seqInfo = seqIter.next();
			seqInfo.weights = new double[seqInfo.nullScores.length];
			Arrays.fill(seqInfo.weights, 1.0);
		}
	}

	private void setInitialCounts() {
		Iterator<SequenceInfo> seqIter = sequenceInfoList.iterator();
		while (seqIter.hasNext()) {
			SequenceInfo seqInfo = seqIter.next();
			seqInfo.counts = new double[seqInfo.nullScores.length];
		}
	}

	public PatternModel findPattern(int length, Matrix priors) {
		Set<Pattern> patterns = getInitialPatterns(length); 
		
		PatternModel.ScoreComparator comp = new PatternModel.ScoreComparator();
		// At most this many candidates survive the first pass.
		int max = 10;
		int p = 0;
		List<PatternModel> results = new ArrayList<PatternModel>();
		int siteCount = getSiteCount(length, sequenceInfoList);
		Iterator<Pattern> patIter = patterns.iterator();
		while (patIter.hasNext()) {
			Pattern pattern = patIter.next();
			double startFreq = modelCalculator.getStartFreq(sequenceInfoList.size(), siteCount, length);
			double endFreq = modelCalculator.getEndFreq(sequenceInfoList.size(), siteCount, length);
			// the calculator's frequency range is overridden by a single fixed start frequency
			startFreq = sequenceInfoList.size() / (double)siteCount / 100;
			endFreq = startFreq;
			// startFreq equals endFreq, so this body runs exactly once per seed. Example: 20
			// sequences over 2000 sites give 20/2000/100 = 0.0001.
			for (double freq = startFreq; freq <= endFreq; freq *= 2) {
				PatternModel model = new PatternModel(pattern.getDist(priors));
				model.setFrequency(freq);
				modelCalculator.optimizeModel(model, sequenceInfoList, 2);
				// binarySearch returns -(insertion point)-1 when no equal score exists. Converting
				// it keeps the list sorted, and a model landing at max or beyond is dropped, as is
				// any model pushed past max.
				int index = Collections.binarySearch(results, model, comp);
				if (index < 0)
					index = -(index + 1);
				if (index < max) {
					results.add(index, model);
					if (results.size() > max)
						results.remove(max);
				}
			}
			p++;
			// Integer arithmetic: with 40 seeds, seed 20 gives 95*20/40 = 47.
			progress = 95*p / patterns.size();
		}
		p = 0;
		List<PatternModel> results2 = new ArrayList<PatternModel>();
		Iterator<PatternModel> patIter1 = results.iterator();
		while (patIter1.hasNext()) {
			PatternModel model = patIter1.next();
			modelCalculator.optimizeModel(model, sequenceInfoList, MAX_ITER);
			int index = Collections.binarySearch(results2, model, comp);
			if (index < 0)
				index = -(index + 1);
			results2.add(index, model);
			p++;
			// If fewer than max candidates survived, progress stops short of 100; for example, 4
			// survivors give 95+5*4/10 = 97.
			progress = 95+5*p/max;
		}
		// The lowest score by the comparator; throws IndexOutOfBoundsException when the start
		// sequences had no window of this length.
		return results2.get(0);
	}

	public static int getSiteCount(int length, List<SequenceInfo> sequenceInfoList) {
		int sum = 0;
		Iterator<SequenceInfo> seqIter = sequenceInfoList.iterator();
		while (seqIter.hasNext()) {
			SequenceInfo seqInfo = seqIter.next();
			// Windows of the given length: a sequence of 10 with length 6 has 5, and shorter
			// sequences add nothing.
			int n = seqInfo.sequence.getLength() - length + 1;
			if (n > 0)
				sum += n;
		}
		return sum;
	}
	
	public void attachPatterns(PatternModel model, PatternModel nullModel, double posteriorProb, String name) {
		double freq = model.getFrequency();
		Iterator<SequenceInfo> seqIter = sequenceInfoList.iterator();
		while (seqIter.hasNext()) {
			Sequence seq = seqIter.next().sequence;
			for (int i = 0; i <= seq.getLength() - model.getLength(); i++) {
				// Posterior of the site under a two-part mixture. Example: freq 0.1, model 0.008
				// and null 0.0001 give 0.0008/(0.0008+0.00009) ≈ 0.90. When both probabilities are
				// 0 the result is NaN and no feature is added.
				double prob = freq * model.prob(seq, i);
				double nullProb = (1-freq) * nullModel.prob(seq, i);
				double totProb = prob + nullProb;
				double post = prob / totProb;
				if (post >= posteriorProb)
					addFeature(seq, i, model.getLength(), name).addAnnotation("prob", Double.toString(post));
			}
		}
	}

	private Feature addFeature(Sequence seq, int position, int length, String name) {
		Region region = new Region(position, position + length);
		Feature feature = new Feature("Pattern", region);
		feature.addAnnotation("name", name);
		feature.setType("misc_signal");
		seq.addFeature(feature);
		return feature;
	}

	private Set<Pattern> getInitialPatterns(int length) {
		Set<Pattern> patterns = new HashSet<Pattern>();
		Iterator<Sequence> seqIter = startSequenceList.iterator();
		while (seqIter.hasNext()) {
			Sequence seq =  seqIter.next();
			// Every overlapping window becomes a pattern, and the set keeps one copy of repeated
			// windows because Pattern equality compares symbols.
			for (int i = 0; i <= seq.getLength() - length; i++) {
				byte[] syms = new byte[length];
				for (int j = 0; j < length; j++) 
					syms[j] = seq.getResidueIndexAt(i + j);
				Pattern pattern = new Pattern(seq.getAlphabet(), syms);
				patterns.add(pattern);
			}
		}
		return patterns;
	}

	/**
	 * Maximum-likelihood residue frequencies over all sequences, repeated in each of the length
	 * rows, used as the null model.
	 */
	public PatternModel getBackgroundModel(int length) {
		DistributionCalculator dc = new DistributionCalculator(alphabet);
		Iterator<MemePatternFinder.SequenceInfo> seqIter = sequenceInfoList.iterator();
		while (seqIter.hasNext()) {
			Sequence seq = seqIter.next().sequence;
			dc.addSymbols(seq);
		}
		return new PatternModel(length, dc.getDistributionMaximumLikelihood());
	}
	
	/**
	 * Working arrays for one sequence, shared with the ModelCalculator; findPatterns starts
	 * weights at 1 and counts at 0.
	 */
	public static class SequenceInfo {
		public Sequence sequence; 
		public double[] nullScores; 
		public double[] scores; 
		public double weights[]; 
		public double counts[]; 
		
		public SequenceInfo(Sequence sequence) {
			this.sequence = sequence;
		}
	}
	
}
