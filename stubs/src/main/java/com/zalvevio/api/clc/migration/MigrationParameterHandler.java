// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import java.util.Map;
import java.util.Set;

/** A migration that reports messages per parameter key. */
public interface MigrationParameterHandler {
    Map<String, Set<String>> getMessagesPerKey();
}
