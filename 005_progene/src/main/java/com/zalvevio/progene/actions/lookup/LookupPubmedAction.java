/*
 * Opens PubMed abstracts for the references attached to a sequence. setContext walks the
 * sequence's references and joins up to MAX PubMed ids into a comma-separated list in sb, while
 * count records how many references have an id. execute sends that list as one Entrez query and,
 * if there were more ids than MAX, tells the user so. The action is enabled only when at least one
 * id was found and the sequence has an accession. sb and count are state shared between the two
 * calls, so setContext must run before execute.
 */
package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.gbannotation.Reference;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * Action to look up all Pubmed reference for a sequence.
 */
public class LookupPubmedAction extends AbstractLookupAction implements SequenceTypeNameAction {

    /** The serial version UID. */
    private static final long serialVersionUID = 2592886570138395438L;

    /** String Buffer to hold references. */
    private StringBuffer sb;

    /** Counter. */
    private int count = 0;
    
    /** The MAX number of entries to be added to the current Web query. */
    private static final int MAX = 50;
    
    /**
     * Constructs a new <code>LookupPubmedAction</code>.
     */
    public LookupPubmedAction() {
    }

    /** {@inheritDoc} */
    public String getName() {
        return "PubMed References";
    }

    /** {@inheritDoc} */
    public double getVersion() {
        return 1.0;
    }

    /** {@inheritDoc} */
    public String getClassKey() {
        return "lookup_pubmed_action";
    }

    /** {@inheritDoc} */
    protected String getLoggerString() {
        return "com.zalvevio.progene.actions.LookupAction";
    }
    
    /** {@inheritDoc} */
    protected void execute(ActionEvent e) {
        
        try {
            // The whole comma-separated id list is URL-encoded as one value, so the commas become
            // %2C in the URL.
            final String url = "https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&dopt=Abstract&query_hl=1&list_uids="
                                       + URLEncoder.encode(sb.toString(), "UTF-8");
            launchBrowser(url);
            
            // count includes the ids beyond the cap, so, for example, 60 references with ids give
            // count 60, of which only 50 are in the URL.
            if (count > MAX) {
                ClcMessages.showInformation(manager.getCurrentMainFrame(), "Sequence has " + count + " references. Only the first " + 50 + " are shown.", "Too many references");
            }
            
        } catch (UnsupportedEncodingException ex) {
            ClcLogger.getLogger(ClcLogger.UserInterface, LookupPubmedAction.class).warn("Received an unexpected exception: " + ex);
        }
    }

    /** {@inheritDoc} */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/pubmed");
    }

    /** {@inheritDoc} */
    public void setContext(SequenceTypeEditor editor, Sequence sequence) {
        
        // Both are reset on every context change, so ids from a previously selected sequence never
        // carry over.
        count = 0;
        sb = new StringBuffer();

        final List<Reference> refs = sequence.getReferences();
        if (refs != null) {
            Iterator<Reference> iter = refs.iterator();
            while (iter.hasNext()) {
                Reference ref = iter.next();
                String pub = ref.getPubmed();
                
                if (pub != null) {
                    
                    // Past the cap, ids are no longer appended but are still counted by the
                    // increment below.
                    if (count < MAX) {
                        // Adds a comma only between entries, so the list has no leading comma:
                        // "111,222".
                        if (sb.length() > 0) {
                            sb.append(",");
                        }

                        // Removes a single trailing semicolon, so "12345;" is added as "12345".
                        if (pub.endsWith(";")) {
                            sb.append(pub.substring(0, pub.length()-1));
                        } else {
                            sb.append(pub);
                        }
                    }
                    count++;
                }
            }
        }

        // Having PubMed ids is not enough; a sequence with a null accession is also disabled.
        if (count == 0 || sequence.getAccession() == null) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    /** {@inheritDoc} */
    public void cleanup() {
    }
    
}
