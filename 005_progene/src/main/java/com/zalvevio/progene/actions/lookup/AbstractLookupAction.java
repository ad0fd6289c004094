package com.zalvevio.progene.actions.lookup;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Super class for all <code>LookupActions</code>. This class
 * only serves the purpose of grouping the different Lookup Actions
 * in one category.
 */
public abstract class AbstractLookupAction extends ClcAction {
    
    private static final long serialVersionUID = 5960696844752660885L;
    
    public static final String PLUGIN_GROUP = "progene";
    protected Logger logger;
    
    /** 
     * Constucts a new <code>AbstractLookupAction</code>
     */
    public AbstractLookupAction() {
        // getLoggerString() runs here, before any subclass field initialisers, so an override must
        // return a constant and must not read instance fields.
        logger = Logger.getLogger(getLoggerString());
    }
    
    /**
     * This method should return a <code>String</code> to be used to 
     * initiate the logger in the API.
     *
     * @return a <code>String</code> which will be used to initialize
     *         a logger in the API
     */
    protected abstract String getLoggerString();
    
    /** {@inheritDoc} */
    public boolean appliesTo(Class<?>[] types) {
        // Applies only to a selection of exactly one object whose class is Sequence or a subtype;
        // null, empty and multi-object selections are rejected.
        if (types == null || types.length != 1 || !Sequence.class.isAssignableFrom(types[0])) {
            return false;
        } else {
            return true;
        }
    }
    
    /** {@inheritDoc} */
    public void init(WorkbenchManager manager) {
        super.init(manager);
        this.manager = manager;
        // Every lookup starts disabled; a subclass setContext turns it on once it has seen a
        // sequence that it can look up.
        setEnabled(false);
    }
    
    /**
     * Launches the browser with the given <code>url</code> as parameter.
     *
     * @param url the <code>String</code> representing the URL<sub>s</sub> to
     *            open in the Browser
     */
    protected void launchBrowser(String url) {
        try {
            BrowserLauncher.openURL(url);
        } catch (IOException e1) {
            final String errorMsg = "Unable to open web-page";
            logger.log(Level.SEVERE, errorMsg, e1);
            // A browser failure is both logged and shown to the user, so the user is not left with
            // a silent no-op.
            ClcMessages.showError(manager.getCurrentMainFrame(), "Error", errorMsg, e1, BugSubmission.CLC_URL);
        }
    }
    
    /**
     * Returns the preffered <code>ClcIcon</code> for this action.
     * @return the <code>ClcIcon</code> to be used in for the Action.
     */
    public ClcIcon createIcon() {
        return EmptyIcon.getInstance();
    }
    
    /** {@inheritDoc} */
    public int getPreferredMenuLocation() {
        return 79;
    }
    
    /** {@inheritDoc} */
    public boolean isInToolBar() {
        return false;
    }
    
    /** {@inheritDoc} */
    public boolean isInMenu() {
        return true;
    }
    
    /** {@inheritDoc} */
    public JComponent getToolbarComponent() {
        return null;
    }
    
}
