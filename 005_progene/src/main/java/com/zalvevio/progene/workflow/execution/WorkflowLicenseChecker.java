/*
 * Checks that the action behind every workflow element can obtain its license, and tells the user
 * when one cannot. Each element's class key is resolved to an action through the workbench's
 * action manager, and elements without an action are skipped. Licenses that are obtained are
 * collected, and failures are grouped by reason, with one entry per license name. If any failure
 * occurred, the collected licenses are checked back in, a message dialog is shown for each
 * non-empty group, license wizards are opened for failures other than unavailability, and false is
 * returned; otherwise true is returned.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.license.LicenseFailureReason;
import com.zalvevio.api.base.license.LicenseOperationException;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.PluginLicenseController;
import com.zalvevio.api.free.algorithm.NetworkLicenseProblemDisplay;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.license.wizard.LicenseWizardDialog;
import com.zalvevio.framework.license.wizard.LicenseWizardFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WorkflowLicenseChecker {

    public static boolean checkLicensesForWorkflows(Workflow workflow, WorkbenchManager manager) throws LicenseOperationException {
        List<PluginLicenseController> plcs = new ArrayList<>();
        Map<LicenseOperationException, PluginLicenseController> notFoundExceptionsToPLCs = new HashMap<>();
        Map<LicenseOperationException, PluginLicenseController> notAvailableExceptionsToPLCs = new HashMap<>();
        Set<String> plcNames = new HashSet<>();

        boolean exceptionsFound = false;
        for (WorkflowElement we : workflow.getWorkflowElements()) {
            ClcAction action = manager.getActionManager().getAction(we.getClassKey());
            if (action == null) {
                continue;
            }
            try {
                // A null result counts as success, with nothing to check in later.
                PluginLicenseController checkLicense = action.checkLicense();
                if (checkLicense != null) {
                    plcs.add(checkLicense);
                }
            } catch (LicenseOperationException licException) {
                // The flag is set before the duplicate test, so a repeated license name still
                // makes the method return false even though it adds no new entry.
                exceptionsFound = true;
                PluginLicenseController plc = new PluginLicenseController(action);
                // Only the first failure for each license name is kept, so each license appears
                // once in the messages and gets one wizard.
                if (plcNames.contains(plc.getLicenseName())) {
                    continue;
                }
                // NONE_AVAILABLE means every license is in use and only calls for a retry message.
                // Every other reason goes to the group that gets a license wizard.
                if (licException.getReason().equals(LicenseFailureReason.NONE_AVAILABLE)) {
                    notAvailableExceptionsToPLCs.put(licException, plc);
                } else {
                    notFoundExceptionsToPLCs.put(licException, plc);
                }
                plcNames.add(plc.getLicenseName());
            }
        }
        if (exceptionsFound) {
            // Check in the license we already checked out (if any)
            for (PluginLicenseController plc : plcs) {
                plc.checkIn();
            }
            if (!notFoundExceptionsToPLCs.isEmpty()) {
                NetworkLicenseProblemDisplay display = new NetworkLicenseProblemDisplay(manager.getCurrentMainFrame());
                List<PluginLicenseController> controllers = notFoundExceptionsToPLCs.values().stream().collect(Collectors.toList());
                List<String> names = controllers.stream().map((x) -> x.getPluginName()).collect(Collectors.toList());
                String message; 
                // The group is not empty here, so the size is at least one. One or two names are
                // joined into a sentence, and three or more are listed one per line under a
                // heading; names A, B and C give the heading followed by three bullet lines.
                switch (names.size()) {
                    case 1:
                        message = "This workflow requires license for " + names.get(0) + ". The following step will guide you through obtaining a license.";
                        break;
                    case 2:
                        message = "This workflow requires licenses for " + names.get(0) + " and " + names.get(1) + ". The following steps will guide you through obtaining these licenses.";
                        break;
                    default:
                        StringBuilder sb = new StringBuilder("This workflow requires licenses for the following features:\n");
                        for (String featName : names) {
                            sb.append("•").append(featName).append("\n");
                        }
                        sb.append("The following steps will guide you through obtaining these licenses.");
                        message = sb.toString();
                }
                display.setText(message);
                display.init();
                display.setVisible(true);
                // One wizard is opened per license after the message dialog, each built from that
                // controller's descriptor.
                for (PluginLicenseController plc : controllers) {
                    LicenseWizardDialog lw = LicenseWizardFactory.INSTANCE.createLicenseDialog(manager.getCurrentMainFrame(), plc.getDescriptor(), true);
                    lw.showWizard();
                }
            }
            if (!notAvailableExceptionsToPLCs.isEmpty()) {
                NetworkLicenseProblemDisplay display = new NetworkLicenseProblemDisplay(manager.getCurrentMainFrame());
                List<PluginLicenseController> controllers = notAvailableExceptionsToPLCs.values().stream().collect(Collectors.toList());
                List<String> names = controllers.stream().map((x) -> x.getPluginName()).collect(Collectors.toList());
                String message; 
                switch (names.size()) {
                    case 1:
                        message = "All the licenses for " + names.get(0) + " are currently in use. Please try again later.";
                        break;
                    case 2:
                        message = "All the licenses for " + names.get(0) + " and " + names.get(1) + " are currently in use. Please try again later.";
                        break;
                    default:
                        StringBuilder sb = new StringBuilder("All the licenses for the following features are currently in use:\n");
                        for (String featName : names) {
                            sb.append("•").append(featName).append("\n");
                        }
                        sb.append("Please try again later.");
                        message = sb.toString();
                }
                display.setText(message);
                display.init();
                display.setVisible(true);
            }
            return false;
        }
        return true;
    }
}
