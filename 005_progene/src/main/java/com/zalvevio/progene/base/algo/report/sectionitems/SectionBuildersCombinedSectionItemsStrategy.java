package com.zalvevio.progene.base.algo.report.sectionitems;

import com.zalvevio.api.clc.report.combine.SectionBuilder;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactory;
import com.zalvevio.api.clc.report.combine.SectionBuilderFactoryInput;
import com.zalvevio.progene.base.algo.report.CombinedSectionExcludeUnit.WildcardMode;
import com.zalvevio.progene.base.algo.report.ReportTypeOption;
import com.zalvevio.progene.base.algo.report.SectionBuildersFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists one section per report type option, captioned by the registered section builder that
 * handles the option's report identifier. Options no section builder handles, and repeated
 * options, give no item. Wildcard options give WILDCARD items, the others SPECIFIC ones.
 */
public final class SectionBuildersCombinedSectionItemsStrategy implements CombinedSectionItemsStrategy {

    public static final SectionBuildersCombinedSectionItemsStrategy INSTANCE = new SectionBuildersCombinedSectionItemsStrategy();

    private SectionBuildersCombinedSectionItemsStrategy() {
    }

    /**
     * Marks code relying on the options of one populate call being either all specific or all
     * wildcards (the wizard builds them so); nothing is checked at run time.
     */
    public static void assertCannotMixSpecificsAndWildcards() {
    }

    @Override
    public void populate(CombinedSectionItemsStrategyInput input) {
        SectionBuilderFactoryInput factoryInput = SectionBuilderFactoryInput.forDryInstantiate();
        Set<String> added = new HashSet<String>();
        for (ReportTypeOption option : input.getReportTypes()) {
            if (!added.add(option.getKey())) {
                continue;
            }
            SectionBuilderFactory factory = SectionBuildersFactory.findFactory(option.getReportIdentifier());
            if (factory == null) {
                continue;
            }
            SectionBuilder sectionBuilder = factory.createInstance(factoryInput);
            input.setWildcardMode(option instanceof ReportTypeOption.Wildcard ? WildcardMode.WILDCARD : WildcardMode.SPECIFIC);
            input.addSection(option.getKey(), sectionBuilder.getCaption());
        }
    }
}
