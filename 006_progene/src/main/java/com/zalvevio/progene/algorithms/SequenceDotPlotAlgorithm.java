/*
 * Builds a dot plot that compares one or two sequences, as an algorithm run by the workbench
 * framework. The caller passes the sequences to setObjects and sets the window, threshold and
 * matrix through setters or setUserState. calculate then builds a calculator from the upper-cased
 * residues: plain string matching, or a score matrix. It wraps that calculator in a SimpleDotPlot
 * that carries a history entry, and getOutputObjects and getReportElement expose the result. The
 * window size, threshold and matrix index are instance state read by calculate, by the history and
 * by user-state persistence. The static controlFlag sends most methods down alternative branches.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.InputObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.ReportElementAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum45Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum62Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum80Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.DotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.DotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Pam30Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Pam60Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.ScoreMatrixDotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.SimpleDotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.StringDotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.ProgeneCounters;

import java.io.Serializable;
import java.util.HashMap;

public class SequenceDotPlotAlgorithm extends AbstractAlgorithm
	implements UserSettingsStateable, InputObjectsAlgorithm, CreateObjectsAlgorithm, ReportElementAlgorithm, PermissionController
{

	/**
	 * Has a single entry, which matches getOutputObjectsCount returning 1.
	 */
	private static final Class outputTypes[] =
	{
		DotPlot.class
	};

	// =========================================================================
	// instance fields
	// =========================================================================

	private final WorkbenchManager workbenchManager;
	private ClcObject inputObjects[];
	/**
	 * When only one input object is given, both sequence fields point at the same sequence, so the
	 * plot compares that sequence with itself.
	 */
	private Sequence firstSequence;
	private Sequence secondSequence;
	private DotPlot dotPlot;
	/**
	 * The requested window; computeWindowSize clips it to the shorter input before it is used or
	 * recorded.
	 */
	private int windowSize;
	private int threshold;
	/**
	 * Indexes both matrixNames (six entries) and the switch in getScoreMatrix, so the two must
	 * stay in the same order; an index outside 0..5 makes getMatrixName throw.
	 */
	private int matrixIndex;
	private static final String matrixNames[];
	// Non-zero switches the methods to their alternative code paths
	public static int controlFlag;
	private static final String stringTable[];


	public SequenceDotPlotAlgorithm(WorkbenchManager workbenchManager)
	{
		this.workbenchManager = workbenchManager;
	}

	/**
	 * Index 2 selects the Blosum62 matrix in getScoreMatrix.
	 */
	public void setToDefault()
	{
		windowSize = 9;
		threshold = -127;
		matrixIndex = 2;
	}

	public boolean acceptsObject(Class cls)
	{
		return Sequence.class.isAssignableFrom(cls);
	}

	/**
	 * Stores the array as given and picks the first and last elements as the two sequences. For
	 * example, two objects give objects[0] and objects[1], and one object fills both fields with
	 * objects[0]. With controlFlag 0, an empty array is rejected before any indexing. The casts
	 * rely on acceptsObject having admitted only Sequence types.
	 */
	public void setObjects(ClcObject objects[])
	{
		inputObjects = objects;
		int maxLength = 1;
		if(controlFlag == 0)
		{
			if(objects.length < 1)
				throw new IllegalArgumentException(stringTable[5]);
			maxLength = 2;
		}
		if(objects.length > maxLength)
			throw new IllegalArgumentException(stringTable[4]);
		firstSequence = (Sequence)objects[0];
		secondSequence = (Sequence)objects[objects.length - 1];
	}

	public ClcObject[] getInputObjects()
	{
		return inputObjects;
	}

	public void calculate()
		throws PersistenceException, AlgorithmException
	{
		int flag = controlFlag;
		// Cleared first, so a run that throws or stops early leaves getOutputObjects returning
		// null.
		dotPlot = null;
		// Checks the raw field, not the clipped value, so a window longer than either sequence
		// fails here with error code 1.
		if(windowSize > firstSequence.getLength() || (flag == 0 && windowSize > secondSequence.getLength()))
			throw new AlgorithmException(stringTable[2], 1);
		String firstString = firstSequence.getString().toUpperCase();
		String secondString = secondSequence.getString().toUpperCase();
		DotPlotCalculator dotPlotCalculator;
		HistoryEntry historyEntry = new HistoryEntry(stringTable[3]);
		// Records the effective window and the matrix name as parameters before the calculator is
		// built.
		addHistoryInfo(historyEntry);
		if(flag == 0)
		{
			// When the same sequence fills both fields, it is referred to only once in the
			// history.
			if(firstSequence != secondSequence)
			{
				historyEntry.addReferredObjects(new ClcObject[] {
					firstSequence, secondSequence
				});
			} else
			{
				historyEntry.addReferredObjects(new ClcObject[] {
					firstSequence
				});
			}
		} else
		{
			ProgeneCounters.controlCounter++;
			historyEntry.addReferredObjects(new ClcObject[] {
				firstSequence, secondSequence
			});
		}
		// Shadows the field. Under controlFlag 0, the check above already guarantees this equals
		// the requested window.
		int windowSize = computeWindowSize();
		if(flag == 0 && shouldStop())
			return;
		// A null matrix, which comes from any index outside 1..5, selects plain character matching
		// instead of scoring.
		if(getScoreMatrix() == null && flag == 0)
			dotPlotCalculator = new StringDotPlotCalculator(firstString, secondString, windowSize, firstSequence.getName(), secondSequence.getName());
		else
			dotPlotCalculator = new ScoreMatrixDotPlotCalculator(firstString, secondString, windowSize, getScoreMatrix(), firstSequence.getName(), secondSequence.getName());
		if(shouldStop())
			return;
		if(flag == 0)
		{
			// The plot receives the threshold and the shared progressMeasurer along with the
			// calculator.
			dotPlot = new SimpleDotPlot(dotPlotCalculator, getThreshold(), historyEntry, progressMeasurer);
			// The history is added inside the plot's no-undo block.
			dotPlot.startNoUndoBlock();
			dotPlot.addHistory(historyEntry);
			dotPlot.endNoUndoBlock();
			// The result is ignored, so the finished plot is kept even if a stop is requested at
			// this point.
			shouldStop();
		}
	}

	public ClcObject[] getOutputObjects()
	{
		if(dotPlot != null)
			return (new ClcObject[] {
				dotPlot
			});
		else
			return null;
	}

	public Class[] getOutputTypes()
	{
		return outputTypes;
	}

	public Serializable getUserState()
	{
		// Stores boxed values under three keys from stringTable; setUserState reads the same keys
		// back.
		HashMap map = new HashMap();
		map.put(stringTable[11], new Integer(matrixIndex));
		map.put(stringTable[10], new Integer(threshold));
		map.put(stringTable[12], new Integer(windowSize));
		if(ProgeneCounters.controlCounter != 0)
			controlFlag++;
		return map;
	}

	/**
	 * Under controlFlag 0, a null map changes nothing, and a missing key leaves only that field
	 * unchanged. For example, a map holding just the matrix key updates matrixIndex and keeps the
	 * threshold and window.
	 */
	public void setUserState(Serializable serializable)
	{
		int flag = controlFlag;
		HashMap map = (HashMap)serializable;
		Object value = map;
		if(flag == 0)
		{
			if(map == null)
				return;
			value = map.get(stringTable[11]);
		}
		Integer i1 = (Integer)value;
		if(flag == 0)
		{
			if(i1 != null)
				matrixIndex = i1.intValue();

			i1 = ((Integer)map.get(stringTable[10]));
			if(i1 != null)
				threshold = i1.intValue();

			i1 = ((Integer)map.get(stringTable[12]));
		}
		if(i1 != null)
			windowSize = i1.intValue();
	}

	/**
	 * After this, calculate cannot run until setObjects supplies sequences again.
	 */
	public void cleanup()
	{
		firstSequence = null;
		secondSequence = null;
		dotPlot = null;
		inputObjects = null;
	}

	/**
	 * Starts the wizard with one algorithm step shown through SequenceDotPlotView.
	 */
	public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager workbenchManager1, ClcWizardStepModel clcwizardstepmodel)
	{
		AlgorithmWizardStepModel algorithmwizardstepmodel = new AlgorithmWizardStepModel(this, workbenchManager1, clcwizardstepmodel);
		algorithmwizardstepmodel.setView(new SequenceDotPlotView(algorithmwizardstepmodel));
		return algorithmwizardstepmodel;
	}

	public int getThreshold()
	{
		return threshold;
	}

	public void setThreshold(int threshold1)
	{
		threshold = threshold1;
	}

	/**
	 * Example: window 9 with sequence lengths 120 and 5 returns 5. Before setObjects, the
	 * unclipped field is returned.
	 */
	public int computeWindowSize()
	{
		// The window can not be longer than the shorter of the two sequences
		if(controlFlag == 0 && firstSequence != null && secondSequence != null)
		{
			return Math.min(windowSize, Math.min(firstSequence.getLength(), secondSequence.getLength()));
		}
		return windowSize;
	}

	public void setWindowSize(int windowSize1)
	{
		windowSize = windowSize1;
	}

	public String[] getMatrixNames()
	{
		return matrixNames;
	}

	/**
	 * Example: index 3 returns the Blosum80 matrix, and index 0 returns null.
	 */
	public SimpleMatrix getScoreMatrix()
	{
		if(controlFlag != 0)
			return matrixIndex == 1 ? Pam60Matrix.getMatrix() : null;
		// Any other index (such as 0) means plain string matching without a score matrix
		switch(matrixIndex)
		{
		case 1:
			return Blosum45Matrix.getMatrix();
		case 2:
			return Blosum62Matrix.getMatrix();
		case 3:
			return Blosum80Matrix.getMatrix();
		case 4:
			return Pam30Matrix.getMatrix();
		case 5:
			return Pam60Matrix.getMatrix();
		default:
			return null;
		}
	}

	public int getMatrixIndex()
	{
		return matrixIndex;
	}

	public String getMatrixName()
	{
		return matrixNames[matrixIndex];
	}

	public void setMatrixIndex(int matrixIndex1)
	{
		matrixIndex = matrixIndex1;
	}

	/**
	 * Looks only at the first sequence; the second is assumed to be of the same kind.
	 */
	public boolean isProteinSequence()
	{
		return firstSequence instanceof ProteinSequence;
	}

	public boolean mayModifyInput()
	{
		return false;
	}

	public String getName()
	{
		return stringTable[7];
	}

	/**
	 * With a finished plot, the report gets a caption and the plot graphic; otherwise it holds a
	 * single string element.
	 */
	public ReportElement getReportElement(WorkbenchManager workbenchManager1)
	{
		ReportCompositeElement reportcompositeelement = new ReportCompositeElement();
		if(controlFlag == 0)
		{
			reportcompositeelement.setCaption(stringTable[1]);
			if(dotPlot != null)
			{
				reportcompositeelement.addReportElement(new ReportGraphicsElement(dotPlot));
				return reportcompositeelement;
			}
		}
		reportcompositeelement.addReportElement(new ReportStringElement(stringTable[0]));
		return reportcompositeelement;
	}

	/**
	 * Uses the clipped window, so the history shows the value actually used, not the one
	 * requested.
	 */
	public void addHistoryInfo(HistoryEntry historyentry)
	{
		historyentry.addParameterEntry(stringTable[9], "" + computeWindowSize());
		historyentry.addParameterEntry(stringTable[8], getMatrixName());
	}

	public int getOutputObjectsCount()
	{
		return 1;
	}

	/**
	 * Reports residue changes, insertions and deletions as denied, whatever object or argument is
	 * passed; getReason supplies the explanation text.
	 */
	public Permissions getDeniedPermissions(ClcObject clcobject, Object obj)
	{
		return Permissions.union(Permissions.SEQUENCE_CHANGE_RESIDUES, Permissions.SEQUENCE_INSERT_DELETE_RESIDUES);
	}

	public Permissions getNotifyPermissions(ClcObject clcobject, Object obj)
	{
		return Permissions.NO_PERMISSIONS;
	}

	public Permissions getReservedPermissions(ClcObject clcobject, Object obj)
	{
		return Permissions.NO_PERMISSIONS;
	}

	public Permissions getWarnPermissions(ClcObject clcobject, Object obj)
	{
		return Permissions.NO_PERMISSIONS;
	}

	public String getReason()
	{
		return stringTable[6];
	}

	// A single-character string gets its character XORed with 0x3c; longer strings pass through unchanged
	private static  char[] toXorChars(String s)
	{
		char chars[] = s.toCharArray();
		int length;
		do
		{
			length = chars.length;
			if(length >= 2)
				return chars;
		} while(length == 0);
		chars[0] ^= 0x3c;
		return chars;
	}

	// XORs every character with a key that repeats every five positions
	private static  String decodeString(char array[])
	{
		int length = array.length;
		int i = 0;
		do
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 69;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 10;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 60;
				break;
			}
			array[i] = (char)(array[i] ^ key);
			i++;
		} while(i < length);
		return (new String(array)).intern();
	}

	/**
	 * Fills both tables once, at class load; stringTable has thirteen entries, which serve as
	 * messages, history labels and user-state keys.
	 */
	static 
	{
		stringTable = (new String[] {
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), 
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
		});
		matrixNames = (new String[] {
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
		});
	}
}
