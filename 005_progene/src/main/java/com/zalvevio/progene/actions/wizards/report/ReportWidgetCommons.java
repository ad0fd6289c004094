package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.report.combine.CombinedReportTools;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.OrderedReportStrategy;
import com.zalvevio.progene.base.algo.report.SectionBuildersFactory;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Shared helpers for report wizards: reading report types from the selected input, and heading
 * label styling.
 */
public class ReportWidgetCommons {

    // We use “tryGet..” prefix as some call can NOT return sensible input. This is
    // consider a normal situation when one runs a Wizard without actually having
    // input selected. So it is irritating with an Exception in a case where we
    // would otherwise show a Wizard during selection of objects...
    public static List<? extends CombinableReportType> tryGetReportTypesFromSelectedInput(
        final WizardState state, final OrderedReportStrategy orderedReportStrategy) {

        // Null only when nothing is selected; a selection with no valid reports gives an empty
        // list.
        final List<? extends Report> reports = tryGetOrderedReportsFromInput(state, orderedReportStrategy);
        if (reports != null) {
            // Removes repeated types while keeping the first-seen order from the strategy.
            final Set<CombinableReportType> distinct = new LinkedHashSet<CombinableReportType>();
            for (final Report report: reports) {
                // Reports that are not valid combinable types are skipped without notice.
                if (CombinableReportType.isValid(report)) {
                    final CombinableReportType reportType = CombinableReportType.forReport(report);
                    distinct.add(reportType);
                }
            }
            return new ArrayList<CombinableReportType>(distinct);
        }
        else {
            return null;
        }
    }

    private static List<? extends Report> tryGetOrderedReportsFromInput(final WizardState state,
            final OrderedReportStrategy orderedReportStrategy) {

        // Null rather than an empty list, so callers can tell that no input is selected.
        final ClcObject[] selectedObjects = state.getStepModel().getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length > 0) {
            final List<Report> reports = new ArrayList<>();
            for (final ClcObject selectedObject: selectedObjects) {
                // Just let the class cast explode... Means that a framework has been defined wrongly.
                final Report report = (Report) selectedObject;
                reports.add(report);
            }

            // To keep "order" from the input they will be reordered.
            return orderedReportStrategy.getOrdered(reports);
        } else {
            return null;
        }
    }

    // We use “tryGet..” prefix as some call can NOT return sensible input. This is
    // consider a normal situation when one runs a Wizard without actually having
    // input selected. So it is irritating with an Exception in a case where we
    // would otherwise show a Wizard during selection of objects...
    public static List<? extends CombinableReportType> tryGetReportTypesFromSelectedInputExpandCombined(
        final WizardState state, final OrderedReportStrategy orderedReportStrategy) {

        // Same null rule as above, but combined and sample reports are expanded into the report
        // types they contain.
        final List<? extends Report> reports = tryGetOrderedReportsFromInput(state, orderedReportStrategy);
        if (reports != null) {
            return getRelevantReportTypes(reports);
        }
        else {
            return null;
        }
    }

    private static List<? extends CombinableReportType> getRelevantReportTypes(
            final Collection<? extends Report> reports) {

        // Repeated types across reports are kept once, at their first position.
        final Set<CombinableReportType> distinct = new LinkedHashSet<CombinableReportType>();
        for (final Report report: reports) {
            final Collection<? extends CombinableReportType> reportTypes = getRelevantReportTypes(report);
            distinct.addAll(reportTypes);
        }
        return new ArrayList<CombinableReportType>(distinct);
    }

    static Collection<? extends CombinableReportType> getRelevantReportTypes(final Report report) {
        final ReportIdentifier reportIdentifier = report.getIdentifier();
        // A report without an identifier contributes no types.
        if (reportIdentifier == null) {
            return Collections.emptySet();
        }
        else if (CombinedReportTools.isCombinedOrSampleReport(reportIdentifier)) {
            // Report types contained in the combined report, without the combined types themselves
            final Collection<? extends CombinableReportType> reportTypes =
                SectionBuildersFactory.getReportTypesInCombinedReport(report);
            final Collection<? extends CombinableReportType> allCombined = CombinableReportType.getAllCombined();
            // Copies before removing so the collection from SectionBuildersFactory is not altered,
            // and only when there is a combined type to remove.
            if (CollectionUtils.containsAny(reportTypes, allCombined)) {
                final Collection<CombinableReportType> withoutCombined 
                    = new ArrayList<CombinableReportType>(reportTypes);
                withoutCombined.removeAll(allCombined);
                return withoutCombined;
            } else {
                return reportTypes;
            }
        }
        else {
            // For the remaining, map directly to ReportType and make
            // matches for these
            final CombinableReportType reportType = CombinableReportType.forReport(report);
            // A single type; the set returned is immutable.
            return Collections.singleton(reportType);
        }
    }

    //
    // Wizard helpers
    //
    public static Font getHeadingFont(final Font baseFont) {
        // Same family and size, bold style.
        return baseFont.deriveFont(Font.BOLD);
    }

    public static Border getHeadingBorder() {
        // Line along the bottom of the label
        return BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK);
    }

    /**
     * Bold label with a one-pixel bottom line; the caller sets the text.
     */
    public static JLabel createHeadingLabel() {
        final JLabel groupLabel = new JLabel();
        groupLabel.setFont(ReportWidgetCommons.getHeadingFont(groupLabel.getFont()));
        groupLabel.setBorder(ReportWidgetCommons.getHeadingBorder());
        return groupLabel;
    }
}
