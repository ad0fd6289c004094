/*
 * Copies the current report order to the clipboard and pastes an order back into it. Subclasses
 * supply the shared ReportOrderItems through getItems. Pasted text is passed through the inherited
 * history-parameter lookup before the regular paste handling, which ends in pasteStrings. Only
 * values that belong to the current items are kept, and the result is chosen from PASTE_RESULTS.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.clc.gui.wizard.CopyPasteStringKeyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ReportOrderCopyPasteHelper extends CopyPasteStringKeyHelper {

    private static final String UNCHANGED = "Order unchanged";

    /**
     * Four paste outcomes. Only someMatchesChanges has a null title and message and a true flag;
     * the other three share the UNCHANGED title and a false flag.
     */
    protected static final PossiblePasteResults PASTE_RESULTS = new PossiblePasteResultsBuilder()
        .noChanges(new PasteResult(UNCHANGED, "The order provided did not define changes to the existing order.", false))
        .noMatches(new PasteResult(UNCHANGED, "The order provided did not refer to the available report types.\nNo changes have been made.", false))
        .someMatchesChanges(new PasteResult(null, null, true))
        .someMatchesNoChanges(new PasteResult(UNCHANGED, "The order provided did not define changes to the existing order.", false))
        .finish();

    // Subclasses must implement
    protected abstract ReportOrderItems getItems();

    @Override
    public CopyPasteStringKeyHelper.PasteResult pasteContentsOfClipboard(final String contentsAsString) throws IllegalArgumentException {
        // Resolve history parameter text before the regular paste handling
        final String possiblyFromHistory = tryGetFromHistoryParameter(contentsAsString, "Order reports");
        return super.pasteContentsOfClipboard(possiblyFromHistory);
    }

    /**
     * Copies the flattened order. Each item contributes the strings of its report types, in the
     * item's own order.
     */
    @Override
    public List<? extends String> getStringsToCopy() {
        final ReportOrderItems items = getItems();
        return items.getOrderAsStrings();
    }

    @Override
    public CopyPasteStringKeyHelper.PasteResult pasteStrings(final List<? extends String> strings) throws IllegalArgumentException {
        final ReportOrderItems items = getItems();

        final List<String> newOrdered;
        boolean anySkipped = false;
        if (strings.size() > 0) {
            // Calculate values that we should contain: values in the 
            // items
            final List<? extends ReportOrderItems.ReportOrderItem> curItems = items.getItems();
            final Set<String> validValues = new HashSet<String>();
            for (final ReportOrderItems.ReportOrderItem item: curItems) {
                validValues.addAll(item.getStrings());
            }

            newOrdered = new ArrayList<String>();
            for (final String value: strings) {
                if (validValues.contains(value)) {
                    newOrdered.add(value);
                } else {
                    anySkipped = true;
                }
            }

            // A non-empty paste with no known value returns noMatches at once and leaves the items
            // untouched.
            if (newOrdered.isEmpty()) {
                return PASTE_RESULTS.getNoMatches();
            }
        } else {
            // An empty paste reaches the comparison below. If the current order is non-empty, the
            // lists differ and setOrderFromStrings gets an empty list, so no item receives a rank.
            newOrdered = Collections.<String>emptyList();
        }

        final List<String> oldOrdered = items.getOrderAsStrings();

        final boolean areSameContents = oldOrdered.equals(newOrdered);
        if (!areSameContents) {
            items.setOrderFromStrings(newOrdered);
        }

        // note that argument is areSameContents that signals whether
        // new ordering differs
        return PasteResult.of(areSameContents, anySkipped, PASTE_RESULTS);
    }

}
