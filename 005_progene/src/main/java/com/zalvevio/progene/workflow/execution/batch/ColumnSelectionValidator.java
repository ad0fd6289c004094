package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;
import com.zalvevio.progene.workflow.execution.batch.upstream.UpstreamDefinedColumnSelectionKey;
import com.zalvevio.progene.workflow.execution.control.common.LockedControlColumnHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Validates column selections on one background thread. Requests are queued per key, and all
 * queue, active and message state is only touched while holding lock.
 */
abstract class ColumnSelectionValidator {
  private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ColumnSelectionValidator.class);

  private final Lock lock = new ReentrantLock();
  private final Condition workerThreadSignal = lock.newCondition();
  /**
   * Being a set, repeated requests for a key not yet taken by the worker collapse into one
   * validation. A key moves to activeValidationFor when taken and leaves it only after its message
   * is stored.
   */
  private final Set<MetadataColumnSelectionKey> pendingValidationFor = new HashSet<>();
  private final Set<MetadataColumnSelectionKey> activeValidationFor = new HashSet<>();
  private final Map<MetadataColumnSelectionKey, String> validationMessages = new HashMap<>();

  private final Runnable validatorRunnable = new ValidatorRunnable();

  private Thread workerThread;
  private boolean keepAlive;

  /**
   * Get the input objects used as basis for the validation.
   */
  protected abstract Collection<? extends WorkflowInputObject> getInputObjects(WorkflowElement primaryInputElement);

  /**
   * Get the selected column for the specific selection key
   */
  protected abstract String getSelectedColumn(MetadataColumnSelectionKey selectionKey);

  /**
   * Is this selection key locked to anything?
   */
  protected abstract boolean isSelectionLocked(MetadataColumnSelectionKey selectionKey);

  /**
   * If {@link #isSelectionLocked(MetadataColumnSelectionKey)}, is it locked to blank?
   */
  protected abstract boolean isSelectionLockedToBlank(MetadataColumnSelectionKey selectionKey);

  /**
   * Get the available columns for the input element referenced by the key. Should return an empty list if nothing
   * is available.
   */
  protected abstract Collection<String> getAvailableColumns(MetadataColumnSelectionKey selectionKey);

  /**
   * Get the metadata value source for the given input element, if available
   */
  protected abstract MetadataValueSource getMetadataValueSource(WorkflowElement primaryInputElement);

  /**
   * The list of all selection keys (sorted by declaration order) in the same top-level group as the specific key.
   */
  protected abstract List<MetadataColumnSelectionKey> findSelectionKeysInSameTopLevelGroupAs(MetadataColumnSelectionKey selectionKey);

  /**
   * Signal that we're now validating for the {@code selectionKey}.
   * Will be called immediately after a request was made.
   */
  protected abstract void onValidating(MetadataColumnSelectionKey selectionKey);

  /**
   * Signal a message was returned (or removed, if {@code message} is null).
   */
  protected abstract void onValidated(MetadataColumnSelectionKey selectionKey, String message);

  /**
   * Signal that validation was performed, but it was no change.
   */
  protected abstract void onValidatedNoChange(MetadataColumnSelectionKey selectionKey);

  public void requestValidate(MetadataColumnSelectionKey selectionKey) {
    Collection<MetadataColumnSelectionKey> selectionKeys = Collections.singleton(selectionKey);
    requestValidate(selectionKeys);
  }

  public void requestValidate(Collection<MetadataColumnSelectionKey> selectionKeys) {
    Collection<MetadataColumnSelectionKey> relevantSelectionKeys = new ArrayList<>();
    for (MetadataColumnSelectionKey selectionKey : selectionKeys) {
      // Unlocked primary keys are dropped because validateColumnSelection would always return null
      // for them.
      if (!(selectionKey instanceof PrimaryColumnSelectionKey) || isSelectionLocked(selectionKey)) {
        relevantSelectionKeys.add(selectionKey);
      }
    }

    // With nothing relevant, no thread is started and no onValidating is sent.
    if (relevantSelectionKeys.isEmpty()) {
      return;
    }

    // Notify of the pending state outside the lock, before the worker can take the keys
    for (MetadataColumnSelectionKey selectionKey : relevantSelectionKeys) {
      onValidating(selectionKey);
    }

    lock.lock();
    try {
      pendingValidationFor.addAll(relevantSelectionKeys);

      // A live worker is woken; otherwise a new one is started, either on the first request or
      // after cleanup let the old one end.
      keepAlive = true;
      if (workerThread != null && workerThread.isAlive()) {
        workerThreadSignal.signal();
      } else {
        workerThread = new Thread(validatorRunnable, "column-selection-validator");
        workerThread.start();
      }
    } finally {
      lock.unlock();
    }
  }

  public boolean isPendingValidation(MetadataColumnSelectionKey selectionKey) {
    // Primary keys never report pending, even locked ones that were queued.
    if (selectionKey instanceof PrimaryColumnSelectionKey) {
      return false;
    }

    lock.lock();
    try {
      if (activeValidationFor.contains(selectionKey)) {
        return true;
      }

      if (pendingValidationFor.contains(selectionKey)) {
        return true;
      }
    } finally {
      lock.unlock();
    }

    return false;
  }

  public String getValidationMessage(MetadataColumnSelectionKey selectionKey) {
    lock.lock();
    try {
      return validationMessages.get(selectionKey);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Clears keepAlive and wakes the worker so it leaves its loop after any validation in progress.
   * Keys still queued stay in pendingValidationFor, and a later requestValidate sets keepAlive again
   * and wakes the worker or starts a new one.
   */
  public void cleanup() {
    lock.lock();
    try {
      keepAlive = false;
      workerThreadSignal.signal();
    } finally {
      lock.unlock();
    }
  }

  public boolean hasPendingValidation() {
    lock.lock();
    try {
      if (activeValidationFor.size() > 0) {
        return true;
      }
      if (pendingValidationFor.size() > 0) {
        return true;
      }
    } finally {
      lock.unlock();
    }
    return false;
  }

  private class ValidatorRunnable implements Runnable {

    @Override
    public void run() {
      while (keepAlive) {
        MetadataColumnSelectionKey nextKey;

        lock.lock();
        try {
          if (pendingValidationFor.size() > 0) {
            // Takes an arbitrary key in HashSet order, so validation order does not follow request
            // order.
            nextKey = pendingValidationFor.iterator().next();
            pendingValidationFor.remove(nextKey);
            activeValidationFor.add(nextKey);
          } else {
            try {
              // await releases the lock until requestValidate or cleanup signals; continue then
              // rechecks keepAlive and the queue.
              if (keepAlive) {
                workerThreadSignal.await();
              }
            } catch (InterruptedException e) {
              LOGGER.debug("Unexpected interruption", e);
            }
            continue;
          }
        } finally {
          lock.unlock();
        }

        // Runs without the lock so new requests can queue meanwhile; listeners are called on this
        // worker thread.
        performValidate(nextKey);
      }
    }
  }

  private void performValidate(MetadataColumnSelectionKey selectionKey) {
    String validateMessage = validateColumnSelection(selectionKey);
    String oldValidateMessage;
    lock.lock();
    try {
      // A null message means valid and is stored as well. Listeners hear onValidated only when the
      // message changes.
      oldValidateMessage = validationMessages.put(selectionKey, validateMessage);
      activeValidationFor.remove(selectionKey);
    } finally {
      lock.unlock();
    }

    // Dispatch events to listeners
    if (!Objects.equals(oldValidateMessage, validateMessage)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Validation of " + selectionKey + " changed from " + oldValidateMessage + " to " + validateMessage);
      }
      onValidated(selectionKey, validateMessage);
    } else {
      onValidatedNoChange(selectionKey);
    }
  }

  private String validateColumnSelection(MetadataColumnSelectionKey selectionKey) {
    // The locked check applies to every key type and takes precedence; only if it passes does the
    // type-specific check run.
    if (isSelectionLocked(selectionKey)) {
      String lockedColumnValidation = validateLockedColumnSelection(selectionKey);
      if (lockedColumnValidation != null) {
        return lockedColumnValidation;
      }
    }

    if (selectionKey instanceof UpstreamDefinedColumnSelectionKey) {
      return null;
    }

    if (selectionKey instanceof PrimaryColumnSelectionKey) {
      return null;
    }

    if (selectionKey instanceof JoinColumnSelectionKey) {
      return validateJoinColumnSelection((JoinColumnSelectionKey)selectionKey);
    }

    LOGGER.warn("Unexpected column selection key " + selectionKey + ", assuming all is good");
    return null;
  }

  private String validateLockedColumnSelection(MetadataColumnSelectionKey selectionKey) {
    String selectedColumn = getSelectedColumn(selectionKey);

    // Locked to blank always passes; a non-blank selection only logs a warning.
    if (isSelectionLockedToBlank(selectionKey)) {
      // Locked selection is always okay
      if (StringUtils.isNotBlank(selectedColumn)) {
        LOGGER.warn("Unexpected column selection for " + selectionKey + ": " + selectedColumn + ", expected blank");
      }
      return null;
    }

    if (selectedColumn == null) {
      LOGGER.warn("Column for " + selectionKey + " is locked but not set to anything");
      return "Locked column selection not set (unexpected)";
    }

    Collection<String> availableColumns = getAvailableColumns(selectionKey);
    // An empty column list is reported as a missing table before the membership check.
    if (availableColumns.isEmpty()) {
      return "No metadata table selected";
    }
    if (!availableColumns.contains(selectedColumn)) {
      return LockedControlColumnHelper.describeLockedColumnNotAvailable(availableColumns, selectedColumn);
    }

    return null;
  }

  /**
   * Checks that the selected join column has a single value for each combination of values of the preceding
   * primary columns across all primary input objects. Input objects whose values cannot be read are skipped.
   */
  private String validateJoinColumnSelection(JoinColumnSelectionKey selectionKey) {
    // Example: preceding primary columns A and B; two objects with A=a1, B=b1 and join values x
    // and y give "... at a1 -> b1 it is both x and y".
    String selectedColumn = getSelectedColumn(selectionKey);
    if (selectedColumn == null) {
      // Nothing is selected, nothing to validate against
      return null;
    }

    WorkflowElement primaryInputElement = selectionKey.getPrimaryInputElement();

    // Read only values from primary input
    MetadataValueSource metadataValueSource = getMetadataValueSource(primaryInputElement);
    // If no metadata source, skip everything
    if (metadataValueSource == null) {
      return null;
    }

    Collection<? extends WorkflowInputObject> primaryInputObjects = getInputObjects(primaryInputElement);
    if (primaryInputObjects == null) {
      return null;
    }

    // Find all preceding primary levels and extract their selected columns
    List<MetadataColumnSelectionKey> inSameTopLevelGroup = findSelectionKeysInSameTopLevelGroupAs(selectionKey);
    if (inSameTopLevelGroup == null) {
      return null;
    }

    List<String> precedingPrimaryColumns = new ArrayList<>();

    // Only primary keys declared before this join key count. If any of them has no selection, no
    // check is made.
    for (MetadataColumnSelectionKey prev : inSameTopLevelGroup) {
      if (selectionKey.equals(prev)) {
        break;
      }
      if (!(prev instanceof PrimaryColumnSelectionKey)) {
        continue;
      }

      String primaryColumn = getSelectedColumn(prev);
      if (primaryColumn == null) {
        // Preceding primary column not selected
        return null;
      }

      precedingPrimaryColumns.add(primaryColumn);
    }

    // Keys are value lists in column order. With no preceding primary columns every object maps to
    // the empty list, so the join column must hold one value overall.
    Map<List<String>, String> primaryCombinationToJoinColumnValue = new HashMap<>();
    for (WorkflowInputObject primaryInputObject : primaryInputObjects) {
      List<String> primaryColumnValues = new ArrayList<>(precedingPrimaryColumns.size());
      boolean ignore = false;
      for (String primaryColumn : precedingPrimaryColumns) {
        String primaryColumnValue;
        try {
          primaryColumnValue = metadataValueSource.getMetadataValue(primaryInputObject, primaryColumn);
        } catch (MetadataValueException e) {
          ignore = true;
          break;
        }

        primaryColumnValues.add(primaryColumnValue);
      }

      if (ignore) {
        continue;
      }

      String joinColumnValue;
      try {
        joinColumnValue = metadataValueSource.getMetadataValue(primaryInputObject, selectedColumn);
      } catch (MetadataValueException e) {
        continue;
      }

      String oldJoinColumnValue = primaryCombinationToJoinColumnValue.get(primaryColumnValues);
      // A stored null join value is compared like any other value for that combination.
      if (oldJoinColumnValue != null || primaryCombinationToJoinColumnValue.containsKey(primaryColumnValues)) {
        if (!Objects.equals(oldJoinColumnValue, joinColumnValue)) {
          String msg = "Column " + selectedColumn + " is not unique across all batch units; e.g., at " + StringUtils.join(primaryColumnValues, " -> ") + " it is both " + oldJoinColumnValue + " and " + joinColumnValue;
          // Stops at the first conflicting combination.
          return msg;
        }
        continue;
      }

      primaryCombinationToJoinColumnValue.put(primaryColumnValues, joinColumnValue);
    }

    return null;
  }
}
