// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The site policy: which features an administrator has switched off (property "progene.policy.denied", comma separated). */
public final class Policy {
    private static final Policy INSTANCE = new Policy();
    private final Set<String> denied = new HashSet<>();

    private Policy() {
        String d = System.getProperty("progene.policy.denied", "");
        for (String s : Arrays.asList(d.split(","))) {
            if (!s.trim().isEmpty()) {
                denied.add(s.trim());
            }
        }
    }

    public static Policy getInstance() {
        return INSTANCE;
    }

    public boolean getPolicyEntryAllowed(String entry) {
        return !denied.contains(entry);
    }

    public static String getPolicyDeniedMessage() {
        return "This function has been disabled by your administrator.";
    }
}
