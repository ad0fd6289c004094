/*
 * Trains one pattern-finding HMM over prepared compound sequences and keeps the pattern model as
 * this algorithm's output. Before calculate runs, the setters must supply the compound sequences,
 * alphabet, background frequency, iteration and input objects; setTotalSequenceLength is also
 * needed when there are several inputs. calculate picks a single-sequence or multi-sequence
 * calculator from the number of inputs, trains it, and reads the pattern length from a sub-model
 * of the trained HMM. getHmmModel then returns the stored result. The pattern-length limits and
 * the noise index are saved to and restored from a State under fixed keys.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.progene.algorithms.discovery.HmmPatternFinder;
import com.zalvevio.progene.algorithms.discovery.ModelAndScore;
import com.zalvevio.progene.algorithms.discovery.ModelCalculator;
import com.zalvevio.progene.algorithms.discovery.PatternsInMoreSequencesCalculator;
import com.zalvevio.progene.algorithms.discovery.PatternsInOneSequenceCalculator;

import java.util.ArrayList;
import java.util.List;

public class HmmOutputAlgorithm extends AbstractAlgorithm {

	/**
	 * Result list built fresh by each calculate call that gets past the empty-input check; while
	 * it is null, getHmmModel falls back to model.
	 */
	private List<PatternHmmObject> hmmRes;
	private ClcObject model;	
	private ClcObject[] input;
	private double[] frequency;

	private List<CompoundSequentialDataObject> compSeqs;
	private Alphabet alphabet;
	private int minPatternLength;
	private int maxPatternLength;
	private int noiseIndex;

	private int currentIteration;	
	private int totalSequenceLength;
	private int patternLength;
	
	private ModelAndScore mas = null;

	private static final String UKEY_MINPATTERNLENGTH="min_patternLength";
	private static final String UKEY_MAXPATTERNLENGTH="max_patternLength";
	private static final String UKEY_NOISEINDEX="noise_index";
	
	public void updateUserState(State state) {
		state.put(UKEY_MINPATTERNLENGTH,minPatternLength);
		state.put(UKEY_MAXPATTERNLENGTH,maxPatternLength);
		state.put(UKEY_NOISEINDEX,noiseIndex);
	
	}
	public void setUserState(State state) {
		// Each key falls back to the current field value when the State has no entry for it.
		minPatternLength = (Integer) state.get(UKEY_MINPATTERNLENGTH,Integer.class,minPatternLength);
		maxPatternLength = (Integer) state.get(UKEY_MAXPATTERNLENGTH,Integer.class,maxPatternLength);
		noiseIndex=(Integer) state.get(UKEY_NOISEINDEX,Integer.class,noiseIndex);

	}
	public void setToDefault() {
		minPatternLength = 4;
		maxPatternLength = 9;
		noiseIndex=0;

	}
	public void calculate() throws PersistenceException, NumberFormatException, AlgorithmException {
		ModelCalculator calc = null;
		boolean type = true;
		HmmIF model = null;
		if(getInputObjects().length==0)
			return;
		if(getInputObjects().length==1){
			// getTrueNoise turns the index into a percentage, so dividing by 100 gives a fraction:
			// index 2 gives 5, passed as 0.05.
			calc=new PatternsInOneSequenceCalculator(compSeqs,alphabet,minPatternLength,maxPatternLength,getTrueNoise()/100.0,frequency);
		}
		else{			
			calc=new PatternsInMoreSequencesCalculator(compSeqs,alphabet,minPatternLength,maxPatternLength,getTrueNoise()/100.0,frequency);
			type=false;
		}
		((AbstractProgressMeasurable)calc).setActivity(progressMeasurer);
		hmmRes=new ArrayList<PatternHmmObject>();
		// A null result or a result without a model ends the run with hmmRes empty.
		mas=calc.getTrainedPatternModel(compSeqs, currentIteration);
		if(mas==null || mas.model==null)
			return;
		PatternHmmObject hmmObject=new PatternHmmObject(mas.model);
		HmmIF hmm=hmmObject.getHmm();
		NewHmm patternHmm;
		if(type){
			// For one input the pattern sub-model is at state 3, and the trained model is kept as
			// it is.
			patternHmm=(NewHmm)hmm.getState(3).getModel();
			// The two states left out of the count are taken as non-pattern states: a sub-model
			// with 8 states gives a pattern length of 6.
			patternLength=patternHmm.getStateCount()-2;
			model=mas.model;
		}else{
			// For several inputs the pattern sub-model is at state 2, and HmmPatternFinder builds
			// the output model from the trained HMM using the frequency and total length supplied
			// through the setters.
			patternHmm=(NewHmm)hmm.getState(2).getModel();
			patternLength=patternHmm.getStateCount()-2;
			HmmPatternFinder hmmpf=new HmmPatternFinder(hmm);
			hmmpf.setFrequency(frequency);
			hmmpf.setTotalSequenceLength(totalSequenceLength);
			model=hmmpf.getPatternModelHmm(compSeqs, patternLength, patternHmm);
		}
		hmmRes.add(new PatternHmmObject(model));
	}
	
	public double getModelScore(){
		// Stays 0.0 until a calculation has produced a ModelAndScore.
		if(mas!=null)
		return mas.modelScore;
		else
			return 0.0;
	}

	public int getMinPatternLength() {
		return minPatternLength;
	}

	public int getMaxPatternLength() {
		return maxPatternLength;
	}

	public int getNoise() {
		return noiseIndex;
	}
	
	public int getTrueNoise(){
		// Maps noise indices 0 to 3 to 1, 2, 5 and 10 percent, and any other index to 0.
		if(noiseIndex==0)
			return 1;
		else if(noiseIndex==1)
			return 2;
		else if(noiseIndex==2)
			return 5;
		else if(noiseIndex==3)
			return 10;
		else
			return 0;
	}	

	public boolean setMinPatternLength(int minPatternLength) {
		if (minPatternLength <= 0) {
			return false;
		}
		int maxSeqLength = getMaxSequenceLength(getInputObjects());
		// The upper bound applies only when a length is known: with a longest input of 7, a
		// minimum of 8 is rejected, and with no inputs (length 0) it is accepted.
		if (0 < maxSeqLength && maxSeqLength < minPatternLength) {
			return false;
		}

		this.minPatternLength = minPatternLength;
		return true;
	}

	public boolean setMaxPatternLength(int maxPatternLength) {
		// Only checked against the current minimum, so the minimum should be set first.
		if (minPatternLength > maxPatternLength) {
			return false;
		}
		this.maxPatternLength = maxPatternLength;
		return true;
	}
	
	public void setAlphabet(Alphabet alphabet){
		this.alphabet=alphabet;
	}
	public void setNoise(int noiseIndex){
		this.noiseIndex=noiseIndex;
	}	

	/**
	 * Returns the longest length among plain sequences and the members of sequence lists, or 0 for
	 * an empty array; any element that is not a list is cast to Sequence.
	 */
	public int getMaxSequenceLength(ClcObject[] objects) {
		int length = 0;
		for(int i = 0; i < objects.length; i++){
			if (objects[i] instanceof SequenceList) {
				SequenceList tmpList = (SequenceList)objects[i];
				MovableSequenceIterator it = tmpList.getSequenceIterator();
				while (it.hasNext()) {
					int len = it.next().getLength();
					if (len > length) {
						length = len;
					}
				}
			}else{
				int len  =((Sequence)objects[i]).getLength();
				if(len>length)
					length=len;
			}
		}
		return length;
	}
	
	protected ClcObject[] getHmmModel() {
		if (hmmRes == null) {
			  return new ClcObject[]{model};
		}
		return hmmRes.toArray(new ClcObject[0]);
	}

	public void cleanup() {

	}
	public void setCompSeqs(List<CompoundSequentialDataObject> compSeqs){
		this.compSeqs=compSeqs;
	}
	
	public void setIteration(int iteration){
		this.currentIteration=iteration;
	}
	
	public void setInputObjects(ClcObject[] objects){
		input=objects;
	}
	
	public ClcObject[] getInputObjects(){
		return input;
	}
	
	public void setFrequency(double[] frequency){
		this.frequency=frequency;
	}
	
	public void setTotalSequenceLength(int totalSequenceLength){
		this.totalSequenceLength=totalSequenceLength;
	}
	public void setModel(ClcObject model){
		this.model=model;
	}
	
	public int getPatternLength(){
		return this.patternLength;
	}
}
