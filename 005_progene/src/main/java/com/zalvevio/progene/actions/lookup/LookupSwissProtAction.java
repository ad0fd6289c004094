/*
 * Offers a UniProt entry lookup for protein sequences that carry UniProt markers. appliesTo
 * narrows the superclass's single-Sequence test to protein sequences. setContext stores the
 * sequence and enables the action only for a ProteinSequence with an accession that getSucces
 * recognises from its comments or its SP_CREATE_DATE and SP_MODIFICATION_DATE annotations. execute
 * re-runs getSucces on the stored sequence, takes the first accession token and opens its UniProt
 * page, or shows an error. cleanup clears the stored sequence.
 */
package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class is used to look up Swissprot entries.
 */
public class LookupSwissProtAction extends AbstractLookupAction implements SequenceTypeNameAction {

    /** The serial version UID. */
    private static final long serialVersionUID = -1242985543963744576L;

    /** The Sequence for which to display links. */
    private Sequence sequence;

    /**
     * Constructs a new <code>LookupSwissProtAction</code>.
     */
    public LookupSwissProtAction() {
    }

    /** {@inheritDoc} */
    public String getName() {
        return "UniProt";
    }

    /** {@inheritDoc} */
    public double getVersion() {
        return 1.0;
    }

    /** {@inheritDoc} */
    public String getClassKey() {
        return "lookup_swissprot_action";
    }

    /** {@inheritDoc} */
    protected String getLoggerString() {
        return "com.zalvevio.progene.actions.LookupUniprotAction";
    }

    /** {@inheritDoc} */
    public boolean appliesTo(Class<?>[] types) {
        // The superclass check guarantees a non-null array of exactly one Sequence type, so
        // types[0] is safe to read.
        if (super.appliesTo(types)) {
            if (ProteinSequence.class.isAssignableFrom(types[0])) {
                return true;
            }
        }
        return false;
    }
    
    /** {@inheritDoc} */
    protected void execute(ActionEvent e) {
        
        Sequence seq = sequence;
        String comm = seq.getComments();
        String data = (String)sequence.getAnnotation("SP_CREATE_DATE");
        String modiDate = (String)seq.getAnnotation("SP_MODIFICATION_DATE");
                
        // Re-evaluated at run time rather than trusting the enabled state set by setContext.
        boolean succes = getSucces(comm, data, modiDate);
    
        String accession = seq.getAccession();
        
        try {
            if (succes && accession != null) {
                accession = accession.trim();
                // After trimming, the first token is taken, split at whitespace or at a semicolon
                // plus any spaces. For example, " P69905; P01942" becomes "P69905".
                String[] split = accession.split("(\\s+|;\\s*)");
                accession = split[0];
                String url = "https://www.uniprot.org/entry/" + URLEncoder.encode(accession, "UTF-8");
                launchBrowser(url);
            } else {
                // Reached when the markers are missing or the accession is null.
                ClcMessages.showError(manager.getCurrentMainFrame(), "Not a UniProt entry", "It was not possible to find a UniProt accession number for this sequence");
            }
        } catch (UnsupportedEncodingException ex) {
            // Java always supports UTF-8, so this catch is not expected to run; it only logs.
            ClcLogger.getLogger(ClcLogger.UserInterface, LookupSwissProtAction.class).warn("Received an unexpected exception: " + ex);
        }
    }
    
    /**
     * Gets whether the given <code>String</code>s parameters identifies the given
     * this sequence as belong to SwissProt.
     * @param comm the comments to check.
     * @param data the create date.
     * @param modiDate the modifications date.
     * @return true if the annotations suggest the given sequence belongs to SwissProt, otherwise false.
     */
    private boolean getSucces(String comm, String data, String modiDate) {
        boolean succes = false;
        if ((comm != null && (comm.indexOf("This Swiss-Prot entry is copyright.") != -1 
                || comm.indexOf("This SWISS-PROT entry is copyright.") !=-1
                || comm.indexOf("Copyrighted by the UniProt Consortium") != -1))
                || data != null && data.indexOf("integrated into UniProtKB") != -1) {
            succes = true;
        } else if (modiDate != null && modiDate.toLowerCase().indexOf("trembl") != -1) {
            succes = true;
        }
        return succes;
    }

    /** {@inheritDoc} */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/uniprot");
    }

    /** {@inheritDoc} */
    public void setContext(SequenceTypeEditor editor, Sequence sequence) {
        
        this.sequence = sequence;
        
        // The instanceof check repeats the appliesTo restriction for whatever sequence the editor
        // passes in.
        setEnabled(sequence instanceof ProteinSequence
                   && sequence.getAccession() != null
                   && getSucces(sequence.getComments(),
                                (String) sequence.getAnnotation("SP_CREATE_DATE"),
                                (String) sequence.getAnnotation("SP_MODIFICATION_DATE")));
    }

    /** {@inheritDoc} */
    public void cleanup() {
        this.sequence = null;
    }
    
}
