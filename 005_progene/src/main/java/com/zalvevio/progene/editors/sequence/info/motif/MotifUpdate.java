/*
 * Runs a motif search over a list of sequences as a background update and passes the results,
 * grouped by motif, to the info provider model. getResultForRealUpdate registers this object as a
 * permission controller on each sequence in turn and searches every sequence that is not too long
 * through searchInSequence. Hit counts per motif live in the shared result, so one cap applies
 * across all sequences. If another party asks for permissions while a sequence is in use,
 * getDeniedPermissions sets a flag, stops the activity and waits for the loop to let go, and the
 * loop then returns a permission-violation result. performRealUpdate or cleanup must run
 * afterwards to unregister the controller from every sequence.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.PersistenceExceptionUnchecked;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.clc.gui.framework.update.AbstractUpdate;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsBasic;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.ProgeneAlgoFacade;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchAccuracy;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;
import com.zalvevio.progene.base.algo.motif.MotifSearchCallback;
import com.zalvevio.progene.base.algo.motif.MotifSearcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public final class MotifUpdate extends AbstractUpdate<MotifSearchResult> implements PermissionController {

	/**
	 * 10e6 is ten million. A sequence longer than this is not searched and is counted in
	 * tooLargeSequenceCount instead.
	 */
	public static final double SIZE_THRESHOLD = 10e6;
	
	public static final double NUMBERS_THRESHOLD = 100000;
	
	/**
	 * Cap on kept hits per motif summed over all sequences, because result.counts is shared. For
	 * example, 30000 hits in one sequence and 25000 in the next keep only 20000 of the second
	 * batch and set tooManyHits.
	 */
	public static final int MAX_RESULT_SIZE_PER_MOTIF = 50000;
	
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, MotifUpdate.class);
	 
	private final List<Sequence> sequences;
	private final ProgeneMotifInfoProviderModel infoProviderModel;
	/**
	 * True while the worker loop holds a sequence. getDeniedPermissions polls it and only returns
	 * once it is false.
	 */
	private final AtomicBoolean isUsingSequence = new AtomicBoolean(false);
	/**
	 * Set only by getDeniedPermissions and never reset here. Once set, the search loop ends with a
	 * permission-violation result.
	 */
	private final AtomicBoolean permissionControllerRequested = new AtomicBoolean(false);
	
	/**
	 * Volatile because performDummyUpdate replaces it while getDeniedPermissions and cleanup call
	 * stopProcess on it, possibly from other threads.
	 */
	private volatile Activity activity = new ProgressMeasurer();
	private boolean sequenceListTooBig = false;

	/**
	 * Thrown inside the search loop to end it with result.isPermissionViolation set instead of a
	 * null result.
	 */
	private class PermissionException extends Exception {
		private static final long serialVersionUID = 1L;
		public PermissionException(String msg, Throwable cause) { super(msg, cause); } 
		public PermissionException(String msg) { super(msg); }
	}

	/**
	 * Thrown when the update must give up and return null, either after invalidation or after a
	 * failed search.
	 */
	private class ResultIsNotValidException extends Exception {
		private static final long serialVersionUID = 1L;
		public ResultIsNotValidException(String msg, Throwable cause) { super(msg, cause); }
		public ResultIsNotValidException(String msg) { super(msg); }		
	}
	
	/**
	 * When sequenceListTooBig is true, getResultForRealUpdate returns an empty result without
	 * searching.
	 */
	public MotifUpdate(List<Sequence> sequences, ProgeneMotifInfoProviderModel infoProviderModel, boolean sequenceListTooBig) {
		super();
		this.sequences = sequences;
		this.infoProviderModel = infoProviderModel;
		this.sequenceListTooBig = sequenceListTooBig;
	}
	
	/**
	 * Returns null when the update became invalid or persistence failed. Otherwise it returns a
	 * result whose motifSearchHits[i] holds all hits for motif i across the sequences.
	 */
	@Override
	public MotifSearchResult getResultForRealUpdate() {
		List<Motif> motifList = infoProviderModel.getMotifList();
		MotifList asMotifList = MotifList.fromMotifObjects(motifList);
		
		final int motifListLength = motifList.size(); 
		
		final MotifSearchResult result = new MotifSearchResult();
		result.tooLargeSequenceCount = 0;
		result.sequenceMotifSearchHits = new HashMap<Sequence, List<SequenceWrapper>[]>(); 
		result.sequenceListTooBig = this.sequenceListTooBig;		
		result.counts = new int[motifListLength];
		
		// Each slot starts as the shared empty list. The identity check in the regrouping loop
		// relies on this to know when to allocate a real list.
		result.motifSearchHits = new List[motifListLength];
		for (int i = 0; i < result.motifSearchHits.length; i++) {
			result.motifSearchHits[i] = Collections.emptyList();
		}

		// A count of -1 marks that the whole list was skipped, as opposed to 0 sequences that were
		// too large.
		if (result.sequenceListTooBig) {
			result.tooLargeSequenceCount = -1;
			return result;
		}
		
		Iterator<Sequence> s = this.sequences.iterator();
		while (s.hasNext()) {
			try {
				checkValidity();
				// Set before next() so a concurrent permission request waits for this iteration.
				// The finally block clears it on every exit, including continue and return.
				isUsingSequence.set(true);
				Sequence sequence = s.next();
				takeAllPermissionsForSequence(sequence);
					
				List<SequenceWrapper>[] searchHits = new List[motifListLength];
				// Stored before the size check, so a skipped sequence maps to an array of nulls,
				// and the regrouping loop ignores those.
				result.sequenceMotifSearchHits.put(sequence, searchHits);
				if (sequence.getLength() > SIZE_THRESHOLD) {
					result.tooLargeSequenceCount++;
					continue;
				}
				
				// Checked after the controller is registered, so a request that arrived before
				// registration still stops the loop here.
				if (permissionControllerRequested.get()) {
					throw new PermissionException("Permission controller was requested");
				}
				
				checkValidity();
					
				List<SequenceWrapper>[] resultPerMotif = searchInSequence(asMotifList, result, sequence);
				for (int i = 0; i < resultPerMotif.length; i++) {
					searchHits[i] = resultPerMotif[i];
				}
			} catch (PersistenceExceptionUnchecked e) {
				LOGGER.error("Persistence error occurred in motif search (background job)");
				return null;
			} catch (PermissionException e) {
				result.isPermissionViolation = true;
				return result;
			} catch (ResultIsNotValidException e) {
				return null;
			} finally {
				isUsingSequence.set(false);
			}
		}
		
		// Sort search hits into mapping from motif to search hits
		for (Map.Entry<Sequence, List<SequenceWrapper>[]> entry: result.sequenceMotifSearchHits.entrySet()) {
			// Each hit becomes a MotifSearchHit carrying its motif index and sequence. The order
			// across sequences follows HashMap iteration, not input order.
			Sequence currentSequence = entry.getKey();
			List<SequenceWrapper>[] lists = entry.getValue();
			
			for (int i = 0; i < lists.length; i++) {
				if (lists[i] != null) {
					// Reference comparison works because Collections.emptyList returns one shared
					// instance.
					if (result.motifSearchHits[i] == Collections.<MotifSearchHit>emptyList()) {
						result.motifSearchHits[i] = new ArrayList<MotifSearchHit>();
					}
					for (int j = 0; j < lists[i].size(); j++) {
						result.motifSearchHits[i].add(new MotifSearchHit(i, lists[i].get(j), currentSequence));
					}						
				}
			}					
		}
		
		return result;
	}


	/**
	 * isValid comes from AbstractUpdate. Checkpoints at the start of each iteration and just
	 * before searching let an outdated update stop early.
	 */
	private void checkValidity() throws ResultIsNotValidException {
		if (!isValid()) {
			LOGGER.trace("Update no longer valid");
			throw new ResultIsNotValidException("Not valid at explicit checkpoint");
		}
	}

	/**
	 * Locks the sequence so that checking reservations and registering as controller happen as one
	 * step for code locking the same object. Any non-null reservation result aborts without
	 * registering.
	 */
	private void takeAllPermissionsForSequence(Sequence sequence) throws PermissionException {
		synchronized (sequence) {
			if (PermissionToolsBasic.getReservations(sequence, Permissions.ALL_PERMISSIONS, this) != null) {
				throw new PermissionException("Could not take reservations for sequence");
			}
			sequence.addPermissionController(this);
		}
	}

	/**
	 * Returns one list per motif name for this sequence. The caps use result.counts, which persist
	 * across calls for earlier sequences.
	 */
	private List<SequenceWrapper>[] searchInSequence(MotifList motifList, final MotifSearchResult result, Sequence sequence) throws ResultIsNotValidException, PermissionException {
		LOGGER.trace("Searching motifs in {}", sequence.getName());
				
		final List<SequenceWrapper>[] resultPerMotif = new List[motifList.getNames().size()];
		for (int i = 0; i < resultPerMotif.length; i++) {
			resultPerMotif[i] = new ArrayList<SequenceWrapper>();
		}
		
		// Paired with decreaseUsage in the finally block, so the usage count is restored even when
		// the search throws.
		motifList.increaseUsage();
		/*
		 * Find results
		 */
		ApplicationContext context = WorkbenchManager.getSharedInstance();
		ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
		AlgoParameters algoParameters = ProgeneAlgoFacade.getInstance().createMotifSearchAlgo(context).createNewDefaultParameterObject();

		MotifSearchParameters motifSearchParameters = new MotifSearchParameters(algoParameters);
		motifSearchParameters.motifListKey.put(ParameterFactoryManager.getParameterFactory().createClcUrl(motifList));
		motifSearchParameters.motifSearchTypeKey.put(MotifSearchType.MOTIF_LIST);
		motifSearchParameters.motifListKey.put(pf.createClcUrl(motifList));	
		motifSearchParameters.accuracyKey.put(MotifSearchAccuracy.HUNDRED);
		motifSearchParameters.excludeNMatchesKey.put(infoProviderModel.isExcludeUnknownRegions());
		motifSearchParameters.includeNegativeStrandKey.put(infoProviderModel.isIncludeNegativeStrand());
		
		// Each sequence gets an equal share of progress. With 4 sequences, each child activity has
		// weight 0.25. The list is non-empty here because the loop is iterating it.
		MotifSearcher motifSearcher = new MotifSearcher(activity.getChildActivity(1.0 / this.sequences.size()), context, motifSearchParameters);
		MotifSearchCallback searchCallback = new MotifSearchCallback() {

			// Adds single hits until the motif's shared count reaches the cap. Later hits are
			// dropped and only set tooManyHits.
			@Override
			public void handleHit(int motifIndex, SequenceWrapper hit) {
				List<SequenceWrapper> list = resultPerMotif[motifIndex];	
				if (result.counts[motifIndex] < MAX_RESULT_SIZE_PER_MOTIF) {
					list.add(hit);
					result.counts[motifIndex]++;						
				} else {
					result.tooManyHits = true;
				}
			}

			// Takes as much of the batch as the cap allows. For example, with count 49990 and 25
			// hits, numberCanTake is 10, so the first 10 are kept and tooManyHits is set. An empty
			// batch at the cap does not set the flag.
			@Override
			public void handleHits(int motifIndex, String sequenceId, List<SequenceWrapper> hits) {
				List<SequenceWrapper> list = resultPerMotif[motifIndex];
				final int currentResultSizeForMotifIndex = result.counts[motifIndex];
				if (currentResultSizeForMotifIndex < MAX_RESULT_SIZE_PER_MOTIF) {
					List<SequenceWrapper> listToAdd;
					if (hits.size() + currentResultSizeForMotifIndex <= MAX_RESULT_SIZE_PER_MOTIF) {
						listToAdd = hits;
					} else {
						final int numberCanTake = MAX_RESULT_SIZE_PER_MOTIF - currentResultSizeForMotifIndex;
						listToAdd = hits.subList(0, numberCanTake);
						result.tooManyHits = true;
					}
					list.addAll(listToAdd);
					result.counts[motifIndex] += listToAdd.size();		
				} else if (!hits.isEmpty()) {
					result.tooManyHits = true;
				}
			}		
			
		};
		
		
		try {
			motifSearcher.search(sequence, searchCallback);
		} catch (PersistenceException e) {
			throw new ResultIsNotValidException("Could not find motifs", e);
		} catch (AlgoException e) {
			throw new ResultIsNotValidException("Could not find motifs", e);
		} catch (InterruptedException e) {
			if (permissionControllerRequested.get()) {
				throw new PermissionException("Interrupted and permission controller was requested", e);
			} else {
				throw new ResultIsNotValidException("Interrupted by some event unrelated to permissions");
			}
		} finally {
			motifList.decreaseUsage();
		}
		

		return resultPerMotif;
	}
	
	/**
	 * Starts a fresh activity for the next run and marks the model as waiting for a result.
	 */
	@Override
	public void performDummyUpdate() {
		activity = new ProgressMeasurer();
		infoProviderModel.setUpdatePending();
	}

	/**
	 * Unregisters from the sequences before handing the result to the model.
	 */
	@Override
	public void performRealUpdate(MotifSearchResult result) {
		removePermissionController();
		infoProviderModel.setUpdateResult(result);
	}

	/**
	 * Stops any running search and unregisters the controller.
	 */
	@Override
	public void cleanup() {
		LOGGER.trace("Cleanup");
		activity.stopProcess();
		removePermissionController();
	}

	/**
	 * Iterates all sequences, including ones the loop never reached or failed to register on.
	 */
	private void removePermissionController() {
		for (Sequence sequence: this.sequences) {
			sequence.removePermissionController(this);
		}
	}

	// PermissionController methods... ensures that we cancel the background job if required

	@Override
	public Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker) {
		// Sets the flag before stopping the activity so the worker treats the stop as a permission
		// violation. It then sleeps in 50 ms steps until the worker releases its sequence,
		// ignoring interrupts, and only after that reports no denied permissions.
		LOGGER.trace("Stopping search...");
		permissionControllerRequested.set(true);
		activity.stopProcess();
		while (this.isUsingSequence.get()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		
		return Permissions.NO_PERMISSIONS;
	}

	/**
	 * This controller never notifies, reserves or warns. It only yields through
	 * getDeniedPermissions.
	 */
	@Override
	public Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}

	@Override
	public Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}

	@Override
	public Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker) {
		return Permissions.NO_PERMISSIONS;
	}

	/**
	 * Text returned to permission seekers to explain this controller.
	 */
	@Override
	public String getReason() {
		return "Motif search background job in progress";
	}

}
