/*
 * Builds one pairwise comparison for each input alignment, with one table for each calculator key
 * in PairwiseComparisonCalculators.VALUES that is currently included. The included keys are the
 * only user setting. setComparisonIncluded changes them after checkKey validates the key, and they
 * are saved and restored as user state. The wizard step model built here receives this algorithm.
 * calculate reads the input objects and the included keys and appends each result to resultList,
 * which getOutputObjects returns. Progress is shared evenly across all alignment-times-comparison
 * jobs.
 */
package com.zalvevio.progene.algorithms.pairwisecomparison;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.algorithms.framework.InputObjectsAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison.PairwiseComparison;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithmIF;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculator;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculators;
import com.zalvevio.progene.actions.pairwisecomparison.PairwiseComparisonWizardStepModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PairwiseComparisonAlgorithm extends AbstractAlgorithm implements InputObjectsAlgorithm, CreateObjectsAlgorithm, GuiAlgorithm, UserSettingsStateable, PairwiseComparisonAlgorithmIF, PermissionController {



	private static final String UKEY_INCLUDED_COMPARISONS = "includedComparisons";
	private ClcObject[] objects;
	private final WorkbenchManager manager;
	private final boolean extractSelection;
	/**
	 * Starts with every known calculator key included.
	 */
	private final Set<String> includedComparisons = new HashSet<String>( PairwiseComparisonCalculators.VALUES.keySet() );
	/**
	 * Never cleared, so each call to calculate appends to the results already collected.
	 */
	private final List<PairwiseComparison> resultList = new ArrayList<PairwiseComparison>(1);


	/**
	 * Constructs an algorithm for User Interface use
	 */
	public PairwiseComparisonAlgorithm( WorkbenchManager manager ) {
		// The objects array holds one null entry until setObjects replaces it.
		this( manager, null, false );
	}


	public PairwiseComparisonAlgorithm( WorkbenchManager manager, Alignment sourceAlignment, boolean extractSelection ) {
		this.manager = manager;
		this.objects = new ClcObject[]{ sourceAlignment };
		this.extractSelection = extractSelection;
	}


	public boolean acceptsObject( Class<?> type ) {
		return Alignment.class.isAssignableFrom (type );
	}


	public void setObjects( ClcObject[] objects ) {
		this.objects = objects;
	}


	public ClcObject[] getInputObjects() {
		return this.objects;
	}


	/**
	 * Sets the comparisons to the default values.
	 */
	public void setToDefault() {
		// Restores the set to every known key, undoing any exclusions.
		if( includedComparisons != null ) {
			includedComparisons.clear();
			includedComparisons.addAll( PairwiseComparisonCalculators.VALUES.keySet() );
		}
	}


	/**
	 * Returns true if this Algorithm can calculate an output. This method allows
	 * the action/ algorithm to enable or disable itself based on the settings.
	 * 
	 * @return true if the algorithm is ready to calculate a result.
	 */
	public boolean canCalculate() {
		// An empty set of included comparisons disables the algorithm.
		return includedComparisons.size() > 0;
	}


	public void calculate() throws PersistenceException, AlgorithmException {
		// For example, 2 alignments with 3 included comparisons give 6 jobs, so each calculator is
		// given a child measurer worth 1/6 of the progress.
		final int totalJobs = objects.length * includedComparisons.size();
		for( int j = 0; j < objects.length; j++ ) {
			Alignment sourceAlignment = (Alignment)objects[j];
			Alignment a = sourceAlignment;
			// If extractSelection returns null, the whole alignment is used and its name is left
			// unchanged.
			if( extractSelection ) {
				Alignment alignment = sourceAlignment.extractSelection();
				if( alignment != null ) {
					a = alignment;
					a.setName( sourceAlignment.getName() + " selection" );
				}
			}

			List<Sequence> sequences = new ArrayList<Sequence>( a.getSequenceCount() );
			for(int i=0;i<a.getSequenceCount();i++) {
				Sequence sourceSequence = a.getSequence(i) ;
				// The result is built from the createHollowSequence copies, and setContainerObject
				// later ties each copy to the result.
				Sequence sequence = sourceSequence.createHollowSequence();
				sequences.add(sequence);
			}

			final PairwiseComparison result = new PairwiseComparison(sequences);
			result.startNoUndoBlock();
			result.setName( a.getName() + " comparison" );
			for(Sequence s : sequences) {
				s.setContainerObject(result);
			}
			HistoryEntry historyEntry = new HistoryEntry( "Made pairwise comparison", manager );
			// The history refers to the source alignment even when a selection was extracted.
			historyEntry.addReferredObject( sourceAlignment );

			if( extractSelection ) {
				// Selected sequence names are joined with " | ", so selected sequences A and C
				// give "A | C".
				StringBuffer seqs = new StringBuffer();
				for(int i=0;i<sourceAlignment.getSequenceCount();i++) {
						if (sourceAlignment.getSelection().isSequenceSelected(i)) {
							if (seqs.length()>0){ 
								seqs.append( " | " );
							}
							seqs.append(sourceAlignment.getSequence(i).getName());
						}		
				}
				historyEntry.addParameterEntry( "Sequences", seqs.toString() );
				historyEntry.addParameterEntry( "Region", sourceAlignment.getSelection().getRegion().toUserString());
			}

			// Loops over every known calculator, not only the included ones, so the history gets a
			// Yes or No entry for each key.
			for(Map.Entry<String,PairwiseComparisonCalculators > entry : PairwiseComparisonCalculators.VALUES.entrySet()) {
				String key = entry.getKey();
				PairwiseComparisonCalculators e = entry.getValue();
				String name =  e.getName() ;
				// Once shouldStop is true, the remaining calculators are skipped and recorded as
				// "No", but the partial result is still added.
				boolean included =  includedComparisons.contains( key) && !shouldStop();
				if( included ) {
					PairwiseComparisonCalculator calculator =  e.createCalculator();
					calculator.setActivity(getChildMeasurer(1.0/ totalJobs));
					// Each table covers all sequences of a, which is the extracted selection when
					// one was used.
					result.putTable( key, calculator.createPairwiseComparisonTable(a, a.getSequenceCount() , name, e.getDescription()));
				}
				historyEntry.addParameterEntry( "Include " + key, included ? "Yes" : "No" );
			}
			result.addHistory(historyEntry);
			result.endNoUndoBlock();
			this.resultList.add( result );
		}
	}


	public ClcObject[] getOutputObjects() {
		// Contains the results of every calculate run so far, in input order.
		return resultList.toArray( new ClcObject[ resultList.size() ] );
	}


	public Class<?>[] getOutputTypes() {
		return new Class[]{ PairwiseComparison.class };
	}


	public void cleanup() {
	}


	public ClcWizardStepModel getFirstWizardStepModel( WorkbenchManager manager, ClcWizardStepModel nextStep ) {
		return new PairwiseComparisonWizardStepModel( this, manager, nextStep );
	}


	/**
	 * Returns true if the comparison methods with the given key is currently
	 * included.
	 * 
	 * @param key
	 *          the input key of the comparison method
	 * @return true if the comparison method is included
	 * @throws IllegalArgumentException
	 *           if the key does not correspond to a known comparison method
	 */
	public boolean isComparisonIncluded( final String key ) {
		// Throws IllegalArgumentException for a key not in PairwiseComparisonCalculators.VALUES.
		checkKey( key );
		return includedComparisons.contains( key );
	}


	/**
	 * Sets the included state of the comparison with the given key.
	 * 
	 * @param key
	 *          the key of the comparison method
	 * @param included
	 *          true if the comparison method is to be included
	 * @throws IllegalArgumentException
	 *           if the provided key does not match a known comparison method
	 */
	public void setComparisonIncluded( final String key, final boolean included ) {
		checkKey( key );
		if( included ) {
			includedComparisons.add( key );
		} 
		else {
			includedComparisons.remove( key );
		}
	}


	private void checkKey( final String key ) {
		if( !PairwiseComparisonCalculators.VALUES.containsKey( key ) ) {
			throw new IllegalArgumentException( "Unknown comparison key " + key );
		}
	}



	public Serializable getUserState() {
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		// The set itself is placed in the map, not a copy.
		map.put( UKEY_INCLUDED_COMPARISONS, (Serializable)includedComparisons );
		return map;
	}


	@SuppressWarnings("unchecked")
	public void setUserState( Serializable state ) {
		// A null state leaves the current settings unchanged.
		Map<?, ?> map = (HashMap<?, ?>)state;
		if( map == null ) return;
		Set<String> s = (Set<String>)map.get( UKEY_INCLUDED_COMPARISONS );
		if( s != null ) {
			// Only removes keys and never adds them, so the result is the intersection. For
			// example, current keys {a, b, c} and saved keys {a, d} leave {a}.
			includedComparisons.retainAll( s );
		}
	}


	public int getOutputObjectsCount() {
		// One comparison is produced per input object.
		return objects.length;
	}


	public Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker) {		
		// The same four alignment permissions are denied whatever object or seeker is passed:
		// changing the alignment and deleting, inserting or rearranging its sequences.
		return Permissions.union(Permissions.ALIGNMENT_CHANGE_ALIGNMENT,Permissions.ALIGNMENT_DELETE_SEQUENCES,Permissions.ALIGNMENT_INSERT_SEQUENCES,Permissions.ALIGNMENT_REARRANGE_SEQUENCES);
	}

	public Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}


	public Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}


	public Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}	

	public String getReason() {
		return "Creating pairwise comparison";
	}	

}
