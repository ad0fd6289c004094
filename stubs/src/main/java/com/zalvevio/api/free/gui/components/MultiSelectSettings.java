// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;

/** How a MultiSelectPanel behaves; built with begin(...)...done(). */
public final class MultiSelectSettings {
    private final MultiSelectRestrictor restrictor;
    private final String description;
    private boolean storeNavigatorUserStates = true;
    private boolean canDoBatch = true;
    private NavigatorUsageContext navigatorUsageContext;
    private MetadataInputFacade metadataInputFacade;

    private MultiSelectSettings(MultiSelectRestrictor restrictor, String description) {
        this.restrictor = restrictor;
        this.description = description;
    }

    public static Builder begin(MultiSelectRestrictor restrictor) {
        return begin(restrictor, restrictor == null ? "" : restrictor.getRestrictionDescription());
    }

    public static Builder begin(MultiSelectRestrictor restrictor, String description) {
        return new Builder(new MultiSelectSettings(restrictor, description));
    }

    public MultiSelectRestrictor getRestrictor() {
        return restrictor;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStoreNavigatorUserStates() {
        return storeNavigatorUserStates;
    }

    public boolean canDoBatch() {
        return canDoBatch;
    }

    public NavigatorUsageContext getNavigatorUsageContext() {
        return navigatorUsageContext;
    }

    public MetadataInputFacade getMetadataInputFacade() {
        return metadataInputFacade;
    }

    public static final class Builder {
        private final MultiSelectSettings settings;

        private Builder(MultiSelectSettings settings) {
            this.settings = settings;
        }

        public Builder storeNavigatorUserStates(boolean store) {
            settings.storeNavigatorUserStates = store;
            return this;
        }

        public Builder canDoBatch(boolean canDoBatch) {
            settings.canDoBatch = canDoBatch;
            return this;
        }

        public Builder navigatorUsageContext(NavigatorUsageContext context) {
            settings.navigatorUsageContext = context;
            return this;
        }

        public Builder metadataInputFacade(MetadataInputFacade facade) {
            settings.metadataInputFacade = facade;
            return this;
        }

        public MultiSelectSettings done() {
            return settings;
        }
    }
}
