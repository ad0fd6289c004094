/*
 * Builds a wizard step where the user picks BLAST database archives from a remote directory
 * listing and a local or server folder to save them in. The chosen files, their total size and the
 * folder are written into the step model's parameters. The constructor picks a remote or local
 * BlastFactory and copies its database locations. getUI builds the table once, retrying the fetch
 * on failure. One selection listener fills selectedDBs and the parameters, and commit calls it
 * directly before checking the selection and the dependencies map. updateUI reselects the location
 * entry that matches the stored location.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesAlgo;
import com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesAlgo.CondensedFtpFileEntry;
import com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesAlgo.FtpFileEntry;
import com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesParameters;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;

/**
 * Wizard step for downloading BLAST databases.
 */

public class DownloadBlastDatabasesStepView extends ClcWizardStepView {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface,
            DownloadBlastDatabasesStepView.class.getSimpleName());

    /**
     * Stays null until getUI runs, yet commit and the selection listener read it, so getUI must be
     * called before either of them; updateUI checks for null instead.
     */
    private JComboBox<String> locationBox;

    /**
     * Built on the first getUI call and returned as is on every later call.
     */
    private final StandardLayout mainFrame = new StandardLayout();
    /**
     * Set before the fetch starts, so a failed or abandoned fetch is not tried again on later
     * getUI calls.
     */
    boolean hasBeenLoaded = false;
    /**
     * Holds the table and the two status labels; it is hidden when the user stops retrying the
     * fetch.
     */
    final StandardLayout frame = new StandardLayout();
    /**
     * Maps a database prefix to the prefixes it needs. A name missing from the map, or mapped to
     * an empty array, adds no requirement.
     */
    public HashMap<String,String[]> dependencies=new HashMap<String, String[]>();
    /**
     * Keyed by database prefix and passed to getRow to fill the Description column.
     */
    public HashMap<String,String> description=new HashMap<String, String>();
    private final boolean isRemote;
    BlastFactory bfactory;
    private final WorkbenchManager manager;

    public DownloadBlastDatabasesStepView(ClcWizardStepModel model, WorkbenchManager manager, boolean isRemote) {
        super(model);
        this.isRemote = isRemote;
        this.manager = manager;
        generateDependencies();
        generateDescriptions();

        // The same isRemote flag later makes getFileUrl choose server or local file URLs, so the
        // locations and the URLs stay on the same side.
        if(isRemote)
        	bfactory = BlastFactory.getRemoteInstance();
        else
        	bfactory = BlastFactory.getInstance();

        // The array keeps the factory's order, so a locationBox index maps straight to the same
        // index in locations; the listeners depend on this.
        List<String> llist = bfactory.getDatabaseLocations(manager);

        locations = new String[llist.size()];
        for(int i=0; i< llist.size(); i++)
        {
            locations[i] = llist.get(i);
        }
    }



    /**
     * Only est and pdbnt have requirements: est needs est_human, est_mouse and est_others, and
     * pdbnt needs nt.
     */
    public void generateDependencies()
    {
        dependencies.put("refseqgene", new String[]{});
        dependencies.put("env_nr", new String[]{});
        dependencies.put("tsa_nt", new String[]{});
        dependencies.put("env_nt", new String[]{});
        dependencies.put("est", new String[]{"est_human", "est_mouse", "est_others"});
        dependencies.put("est_human", new String[]{});
        dependencies.put("est_mouse", new String[]{});
        dependencies.put("est_others", new String[]{});
        dependencies.put("gss", new String[]{});
        dependencies.put("htgs", new String[]{});
        dependencies.put("human_genomic", new String[]{});
        dependencies.put("nr", new String[]{});
        dependencies.put("nt", new String[]{});
        dependencies.put("other_genomic", new String[]{});
        dependencies.put("pataa", new String[]{});
        dependencies.put("patnt", new String[]{});
        dependencies.put("pdbaa", new String[]{});
        dependencies.put("pdbnt", new String[]{"nt"});
        dependencies.put("refseq_genomic", new String[]{});
        dependencies.put("refseq_protein", new String[]{});
        dependencies.put("refseq_rna", new String[]{});
        dependencies.put("sts", new String[]{});
        dependencies.put("swissprot", new String[]{});
        dependencies.put("taxdb", new String[]{});
        dependencies.put("vector", new String[]{});
        dependencies.put("wgs", new String[]{});
        dependencies.put("human_genomic_transcript", new String[]{});
        dependencies.put("mouse_genomic_transcript", new String[]{});
    }

    /**
     * Adds the text shown in the Description column, keyed by the database prefix that getRow
     * receives.
     */
    public void generateDescriptions()
    {
        description.put("28S_fungal_sequences", "28S ribosomal RNA sequences (LSU) from Fungi type and reference material");
        description.put("16S_ribosomal_RNA", "16S ribosomal RNA (Bacteria and Archaea type strains)");
        description.put("Betacoronavirus", "Betacoronavirus");
        description.put("ITS_RefSeq_Fungi", "Internal transcribed spacer region (ITS) from Fungi type and reference material");
        description.put("ITS_eukaryote_sequences", "ITS eukaryote BLAST");
        description.put("LSU_eukaryote_rRNA", "Large subunit ribosomal nucleic acid for Eukaryotes");
        description.put("LSU_prokaryote_rRNA", "Large subunit ribosomal nucleic acid for Prokaryotes");
        description.put("SSU_eukaryote_rRNA", "Small subunit ribosomal nucleic acid for Eukaryotes");
        description.put("env_nt", "environmental samples");
        description.put("env_nr","Proteins from WGS metagenomic projects (env_nr)");
        description.put("human_genome", "Homo sapiens GRCh38.p13 [GCF_000001405.39] chromosomes plus unplaced and unlocalized scaffolds");
        description.put("landmark", "Landmark database for SmartBLAST");
        description.put("mito", "NCBI Genomic Mitochondrial Reference Sequences");
        description.put("mouse_genome", "Mus musculus GRCm39 [GCF_000001635.27] chromosomes plus unplaced and unlocalized scaffolds");
        description.put("nr", "All non-redundant GenBank CDS translations+PDB+SwissProt+PIR+PRF excluding environmental samples from WGS projects");
        description.put("nt_euk", "Eukaryota nt");
        description.put("nt", "Nucleotide collection (nt)");
        description.put("nt_others", "Artificial and other seqs nt");
        description.put("nt_prok", "Prokaryota (bacteria and archaea) nt");
        description.put("pataa", "Protein sequences derived from the Patent division of GenBank");
        description.put("nt_viruses", "Viruses nt");
        description.put("patnt", "Nucleotide sequences derived from the Patent division of GenBank");
        description.put("pdbaa", "PDB protein database");
        description.put("pdbnt", "PDB nucleotide database");
        description.put("ref_euk_rep_genomes", "RefSeq Eukaryotic Representative Genome Database");
        description.put("ref_prok_rep_genomes","Refseq prokaryote representative genomes (contains refseq assembly)");
        description.put("ref_viroids_rep_genomes", "Refseq viroids representative genomes");
        description.put("ref_viruses_rep_genomes", "Refseq viruses representative genomes");
        description.put("refseq_select_rna", "RefSeq Select RNA sequences");
        description.put("refseq_select_prot", "RefSeq Select proteins");
        description.put("refseq_protein", "NCBI Protein Reference Sequences");
        description.put("refseq_rna", "NCBI Transcript Reference Sequences");
        description.put("swissprot", "Non-redundant UniProtKB/SwissProt sequences");
        description.put("tsa_nr", "Transcriptome Shotgun Assembly (TSA) sequences");
        description.put("tsa_nt", "Transcriptome Shotgun Assembly (TSA) sequences");
        description.put("taxdb", "Taxonomy database");
        description.put("18S_fungal_sequences", "18S ribosomal RNA sequences (SSU) from Fungi type and reference material");

    }




    /**
     * Set by the selection listener from the row count and cleared by forceCanNotCommit; commit
     * refuses to proceed while it is false.
     */
    boolean hasSelected=false;
    /**
     * The prefixes of the selected rows, rebuilt from scratch on each listener call.
     */
    Set<String> selectedDBs = new HashSet<String>();

    /**
     * Takes the union of the requirements of every selected prefix and keeps those not selected.
     * With {est, est_human} selected, the union is {est_human, est_mouse, est_others} and
     * est_mouse and est_others are returned, in HashSet order. An empty selection gives an empty
     * array.
     */
    public String[] getMissingDependencies()
    {
        Set<String> deps = new HashSet<String>();
        for(String s : selectedDBs)
        {
            String[] d = dependencies.get(s);
            if(d != null)
            {
                for(String t : d)
                    deps.add(t);
            }
        }

        Set<String> missing=new HashSet<String>();
        for(String s : deps)
        {
            if(!selectedDBs.contains(s))
                missing.add(s);
        }

        if(missing.size()>0)
        {
            String[] miss = new String[missing.size()];
            int i=0;
            for(String m : missing)
            {
                miss[i]=m;
                i++;
            }
            return miss;
        }
        else
            return new String[0];
    }


    /**
     * Blocks a forward move when no location exists, refreshes the selection state, then asks the
     * user to confirm if any required database is left out.
     */
    public boolean commit() {
        // An index of -1 means the factory listed no locations. A backward move skips this check
        // so the user can still leave the step.
        if(locationBox.getSelectedIndex() == -1 && !super.getModel().getModel().isMovingBackwards()){
            ClcMessages.showError(WorkbenchManager.getSharedInstance().getMainFrame(), "Error", "There is no BLAST database location defined on the CLC Server. Please run this tool on the Workbench or contact your server administrator.");
            return false;
        }
        // Runs the listener by hand, which ignores its event argument, so hasSelected, selectedDBs
        // and the parameters reflect the table even if no selection event has fired.
        listSelectionListener.valueChanged(null);
        if(!hasSelected)
            return false;
        String[] missing = getMissingDependencies();
        if(missing.length>0)
        {
            StringBuilder missingText = new StringBuilder();
            String delim="";
            for(String m:missing)
            {
                missingText.append(delim).append(m); delim = ", ";
            }
            // The missing names are joined with ", ", as in "est_mouse, est_others".
            int reply = ClcMessages.showConfirm(getUI(), "The selected databases depends on other databases which has not been selected."+Platform.getLineSeparator()+"The missing databases are: "+missingText+"."+Platform.getLineSeparator()+"Do you want to continue anyway?", "Missing dependencies", JOptionPane.YES_NO_OPTION);
            // A cancel or NO reply keeps the user on the step; any other reply lets commit return
            // true.
            if(reply == JOptionPane.CANCEL_OPTION)
                return false;
            if(reply == ClcMessages.NO)
                return false;
        }
        return true;
    }


    /**
     * Draws the Description column as word-wrapped text. The wrapped renderer is consulted only to
     * borrow its background color for selected rows.
     */
    public static class TextAreaRenderer extends JTextArea implements TableCellRenderer{
		private static final long serialVersionUID = -6238827329790467149L;
		private final TableCellRenderer renderer;

		public TextAreaRenderer(TableCellRenderer renderer){
            setLineWrap(true);
            setWrapStyleWord(true);
            setFont(UIManager.getDefaults().getFont("Label.font"));
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component comp =  renderer.getTableCellRendererComponent(jTable, obj, isSelected, hasFocus, row, column);
            Color back = comp.getBackground();
            // Selected cells take the delegate's selection background; all others are painted
            // white.
            if(isSelected){
                setBackground(back);
            } else {
                setBackground(Color.white);
            }
            // Calls toString on the cell value, so every Description value must be non-null.
            setText(obj.toString());
            if(!obj.toString().isEmpty())
                setToolTipText(obj.toString());
            return this;
        }
    }

    /**
     * Column names for the table model; getCurrentColumnName looks columns up by these strings.
     */
    final String[] header = {"Filename", "Date", "Size (MB)", "Dependencies", "Description"};
    /**
     * Created in getUI and kept in this field so commit can run it directly.
     */
    ListSelectionListener listSelectionListener;

    public void forceCanNotCommit(){
        hasSelected = false;
    }
    /**
     * Returns the view index of the column whose name equals header[origIndex], or -1 if none
     * does. Column reordering is turned off in getUI, so this matches origIndex in practice.
     */
    public int getCurrentColumnName(JTable dlist, int origIndex){
        for(int i = 0; i < dlist.getColumnCount(); i++){
            if(dlist.getColumnName(i).equals(header[origIndex])){
                return i;
            }
        }
        return -1;
    }

    /**
     * A mutable flag the anonymous fetch Runnable can set, because locals it captures must be
     * final.
     */
    public static class BooleanObject{
        public boolean fail = false;
    }

	private  final String[] locations;
	/**
	 * Wraps a chosen location path as a server or local URL, matching the factory picked in the
	 * constructor.
	 */
	private ClcFileUrl getFileUrl(String path)
	{
		if(isRemote)
			return ClcUrlFactory.getServerFileUrl(path);
		else
			return ClcUrlFactory.getLocalFileUrl(path);
	}


    public JComponent getUI() {
        if (hasBeenLoaded) {
            return mainFrame;
        }
        hasBeenLoaded = true;
        // entries holds the raw listing, condensedEntry groups archive parts by database prefix,
        // and centries holds those groups sorted by prefix for the table.
        final ArrayList<FtpFileEntry> entries = new ArrayList<DownloadBlastDatabasesAlgo.FtpFileEntry>();
        final ArrayList<CondensedFtpFileEntry> centries = new ArrayList<CondensedFtpFileEntry>();
        final HashMap<String,CondensedFtpFileEntry> condensedEntry = new HashMap<String, CondensedFtpFileEntry>();

        boolean success = false;
        // Fetches until the fetch succeeds or the user declines a retry. On decline the frames are
        // hidden, commit is blocked, and the table is still built from whatever was collected.
        while(!success){
            final BooleanObject fail = new BooleanObject();
            final Activity progress = new ProgressMeasurer();
            // The Runnable reports failure only through fail, which is read once this call
            // returns.
            BusyDialog.showBusyMessageWithProgress("Fetching data from FTP-server!", manager.getCurrentMainFrame(), progress, new Runnable() {
                public void run() {
                    try
                    {
                        entries.addAll(DownloadBlastDatabasesAlgo.getContents(GenerateDatabaseInformation.getBlastDbUrl(), progress));

                        for(FtpFileEntry fe : entries)
                        {
                            // Only names ending in tar.gz are grouped, keyed by the text before
                            // the first dot. For example, nt.00.tar.gz and nt.01.tar.gz both go to
                            // "nt", while nt.00.tar.gz.md5 is skipped.
                            if(fe.getFilename().endsWith("tar.gz"))
                            {
                                String prefix = fe.getFilename().substring(0, fe.getFilename().indexOf("."));
                                CondensedFtpFileEntry con = condensedEntry.get(prefix);
                                if(con==null)
                                    con = new CondensedFtpFileEntry(prefix, 0L, fe.getDate());

                                con.addFilename(fe);
                                condensedEntry.put(prefix, con);
                            }
                        }

                        ArrayList<String> sorted = new ArrayList<String>();
                        for(String c : condensedEntry.keySet())
                            sorted.add(c);
                        // Sorting the prefixes sets the table's initial row order, since HashMap
                        // key order is unspecified.
                        Collections.sort(sorted);

                        for(String c : sorted)
                        {
                            centries.add(condensedEntry.get(c));
                        }
                    }
                    catch(Exception e)
                    {
                        // Any exception from the fetch or the grouping is logged and turns into a
                        // retry prompt rather than an error thrown out of getUI.
                        LOGGER.error("", e);
                        fail.fail = true;
                    }
                }
            });
            if(!fail.fail)
                success = true;
            else{
                int more = JOptionPane.showConfirmDialog(manager.getCurrentMainFrame(), "Error retriving directory listing from: \n" + GenerateDatabaseInformation.getBlastDbUrl() +"\nTry again?", "Error", JOptionPane.YES_NO_OPTION);
                if(more != JOptionPane.YES_OPTION){
                    frame.setVisible(false); mainFrame.setVisible(false);
                    forceCanNotCommit();
                    break;
                }
            }
        }

        // Shows the missing-dependency status that the selection listener updates.
        final JLabel labelm = new JLabel("");
        labelm.setText("No missing dependencies.");
        labelm.setForeground(Color.black);
        final JLabel label = new JLabel("");
        label.setText("Size of selected: 0 GB");
        // One row per database group, with five cells matching header.
        Serializable[][] oe = new Serializable[centries.size()][5];
        int i=0;
        final Hashtable<String, CondensedFtpFileEntry> lookup = new Hashtable<String, CondensedFtpFileEntry>();
        for(CondensedFtpFileEntry e : centries)
        {
            // The key is the row's Filename cell, the same value the listener reads back from the
            // table to look up the group's size.
            lookup.put((String) e.getRow(dependencies, description)[0], e);
            oe[i]=e.getRow(dependencies, description);
            i++;
        }
        // The sorter lets a click on a header reorder rows, so view rows differ from model rows;
        // this is why the listener reads values through dlist.getValueAt.
        TableSorter sorter = new TableSorter(new BlastTableModel(header, oe));
        final JTable dlist = new JTable(sorter);
        dlist.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableCellRenderer renderer = dlist.getDefaultRenderer(String.class);
        dlist.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dlist.getColumnModel().getColumn(0).setMinWidth(150);
        // Only the Description column wraps, and it is clamped between 250 and 450 pixels wide.
        dlist.getColumnModel().getColumn(4).setCellRenderer(new TextAreaRenderer(renderer));
        dlist.getColumnModel().getColumn(4).setMinWidth(250);
        dlist.getColumnModel().getColumn(4).setMaxWidth(450);

        // A fixed 70-pixel height gives the wrapped description room for several lines.
        for(int m=0; m<dlist.getRowCount(); m++){
            dlist.setRowHeight(m, 70);
        }
        // Turned off so the Filename column stays where getCurrentColumnName expects it.
        dlist.getTableHeader().setReorderingAllowed(false);
        sorter.setTableHeader(dlist.getTableHeader());
        dlist.setTableHeader(sorter.getTableHeader());

        // Rebuilds the selection state and the download parameters from the table's current
        // selected rows.
        listSelectionListener = new ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                DownloadBlastDatabasesStepView.this.selectedDBs.clear();

                int[] selected = dlist.getSelectedRows();
                String[] filenames = new String[selected.length];
                StringBuilder combined = new StringBuilder("");
                long totSize=0;
                int i=0;
                if(selected.length>0)
                    hasSelected=true;
                else
                    hasSelected=false;
                // Each database adds its part names, each followed by "|", then ";". Selecting nt
                // (nt.00.tar.gz, nt.01.tar.gz) and swissprot (swissprot.tar.gz) gives
                // "nt.00.tar.gz|nt.01.tar.gz|;swissprot.tar.gz|;".
                for(int rowNumber : selected){
                    filenames[i]=(String)dlist.getValueAt(rowNumber, getCurrentColumnName(dlist,0));
                    selectedDBs.add(filenames[i]);
                    // condensedEntry supplies the part files and lookup supplies the size, both
                    // keyed by the same Filename value.
                    for(FtpFileEntry fn : condensedEntry.get(filenames[i]).filenames)
                    {
                        combined.append(fn.getFilename() + "|");
                    }
                    combined.append(";");
                    totSize+=lookup.get(filenames[i]).getSize();
                    i++;
                }
                // Insert into algorithm parameters
                    if(locationBox.getSelectedIndex() == -1){
                        selectedDBs.clear();
                        return;
                    }
                    AlgoParameters p = ((AlgoWizardStepModel)getModel()).getParameters();
                    // A fresh wrapper over the model's parameters on each call; its setters record
                    // the file list, the byte total and the location URL.
                    DownloadBlastDatabasesParameters parms = new DownloadBlastDatabasesParameters(p);
                    parms.setDLList(combined.toString());
                    parms.setDLSize(totSize);
                    parms.setLocation(getFileUrl(locations[locationBox.getSelectedIndex()]));

                // Check for missing dependencies
                String[] missing = getMissingDependencies();
                StringBuilder missingText = new StringBuilder();
                String delim="";
                for(String m : missing)
                {
                    missingText.append(delim).append(m);
                    delim=", ";
                }
                if(missingText.length()>0)
                {
                    labelm.setText("Missing dependencies: "+missingText);
                    labelm.setForeground(Color.red);
                }
                else
                {
                    labelm.setText("No missing dependencies.");
                    labelm.setForeground(Color.black);
                }

                // Bytes become GB with two decimals; 5368709120 bytes shows as "5.0 GB".
                label.setText("Size of selected: "+round(totSize/(double)(1024*1024*1024),2)+" GB");
                // The 10L keeps the product in long arithmetic, since 10 GiB (10737418240) would
                // overflow int. Selections above it turn the label red.
                if(totSize>10L*1024*1024*1024){
                        label.setForeground(Color.red);
                }else{
                        label.setForeground(Color.black);
                }
            }
        };

        dlist.getSelectionModel().addListSelectionListener(listSelectionListener);
        JScrollPane scroll = new JScrollPane(dlist);

        // The box is created here, so updateUI leaves the location alone until getUI has run.
        locationBox = new JComboBox<String>(locations);

        // Writes the location into the parameters on every item event, so a new choice is stored
        // even if the selection never changes again.
        locationBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                AlgoParameters p = ((AlgoWizardStepModel)getModel()).getParameters();
                DownloadBlastDatabasesParameters parms = new DownloadBlastDatabasesParameters(p);
                parms.setLocation(getFileUrl(locations[locationBox.getSelectedIndex()]));
            }
        });

        frame.addRubberComp(scroll, true);
        frame.addRubberComp(labelm, false);
        frame.addRubberComp(label, false);
        StandardLayout locFrame = new StandardLayout();
        frame.setBorder(BorderFactory.createEtchedBorder());
        frame.setBorder(BorderFactory.createTitledBorder("Select databases to download"));
        locFrame.addRubberComp(locationBox, false);
        // The location picker sits in its own titled panel below the table panel.
        locFrame.setBorder(BorderFactory.createTitledBorder("Select download location"));
        mainFrame.addRubberComp(frame, true);

        // Put some space in between
        JLabel spacer1 = new JLabel(" ");
        // Blank labels with a 6-point font add small vertical gaps around the location panel.
        spacer1.setFont(spacer1.getFont().deriveFont(6.0F));
        JLabel spacer2 = new JLabel(" ");
        spacer2.setFont(spacer2.getFont().deriveFont(6.0F));
        mainFrame.addRubberComp(spacer1, false);
        mainFrame.addRubberComp(locFrame, false);
        mainFrame.addRubberComp(spacer2, false);

        return mainFrame;
    }


    /**
     * Scales by 10 to the power rpl, rounds to the nearest whole number, then scales back.
     * round(2.3456, 2) gives 234.56, then 235, then 2.35.
     */
    public static double round(double rval, int rpl) {
        double p = Math.pow(10,rpl);
        rval = rval * p;
        double tmp = Math.round(rval);
        return tmp/p;
    }

    /**
     * Selects the combo entry whose text equals the absolute path of the stored location's
     * resource. The selection is unchanged when nothing matches or the box has not been built yet.
     */
    public void updateUI() {
        AlgoParameters p = ((AlgoWizardStepModel)getModel()).getParameters();
        DownloadBlastDatabasesParameters parms = new DownloadBlastDatabasesParameters(p);

        if(parms != null && locationBox != null){
            ClcFileUrl location = parms.getLocation();
            if(location != null){
                File finalFolder = new File((String)location.getResource());
                String dlloc = finalFolder.getAbsolutePath();
                for(int i = 0; i < locationBox.getItemCount(); i++){
                    if(locationBox.getItemAt(i).equals(dlloc)){
                        locationBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }


}
