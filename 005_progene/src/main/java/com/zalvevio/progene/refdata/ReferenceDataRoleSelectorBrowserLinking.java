/*
 * Links a role selector to a persistence browser so that a role can be filled in from what the
 * browser has selected. The listener only acts while the selector's editor is blank. It fills the
 * role only when the browser's selection implies exactly one role, and it never overwrites a role
 * that has already been typed.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.progene.workflow.editor.PersistenceBrowser;

import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReferenceDataRoleSelectorBrowserLinking
{

    /**
     * Registers the listener once per call. Calling this twice with the same pair adds two
     * listeners.
     */
    public static void beginInferRoleFromBrowserSelection(final ReferenceDataRoleSelector v_RoleSelector,
            final PersistenceBrowser v_Browser)
    {
        v_Browser.addChangeListener(new InferRolesFromReferenceDataBrowserListener(v_RoleSelector, v_Browser));
    }

    private static class InferRolesFromReferenceDataBrowserListener implements ChangeListener
    {
        private final ReferenceDataRoleSelector roleSelector;
        private final PersistenceBrowser browser;

        public InferRolesFromReferenceDataBrowserListener(final ReferenceDataRoleSelector v_RoleSelector, final PersistenceBrowser v_Browser)
        {
            super();
            roleSelector = v_RoleSelector;
            browser = v_Browser;
        }

        @Override
        public void stateChanged(final ChangeEvent e)
        {
                final String selectedRole = roleSelector.getSelectedRole();
                // getSelectedRole returns null for blank text, so any non-blank entry, valid or
                // not, blocks inference.
                if (selectedRole != null) {
                    return;
                }

                final Set<String> rolesBasedOnSelection = browser.getRolesBasedOnSelection();
                // Zero roles or more than one role leave the editor untouched, so a role is only
                // inferred when there is no ambiguity.
                if (rolesBasedOnSelection.size() == 1) {
                    final String roleBasedOnSelection = rolesBasedOnSelection.iterator().next();
                    roleSelector.setSelectedRole(roleBasedOnSelection);
                }
        }
    }
}
