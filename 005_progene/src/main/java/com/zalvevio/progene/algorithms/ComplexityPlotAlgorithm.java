package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.DistributionCalculator;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlot;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.algorithms.framework.ReportElementAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.actions.wizards.complexityplot.ComplexityPlotStepView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class implements algorithm for creating local complexity function plots.
 * Measure of local complexity is the K2 measure as defined in (Wootton and Federhen, 1993, 
 * Computers Chem., Vol. 17, pp. 149-163).
 * 
 */
public class ComplexityPlotAlgorithm extends AbstractSequenceInputAlgorithm
        implements
          GuiAlgorithm,
          PermissionController,
          UserSettingsStateable,
          ReportElementAlgorithm,
          CreateObjectsAlgorithm
{

    /**
     * Output types, including the graphs output, which is the only output from
     * this algorithm.
     * 
     */
    private static final Class<?>[] OUTPUT_TYPES = { FunctionPlotImpl.class };

    /**
     * The window size.
     */
    private int windowSize;

    public static final int STEP_NUMBER_WARNING_LIMIT = 500000;

    /**
     * User settings option keys.
     */
    private static final String UKEY_WINSIZE = "windowsize";

    /**
     * A reference to the complexity plot objects created for output when the
     * calculation succeeds, <code>null</code> if this algorithm has not
     * yet succeeded.
     */
    private List<FunctionPlot> graphs = null;

    /**
     * The current application workbench manager instance.
     * 
     */
    private final WorkbenchManager manager;

    /**
     * Reset the parameters to their default values.
     */
    public void setToDefault()
    {
        // An odd default, so it is used without adjustment.
        this.windowSize = 11;
    }

    /**
     * Complexity plot algorithm.
     * 
     * @param manager
     *            the current application workbench manager instance
     */
    public ComplexityPlotAlgorithm( final WorkbenchManager manager )
    {
        this.manager = manager;
    }

    /**
     * Calculate for each sequence a complexity plot with the current window
     * size.
     * 
     * @throws PersistenceException
     *             a call for execution failed
     * @throws InterruptedException
     *             algorithm execution was stopped
     */
    public void calculate() throws PersistenceException, InterruptedException
    {
        final List<Sequence> seqs = getAllSequences();
        this.graphs = new ArrayList<FunctionPlot>();
        // With no sequences the loop does not run and the output is an empty list.
        final double progressInc = 1.0 / seqs.size();
        double progress = 0.0;

        for ( int i = 0; i < seqs.size(); i++ )
        {
            final Sequence seq = seqs.get( i );
            // Checked before each sequence and again after its data series is added.
            checkStop();

            // History info for single sequence
            final HistoryEntry hisEntry = new HistoryEntry( "Created Complexity Plot", this.manager );
            ClcObject referredObj[] = { seq };
            // Only sequences that have an id are added as referred objects.
            if ( null != seq.getId() )
            {
                hisEntry.addReferredObjects( referredObj );
            }
            hisEntry.addParameterEntry( "Selected sequence", seq.getName() );
            this.addHistoryInfo( hisEntry );

            // And the output
            final FunctionPlotImpl graph = new FunctionPlotImpl( "Complexity plot of "
                    + seq.getName() );
            graph.startNoUndoBlock();
            graph.setName( seq.getName() + " complexity" );
            graph.addHistory( hisEntry );

            // Add the data, the names plotted on x- and y-axes
            addDataSeries( graph, seq, getChildMeasurer( progressInc ) );
            checkStop();
            graph.setDirty( true );
            graph.endNoUndoBlock();

            // The result
            this.graphs.add( graph );
            progress += progressInc;
            this.setProgress( progress );
        }
    }

    /**
     * Release algorithm resources.
     */
    @Override
    public void cleanup()
    {
        super.cleanup();
        // Dropping the plots makes getOutputObjects return null again.
        this.graphs = null;
    }

    /**
     * Return the window size.
     * 
     * @return the window size
     */
    public int getWindowSize()
    {
        return this.windowSize;
    }

    /**
     * Update the window size.
     * 
     * @param winSize
     *            the new window size
     */
    public void setWindowSize( final int winSize )
    {
        this.windowSize = winSize;
    }

    /**
     * Return user state.
     * 
     * @return the user state
     */
    public Serializable getUserState()
    {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( UKEY_WINSIZE, Integer.valueOf( this.windowSize ) );
        return map;
    }

    /**
     * Update the algorithm according to the given user state.
     * 
     * @param state
     *            the user state used to update the algorithm
     */
    public void setUserState( final Serializable state )
    {
        // The state must be a HashMap. A missing map or key keeps the current window size.
        final HashMap<String, Object> map = ( HashMap<String, Object> ) state;
        if ( map != null )
        {
            final Integer i = ( Integer ) map.get( UKEY_WINSIZE );
            if ( i != null )
            {
                this.windowSize = i.intValue();
            }
        }
    }

    /**
     * Create the first wizard step for the calculator.
     * 
     * @param manager
     *            the current application workbench manager instance
     * @param nextStep
     *            the next wizard step
     * @return the first wizard step model for this algorithm
     */
    public ClcWizardStepModel getFirstWizardStepModel( final WorkbenchManager manager,
            final ClcWizardStepModel nextStep )
    {
        final AlgorithmWizardStepModel model = new AlgorithmWizardStepModel( this, manager, nextStep );
        model.setView( new ComplexityPlotStepView( model ) );
        return model;
    }

    /**
     * Return the output objects if the calculation was successful.
     * 
     * @return the output objects or <code>null</code> if the calculation was
     *         not successful
     */
    public ClcObject[] getOutputObjects()
    {
        if ( this.graphs != null )
        {
            return this.graphs.toArray( new ClcObject[0] );
        }
        return null;
    }

    /**
     * Return the output types.
     * 
     * @return the output types
     */
    public Class<?>[] getOutputTypes()
    {
        return ComplexityPlotAlgorithm.OUTPUT_TYPES;
    }

    /**
     * Calculate the local complexity according to the K2 formula of K2 = -(sum
     * over x : [n(x)/N]log10[n(x)/N]) where N is the number of characters in
     * each window (the window size), using counts adjusted by a flat prior.
     * 
     * @param graph
     *            the local K2 complexity plot
     * @param seq
     *            the sequence to plot complexity for (each position xx
     *            represents the window centered at xx)
     * @param activity
     *            the activity used for progress and stop checks, may be
     *            <code>null</code>
     */
    private void addDataSeries( final FunctionPlotImpl graph, final Sequence seq,
            final Activity activity ) throws InterruptedException
    {
        final String xtitle = "Position";
        final String ytitle = "Complexity";
        final String plotName = "Local complexity";

        // The check below uses the configured size. A window equal to the sequence length still
        // gives one full window. An even size is reduced afterwards.
        int actualWindowSize = this.windowSize;

        // Save time : not enough symbols ?
        if ( this.windowSize > seq.getLength() )
        {
            // Empty plot
            graph.addData( new DataSeries( plotName, xtitle, ytitle, new double[] { 0.0 },
                    new double[] { 0.0 } ) );
            // A sequence shorter than the window gives a single point at (0, 0).
            return;
        }

        // Re-adjust the window size if it is not odd.
        if ( actualWindowSize % 2 == 0 )
        {
            // An odd window has a centre position for each value, e.g. 10 becomes 9.
            actualWindowSize--;
        }

        // The distribution calculator and counts are used for prior adjustment
        final DistributionCalculator dc = new DistributionCalculator( seq.getAlphabet() );

        // Calculate complexities
        final int numSteps = seq.getLength() - actualWindowSize;
        // numSteps + 1 windows fill indices 1 to numSteps + 1, with one padding value at each end.
        // Example: length 20 and window 11 give 9 steps, 10 windows and 12 values.
        double[] yvalues = new double[ numSteps + 3 ];
        double k2Measure;
        byte[] symbols = seq.getSymbols( 0, seq.getLength() );
        byte omittedFromLast = -1;
        byte addedFromLast = -1;
        // Counts are indexed by the symbol byte, so every symbol must lie in 0 to sizeFull - 1.
        int[] counts = new int[ seq.getAlphabet().sizeFull() ];
        double[] adjustedCounts = new double[ seq.getAlphabet().sizeFull() ];
        // Get counts for the first window
        for ( int i = 0; i < actualWindowSize; i++ )
        {
            counts[ symbols[i] ]++;
        }
        // Both start as the last symbol of the first window, so the first pass removes and re-adds
        // it and evaluates the first window unchanged. After that, each pass drops symbols[i - 1]
        // and adds symbols[i + window - 1].
        omittedFromLast = symbols[ actualWindowSize - 1 ];
        addedFromLast = symbols[ actualWindowSize - 1 ];
        // Slide the window and add the value calculated for the current window
        for ( int i = 0; i <= numSteps; i++ )
        {
            counts[ omittedFromLast ]--;
            addedFromLast = symbols[ i + actualWindowSize - 1 ];
            counts[ addedFromLast ]++;
            omittedFromLast = symbols[ i ];
            k2Measure = 0.0;
            dc.clearCounts();
            dc.addCounts( counts );
            // Get the adjust counts due to flat prior
            adjustedCounts = dc.getExpectedCountsFlatPrior();
            // Only the first size() symbols take part; the extra entries counted up to sizeFull()
            // are left out of the measure.
            for ( int j = 0; j < seq.getAlphabet().size(); j++ )
            {
                // Skips zero counts, whose log10 is negative infinity and would make the term NaN.
                if ( adjustedCounts[j] > 0 )
                {
                    // (n[j]/N) * log10(n[j]/N)
                    k2Measure -= ( ( adjustedCounts[j] / actualWindowSize ) * Math
                            .log10( adjustedCounts[j] / actualWindowSize ) );
                }
            }
            // Offset by one to leave index 0 for the leading padding value.
            yvalues[ i + 1 ] = k2Measure;

            // 0xFF = 255
            if ( activity != null && ( ( i & 0xFF ) == 0 ) )
            {
                // Checks for stop and reports progress every 256 windows, starting with the first.
                activity.checkStop();
                activity.setProgress( ( double ) i / Math.max( numSteps, 1 ) );
            }
        }
        // Spread the first and last values
        yvalues[ 0 ] = yvalues[ 1 ];
        yvalues[ yvalues.length - 1 ] = yvalues[ yvalues.length - 2 ];
        // (actualWindowSize / 2) + 1 is the 1-based centre of the first window, e.g. 6 for a
        // window of 11.
        graph.addData( new DataSeries( plotName, xtitle, ytitle, 1.0, ( ( actualWindowSize / 2 ) + 1 ),
                1.0, seq.getLength(), yvalues ) );
    }

    /**
     * Return the permissions that will be denied for the given sequence during
     * this algorithm execution. These are <code>SEQUENCE_CHANGE_RESIDUES</code>
     * and <code>SEQUENCE_INSERT_DELETE_RESIDUES</code>.
     * 
     * @param clcObject
     *            the object for which the permissions are checked
     * @param permissionSeeker
     *            the seeker of the permission
     * @return the denied permissions
     */
    public Permissions getDeniedPermissions( final ClcObject clcObject, final Object permissionSeeker )
    {
        return Permissions.union( Permissions.SEQUENCE_CHANGE_RESIDUES, Permissions.SEQUENCE_INSERT_DELETE_RESIDUES );
    }

    /**
     * Return the permissions for which notifications will be given. These are
     * none.
     * 
     * @param clcObject
     *            the object for which the permissions are checked
     * @param permissionSeeker
     *            the seeker of the permission
     * @return <code>Permissions.NO_PERMISSIONS</code>
     */
    public Permissions getNotifyPermissions( final ClcObject clcObject, final Object permissionSeeker )
    {
        return Permissions.NO_PERMISSIONS;
    }

    /**
     * Return the permissions for which warnings will be given. These are none.
     * 
     * @param clcObject
     *            the object for which the permissions are checked
     * @param permissionSeeker
     *            the seeker of the permission
     * @return <code>Permissions.NO_PERMISSIONS</code>
     */
    public Permissions getWarnPermissions(final ClcObject clcObject, final Object permissionSeeker)
    {
        return Permissions.NO_PERMISSIONS;
    }

    /**
     * Return the permissions that will be reserved during this algorithm
     * execution. These are none.
     * 
     * @param clcObject
     *            the object for which the permissions are checked
     * @param permissionSeeker
     *            the seeker of the permission
     * @return <code>Permissions.NO_PERMISSIONS</code>
     */
    public Permissions getReservedPermissions(final ClcObject clcObject, final Object permissionSeeker)
    {
        return Permissions.NO_PERMISSIONS;
    }

    /**
     * Return the reason for executing this algorithm.
     * 
     * @return the reason
     */
    public String getReason()
    {
        return "Creating complexity plot";
    }

    /**
     * The input is not modified.
     * 
     * @return false
     */
    public boolean mayModifyInput()
    {
        return false;
    }

    /**
     * Return the short name of the algorithm.
     * 
     * @return the short name
     */
    public String getName()
    {
        return "Complexity plot";
    }

    /**
     * Return the report element corresponding to this algorithm calculation.
     * 
     * @param manager
     *            the current application workbench manager instance
     */
    public ReportElement getReportElement( final WorkbenchManager manager )
    {
        ReportCompositeElement parent = new ReportCompositeElement();
        parent.setCaption( "Plot of local sequence complexity" );
        // Reports only the first plot, so calculate must have produced at least one.
        parent.addReportElement( new ReportGraphicsElement( graphs.get( 0 ) ) );
        parent
                .addReportElement( new ReportStringElement(
                        "Y-axis shows the K2 measure of local sequence complexity, as defined in (Wootton and Federhen, 1993, Computers Chem., Vol. 17, pp. 149-163)",
                        false ) );
        return parent;
    }

    /**
     * Add a (summary) history entry to the history. This information is shown
     * to the user.
     * 
     * @param entry
     *            the history entry to which the information is added
     */
    public void addHistoryInfo( final HistoryEntry entry )
    {
        // Records the configured size, even when an even size was plotted with one less.
        entry.addParameterEntry( "Window size", String.valueOf( this.windowSize ) );
    }

    /**
     * Calculate the number of output objects from this algorithm.
     * 
     * @return the number of output objects
     */
    public int getOutputObjectsCount()
    {
        // One plot is produced per input sequence.
        return this.getAllSequences().size();
    }

}
