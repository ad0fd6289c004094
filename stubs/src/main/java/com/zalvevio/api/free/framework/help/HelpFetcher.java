// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.help;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import java.util.HashMap;
import java.util.Map;

/** Looks up help brokers and help ids. The stand-in has no help sets: ids pass through unchanged. */
public final class HelpFetcher {
    private static final Map<String, HelpBroker> BROKERS = new HashMap<>();

    private HelpFetcher() {
    }

    public static synchronized HelpBroker fetchHelpBrooker(String helpSetName) {
        return BROKERS.computeIfAbsent(String.valueOf(helpSetName), k -> new DefaultHelpBroker());
    }

    public static String fetchHelpReference(String key) {
        return key;
    }

    public static String fetchHelpReferenceForWorkbenchActions(String key) {
        return key;
    }

    public static String tryTranslateHelpKey(String key) {
        return key;
    }

    /** Shows a help topic; without a help set there is nothing to show. */
    public static void displayHelp(HelpBroker broker, String helpId) {
        if (broker == null || broker.getHelpSet() == null || helpId == null) {
            return;
        }
        broker.setCurrentID(helpId);
        broker.setDisplayed(true);
    }
}
