package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.util.State;

/**
 * Stores state for all actions pertaining to a certain MetadataTableObject.
 */
public interface MetadataTableStateHandler {
  /**
   * Keyed by action class key; one handler per table object.
   */
  void putState(String actionClassKey, State actionState);
  State getState(String actionClassKey);
}
