/*
 * Base class for feature actions that open a web page for a database reference found in a
 * feature's qualifiers. setContext passes each annotation to the QualifierRecognizer and keeps the
 * first reference it returns in dbId, enabling the action and setting its tooltip. If no
 * annotation yields one, the action is disabled and the tooltip says no reference was found.
 * execute asks the recognizer for the URL of dbId and opens it in a browser, logging and showing
 * any failure. Subclasses supply the database name and the logger name.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.base.util.NoRemovalIterator;
import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractFeatureWebAction extends AbstractSequenceTypeFeatureAction
{

    public AbstractFeatureWebAction(final QualifierRecognizer qualifierRecognizer)
    {
        super();
        this.qualifierRecognizer = qualifierRecognizer;
    }

    private static final long serialVersionUID = -37229740380498866L;

    /**
     * The logger name comes from the subclass through getLoggerString while this field is being
     * initialized.
     */
    protected Logger logger = Logger.getLogger(getLoggerString());

    protected abstract String getLoggerString();

    public static final String PLUGIN_GROUP = "progene";

    /**
     * Holds the reference found by the last setContext call, and is null when none was found.
     */
    protected String dbId = null;

    private QualifierRecognizer qualifierRecognizer;

    @Override
    protected void execute(final ActionEvent e)
    {
        // Uses dbId from the last setContext call; when that call found no reference, the action
        // was disabled.
        launchBrowser(qualifierRecognizer.getUrl(dbId));
    }

    @Override
    public String getName()
    {
        return "Lookup at " + getDataBaseName();
    }

    public abstract String getDataBaseName();

    private void launchBrowser(final String url)
    {
        try
        {
            BrowserLauncher.openURL(url);
        }
        catch (final IOException e1)
        {
            // The failure is logged and shown in an error dialog instead of being thrown, so
            // execute returns normally.
            final String errorMsg = "Unable to open web-page";
            logger.log(Level.SEVERE, errorMsg, e1);
            ClcMessages.showError(manager.getCurrentMainFrame(), "Error", errorMsg,
                    e1, BugSubmission.CLC_URL);
        }
    }

    @Override
    public final void setContext(final SequenceTypeEditor editor,
            final Sequence sequence, final FeatureInfo featureInfo)
    {
        super.setContext(editor, sequence, featureInfo);

        final Feature feature = featureInfo.feature;
        // Annotations are checked in iterator order, and the first one the recognizer turns into a
        // reference wins.
        for (final NoRemovalIterator<ClcKeyValue> it = feature.getAnnotationIterator(); it.hasNext();)
        {
            final ClcKeyValue element = it.next();

            dbId = qualifierRecognizer.getReference(element);
            if (dbId != null)
            {
                putValue("ShortDescription", getName());
                setEnabled(true);
                // Returning here skips the disabling code below.
                return;
            }
        }
        putValue("ShortDescription", "No reference to " + getDataBaseName() + " found");
        setEnabled(false);
    }

}
