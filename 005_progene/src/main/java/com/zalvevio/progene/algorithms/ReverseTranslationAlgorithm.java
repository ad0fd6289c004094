/*
 * Reverse-translates each input protein sequence into a nucleotide sequence, using a codon
 * frequency table and one of three codon usage models, and can copy feature annotations across
 * with positions scaled by three. Settings arrive through the setters, setUserState or
 * setToDefault. calculate() then puts its results either into newSeqs or into a SequenceList
 * builder, depending on isOutputAsSequenceList. getOutputObjects returns whichever of the two was
 * filled, so it must follow calculate() with the same output flag. getUserState and setUserState
 * round-trip the four settings through a map.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.algorithms.translation.CodonFrequencyTableStdDB;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.translation.CodonFrequencyTable;
import com.zalvevio.api.base.translation.ProteinTranslator;
import com.zalvevio.api.base.translation.Translator;
import com.zalvevio.api.base.translation.TranslatorTools;
import com.zalvevio.api.base.util.NoRemovalIterator;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListBuilder;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.Position;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.actions.wizards.reversetranslation.ReverseTranslationStepView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to reverse translate one or more
 * {@link com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence}
 * objects to {@link com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence} 
 * objects.
 *
 */
public class ReverseTranslationAlgorithm extends AbstractSequenceInputAlgorithm   implements
								PermissionController,
								UserSettingsStateable,
								GuiAlgorithm,
								CreateObjectsAlgorithm
{
    /**
     * Filled by calculate() only when the output is not a sequence list; getOutputObjects reads it
     * and cleanup nulls it.
     */
    private List<Sequence> newSeqs = null;
    /**
     * Set at the end of calculate() only in sequence-list mode.
     */
    private SequenceList seqList = null;	
    /**
     * Returned by getOutputTypes and covers both output forms that calculate() can produce.
     */
    private static final Class<?>[] OUTPUT_TYPES = 
	{
	    NucleotideSequence.class,
	    SequenceList.class
	};	
	
    // Input data
    private int codonModelKey = 0; // Pick the prioritation codon usage model
    /**
     * When null, calculate() skips the database lookup and uses a fresh CodonFrequencyTable set to
     * genetic code 1.
     */
    private String codonTableName = null; // Name of the organism to extract codon frequency table for. 

    // Outupt data
    private boolean mapFeatures = false;    // Map feature annotations to translated sequences
    /**
     * Must not change between calculate() and getOutputObjects, because the two read different
     * fields depending on it.
     */
    private boolean outputAsSequenceList = false; // if true more than one sequence is returned in a sequence list
    
    // Keys for persisting user settings
    private static final String KEY_MODEL = "model";
    /**
     * This entry is written only when the table name is non-null, so a restored state can lack it.
     */
    private static final String KEY_TRANS  = "trans";
    private static final String KEY_FEAT  = "feat";
    private static final String KEY_OUTPUT_AS_SEQUENCE_LIST  = "outputassequencelist";
    /**
     * Created only in getFirstWizardStepModel, which is why cleanup checks it for null.
     */
    private ReverseTranslationStepView reverseTransStepView;
    /**
     * Passed to every HistoryEntry that calculate() creates.
     */
    private final WorkbenchManager manager;
	
    public ReverseTranslationAlgorithm(WorkbenchManager manager){
	this.manager = manager;
    }
	
    /*
      Sets default values to:
      Translation model: Uniform distribution among codons
    */
    public void setToDefault(){
	// Key 0 selects the uniform random codon model in calculate(); outputAsSequenceList is left as
	// it is.
	this.codonModelKey = 0;
	this.mapFeatures = false;
	this.codonTableName = "Homo sapiens (human)"; // The usual default choice human codon frequency table
    }		
	
    /*
      Used to reset protected memeber variables of the algorithm in order to make it garbage collected.
    */
    @Override
    public void cleanup(){
	super.cleanup();
	// The view exists only if the wizard step model was built.
	if( this.reverseTransStepView != null ){
	    this.reverseTransStepView.cleanup();
	}
	this.newSeqs = null;
	seqList = null;
    }
	
    /**
     * Per input sequence, it fetches the codon table, builds a protein-to-DNA translator,
     * translates, optionally maps features, writes a fresh history entry and collects the result.
     */
    public void calculate() throws PersistenceException {
	List<Sequence> seqs = this.getAllSequences();
        SequenceListBuilder builder = null;
	// The builder exists only in list mode and newSeqs only otherwise; the later branches rely on
	// checking the same flag.
	if( this.isOutputAsSequenceList() ){
            SequenceListFactory factory = FactoryManager.getInstance().getSequenceListFactory();
            builder= factory.createBuilder();
	} else {
	    this.newSeqs = new ArrayList<Sequence>();
	}

        // Human-readable label of the chosen model, recorded in each history entry.
        String codonUsageModel = "";
	ProteinTranslator.CodonUsageModel codonModel =null;
	
	// Keys other than 0, 1 or 2 leave codonModel null and the label empty when they reach the
	// translator.
	switch(this.codonModelKey){
	    // 0 is the default
	case 0:
	    codonModel = ProteinTranslator.CODONUSAGEMODEL_UNIFORMRND;
	    codonUsageModel = "Uniform distribution";
	    break;
	case 1: 
	    codonModel = ProteinTranslator.CODONUSAGEMODEL_FREQUENCY;
	    codonUsageModel = "Most frequently used codon"; 
	    break;
	case 2: 
	    codonModel = ProteinTranslator.CODONUSAGEMODEL_BIASEDRND;
	    codonUsageModel = "Distribution according to frequency"; 
	    break;
	}		

	// Iteration over all sequences selected as input
	// and perform reverse translation
	for( int i = 0; i < seqs.size(); i++){
            Sequence seq = seqs.get(i);
	    CodonFrequencyTable cft = null;
	    
	    // The organism name selects a table from the standard database.
	    if( this.codonTableName != null ){			
		cft = CodonFrequencyTableStdDB.getDB().getTable(this.codonTableName);			
	    } else { 
		// With no organism name, a blank table set to genetic code 1 is used.
		cft = new CodonFrequencyTable();
		cft.setGenCode(1);
	    }

	    Translator pDna =
		TranslatorTools.getProteinToDnaTranslator(
							  cft,
							  codonModel
							  );
	    // reverse translate the protein sequence into a nucleotide sequence
	    Sequence newSeq = pDna.translate(seq);
	    // All edits to the new sequence run inside this no-undo block, which is closed at
	    // endNoUndoBlock below.
	    newSeq.startNoUndoBlock();
	    newSeq.setName(seq.getName() + " reverse translation" );
            if( this.mapFeatures() ){		
                Iterator<Feature> iter = seq.getFeatureIterator();				
		while( iter.hasNext() ){
                    Feature oldFeat = iter.next();
                    Region oldRegion = oldFeat.getRegion();					
                    List<Interval> newIntervals = new ArrayList<Interval>();
                    Iterator<Interval> iterator = oldRegion.getIntervalIterator();
		    while( iterator.hasNext() ){
                        Interval oldInterval = iterator.next();
                        Position oldFirstPos = oldInterval.getFirstPos();
                        Position oldLastPos = oldInterval.getLastPos();
			// Scale residue positions to nucleotide positions (three per codon)
                        Position newFirstPos = oldFirstPos.getPositionWithNewEnds(oldFirstPos.getMin() * 3,
                                oldFirstPos.getMax() * 3);
                        Position newLastPos = oldLastPos.getPositionWithNewEnds(oldLastPos.getMin() * 3,
                                oldLastPos.getMax() * 3);
                        // Each interval keeps its strand and yields exactly one new interval, so
                        // multi-interval regions keep their shape.
                        newIntervals.add(oldInterval.getInterval(
                                newFirstPos, newLastPos, oldInterval.getStrand()
                        ));
                    }
                    // The new feature keeps the old name and type but gets the rescaled region.
                    Feature newFeat = new Feature(oldFeat.getName(), new Region(newIntervals));
                    newFeat.setType(oldFeat.getType());
		    // The note is added first, then every annotation of the source feature is copied after
		    // it.
		    newFeat.addAnnotation("note", "Mapped from source sequence in reverse translation.");					
		    // just copying annotation keys and values instead of duplicating the features
                    NoRemovalIterator annotationIterator = oldFeat.getAnnotationIterator();
		    while( annotationIterator.hasNext() ){
                        // Elements of the annotation iterator are cast to ClcKeyValue to read key
                        // and value.
                        ClcKeyValue elm = (ClcKeyValue) annotationIterator.next();
			newFeat.addAnnotation(elm.getKey(), elm.getValue());
		    }
		    newSeq.addFeature(newFeat);
		}
	    }

	    // Clears history left by the translation so the sequence carries only the entry built
	    // below.
	    newSeq.clearHistory();
            final HistoryEntry entry = new HistoryEntry(
                    "Reverse translation",
                    manager
            );
	    // The source is linked as a referred object only when it has an id.
	    if( null != seq.getId() ){
		entry.addReferredObject(seq);
	    }
	    entry.addParameterEntry("Selected sequence", seq.getName());
	    entry.addParameterEntry("Prioritization of ambiguous codons", codonUsageModel);
	    // Records the table actually used, which in the fallback case is the blank table's name.
	    entry.addParameterEntry("Codon frequency table", cft.getName());	
	    String tmp = null;
	    if( this.mapFeatures() )
		tmp = "Yes";
	    else
		tmp = "No";
	    entry.addParameterEntry("Annotation mapped to translated sequence", tmp);
	    newSeq.addHistory(entry);
	    newSeq.setDirty(true);
	    newSeq.endNoUndoBlock();
	    // Same flag test as before the loop, so builder is non-null in this branch.
	    if( this.isOutputAsSequenceList() ){
                builder.addSequence(newSeq);
	    } else {
		this.newSeqs.add(newSeq);
	    }
	} // for( int i =0 ...
	if( this.isOutputAsSequenceList() ){
            // The list is finished and named only after every sequence has been added.
            this.seqList = builder.finish();
            seqList.setName("Sequence list (reverse translation)");
	}
    }
	
    /**
     * The same permissions are denied whichever object or seeker asks: residue changes and residue
     * insertion or deletion.
     */
    @Override
    public Permissions getDeniedPermissions(
                                            final ClcObject clcObject,
                                            final Object permissionSeeker
                                            ){
	return Permissions.union(
				 Permissions.SEQUENCE_CHANGE_RESIDUES,
				 Permissions.SEQUENCE_INSERT_DELETE_RESIDUES
				 );
    }
    /**
     * Notify, warn and reserved permissions are all empty.
     */
    @Override
    public Permissions getNotifyPermissions(
                                            final ClcObject clcObject,
                                            final Object permissionSeeker
                                            ){
	return Permissions.NO_PERMISSIONS;
    }				
    @Override
    public Permissions getWarnPermissions(
                                          final ClcObject clcObject,
                                          final Object permissionSeeker
                                          ){
	return Permissions.NO_PERMISSIONS;
    }
    @Override	
    public Permissions getReservedPermissions(
                                              final ClcObject clcObject,
                                              final Object permissionSeeker
                                              ){
	return Permissions.NO_PERMISSIONS;
    }
    /**
     * Explanatory text that goes with the denied permissions.
     */
    public String getReason() {
        return "Sequence is locked because a reverse translation is being performed";
    }		
	
    /* 
       User state (used to save settings) is store in a Map.
    */
    public Serializable getUserState(){
	// Values are stored boxed as Integer, String, Boolean and Boolean, matching the casts in
	// setUserState.
	HashMap<String, Object> map = new HashMap<String, Object>();
	map.put(KEY_MODEL, this.codonModelKey);
	if( this.codonTableName != null )
	    map.put(KEY_TRANS, this.codonTableName);	
	map.put(KEY_FEAT, this.mapFeatures);
	map.put(KEY_OUTPUT_AS_SEQUENCE_LIST, this.outputAsSequenceList);
	return map;
    }
    public void setUserState(
                             final Serializable state 
                             ){
	// A null state leaves every setting unchanged.
	HashMap<String, Object> modelMap = (HashMap<String, Object>)state;
	if (modelMap != null) {
	    Object tmp = modelMap.get(KEY_MODEL);
	    if (tmp != null) {
		this.codonModelKey = (Integer)tmp;
	    }
	    Object tmpTabl =  modelMap.get(KEY_TRANS);				
	    // A saved table name is restored only if the database still has that organism; otherwise
	    // the current name stays.
	    if( tmpTabl != null && CodonFrequencyTableStdDB.hasOrganism((String)tmpTabl) )
		this.codonTableName = (String)tmpTabl;
	    // Missing keys leave the corresponding field as it was.
	    Boolean b = (Boolean)modelMap.get(KEY_FEAT);
	    if( b != null )
		this.mapFeatures  = b;	
	    b = (Boolean)modelMap.get(KEY_OUTPUT_AS_SEQUENCE_LIST);
	    if( b != null )
		this.outputAsSequenceList = b;	
	}
    }
	
    /*
      Creates the first wizard step model together with its view.
    */
    public ClcWizardStepModel getFirstWizardStepModel(
						      final WorkbenchManager manager,
						      final ClcWizardStepModel nextStep
						      ){
	// The step model is bound to this algorithm and the next step; the view is kept so cleanup can
	// release it.
	final AlgorithmWizardStepModel model = new AlgorithmWizardStepModel(this, manager, nextStep);
	this.reverseTransStepView = new ReverseTranslationStepView(model);
	model.setView(this.reverseTransStepView);
	
	return model;
    }

    /**
     * Returns the single list in list mode, otherwise one object per translated sequence.
     */
    public ClcObject[] getOutputObjects(){
	if( this.isOutputAsSequenceList() ){
            return new ClcObject[]{this.seqList};
	}
	else{
	    return this.newSeqs.toArray(new ClcObject[0]);
	}
    }

    public Class<?>[] getOutputTypes(){
	return OUTPUT_TYPES;
    }
	
    public int getCodonModel(){
	return this.codonModelKey;
    }	
    public String getCodonTableName(){
	return this.codonTableName;
    }		
    public boolean mapFeatures(){
	return this.mapFeatures;
    }
    public boolean isOutputAsSequenceList(){
	return this.outputAsSequenceList;
    }
    public void setCodonModel(int codonModel){
	this.codonModelKey = codonModel;
    }
    public void setCodonTableName(String codonTableName){
	this.codonTableName = codonTableName;
    }
	
    public void setMapFeatures(boolean mapFeatures){
	this.mapFeatures = mapFeatures;
    }

    public void setOutputAsSequenceList(boolean outputAsSequenceList){
	this.outputAsSequenceList = outputAsSequenceList;
    }

    /**
     * Counts the input sequences; calculate() produces one translated sequence per input.
     */
    public int getOutputObjectsCount(){
	return this.getAllSequences().size();
    }
}
