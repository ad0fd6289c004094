// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.license.LicenseFailureReason;
import com.zalvevio.api.base.license.LicenseOperationException;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import java.awt.event.ActionEvent;

/** A workbench action: a Swing action with a class key, a name, and an execute step. */
public abstract class ClcAction extends AbstractAction implements ClcPlugin {
    private static final long serialVersionUID = 1L;
    // The menu shortcut modifier (Ctrl; the toolkit is not asked, so this works headless).
    protected static final int MENU_SHORTCUT_KEY_MASK = java.awt.event.InputEvent.CTRL_DOWN_MASK;

    protected WorkbenchManager manager;
    private boolean visible = true;
    private ClcIcon icon;

    public ClcAction() {
    }

    public void init(WorkbenchManager manager) {
        this.manager = manager;
        putValue(NAME, getName());
        putValue(SHORT_DESCRIPTION, getToolTip());
        icon = createIcon();
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public abstract boolean appliesTo(Class<?>[] typeList);

    protected abstract void execute(ActionEvent e) throws Exception;

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            execute(e);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private String disabledReason;

    // Why the action is disabled (shown to the user), or null.
    public void setDisabledReason(String reason) {
        disabledReason = reason;
    }

    public void clearDisabledReason() {
        disabledReason = null;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public String getClassKey() {
        return getClass().getName();
    }

    public String getName() {
        Object n = getValue(NAME);
        return n == null ? getClass().getSimpleName() : n.toString();
    }

    public double getVersion() {
        return 1.0;
    }

    public String getToolTip() {
        String[] paragraphs = getToolTipHtmlParagraphs();
        return paragraphs == null ? getName() : String.join(" ", paragraphs);
    }

    public String[] getToolTipHtmlParagraphs() {
        return null;
    }

    protected String getExplanationForDisablement() {
        return getToolTip();
    }

    protected ClcIcon createIcon() {
        return null;
    }

    /** The workbench icon of the given name (e.g. "editoractions/download"). */
    protected ClcIcon createIcon(String name) {
        return new DefaultClcIcon(name);
    }

    public ClcIcon getIcon() {
        if (icon == null) {
            icon = createIcon();
        }
        return icon;
    }

    public ClcIcon getApplicationIcon() {
        return getIcon();
    }

    public int getPreferredMenuLocation() {
        return 0;
    }

    public boolean invokesDialog() {
        return false;
    }

    public boolean isInMenu() {
        return true;
    }

    public boolean isInToolBar() {
        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public JComponent getToolbarComponent() {
        return null;
    }

    public ActionGroup getContextGroup() {
        return null;
    }

    /**
     * Checks out the licence the action needs and returns its controller. The stand-in host holds no
     * licences, so the check always refuses.
     */
    public PluginLicenseController checkLicense() throws LicenseOperationException {
        throw new LicenseOperationException("No licence for " + getName() + " is available", LicenseFailureReason.NOT_FOUND);
    }

    public void cleanup() {
    }

    @Override
    public String toString() {
        return getName();
    }
}
