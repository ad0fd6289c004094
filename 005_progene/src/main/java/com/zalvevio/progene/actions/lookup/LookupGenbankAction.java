/*
 * Decides whether a sequence can be opened on the NCBI nuccore page and opens it there. setContext
 * stores the sequence in the shared field and enables the action only if one of three identifier
 * forms is found. execute reads that field, tries the same three forms in the same order and
 * builds the URL from the first one that applies. The forms are a version string holding "GI:"
 * followed by an integer, an accession starting with "gi" and longer than three characters, and a
 * version matching ACCESSION_VERSION_PATTERN. cleanup drops the sequence, so setContext must run
 * before every execute.
 */
package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.clc.search.GenbankToolsBase;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * This class is used to look up Genebank entries.
 */
public class LookupGenbankAction extends AbstractLookupAction implements SequenceTypeNameAction {

    /** The serial version UID. */
    private static final long serialVersionUID = -1242985543963744576L;
    
    /** The pattern to determine if the given string is an accession and version (ID2222_222.2222). */
    final private static Pattern ACCESSION_VERSION_PATTERN = Pattern.compile("[A-Za-z0-9]+(_[A-Za-z0-9]+)?(\\.[1-9][0-9]*)?" );

    /* Temporary place-holder */
    
    private Sequence sequence;

    /**
     * Constructs a new <code>LookupGenbankAction</code>.
     */
    public LookupGenbankAction() {
    }

    /** {@inheritDoc} */
    public String getName() {
        return "NCBI";
    }

    /** {@inheritDoc} */
    public double getVersion() {
        return 1.0;
    }

    /** {@inheritDoc} */
    public String getClassKey() {
        return "lookup_ncbi_action";
    }

    /** {@inheritDoc} */
    protected String getLoggerString() {
        // The logger name differs from this class's name; AbstractLookupAction's constructor
        // passes it to Logger.getLogger.
        return "com.zalvevio.progene.actions.LookupNcbiAction";
    }
    
    /** {@inheritDoc} */
    protected void execute(ActionEvent e) {
        
        try {
            Sequence seq = sequence;
            String accession = seq.getAccession();
            
            // The search for "GI:" is case-insensitive because both sides are upper-cased. For
            // example, "ACC gi:12345" finds "GI:" at index 4, so the substring starts at 7 and
            // gives "12345".
            if (hasVersion(seq) && seq.getVersion().getVersion().toUpperCase().indexOf("GI:") != -1) {
                final String version = seq.getVersion().getVersion();
                final String gi = version.substring(version.toUpperCase().indexOf("GI:") + 3);
                try {
                    // The number is only validated, not kept; the URL uses the original text.
                    // Anything Integer.parseInt rejects, such as "12a", a leading space or a value
                    // above Integer.MAX_VALUE, goes to showError.
                    Integer.parseInt(gi);
                } catch (NumberFormatException e1) {
                    showError();
                    return;
                }
                
                final String url = "https://www.ncbi.nlm.nih.gov/nuccore/" + URLEncoder.encode(gi, "UTF-8");
                launchBrowser(url);
                
            } else if (accession != null && accession.startsWith("gi") && accession.length() > 3) {
                
                // Only the "gi" prefix and the length are checked here; extracting the id from the
                // accession is left to GenbankToolsBase.
                final String gi = GenbankToolsBase.getIdFromIdString(accession);
                
                final String url= "https://www.ncbi.nlm.nih.gov/nuccore/" + URLEncoder.encode(gi, "UTF-8");
                launchBrowser(url);
                
            } else if (hasVersion(sequence) && ACCESSION_VERSION_PATTERN.matcher(sequence.getVersion().getVersion()).matches()) {
                
                final String accessionVersion = sequence.getVersion().getVersion();
                // For example, a version of "NM_000546.5" matches the pattern and is sent as is.
                // "AB123.0" fails, because a version number must start with 1 to 9 and matches()
                // requires the whole string to fit.
                final String url = "https://www.ncbi.nlm.nih.gov/nuccore/" + URLEncoder.encode(accessionVersion, "UTF-8");
                launchBrowser(url);                
            
            } else {
                showError();
            }

        } catch (UnsupportedEncodingException ex) {
            // Java always supports UTF-8, so URLEncoder is not expected to throw here; the
            // exception is only logged and the user sees nothing.
            ClcLogger.getLogger(ClcLogger.UserInterface, LookupGenbankAction.class).warn("Received an unexpected exception: " + ex);
        }
    }

    /**
     * Method to display the 'not an NCBI entry' error.
     */
    private void showError() {
        // Shown both when the "GI:" text does not parse as an integer and when none of the three
        // forms applies.
        ClcMessages.showError(manager.getCurrentMainFrame(), "Not an NCBI Entry", "It was not possible to find a NCBI accession number for this sequence.");
    }

    /** {@inheritDoc} */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/ncbi");
    }

    /** {@inheritDoc} */
    public void setContext(SequenceTypeEditor editor, Sequence sequence) {

        this.sequence = sequence;
        
        // May be null; the second branch checks for null before calling startsWith.
        final String accession = sequence.getAccession();
        
        // Accept a numeric GI: identifier in the version, a gi-prefixed accession,
        // or a version matching the accession.version pattern
        
        if (hasVersion(sequence) && sequence.getVersion().getVersion().toUpperCase().indexOf("GI:") != -1) {
            final String version = sequence.getVersion().getVersion();
            // Uses the same index arithmetic as execute, so enabling and lookup agree on which
            // text counts as the GI number.
            final String gi = version.substring(version.toUpperCase().indexOf("GI:") + 3);
            try {
                Integer.parseInt(gi);
            } catch (NumberFormatException e1) {
                // A "GI:" version that does not parse disables the action outright. The later
                // accession and pattern branches are not tried, matching the order in execute.
                setEnabled(false);
                return;
            }
            setEnabled(true);
        } else if (accession != null && accession.startsWith("gi") && accession.length() > 3) {
            // Enabled on the prefix and length alone, without checking that an id can be
            // extracted.
            setEnabled(true);
        } else if (hasVersion(sequence) && ACCESSION_VERSION_PATTERN.matcher(sequence.getVersion().getVersion()).matches()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
    
    /**
     * Method to check whether the given <code>Sequence</code> has a version.
     * @param sequence the sequence to check.
     * @return true if the given <code>Sequence</code> has a version, otherwise false.
     */
    private static boolean hasVersion(final Sequence sequence) {
        // Both null checks are needed because every caller chains getVersion().getVersion().
        return sequence.getVersion() != null && sequence.getVersion().getVersion() != null;
    }

    /** {@inheritDoc} */
    public void cleanup() {
        // Releases the sequence reference; execute needs a later setContext before it can run.
        this.sequence = null;
    }
    
}
