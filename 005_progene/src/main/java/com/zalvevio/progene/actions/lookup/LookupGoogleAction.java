/*
 * Opens a Google search for the selected sequence, using the first token of its accession or, when
 * there is no accession, its name. setContext stores the sequence in a field and enables the
 * action when either value is present. execute reads that field, URL-encodes the chosen text and
 * passes the URL to launchBrowser. cleanup clears the field.
 */
package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This action does a Google lookup.
 */
public class LookupGoogleAction extends AbstractLookupAction implements SequenceTypeNameAction {

    /** The serial version UID. */
    private static final long serialVersionUID = -8774206406080268264L;

    /** Stores a ref. to the current select Sequence. */
    private Sequence sequence;

    /**
     * Constructs a new <code>LookupGoogleAction</code>.
     */
    public LookupGoogleAction() {
    }

    /** {@inheritDoc} */
    public String getName() {
        return "Google sequence";
    }

    /** {@inheritDoc} */
    public double getVersion() {
        return 1.0;
    }

    /** {@inheritDoc} */
    public String getClassKey() {
        return "lookup_google_action";
    }
    
    /** {@inheritDoc} */
    protected void execute(ActionEvent e) {

        final Sequence seq = sequence;

        String acc = seq.getAccession();
        
        try {
            
        if (acc != null) {
            // Splits on a single whitespace character or on "; ". For example, "P12345; Q99999"
            // gives "P12345". A bare trailing ";" is not split off, so "P12345;" is searched as
            // is.
            final String tmp = acc.split("\\s|;\\s")[0];
            final String url = "http://www.google.com/search?q=" + URLEncoder.encode(tmp, "UTF-8");
            launchBrowser(url);
        } else {
            // Reached only when the accession is null. setContext enables the action only if the
            // name or the accession is non-null.
            final String url = "http://www.google.com/search?q=" + URLEncoder.encode(seq.getName(), "UTF-8");
            launchBrowser(url);
        }
        
        } catch (UnsupportedEncodingException ex) {
            // Java always supports UTF-8, so this catch is not expected to run; it only logs.
            ClcLogger.getLogger(ClcLogger.UserInterface, LookupGoogleAction.class).warn("Received an unexpected exception: " + ex);
        }
    }

    /** {@inheritDoc} */
    protected String getLoggerString() {
        return "com.zalvevio.progene.actions.LookupAction";
    }

    /** {@inheritDoc} */
    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/google");
    }

    /** {@inheritDoc} */
    public void setContext(SequenceTypeEditor editor, Sequence sequence) {
        
        this.sequence = sequence;

        setEnabled(true);

        // This line alone decides the final enabled state.
        setEnabled(sequence.getAccession() != null || sequence.getName() != null);
    }

    /** {@inheritDoc} */
    public void cleanup() {
        this.sequence = null;
    }
    
}
