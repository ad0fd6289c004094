/*
 * Converts a combined-sections table's exclude units to and from clipboard strings. Copying maps
 * each exclude unit from getItems to its string form. Pasting runs the clipboard text through
 * tryGetFromHistoryParameter before the base class parses it. pasteStrings then parses each string
 * and keeps only the units the items recognize, translating between wildcard and specific forms.
 * It replaces the items' exclude units only when the sorted contents differ and reports the
 * outcome as one of the PASTE_RESULTS.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.clc.gui.wizard.CopyPasteStringKeyHelper;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit;
import com.zalvevio.progene.base.algo.report.ReportRetypingTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CombinedSectionsCopyPasteHelper extends CopyPasteStringKeyHelper {

	/**
	 * Shared title for the three outcomes in which nothing is changed.
	 */
	private static final String UNCHANGED = "Content unchanged ";

	/**
	 * Only the partial-match-with-changes outcome passes true as its last argument; the other
	 * three pass false.
	 */
	public static final PossiblePasteResults PASTE_RESULTS = new PossiblePasteResultsBuilder()
			.noChanges(new PasteResult(UNCHANGED,
					"The content configuration provided duplicated that already present.\nNo changes have been made.",
					false))
			.noMatches(new PasteResult(UNCHANGED,
					"The content provided did not refer to content available in the input reports.\nNo changes have been made.",
					false))
			.someMatchesChanges(new PasteResult("Some content not added",
					"Updates to content available in the input reports have been made.\nContent not available in the input reports has not been added. ",
					true))
			.someMatchesNoChanges(new PasteResult(UNCHANGED,
					"Content configuration duplicated that already present or did not refer to content available in the input reports.\nNo changes have been made.",
					false))
			.finish();

	/**
	 * Read afresh on each copy and paste, so the helper holds no items of its own.
	 */
	protected abstract CombinedSectionItems getItems();
	
	@Override
	public PasteResult pasteContentsOfClipboard(String clipboardContents) throws IllegalArgumentException{
		// The lookup uses the parameter name "Exclude" before the base class parses the text.
		String possiblyFromHistory = tryGetFromHistoryParameter(clipboardContents, "Exclude");
		return super.pasteContentsOfClipboard(possiblyFromHistory);
	}

	/**
	 * Yields one string per exclude unit, in the collection's iteration order; with no exclusions
	 * the list is empty.
	 */
	public List<? extends String> getStringsToCopy() {
		final CombinedSectionItems items = getItems();
		
		Collection<? extends CombinedSectionExcludeUnit> excludeUnits = items.getExcludeUnits();
		final List<String> strings = new ArrayList<>(excludeUnits.size());
		for(final CombinedSectionExcludeUnit excludeUnit : excludeUnits){
			strings.add(excludeUnit.getAsString());
		}
		return strings;
	}

	public PasteResult pasteStrings(List<? extends String> strings) throws IllegalArgumentException {
		final Collection<CombinedSectionExcludeUnit> incomingExcludeUnits = new ArrayList<>();
		// Every string is parsed before the items are read or changed.
		for(final String string : strings){
			final CombinedSectionExcludeUnit excludeUnit = CombinedSectionExcludeUnit.fromString(string);
			incomingExcludeUnits.add(excludeUnit);
		}
		final CombinedSectionItems items = getItems();
		boolean skippedItems = false;
		final Collection<CombinedSectionExcludeUnit> newExcludeUnits;
		// An empty paste sets the exclusions to empty. A non-empty paste with no recognized unit
		// returns noMatches and leaves the items untouched. Example: 3 strings with 2 recognized
		// set skippedItems and keep those 2.
		if(incomingExcludeUnits.size() > 0){
			final Collection<CombinedSectionExcludeUnit> recognized = new ArrayList<>();
			for(final CombinedSectionExcludeUnit excludeUnit : incomingExcludeUnits){
				if(!addIfRecognized(items, recognized, excludeUnit)){
					skippedItems = true;
				}
			}
			if(recognized.isEmpty()){
				return PASTE_RESULTS.getNoMatches();
			}
			newExcludeUnits = recognized;
		}else{
			newExcludeUnits = Collections.emptySet();
		}
		
		Collection<? extends CombinedSectionExcludeUnit> oldExcludeUnits = items.getExcludeUnits();
		// Both sides are sorted copies, so the order is ignored: old [B, A] against new [A, B]
		// counts as the same, and setExcludeUnits is skipped.
		List<CombinedSectionExcludeUnit> oldOrdered = new ArrayList<>(oldExcludeUnits);
		Collections.sort(oldOrdered, CombinedSectionExcludeUnit.COMPARATOR);
		List<CombinedSectionExcludeUnit> newOrdered = new ArrayList<>(newExcludeUnits);
		Collections.sort(newOrdered, CombinedSectionExcludeUnit.COMPARATOR);
		boolean areSameContents = CombinedSectionExcludeUnit.areSameContents(oldOrdered, newOrdered);
		if(!areSameContents){
			items.setExcludeUnits(newExcludeUnits);
		}
		// The outcome depends on whether the contents were unchanged and whether any pasted unit
		// was skipped.
		return PasteResult.of(areSameContents, skippedItems, PASTE_RESULTS);
	}

	private boolean addIfRecognized(final CombinedSectionItems items, final Collection<CombinedSectionExcludeUnit> recognized, final CombinedSectionExcludeUnit excludeUnit) {
		// A unit in WILDCARD_NOT_SUPPORTED mode is always checked as it is; otherwise a
		// translation is needed when the wildcard form of source and target differ.
		final boolean sourceSupportsWildcard = excludeUnit.getWildcardMode() != CombinedSectionExcludeUnit.WildcardMode.WILDCARD_NOT_SUPPORTED;
		final boolean sourceIsWildcard = excludeUnit.getWildcardMode() == CombinedSectionExcludeUnit.WildcardMode.WILDCARD;
		
		final boolean targetIsWildcard = items.isWildcard();
		if(sourceSupportsWildcard && sourceIsWildcard != targetIsWildcard){
			// source is wildcard, target not, or reverse
			if(targetIsWildcard){
				// add specific to wildcard. strip retyping.
				final CombinedSectionExcludeUnit forTarget = withoutRetypingAndWithWildcard(excludeUnit);
				// A specific source pasted into a wildcard target is reduced to its wildcard form
				// before the check.
				return doAddIfRecognized(items, recognized, forTarget);
			}else{
				// target is specific, source is wildcard
				boolean anyRecognized = false;
				// A wildcard source pasted into a specific target matches every flat row whose
				// wildcard form equals it, so one pasted unit can add several specific units.
				for(int i = 0;i < items.getFlatRowCount();i++){
					final CombinedSectionExcludeUnit excludeUnitInTarget = items.getFlatRow(i).asExcludeUnit();
					// Translate each target unit to wildcard form and compare it with the source.
					final CombinedSectionExcludeUnit forSource = withoutRetypingAndWithWildcard(excludeUnitInTarget);
					if(forSource.isSameContentsAs(excludeUnit)){
						recognized.add(excludeUnitInTarget);
						anyRecognized = true;
					}
				}
				return anyRecognized;
			}
		}else{
			// Source and target have the same form, or the source has no wildcard support, so the
			// unit is checked unchanged.
			return doAddIfRecognized(items, recognized, excludeUnit);
		}
	}

	/**
	 * A retyped report-type key is replaced by its forward-to key, and the wildcard mode is then
	 * always set to WILDCARD. Two units that differ only in retyping therefore compare equal.
	 */
	private static CombinedSectionExcludeUnit withoutRetypingAndWithWildcard(final CombinedSectionExcludeUnit excludeUnit) {
		final String segmentEncodingReportType = excludeUnit.getSegmentEncodingReportType();
		final CombinedSectionExcludeUnit withoutRetyping;
		if(ReportRetypingTools.isKeyForRetyped(segmentEncodingReportType)){
			final ReportRetypingTools.ParsedRetypedKey parsedRetyped = ReportRetypingTools.parseRetyped(segmentEncodingReportType);
			final String segmentEncodingReportTypeWithoutRetype = parsedRetyped.getForwardToKey();
			withoutRetyping = excludeUnit.withSegmentEncodingReportType(segmentEncodingReportTypeWithoutRetype);
		}else{
			withoutRetyping = excludeUnit;
		}
		return withoutRetyping.withWildcardMode(CombinedSectionExcludeUnit.WildcardMode.WILDCARD);
	}

	/**
	 * Appends to recognized only when the items accept the unit, and reports whether they did.
	 */
	private boolean doAddIfRecognized(final CombinedSectionItems items, final Collection<CombinedSectionExcludeUnit> recognized, final CombinedSectionExcludeUnit excludeUnit) {
		if(items.isRecognized(excludeUnit)){
			recognized.add(excludeUnit);
			return true;
		}else{
			return false;
		}
	}

}
