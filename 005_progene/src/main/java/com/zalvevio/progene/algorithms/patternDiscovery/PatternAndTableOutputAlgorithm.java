/*
 * Finds patterns with an HMM that has already been trained, turns each hit into a "pattern"
 * feature on its sequence, and keeps those features so the add-features-and-table framework can
 * ask for them per sequence through getFeatures. The first calculate call flattens the input
 * objects (including sequence lists) into parallel lists of keys, copies and lengths, and asks the
 * user to confirm a large search. Later calls reuse those lists. Each call scores the HMM against
 * a null model, extracts the pattern path with HmmPatternFinder, and, if enough patterns are
 * found, adds them to the running lists. It then rebuilds the compound sequences from updated
 * labels, so repeated calls can continue from the previous round's labelling.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.free.algorithms.framework.AbstractAddFeaturesAndCreateTableAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.algorithms.framework.SequenceModification;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.discovery.HmmPatternFinder;
import com.zalvevio.progene.algorithms.discovery.ModelCalculator;
import com.zalvevio.progene.algorithms.discovery.PatternsInOneSequenceCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternAndTableOutputAlgorithm extends AbstractAddFeaturesAndCreateTableAlgorithm implements GuiAlgorithm, CreateObjectsAlgorithm {

	private HmmIF hmm;
	private boolean useHmm;
	private double[] frequency;
	private int patternNumber;
	private Map<String,List<Feature>> allFeatures=null;
	private List<Feature> features = null;
	private int minPatternLength;
	private int maxPatternLength;
	private int noiseIndex;
	private List<CompoundSequentialDataObject> compSeqs;
	private ClcObject[] sequences;
	private List<ClcObject> input;
	private List<Sequence> seqs;
	private List<String> ids;
	private String type;
	/**
	 * Label arrays per sequence, in the same order as input; HmmPatternFinder.updateLabels changes
	 * them in place for every pattern found.
	 */
	private int[][] labels;

	private Alphabet alphabet=null;
	/**
	 * These three lists grow by one entry per accepted calculate call and are never cleared here.
	 */
	private final List<List<List<Feature>>> patterns=new ArrayList<List<List<Feature>>>();
	private final List<Integer> modelScores=new ArrayList<Integer>();
	private final List<List<List<Double>>> patternScores=new ArrayList<List<List<Double>>>();
	private int totalPatterns;
	private int totalLength;
	private int score;
	private List<List<Feature>> allPatterns;

	public PatternAndTableOutputAlgorithm(WorkbenchManager manager) {
		super(manager);
		input=new ArrayList<ClcObject>();
		seqs=new ArrayList<Sequence>();
		ids=new ArrayList<String>();
		totalPatterns=0;
		totalLength=0;
		allFeatures = new HashMap<String, List<Feature>>();
	}

	@Override
	protected String getFeatureName() {
		return "pattern";
	}

	@Override
	protected String getPluralFeatureName() {
		return "patterns";
	}

	@Override
	protected HistoryEntry createSequenceHistory(List<SequenceModification> modifications, boolean isChanged) {
		return null;
	}

	public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zalvevio.api.free.algorithms.framework.Algorithm#calculate()
	 */
	public void calculate() throws AlgorithmException {

		// Flattening happens only while ids is empty. Because ids is filled before the size
		// warning, a later call skips both the flattening and the warning.
		if(ids.isEmpty()){
			input=new ArrayList<ClcObject>();
			seqs=new ArrayList<Sequence>();
			ids=new ArrayList<String>();
			for(int i=0;i<sequences.length;i++){
				if((sequences[i] instanceof SequenceList)){
					SequenceList tmpList = (SequenceList)sequences[i];
					MovableSequenceIterator it = tmpList.getSequenceIterator();
					while (it.hasNext()) {
						Sequence sequence = it.next();
						ids.add(featureKey(sequence));
						// input and seqs hold separate copies made with createObject; input is
						// used for substring extraction and seqs for rebuilding the compound
						// sequences.
						input.add(sequence.createObject());
						seqs.add((Sequence)sequence.createObject());
						totalLength+=sequence.getLength();
					}
				}else{
					ids.add(featureKey((Sequence)sequences[i]));
					input.add(sequences[i].createObject());
					seqs.add((Sequence)sequences[i].createObject());
					totalLength+=((Sequence)sequences[i]).getLength();
				}
			}
			// The warning fires for a wide length range on longer data, very long patterns, or
			// very large totals: for example, min 4, max 12 (a spread of 8) and 5000 residues
			// trigger it.
			if ((maxPatternLength-minPatternLength>5 && totalLength>4000) || ((totalLength>2000 && maxPatternLength>50) ||totalLength>100000)){
				if (1 != ClcMessages.showConfirm(manager.getCurrentMainFrame(), "Pattern discovery of the selected sequences may take considerable time and memory and it may cause " +
				"your computer to become unresponsive.", "No search", 1)) {
					// Any answer other than 1 cancels the run.
					return;
				}
			}
		}

		// getting the frequency from the current model
		if(useHmm){
			// With useHmm, the background frequency comes from the first sub-model of the compound
			// model at state 2, replacing any frequency set earlier.
			SingleFrequencyModel sMod=(SingleFrequencyModel)((CompoundModel)hmm.getState(2).getModel()).getModels()[0];
			frequency=sMod.getFrequency();
		}
		HmmPatternFinder hmmpf=new HmmPatternFinder(hmm);
		hmmpf.setType(type);
		hmmpf.setTotalSequenceLength(totalLength);
		hmmpf.setFrequency(frequency);
		hmmpf.setAlphabet(alphabet);		
		((AbstractProgressMeasurable)hmmpf).setActivity(progressMeasurer);
				
		List<NewHmm> nullModel=new ArrayList<NewHmm>();
		ModelCalculator calculator;
		double[] nullFreq=new double[frequency.length];
		// The calculator gets its own copy, so building the null hypothesis cannot alter the
		// frequency array the finder uses.
		System.arraycopy(frequency, 0, nullFreq, 0, nullFreq.length);
		calculator=new PatternsInOneSequenceCalculator(compSeqs,alphabet,minPatternLength,maxPatternLength,getTrueNoise()/100.0,nullFreq);
		nullModel.add(calculator.getNullHypothesis());
		hmmpf.setNullModel(nullModel.get(0));

		double[] multiplier=new double[compSeqs.size()];
		Arrays.fill(multiplier, 10.0);
		double weigth=1.0;
		// With more than one compound sequence the score is weighted by 0.1 to the power of
		// (states minus 2): an HMM with 8 states gives 1e-6.
		if (multiplier.length>1)
			weigth=Math.pow(0.1, hmm.getStateCount()-2);
		// The negative log-likelihood is truncated to an int before it is stored and passed to the
		// finder.
		score=(int)calculator.getNegativeLogLikelihood(compSeqs, hmm, multiplier, weigth);
		hmmpf.setModelScore(score);

		// The pattern sub-model is at state 3; its state count minus 2 gives the pattern length
		// passed to getPath.
		NewHmm patternHmm=(NewHmm)hmm.getState(3).getModel();
		patternHmm.setName("pattern");
		int patternLength=patternHmm.getStateCount()-2;

		allPatterns=hmmpf.getPath(compSeqs, hmm, patternLength,patternHmm,patternNumber,getTrueNoise());
		if(allPatterns==null){
			return;
		}
		// A round is kept only if it found more than one pattern in total, or exactly one when a
		// supplied HMM is in use.
		if(getListSize(allPatterns)>1 ||(getListSize(allPatterns)==1 && useHmm)){
			patterns.add(allPatterns);
			patternScores.add(hmmpf.getPatScores());
			modelScores.add(score);
			totalPatterns+=getListSize(allPatterns);

			for(int i=0;i<input.size();i++){
				// allPatterns is indexed like input, one feature list per sequence.
				List<Feature> patternList=allPatterns.get(i);
				List<Feature> tmp=new ArrayList<Feature>();
				tmp.addAll(patternList);
				// Features are keyed by featureKey. This round's patterns come first, then
				// earlier ones, and sequences sharing an id pile into one entry.
				if(allFeatures.get(ids.get(i))!= null && allFeatures.get(ids.get(i)).size()>0){
					tmp.addAll(allFeatures.get(ids.get(i)));
				}
				allFeatures.put(ids.get(i), tmp);
				for(int n=0;n<patternList.size();n++){
					Feature f=patternList.get(n);
					Region reg=f.getRegion();
					int firstPos = reg.getFirstPos().getMin();
					int lastPos  = reg.getLastPos().getMin();
					// Positions are taken from the minimum of each end; a region from 10 to 15
					// gives length 5 and the note shows the residues in that region.
					int length=lastPos-firstPos;
					Sequence seq=(Sequence) input.get(i);
					String matchString=seq.getSubsequence(new Region(firstPos,lastPos)).getString();
					f.addAnnotation("note","Pattern: "+matchString);
					hmmpf.updateLabels(length, firstPos, i, labels);
				}
				// Rebuilt after each sequence from all sequences and the current labels, so the
				// final list reflects every pattern added in this round.
				compSeqs=hmmpf.setSequencesAndLabels(seqs, alphabet, labels);
				
				if(patternList.size()==0);
			}
		}
	}

	/**
	 * The key of a sequence's patterns: its id, or for a sequence not saved yet (no id) the object
	 * itself, so unsaved sequences do not share one entry.
	 */
	private static String featureKey(Sequence sequence) {
		return sequence.getId() != null ? sequence.getId() : "unsaved@" + System.identityHashCode(sequence);
	}

	public List<Feature> getFeatures(Sequence sequence,Activity progressMeasurer) {

		if (allFeatures != null) {
			// Looks features up with the same key used when storing them, so for an unsaved
			// sequence only a matching object identity finds its entry.
			features = allFeatures.get(featureKey(sequence));
			return features;
		}
		return null;
	}
	
	/**
	 * Sums the lengths of all compound sequences, or returns 0 for an empty list.
	 */
	public int getSize(List<CompoundSequentialDataObject> sequences){
		int size=0;
		for(int i=0;i<sequences.size();i++){
			size+=sequences.get(i).getLength();
		}
		return size;
	}

	public void setMinPatternLength(int minPatternLength){
		this.minPatternLength=minPatternLength;
	}

	public void setMaxPatternLength(int maxPatternLength){
		this.maxPatternLength=maxPatternLength;
	}

	public void setNoise(int noiseIndex){
		this.noiseIndex=noiseIndex;
	}

	public void setHmm(HmmIF hmm){
		this.hmm=hmm;
	}

	public List<CompoundSequentialDataObject> getCompSeqs() {
		return compSeqs;
	}

	public void setCompSeqs(List<CompoundSequentialDataObject> compSeqs){
		this.compSeqs=compSeqs;
	}

	public int getTrueNoise(){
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

	public ClcObject[] getInputObjects() {
		return sequences;
	} 

	public void setInputObjects(ClcObject[] objects){
		this.sequences=objects;
	}

	public void setAlphabet(Alphabet alphabet){
		this.alphabet=alphabet;
	}

	public void setType(String type){
		this.type=type;
	}

	public void setLabels(int[][] labels){
		this.labels=labels;
	}
	
	public void setFrequency(double[] frequency){
		this.frequency=frequency;
	}
	
	public void setPatternNumber(int patternNumber){
		this.patternNumber=patternNumber;
	}
	
	/**
	 * Counts all features across the per-sequence lists; returns 0 for null.
	 */
	public int getListSize(List<List<Feature>> list){
		if(list!=null){
			int total=0;
			for(List<?> element:list)
				total+=element.size();
			return total;
		}
		return 0;
	}
	
	public void setScore(double score){
		// The score is truncated toward zero, so 12.9 is stored as 12.
		this.score=(int)score;
	}
	
	public int getScore(){
		return this.score;
	}
	
	protected ClcObject[] getAdditionalOutputObjects() {
		return null;
	}
	
	protected Class<?>[] getAdditionalOutputTypes() {
		return null;
	}	

	public String[] getAdditionalObjectsDescription() {
		return null;
	}
	
	public void setUseHmm(boolean useHmm){
		this.useHmm=useHmm;
	}
	
	public List<List<Feature>> getAllPatterns(){
		return allPatterns;
	}
	
	public int getTotalPatterns(){
		return totalPatterns;
	}

	public String[] getCreationDescriptionsToolTipText() {
		return new String[] {""};
	}

	public String[] getModificationDescriptionsToolTipText() {
		return new String[] {""};
	}

}
