package com.zalvevio.progene.extapp;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.extapp.actions.ExternalAppActionGroup;
import com.zalvevio.progene.extapp.actions.ExternalAppPluginInitializer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** External applications: installing them is gated behind the licence, which the stand-in host does not grant. */
class ExternalAppsTest {
    @Test
    void externalApplicationsStayRefusedWithoutALicence() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        assertTrue(launcher.getPlugins().stream().anyMatch(p -> p instanceof ExternalAppPluginInitializer));
        // Limited licence: the initializer installs no application actions and waits for no server login.
        ActionGroup group = launcher.getManager().getActionManager().findActionGroup(ExternalAppActionGroup.CLASSKEY);
        assertTrue(group.getContainedActionsDeep().isEmpty());
    }
}
