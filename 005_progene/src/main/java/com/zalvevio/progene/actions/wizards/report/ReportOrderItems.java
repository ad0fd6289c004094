/*
 * Groups the offered report types into items by a caption that is read from a dry-instantiated
 * section builder, and keeps the user's order of those items. setReportTypes regroups when the
 * input list changes and keeps the previous caption ranking. setOrderFromStrings and
 * setOrderedItems replace the order outright. Every one of these changes notifies the listeners.
 * The order is exported as a flat list of each report type's getAsString value, which is the form
 * used for the wizard key and the clipboard.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.api.clc.report.combine.SectionBuilderRegistry;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.progene.base.algo.report.ByOptionalRankComparator;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.SectionBuildersFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReportOrderItems {
    
    /**
     * The last accepted input; setOrderFromStrings regroups from it. Both lists start empty.
     */
    private List<? extends CombinableReportType> reportTypes = Collections.<CombinableReportType>emptyList();
    private List<? extends ReportOrderItem> items = Collections.<ReportOrderItem>emptyList();
    
    /**
     * Captions are cached per report type, including null results: containsKey is checked rather
     * than a null value, so determineName runs once per type. The cache is never cleared.
     */
    private final Map<CombinableReportType,String> reportTypeToName = new HashMap<CombinableReportType,String>();
    
    private final Collection<Listener> listeners = new ArrayList<Listener>();

    public void setReportTypes(final List<? extends CombinableReportType> reportTypes) {
        // List equality depends on order, so reordering the same types also counts as a change.
        if (!this.reportTypes.equals(reportTypes)) {
            
            // Captions are unique within items because items are grouped by caption, so each
            // caption maps to exactly one old position.
            final Map<String, Integer> captionToOldRank = new HashMap<String, Integer>();
            for (int i = 0; i < items.size(); i++) {
                captionToOldRank.put(items.get(i).getCaption(), i);
            }
            
            // Determine new order (sorts within caption-entry by input)
            final List<? extends ReportOrderItem> newItems = createItemsOrderByReportIdentifiers(reportTypes);
            
            // ...sort by old caption order
            Collections.sort(newItems, new ByOptionalRankComparator<ReportOrderItem>() {
                @Override
                protected Integer getRank(final ReportOrderItem o) {
                    return captionToOldRank.get(o.getCaption());
                }
            });
            this.reportTypes = reportTypes;
            this.items = newItems;
            // Both fields are assigned before the event, so listeners read the new state.
            fireOrderChanged();
        }
    }

    /**
     * A type repeated in the input is grouped only once. Types for which no registered factory
     * yields a caption are dropped. Within a caption, types keep their input order.
     */
    private List<? extends ReportOrderItem> createItemsOrderByReportIdentifiers(final List<? extends CombinableReportType> reportTypes) {
        final MapOfLists<String, CombinableReportType> captionToReportTypes = MapOfLists.createEmpty();
        
        final Set<CombinableReportType> visited = new HashSet<CombinableReportType>();
        for (final CombinableReportType reportType: reportTypes) {
            if (!visited.add(reportType)) {
                continue;
            }
            final String caption = getName(reportType);
            if (caption != null) {
                captionToReportTypes.add(caption, reportType);
            }
        }
        final Map<String, List<CombinableReportType>> map = captionToReportTypes.asMap();
        final List<ReportOrderItem> newItems = new ArrayList<ReportOrderItem>(map.size());
        for (final Map.Entry<String, List<CombinableReportType>> entry: map.entrySet()) {
            final String caption = entry.getKey();
            final List<CombinableReportType> forCaption = entry.getValue();
            newItems.add(new ReportOrderItem(caption, forCaption));
        }
        return newItems;
    }
    
    private String getName(final CombinableReportType reportType) {
        if (reportTypeToName.containsKey(reportType)) {
            return reportTypeToName.get(reportType);
        }
        else {
            final String name = determineName(reportType);
            reportTypeToName.put(reportType, name);
            return name;
        }
    }

    /**
     * Takes the first registered factory whose valid identifiers contain this type's identifier
     * and dry-instantiates a builder from it only to read its caption. If no factory matches, the
     * result is null.
     */
    private String determineName(final CombinableReportType reportType) {
        final ReportIdentifier reportIdentifier = reportType.getReportIdentifier();
        final Collection<? extends SectionBuilderFactory> sbfs = SectionBuilderRegistry.getSectionBuilderFactories();
        for (final SectionBuilderFactory sbf: sbfs) {
            final Set<ReportIdentifier> validReportIdentifiers = SectionBuilderRegistry.getValidReportsIdentifiers(sbf);
            if (validReportIdentifiers.contains(reportIdentifier)) {
                final SectionBuilderFactoryInput factoryInput = SectionBuilderFactoryInput.forDryInstantiate();
                final SectionBuilder sectionBuilder = SectionBuildersFactory.instantiateSectionBuilderForReportType(
                    sbf, factoryInput, reportType
                );
                return sectionBuilder.getCaption();
            }
        }
        return null;
    }

    public List<? extends ReportOrderItem> getItems() {
        return items;
    }

    /**
     * The list is stored as given, without checking that it holds the current items, and listeners
     * fire even if the order is unchanged.
     */
    public void setOrderedItems(final List<? extends ReportOrderItem> orderedItems) {
        this.items = orderedItems;
        fireOrderChanged();
    }

    public List<String> getOrderAsStrings() {
        final List<String> result = new ArrayList<String>();
        for (final ReportOrderItem item: items) {
            result.addAll(item.getStrings());
        }
        return result;
    }
    
    private void fireOrderChanged() {
        for (final Listener listener: listeners) {
            listener.onOrderChanged();
        }
    }

    /**
     * Regroups from reportTypes and discards the current order. Each item's rank is the index of
     * the first of its own strings found in the given list, which is not necessarily the smallest
     * index. Example: for an item with ["p","q"] and the list ["q","x","p"], "p" is checked first
     * and found at 2, so the rank is 2. Unknown strings are ignored, and items with no match get a
     * null rank.
     */
    public void setOrderFromStrings(final List<? extends String> strings) {
        final List<? extends ReportOrderItem> newItems = createItemsOrderByReportIdentifiers(reportTypes);
        final List<ReportOrderItemAndRank> withRanks = new ArrayList<ReportOrderItemAndRank>(newItems.size());
        for (final ReportOrderItem item: newItems) {
            Integer rank = null;
            final Collection<? extends String> stringsInItem = item.getStrings();
            for (final String value: stringsInItem) {
                final int index = strings.indexOf(value);
                if (index >= 0) {
                    rank = index;
                    break;
                }
            }
            withRanks.add(new ReportOrderItemAndRank(item, rank));
        }
        Collections.sort(withRanks, new ByOptionalRankComparator<ReportOrderItemAndRank>() {
            @Override
            protected Integer getRank(final ReportOrderItemAndRank o) {
                return o.getRank();
            }            
        });
        final List<ReportOrderItem> newItemsOrdered = new ArrayList<ReportOrderItem>(withRanks.size());
        for (final ReportOrderItemAndRank each: withRanks) {
            newItemsOrdered.add(each.getItem());
        }
        setOrderedItems(newItemsOrdered);
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }
    
    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * One row of the order: a caption and every report type that shares it.
     */
    public static class ReportOrderItem {
        private final String caption;
        private final List<? extends CombinableReportType> reportTypes;
        
        public ReportOrderItem(final String caption, final List<? extends CombinableReportType> reportTypes) {
            this.caption = caption;
            this.reportTypes = reportTypes;

        }

        public String getCaption() {
            return caption;
        }

        public List<? extends CombinableReportType> getReportTypes() {
            return reportTypes;
        }

        /**
         * Builds a new list on each call, in the order of reportTypes.
         */
        public Collection<? extends String> getStrings() {
            final Collection<String> result = new ArrayList<String>(reportTypes.size());
            for (final CombinableReportType reportType: reportTypes) {
                result.add(reportType.getAsString());
            }
            return result;
        }
    }
    
    // Used only to sort for helping us keep original (historical)
    // order.
    private static class ReportOrderItemAndRank {
        private final ReportOrderItem item;
        /**
         * Null when none of the item's strings occur in the given order.
         */
        private final Integer rank;
        
        public ReportOrderItemAndRank(ReportOrderItem item, Integer rank) {
            this.item = item;
            this.rank = rank;
        }

        public ReportOrderItem getItem() {
            return item;
        }

        public Integer getRank() {
            return rank;
        }
    }

    /**
     * Called after every order replacement, including replacements made while the owner is
     * updating itself.
     */
    public static interface Listener {
        void onOrderChanged();
    }

}
