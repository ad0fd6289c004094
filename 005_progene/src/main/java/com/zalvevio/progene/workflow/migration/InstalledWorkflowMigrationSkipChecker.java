/*
 * Warns the user once per check about workflows installed under earlier workbench versions whose
 * workflows were never migrated. checkSkippedWorkflowMigrations asks LocalSettingsMigrationInfos
 * for those versions and, if there are any, hands them to notifySkippedWorkflowMigrations on the
 * Swing event thread. That method calls getWorkflowNames to read the workflow names from each
 * version's directory and keeps only versions that yield names. It then builds one text message,
 * heading each version with the label from describe, and shows it in an information dialog linked
 * to a help topic.
 */
package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.framework.installables.BasicDescriptor;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.baseimplementation.persistence.InstalledVersion;
import com.zalvevio.baseimplementation.persistence.LocalSettingsMigrationInfos;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Checks for presence of installed workflows from a previous version of the
 * workbench which has not yet had its workflows migrated, and notifies the user
 * if installed workflows have not been transferred.
 */
public class InstalledWorkflowMigrationSkipChecker {

    /**
     * Used only to warn about workflow property files that cannot be read or parsed; those
     * workflows are left out of the message.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, InstalledWorkflowMigrationSkipChecker.class);
    
    /**
     * Help topic key handed to the dialog together with the workbench help broker, so the
     * message's "See Help" has a target.
     */
    private static final String HELP_KEY = "MigrateWorkflows";

    /**
     * The lookup runs on the caller's thread; reading directories and building the dialog are
     * deferred to the event thread.
     */
    public static void checkSkippedWorkflowMigrations() {
        Collection<InstalledVersion> installedWorkflowVersionsNotMigrated = LocalSettingsMigrationInfos.getInstalledWorkflowVersionsNotMigrated();
        if(installedWorkflowVersionsNotMigrated.isEmpty()) {
            // No workflows installed in a previous version
            return;
        }
        
        // Dialogs must be created on the Swing event thread, so both the file scanning and the
        // dialog run there.
        SwingUtilities.invokeLater(() -> notifySkippedWorkflowMigrations(installedWorkflowVersionsNotMigrated));
    }
    
    private static void notifySkippedWorkflowMigrations(Collection<InstalledVersion> installedWorkflowVersionsNotMigrated) {        
        Collection<Pair<InstalledVersion, List<String>>> versionAndWorkflowNames = new ArrayList<>();
        for (InstalledVersion unmigratedVersion : installedWorkflowVersionsNotMigrated) {
            List<String> workflowNames = getWorkflowNames(unmigratedVersion);
            // A version whose directory gives no readable names is dropped, so it gets no heading
            // with an empty list.
            if (workflowNames.size() > 0) {
                versionAndWorkflowNames.add(Pair.of(unmigratedVersion, workflowNames));
            }
        }
        
        // If every version was dropped, no dialog is shown.
        if (versionAndWorkflowNames.isEmpty()) {
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // Chooses singular or plural wording: one version gives "a previous version", two or more
        // give "previous versions".
        boolean moreThanOne = versionAndWorkflowNames.size() > 1;
        sw.append("Attention: This message will only be shown once.\n\n");
        sw.append("Workflows you have installed in " + (moreThanOne ? "" : "a ") + "previous version" + (moreThanOne ? "s" : "") + " of the Workbench must be "
                + "transferred for use in this version.\n\n");

        sw.append("To transfer the workflows, save a copy of each workflow in the previous version of the Workbench, "
                + "open that copy in this Workbench and install it again. \n\n");
        
        sw.append("See Help for more details.");
        // sw.append and pw both write into the same StringWriter, so the text comes out in call
        // order.
        pw.println();

        for (Pair<InstalledVersion, List<String>> pair : versionAndWorkflowNames) {
            pw.println();
            InstalledVersion installedVersion = pair.left();
            List<String> workflowNames = pair.right();
            String description = describe(installedVersion);
            if (description != null) {
                pw.println("Installed workflows in " + description + ":");
            } else {
                pw.println("The workflows are:");
            }
            // Shows at most 10 names per version. For example, 13 names print as 10 lines followed
            // by "and 3 more."
            int maxCount = 10;
            int count = workflowNames.size();
            for (int i = 0; i < Math.min(maxCount, count); i++) {
                String name = workflowNames.get(i);
                pw.append("- ").append(name).println();
            }
            if (count > maxCount) {
                pw.append("and ").append(Integer.toString(count - maxCount)).append(" more.");
            }
        }

        String title = "Transfer Installed Workflows";
        String message = sw.toString();

        // The current main frame becomes the dialog's parent, and the long-message size lets the
        // name lists fit.
        JFrame parent = WorkbenchManager.getSharedInstance().getCurrentMainFrame();
        Dimension dimension = ClcMessages.getDimensionForLongMessage();
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        ClcMessages.showInformation(parent, message, title, dimension, HELP_KEY, manager.getHelpBroker());
    }
    
    /**
     * Maps two known product ids to a display name plus the formatted version. Any other id
     * returns null, and the caller then uses a generic heading.
     */
    private static String describe(InstalledVersion installedVersion) {
        String productId = installedVersion.getProductId();
        if ("clcgenomicswb".equals(productId)) {
            return "CLC Genomics Workbench " + installedVersion.getFormattedVersion();
        } else if ("clcmainwb".equals(productId)) {
            return "CLC Main Workbench " + installedVersion.getFormattedVersion();
        }
        return null;
    }
    
    /**
     * Scans each direct child of the version directory for a workflow.properties file and collects
     * the name from its descriptor. The names follow listFiles order, and a file that fails to
     * load or parse is skipped with a warning.
     */
    private static List<String> getWorkflowNames(InstalledVersion installedVersion) {
        File workflowRootDirectory = installedVersion.getDirectory();
        File[] workflowDirectories = workflowRootDirectory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so the
        // version counts as having no workflows.
        if (workflowDirectories == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (File workflowDirectory : workflowDirectories) {
            File workflowPropertiesFile = new File(workflowDirectory, "workflow.properties");
            if (workflowPropertiesFile.exists()) {
                Properties properties = new Properties();
                try (InputStream inputStream = new FileInputStream(workflowPropertiesFile)) {
                    properties.load(inputStream);
                } catch (Exception e) {
                    LOGGER.warn("Failed to load workflow properties from " + workflowPropertiesFile, e);
                    continue;
                }
                BasicDescriptor descriptor;
                try {
                    descriptor = new BasicDescriptor(properties);
                } catch (Exception e) {                    
                    LOGGER.warn("Failed to parse workflow properties from " + workflowPropertiesFile, e);
                    continue;
                }
                String name = descriptor.getName();
                result.add(name);
            }
        }
        return result;
    }
}
