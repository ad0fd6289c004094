/*
 * Starts a full Launcher that writes its diagnostics to standard error, then checks that exactly
 * one ProGenePersistenceModelNavigator is among the plugins it reports.
 */
package com.zalvevio.progene.side;

import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.navigation.ProGenePersistenceModelNavigator;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The side parts' classes that the host finds at start. */
class SidePartsStartTest {

    @Test
    void navigatorIsCreatedAtStart() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        // Counting, rather than only checking that one is present, also catches the navigator
        // being registered twice.
        long navigators = launcher.getPlugins().stream().filter(p -> p instanceof ProGenePersistenceModelNavigator).count();
        assertEquals(1, navigators);
    }
}
