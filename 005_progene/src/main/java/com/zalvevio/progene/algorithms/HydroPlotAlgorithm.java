/*
 * Builds one hydrophobicity plot per input protein sequence, with one data series for each enabled
 * scale, and supplies matching history entries and report text. The window size and seven scale
 * flags are shared state: setToDefault or setUserState load them, the wizard step view edits them
 * through the getters and setters, and calculate, addDataSeries, addHistoryInfo and getComments
 * all read them. calculate fills the graphs array, which getOutputObjects and getReportElement
 * then expose until cleanup clears it. Scales are always handled in the same order:
 * Kyte-Doolittle, Eisenberg, Hopp-Woods, Janin, Rose, Cornette, Engelman.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.graph.AssociativeDataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.clc.datatypes.report.ReportLinkElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.ReportElementAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.hydroplot.CornettePlotGenerator;
import com.zalvevio.progene.hydroplot.EisenbergPlotGenerator;
import com.zalvevio.progene.hydroplot.EngelmanPlotGenerator;
import com.zalvevio.progene.hydroplot.HoppWoodsPlotGenerator;
import com.zalvevio.progene.hydroplot.HydroPlotGenerator;
import com.zalvevio.progene.hydroplot.HydroPlotStepView;
import com.zalvevio.progene.hydroplot.JaninPlotGenerator;
import com.zalvevio.progene.hydroplot.KyteDoolittlePlotGenerator;
import com.zalvevio.progene.hydroplot.RosePlotGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HydroPlotAlgorithm extends AbstractSequenceInputAlgorithm implements PermissionController, UserSettingsStateable, ReportElementAlgorithm, CreateObjectsAlgorithm {

    /**
     * The single output type advertised to the framework; every object placed in graphs is a
     * FunctionPlotImpl.
     */
    private static final Class<?>[] OUTPUT_TYPES = new Class<?>[] {FunctionPlotImpl.class};

    /**
     * Threshold for the estimated number of plotted points, summed over all enabled scales, above
     * which calculate asks the user before continuing.
     */
    public static final int WARNING_LIMIT = 5000;

    /**
     * One plot per input sequence, index-aligned with getAllSequences(); null before calculate
     * runs and after cleanup, and any slot not reached when a run stops early stays null.
     */
    private FunctionPlotImpl[] graphs = null;

	/**
	 * Requested sliding-window length; each sequence clamps it to its own length in addDataSeries,
	 * while the history and the size estimate use this unclamped value.
	 */
	private int windowSize;
    private boolean useKyteDoolittle;

    private boolean useEisenberg;
    private boolean useHoppWoods;
    private boolean useJanin;
    private boolean useRose;
    private boolean useCornette;
    private boolean useEngelman;

    /**
     * Supplies the main frame for the warning dialog, the user settings that remember "never show
     * again", and the context for each HistoryEntry.
     */
    private final WorkbenchManager manager;

    /**
     * Keys of the map built by getUserState and read back by setUserState; renaming one makes
     * previously saved settings be ignored for that value.
     */
    private static final String UKEY_WINSIZE = "windowsize";
    private static final String UKEY_KYTEDOOLITTLEUSE = "useKyteDoolittle";

    private static final String UKEY_EISENBERGUSE = "useEisenberg";
    private static final String UKEY_HOPPWOODSUSE = "useHoppWoods";
    private static final String UKEY_JANINUSE = "useJanin";
    private static final String UKEY_ROSEUSE = "useRose";
    private static final String UKEY_CORNETTEUSE = "useCornette";
    private static final String UKEY_ENGELMANUSE = "useEngelman";

    public HydroPlotAlgorithm(WorkbenchManager manager) {
        this.manager = manager;
    }

    /**
     * Defaults: window 11 with only Kyte-Doolittle enabled, so the wizard step is committable from
     * the start.
     */
    public void setToDefault() {
        windowSize = 11;
        useKyteDoolittle = true;

        useEisenberg = false;
        useHoppWoods = false;
        useJanin = false;
        useRose = false;
        useCornette = false;
        useEngelman = false;
    }

    public void calculate() throws PersistenceException {

        // With no input sequences the method returns before graphs is allocated, leaving it null,
        // so getOutputObjects returns null and getReportElement returns null.
        List<Sequence> seqs = getAllSequences();
        if(seqs.size() == 0)
            return;

        // Each sequence advances progress by an equal share; with 4 sequences the value goes 0.25,
        // 0.5, 0.75, 1.0.
        double progressInc = 1.0/(double) seqs.size();
        double progress = 0;
        // Throw a warning if the calculations have much memory complexity

        if (throwSizeWarning(getWindowSize())) {
            // 3 means continue; it is also the answer when the dialog is not shown
            int goOn = 3;
            // Filled in by the dialog when the user ticks "never show again"; it is then stored
            // under the key below, so later runs skip the dialog and keep the default goOn of 3.
            ClcMessages.NeverShowAgainResult neverShowDialogAgain = new ClcMessages.NeverShowAgainResult();
            String neverShowDialogAgainKey = "com.zalvevio.progene.algorithms.HydroPlotAlgorithm.LongSequence";
            if (manager.getUserSettingsManager().shouldDialogShow(neverShowDialogAgainKey)) {
                goOn = ClcMessages.showConfirm(
                        manager.getCurrentMainFrame(),
                        "This plot may require a large amount of memory. You may consider choosing a larger window size or dividing the sequence before plotting. \n\nDo you wish to continue anyway?",
                        "Large memory requirement",
                        0,
                        neverShowDialogAgain);
                // The stored flag is the inverse of the tick, so the dialog keeps appearing until
                // the user ticks the box once.
                manager.getUserSettingsManager().setDialogShouldShow(neverShowDialogAgainKey, !neverShowDialogAgain.isSet());
            }
            // Any answer other than 3 aborts the run before graphs is allocated.
            if (goOn != 3)
                return;

            setWindowSize(getWindowSize());
        }

        // Allocated only after the warning is accepted, with one slot per sequence.
        graphs = new FunctionPlotImpl[seqs.size()];

        for(int i = 0; i < seqs.size(); i++) {
            // A stop request returns at once; plots already made stay in graphs and the later
            // slots stay null.
            if(shouldStop())
                return;
            // Every input is cast to ProteinSequence, so a non-protein sequence throws
            // ClassCastException here.
            ProteinSequence seq = (ProteinSequence) seqs.get(i);

            HistoryEntry hisEntry = new HistoryEntry("Create Hydrophobicity Plot", manager);
            ClcObject referredObj[] = {seq};
            // A sequence without an id is not added as a referred object; only its name is
            // recorded.
            if(null != seq.getId())
                hisEntry.addReferredObjects(referredObj);
            hisEntry.addParameterEntry("Selected sequence", seq.getName());

            FunctionPlotImpl graph = new FunctionPlotImpl("Hydrophobicity plot of " + seq.getName());
            addDataSeries(graph, seq);

            // Must run before the entry is attached below so the applied scales and window size
            // are part of the stored history.
            addHistoryInfo(hisEntry);

            // The name, history and dirty flag are set inside a no-undo block on the graph.
            graph.startNoUndoBlock();
            graph.setName(seq.getName() + " hydrophobicity");
            graph.addHistory(hisEntry);
            graph.setDirty(true);
            graph.endNoUndoBlock();

            graphs[i] = graph;
            progress+=progressInc;
            setProgress(progress);
        }
    }

    /**
     * Estimates the plot size for each sequence as (length minus windowSize) divided by max(1,
     * winSize/10), times the number of enabled scales, and returns true as soon as one sequence
     * exceeds WARNING_LIMIT. Example: length 10000, window 11, one scale gives 9989/1.1 ≈ 9081, so
     * it warns; window 100 gives 9900/10 = 990 per scale, which warns only once six or more scales
     * are enabled (5940). Windows below 10 all divide by 1, and with no scale enabled the product
     * is 0, so it never warns.
     */
    public boolean throwSizeWarning(int winSize){
        List<Sequence> seqs = getAllSequences();
        if(seqs == null)
            return false;
        else{
            for (int i = 0; i < seqs.size(); i++) {
                Sequence seq = seqs.get(i);
                // The subtraction uses the windowSize field while the divisor uses the winSize
                // argument; calculate passes getWindowSize(), so both are the same there.
                if(((seq.getLength() - windowSize)/Math.max(1, winSize/10.0)) * getDataSeriesCount() > WARNING_LIMIT)
                    return true;
            }
            return false;
        }
    }

    @Override
    public void cleanup() {
        // Dropping graphs releases the plots after the run; getOutputObjects returns null
        // afterwards.
        super.cleanup();
        graphs = null;
    }

    /**
     * For any object and seeker, residue changes and residue insertion or deletion are denied
     * while this algorithm holds the input; the notify, warn and reserved queries below grant
     * none.
     */
    public Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.union(Permissions.SEQUENCE_CHANGE_RESIDUES, Permissions.SEQUENCE_INSERT_DELETE_RESIDUES);
    }

    public Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public String getReason() {
        return "Creating hydrophobicity plot";
    }

    /**
     * Saves the window size and all seven flags under the UKEY keys, in a HashMap so the result is
     * Serializable.
     */
    public Serializable getUserState() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put(UKEY_WINSIZE, windowSize);
        map.put(UKEY_KYTEDOOLITTLEUSE, useKyteDoolittle);

        map.put(UKEY_EISENBERGUSE, useEisenberg);
        map.put(UKEY_HOPPWOODSUSE, useHoppWoods);
        map.put(UKEY_JANINUSE, useJanin);
        map.put(UKEY_ROSEUSE, useRose);
        map.put(UKEY_CORNETTEUSE, useCornette);
        map.put(UKEY_ENGELMANUSE, useEngelman);

        return map;
    }

    /**
     * A null state changes nothing, and a missing key keeps the current value, so settings saved
     * with fewer keys still load; a value of the wrong type makes the cast throw
     * ClassCastException.
     */
    public void setUserState(Serializable state) {
        HashMap modelMap = (HashMap) state;

        if(null != modelMap) {
        	Integer i = (Integer) modelMap.get(UKEY_WINSIZE);
            if(null != i)
            	windowSize = i.intValue();

            Boolean b = (Boolean) modelMap.get(UKEY_KYTEDOOLITTLEUSE);
            if(null != b)
                useKyteDoolittle = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_EISENBERGUSE);
            if(null != b)
                useEisenberg = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_HOPPWOODSUSE);
            if(null != b)
                useHoppWoods = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_JANINUSE);
            if(null != b)
                useJanin = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_ROSEUSE);
            if(null != b)
                useRose = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_CORNETTEUSE);
            if(null != b)
                useCornette = b.booleanValue();

            b = (Boolean) modelMap.get(UKEY_ENGELMANUSE);
            if(null != b)
                useEngelman = b.booleanValue();
        }
    }

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep) {
        AlgorithmWizardStepModel model = new AlgorithmWizardStepModel(this, manager, nextStep) {
            @Override
            public boolean isCommitable() {
                // The wizard step can only be committed while at least one scale is enabled, which
                // keeps every output plot from being empty.
                return useCornette || useEisenberg || useEngelman || useHoppWoods ||
                        useJanin || useKyteDoolittle || useRose;
            }
        };
        model.setView(new HydroPlotStepView(model));

        return model;
    }

    /**
     * Returns the live array, not a copy; it may be null or hold null slots as described for
     * graphs.
     */
    public ClcObject[] getOutputObjects() {
        return graphs;
    }

    public Class<?>[] getOutputTypes() {
        return OUTPUT_TYPES;
    }

    public int getWindowSize() {
    	return windowSize;
    }

    public boolean getKyteDoolittleUse() {
        return useKyteDoolittle;
    }

    public boolean getEisenbergUse() {
        return useEisenberg;
    }

    public boolean getHoppWoodsUse() {
        return useHoppWoods;
    }

    public boolean getJaninUse() {
        return useJanin;
    }

    public boolean getRoseUse() {
        return useRose;
    }

    public boolean getCornetteUse() {
        return useCornette;
    }

    public boolean getEngelmanUse() {
        return useEngelman;
    }

    /**
     * Counts enabled scales, from 0 to 7; this is the series multiplier in throwSizeWarning.
     */
    private int getDataSeriesCount() {
        int count = 0;
        if(useKyteDoolittle)
            count++;
        if(useEisenberg)
            count++;
        if(useHoppWoods)
            count++;
        if(useJanin)
            count++;
        if(useRose)
            count++;
        if(useCornette)
            count++;
        if(useEngelman)
            count++;
        return count;
    }

    public void setWindowSize(int winSize) {
        windowSize = winSize;
    }

    public void setKyteDoolittleUse(boolean useKyteDoolittle) {
        this.useKyteDoolittle = useKyteDoolittle;
    }

    public void setEisenbergUse(boolean useEisenberg) {
        this.useEisenberg = useEisenberg;
    }

    public void setHoppWoodsUse(boolean useHoppWoods){
        this.useHoppWoods = useHoppWoods;
    }

    public void setJaninUse(boolean useJanin){
        this.useJanin = useJanin;
    }

    public void setRoseUse(boolean useRose){
        this.useRose = useRose;
    }

    public void setCornetteUse(boolean useCornette){
        this.useCornette = useCornette;
    }

    public void setEngelmanUse(boolean useEngelman){
        this.useEngelman = useEngelman;
    }


    //Add output specific stuff to the current plot
    private int addDataSeries(FunctionPlotImpl graph, ProteinSequence seq) {
        String xtitle = "Position";
        String ytitle = "Hydrophobicity";
        HydroPlotGenerator factory;
        AssociativeDataSeries d;
        String pName;

        int washWSize;
        // The window is clamped to the sequence length so short sequences still get a series;
        // window 11 on an 8-residue sequence uses 8.
        washWSize = Math.min(windowSize, seq.getLength());


        //For each selected scale, create the HydroPlotGenerator and add its data series to the graph.
        if (useKyteDoolittle) {
            pName = "Kyte-Doolittle";

            factory = new KyteDoolittlePlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }
        if (useEisenberg) {
            pName = "Eisenberg";

            factory = new EisenbergPlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }
        if (useHoppWoods) {
            pName = "Hopp-Woods";
            factory = new HoppWoodsPlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }

        if (useJanin) {
            pName = "Janin";

            factory = new JaninPlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }

        if (useRose) {
            pName = "Rose";

            factory = new RosePlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }

        if (useCornette) {
            pName = "Cornette";

            factory = new CornettePlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }

        if (useEngelman) {
            pName = "Engelman";

            factory = new EngelmanPlotGenerator(seq, washWSize);
            factory.calculateValues();

            // create a data series with an Associative point set
            d = new AssociativeDataSeries(pName, xtitle, ytitle, factory.getXFirst(), factory.getXOffset(),
                                        factory.getXIncrement(), factory.getXLast(),
                                        factory.getY(), null, null);

            graph.addData(d);
        }

        // Returns the clamped window actually used; calculate ignores this value.
        return washWSize;

    }

    public boolean mayModifyInput() {
        return false;
    }

    public String getName() {
        return "Hydrophobicity plot";
    }

    /**
     * Only the first plot goes into the report, followed by the scale descriptions; with graphs
     * null the composite built above is discarded and null is returned.
     */
    public ReportElement getReportElement(WorkbenchManager manager) {
        ReportCompositeElement parent = new ReportCompositeElement();
        parent.setCaption("Plot of local Hydropathy");
        if (graphs == null)
            return null;

        parent.addReportElement(new ReportGraphicsElement(graphs[0]));
        parent.addReportElement(getComments());
        return parent;
    }


    /**
     * Adds a title, description and literature link for each enabled scale, in the same order as
     * the data series; with no scale enabled the composite is empty.
     */
    public ReportElement getComments() {
        ReportCompositeElement scales = new ReportCompositeElement();

        String ref;
        String plotName;
        String description;
        String url;


        if (getKyteDoolittleUse()) {
            plotName = "Kyte-Doolittle scale:";
            description = "Kyte-Doolittle hydropathy plots provide information about the possible structure of" +
                    " a protein, and can identify features such as transmembrane or surface regions." +
                    " For surface region discovery in a globular protein, a window size of 9 is considered " +
                    "optimal, marked negative dips in the graph indicate possible surface regions." +
                    " A region size of 19 is considered optimal for the discovery of transmembrane regions " +
                    "which can be identified by peaks above a value of 1.8.";
            ref = "Kyte, J. and Doolittle, R. (1982). A simple method for displaying the hydropathic " +
                "character of a protein. J. Mol. Biol. 157: 105-132.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=7108955";
            addScaleDetail(scales, plotName, description, ref, url);
        }


        if (getEisenbergUse()) {
            plotName = "Eisenberg scale:";
            ref = "Eisenberg, D., Schwarz, E., Komaromy, M., and Wall, R. (1984). Analysis of membrane and surface protein sequences with the hydrophobic moment plot.J Mol Biol, 179(1):125-142.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=6502707";
            description = "The Eisenberg scale is a normalized consensus hydrophobicity scale which shares many features with the other hydrophobocity scales";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        if (getHoppWoodsUse()) {
            plotName = "Hopp-Woods scale:";
            ref = "Hopp, T. P. and Woods, K. R. (1983). A computer program for predictingprotein antigenic determinants. Mol Immunol, 20(4):483-489.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=6191210";
            description = "Hopp and Woods developed their hydrophobicity scale for identification of potential " +
                "antigenic sites in proteins. This scale is basically a hydrophilic index where apolar residues have been assigned negative values. Antigenic sites are likely to be predicted when using a window size of 7";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        if (getJaninUse()) {
            plotName = "Janin scale:";
            ref = "Janin J. (1979). Surface and inside volumes in globular proteins. Nature 277:491-492.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=763335";
            description = "This scale provides information about the accessible and buried amino acid residues of globular proteins";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        if (getRoseUse()) {
            plotName = "Rose scale:";
            description = "The hydrophobicity scale by Rose et al. is correlated to the average area of buried " +
                "amino acids in globular proteins. This results in a scale which is not showing the helices of a protein but rather the surface accessibility.";
            ref = "Rose, G. D., Geselowitz, A. R., Lesser, G. J., Lee, R. H., and Zehfus, M. H. (1985)." +
                " Hydrophobicity of amino acid residues in globular proteins. Science, 229(4716):834-838";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=4023714";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        if (getCornetteUse()) {
            plotName = "Cornette scale:";
            ref = "Cornette J.L., Cease K.B., Margalit H., Spouge J.L., Berzofsky J.A., , DeLisi C. (1987). Hydrophobicity scales and computational techniques for detecting amphipathic structures in proteins.J. Mol. Biol. 195:659-685.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=3656427";
            description = "The Cornette scale is suitable for predicting alpha-amphipathicity, and in distinguishing interior from exterior residues in a protein.";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        if (getEngelmanUse()) {
            plotName = "Engelman scale:";
            ref = "Engelman, D.M., Steitz, T.A., and Goldman, A. (1986). Identifying nonpolartransbilayer helices in amino acid sequences of membrane proteins. Annu.Rev. Biophys. Biophys. Chem. 15: 321-353.";
            url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&list_uids=3521657";
            description = "The Engelman hydrophobicity scale, also known as the GES-scale, is another scale " +
                "which can be used for prediction of protein hydrophobicity. As the Kyte-Doolittle scale, " +
                "this scale is useful for prediction transmembrane regions in proteins.";
            addScaleDetail(scales, plotName, description, ref, url);
        }

        // The scale descriptions are hidden on screen and remain part of the report content.
        scales.setOnScreenVisibility(false);
        return scales;
    }

    /**
     * Appends three elements per scale: the title, the description text, and the reference as a
     * link whose URL is set separately.
     */
    private void addScaleDetail(ReportCompositeElement scales, String plotName, String description, String ref, String url){
        scales.addReportElement(new ReportStringElement(plotName));
        scales.addReportElement(new ReportStringElement(description));
        ReportLinkElement rle = new ReportLinkElement(ref);
        rle.setURL(url);
        scales.addReportElement(rle);
    }


    /**
     * Adds one "Applied scale" parameter per enabled scale, repeating that label, then the
     * configured window size; this is the unclamped value, so a short sequence plotted with a
     * smaller window still records the setting.
     */
    public void addHistoryInfo(HistoryEntry entry) {
        String plotName;

        if (useKyteDoolittle) {
            plotName = "Kyte-Doolittle";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useEisenberg) {
            plotName = "Eisenberg";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useHoppWoods) {
            plotName = "Hopp-Woods";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useJanin) {
            plotName = "Janin";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useRose) {
            plotName = "Rose";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useCornette) {
            plotName = "Cornette";
            entry.addParameterEntry("Applied scale", plotName);
        }
        if (useEngelman) {
            plotName = "Engelman";
            entry.addParameterEntry("Applied scale", plotName);
        }
        entry.addParameterEntry("Window size", "" + windowSize);

    }

    /* (non-Javadoc)
	 * @see com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm#getOutputObjectsCount()
	 */
	public int getOutputObjectsCount() {
        // Counts input sequences rather than produced plots; it matches graphs.length only when
        // calculate allocates graphs and runs to completion.
        return getAllSequences().size();
		
	}
}
