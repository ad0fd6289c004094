package com.zalvevio.progene.actions.enzymeregion;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.datatypes.ClcPair;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of a step in the restriction enzyme dialog.
 */
public class InsideOutsideSelectionStep extends ClcWizardStepModel implements FactoryRestorable
{

	private Map<String, Boolean> stepState = null;

	private ClcWizardStepModel nextStep = null;

	private ClcWizardStepView stepView = null;

	private WorkbenchManager currentManager = null;

	private boolean commitState = false;

	/**
	 * Starts true and stays so until setCancelFlag(false) is called.
	 */
	private boolean wizardWasCancellled = true;

	private BitSet cutterBits1 = null;

	private BitSet cutterBits2 = null;

	private int[] regionStarts;
	private int[] regionEnds;

	private final int sequenceLength;

	private List<SequenceCutter> uptodatecutters;

	private Map<String, List<AddEnzymesInRegionAction.TripleTuple>> insideSelection;

	private Map<String, List<ClcPair>> outsideSelection;

	/**
	 * Constructor for the wizard step.
	 *
	 * @param manager the current workbench manager.
	 * @param nextStep the next step.
	 * @param seqLen the length of the sequence.
	 */
	public InsideOutsideSelectionStep(final WorkbenchManager manager, final ClcWizardStepModel nextStep, final int seqLen)
	{

		currentManager = manager;
		this.nextStep = nextStep;

		// Bits 0, 1 and 2 hold the no, single and double cutter choices. Bit 3 is always cleared
		// by this class.
		cutterBits1 = new BitSet(4);
		cutterBits2 = new BitSet(4);
		this.sequenceLength = seqLen;
	}

	/**
	 * Does nothing.
	 */
	public void updateTable()
	{

	}

	/**
	 * Has the wizard been cancelled?
	 *
	 * @return true if the wizard has been cancelled.
	 */
	public boolean wizardWasCancelled()
	{
		return wizardWasCancellled;
	}

	/**
	 * Cancel the wizard.
	 *
	 * @param flag true if the wizard has been cancelled.
	 */
	public void setCancelFlag(final boolean flag)
	{
		wizardWasCancellled = flag;
	}

	/**
	 * The commitable flag for the wizard step and dialog, default false.
	 *
	 * @param commitable
	 */
	public void setCommitable(final boolean commitable)
	{

		commitState = commitable;
	}

	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#isCommitable()
	 */
	@Override
	public boolean isCommitable()
	{
		return commitState;
	}

	/**
	 * @return the current manager.
	 */
	public WorkbenchManager getManager()
	{
		return currentManager;
	}

	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#stepEntered()
	 */
	@Override
	protected void stepEntered()
	{

		super.stepEntered();
	}

	/**
	 * Sets the current step state.
	 *
	 * @param state
	 */
	public void setCurrentStepState(final Map<String, Boolean> state)
	{

		// Stored by reference. The cutter bits are not updated from this map until saveState() or
		// loadState().
		stepState = state;
	}

	/**
	 * @return the current step state.
	 */
	public Map<String, Boolean> getCurrentStepState()
	{

		return stepState;
	}

	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#getUniqueStepID()
	 */
	@Override
	public String getUniqueStepID()
	{
		return "InsideOutsideSelectionStep";
	}

	/**
	 * Sets the view of this step.
	 *
	 * @param newView the view.
	 */
	public final void setView(final ClcWizardStepView newView)
	{
		stepView = newView;
	}

	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#getView()
	 */
	@Override
	public ClcWizardStepView getView()
	{
		return stepView;
	}

	/*
	 * (nc : nocuts, sc : singlecuts, dc : doublecuts) (1: inside, 2: outside : selection)
	 */
	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#loadState(State)
	 */
	@Override
	public void loadState(final State state)
	{
		super.loadState(state);
		// A new map is made on every load. A non-empty state must supply all six keys, otherwise
		// booleanValue() below throws NullPointerException.
		stepState = new HashMap<String, Boolean>();

		// Within this method, only the empty-state path marks the step commitable.
		if (!state.isEmpty())
		{

			stepState.put("checksinglecutters1", (Boolean)state.get("checksinglecutters1", Boolean.class));
			stepState.put("checkdoublecutters1", (Boolean)state.get("checkdoublecutters1", Boolean.class));
			stepState.put("checknocutters1", (Boolean)state.get("checknocutters1", Boolean.class));

			stepState.put("checksinglecutters2", (Boolean)state.get("checksinglecutters2", Boolean.class));
			stepState.put("checkdoublecutters2", (Boolean)state.get("checkdoublecutters2", Boolean.class));
			stepState.put("checknocutters2", (Boolean)state.get("checknocutters2", Boolean.class));

			boolean dc2 = false;
			boolean sc2 = false;
			boolean dc1 = false;
			boolean sc1 = false;
			boolean nc2 = false;
			boolean nc1 = false;

			nc1 = stepState.get("checknocutters1").booleanValue();
			sc1 = stepState.get("checksinglecutters1").booleanValue();
			dc1 = stepState.get("checkdoublecutters1").booleanValue();
			nc2 = stepState.get("checknocutters2").booleanValue();
			sc2 = stepState.get("checksinglecutters2").booleanValue();
			dc2 = stepState.get("checkdoublecutters2").booleanValue();

			// Inside selection
			cutterBits1.set(0, nc1); // check no cutters
			cutterBits1.set(1, sc1); // check single cutters
			cutterBits1.set(2, dc1); // check double cutters
			cutterBits1.set(3, false);

			// Outside selection
			cutterBits2.set(0, nc2);
			cutterBits2.set(1, sc2);
			cutterBits2.set(2, dc2);
			cutterBits2.set(3, false);

		}
		else
		{
			loadInitialDefaults();
		}
	}

	/**
	 * Expects stepState to be non-null, as loadState() ensures. The defaults select single cutters
	 * inside and no cutters outside, giving inside bits {1} and outside bits {0}.
	 */
	private void loadInitialDefaults()
	{
		stepState.put("checksinglecutters1", Boolean.valueOf(true));
		stepState.put("checkdoublecutters1", Boolean.valueOf(false));
		stepState.put("checknocutters1", Boolean.valueOf(false));
		stepState.put("checksinglecutters2", Boolean.valueOf(false));
		stepState.put("checkdoublecutters2", Boolean.valueOf(false));
		stepState.put("checknocutters2", Boolean.valueOf(true));

		boolean dc2 = false;
		boolean sc2 = false;
		boolean dc1 = false;
		boolean sc1 = false;
		boolean nc2 = false;
		boolean nc1 = false;

		nc1 = stepState.get("checknocutters1").booleanValue();
		sc1 = stepState.get("checksinglecutters1").booleanValue();
		dc1 = stepState.get("checkdoublecutters1").booleanValue();
		nc2 = stepState.get("checknocutters2").booleanValue();
		sc2 = stepState.get("checksinglecutters2").booleanValue();
		dc2 = stepState.get("checkdoublecutters2").booleanValue();

		cutterBits1.set(0, nc1); // check no cutters
		cutterBits1.set(1, sc1); // check single cutters
		cutterBits1.set(2, dc1); // check double cutters
		cutterBits1.set(3, false);

		// Outside selection
		cutterBits2.set(0, nc2);
		cutterBits2.set(1, sc2);
		cutterBits2.set(2, dc2);
		cutterBits2.set(3, false);
		setCommitable(true);
	}

	/**
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#saveState()
	 */
	@Override
	public State saveState()
	{

		State state = super.saveState();
		// Copies every entry of stepState, then rebuilds the bits from it so they match what was
		// saved. All six keys must be present.
		state.asMap().putAll(stepState);

		boolean dc2 = false;
		boolean sc2 = false;
		boolean dc1 = false;
		boolean sc1 = false;
		boolean nc2 = false;
		boolean nc1 = false;

		nc1 = stepState.get("checknocutters1").booleanValue();
		sc1 = stepState.get("checksinglecutters1").booleanValue();
		dc1 = stepState.get("checkdoublecutters1").booleanValue();
		nc2 = stepState.get("checknocutters2").booleanValue();
		sc2 = stepState.get("checksinglecutters2").booleanValue();
		dc2 = stepState.get("checkdoublecutters2").booleanValue();

		// Inside selection
		cutterBits1.set(0, nc1); // check no cutters
		cutterBits1.set(1, sc1); // check single cutters
		cutterBits1.set(2, dc1); // check double cutters
		cutterBits1.set(3, false);

		// Outside selection
		cutterBits2.set(0, nc2);
		cutterBits2.set(1, sc2);
		cutterBits2.set(2, dc2);
		cutterBits2.set(3, false);

		return state;
	}

	/**
	 * Sets the start points of the regions we are interested in.
	 *
	 * @param rstart
	 */
	public void setRegionStart(final int[] rstart)
	{

		// Stored by reference, as is the end array.
		this.regionStarts = rstart;
	}

	/**
	 * Sets the end points of the regions we are interested in.
	 *
	 * @param rend
	 */
	public void setRegionEnds(final int[] rend)
	{
		this.regionEnds = rend;
	}

	/**
	 * @return the start points of the regions
	 */
	public int[] getRegionStarts()
	{
		return regionStarts;
	}

	/**
	 * @return the end points of the regions
	 */
	public int[] getRegionEnds()
	{
		return regionEnds;
	}

	/**
	 * Returns the region as a string, with positions beyond the sequence length
	 * moved back by the sequence length.
	 *
	 * @param regionStart
	 * @param regionEnd
	 * @param cutOrSelection ( 0 == cutSelection, otherwise regionSelection )
	 * @return the region, separated by "^" for a cut and ".." for a region
	 */
	public String getCorrectRegion(final int regionStart, final int regionEnd, final int cutOrSelection)
	{
		// Positions past sequenceLength are shifted down by it once. With length 100, a selection
		// from 95 to 105 gives "95..5" and a cut gives "95^5". A selection from 105 to 110 gives
		// "5..10", and 10 to 20 stays "10..20".
		int startreg = regionStart;
		int endreg = regionEnd;

		String sepa = null;
		if (cutOrSelection == 0)
		{
			sepa = "^";
		}
		else
		{
			sepa = "..";
		}

		// A start after the end, or an end past the sequence, means the region wraps over the
		// origin. A start after the end with both inside the sequence, e.g. 95 to 5, is returned
		// unchanged.
		if (regionStart > regionEnd | regionEnd > sequenceLength)
		{
			//we need to seperate it..
			//xxxxxxx-----------------------
			//-------------------xxxxxxxxxxxxx
			if (regionEnd > sequenceLength)
			{
				endreg = regionEnd - sequenceLength;
			}
			if (regionStart > sequenceLength)
			{
				startreg = regionStart - sequenceLength;
				return startreg + sepa + endreg;
			}
			return startreg + sepa + endreg;
		}
		else if (regionStart > sequenceLength | regionEnd > sequenceLength)
		{
			//region inside the range..
			//-----xxxxxxxxxxxxxxxxxxxxxxxxx------------------------------
			if (regionStart > sequenceLength)
			{
				startreg = regionStart - sequenceLength;
			}
			if (regionEnd > sequenceLength)
			{
				endreg = regionEnd - sequenceLength;
			}
		}
		return startreg + sepa + endreg;
	}

	/**
	 * Get the cutter bits of all cutters that have the correct amount of cutting sites
	 * in the given region
	 * bit => cutter
	 * 0 => no cutters
	 * 1 => single cutters
	 * 2 => double cutters
	 *
	 * @return
	 */
	public BitSet getCutterBitsInsideSelection()
	{
		// Returns the live set, so changes made by a caller alter this step's selection.
		return cutterBits1;
	}

	/**
	 * Get the cutter bits of all cutters that have the correct amount of cutting sites
	 * outside the given region
	 * bit => cutter
	 * 0 => no cutters
	 * 1 => single cutters
	 * 2 => double cutters
	 *
	 * @return
	 */
	public BitSet getCutterBitsOutsideSelection()
	{
		// Also the live set, kept in step with stepState only on load, save and reset.
		return cutterBits2;
	}

	public String getDescription()
	{
		return "Number of cut sites";
	}

	/**
	 * Returns the next step.
	 *
	 * @see com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel#next()
	 */
	@Override
	public ClcWizardStepModel next()
	{
		return nextStep;
	}

	/**
	 * Sets the next step.
	 *
	 * @param step the next step.
	 */
	public final void setNext(final ClcWizardStepModel step)
	{
		nextStep = step;
	}

	/**
	 * @see FactoryRestorable#canRestore()
	 */
	@Override
	public boolean canRestore()
	{
		return true;
	}

	/**
	 * @see FactoryRestorable#restoreToFactory()
	 */
	@Override
	public void restoreToFactory()
	{

		// Resets the model before the view and the change event, so observers see the defaults.
		// The view must be an InsideOutsideSelectionStepView set through setView(), or the cast
		// below fails.
		loadInitialDefaults();

		//reset UI
		((InsideOutsideSelectionStepView)stepView).resetUI();
		//notifies observers
		fireModelChanged();
	}

	public void setUpToDateCutters(final List<SequenceCutter> list)
	{
		// Copied, so later changes to the caller's list do not reach this step. A null list throws
		// NullPointerException.
		uptodatecutters = new ArrayList<SequenceCutter>(list);
	}

	public List<SequenceCutter> getUpToDateCutters()
	{
		return uptodatecutters;
	}

	public void setEnzymeToCutsInsideSelection(final Map<String, List<AddEnzymesInRegionAction.TripleTuple>> enzymeToCutsInsideSelection)
	{
		insideSelection = enzymeToCutsInsideSelection;
	}

	public List<AddEnzymesInRegionAction.TripleTuple> getCutsInsideSelections(final String enzyme)
	{
		// Requires setEnzymeToCutsInsideSelection() first. An enzyme with no entry gets a fresh
		// empty list that is not stored in the map.
		final List<AddEnzymesInRegionAction.TripleTuple> res = insideSelection.get(enzyme);
		if (res != null)
		{
			return res;
		}
		else
		{
			return new ArrayList<AddEnzymesInRegionAction.TripleTuple>();
		}
	}

	public void setEnzymeToCutsOutsideSelection(final Map<String, List<ClcPair>> enzymeToCutsOutsideSelection)
	{
		outsideSelection = enzymeToCutsOutsideSelection;
	}

	public List<ClcPair> getCutsOutsideSelections(final String enzyme)
	{
		// Same rule as the inside lookup: the map must be set first, and a missing enzyme yields a
		// new empty list.
		final List<ClcPair> res = outsideSelection.get(enzyme);
		if (res != null)
		{
			return res;
		}
		else
		{
			return new ArrayList<ClcPair>();
		}
	}
}
