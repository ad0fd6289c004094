// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.export;

import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.TemplateCommandManagerConfiguration;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/** What a workflow installer carries besides the workflow: toolbox place, help, icon, vendor, bundled data. */
public class WorkflowInstallationData {
    private String workflowName;
    private File workflowIconFile;
    private String actionGroupClassKey;
    private String helpId;
    private String helpSet;
    private String workbenchIcon;
    private String vendor;
    private String vendorId;
    private String vendorEmail;
    private String vendorHomepage;
    private Collection<?> exportables = Collections.emptyList();
    private TemplateCommandManagerConfiguration externalApplications;

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public File getWorkflowIconFile() {
        return workflowIconFile;
    }

    public void setWorkflowIconFile(File workflowIconFile) {
        this.workflowIconFile = workflowIconFile;
    }

    public String getActionGroupClassKey() {
        return actionGroupClassKey;
    }

    public void setActionGroup(String actionGroupClassKey) {
        this.actionGroupClassKey = actionGroupClassKey;
    }

    public String getHelpId() {
        return helpId;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public String getHelpSet() {
        return helpSet;
    }

    public void setHelpSet(String helpSet) {
        this.helpSet = helpSet;
    }

    public String getWorkbenchIcon() {
        return workbenchIcon;
    }

    public void setWorkbenchIcon(String workbenchIcon) {
        this.workbenchIcon = workbenchIcon;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorEmail() {
        return vendorEmail;
    }

    public void setVendorEmail(String vendorEmail) {
        this.vendorEmail = vendorEmail;
    }

    public String getVendorHomepage() {
        return vendorHomepage;
    }

    public void setVendorHomepage(String vendorHomepage) {
        this.vendorHomepage = vendorHomepage;
    }

    /** The reference data to bundle or refer to. */
    public Collection<?> getExportables() {
        return exportables;
    }

    public void setExportables(Collection<?> exportables) {
        this.exportables = exportables;
    }

    public TemplateCommandManagerConfiguration getExternalApplications() {
        return externalApplications;
    }

    public void setExternalApplications(TemplateCommandManagerConfiguration externalApplications) {
        this.externalApplications = externalApplications;
    }
}
