// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

/** Decides which elements a navigator or browser shows and lets the user pick. The base accepts all. */
public class TypeRestrictor {
    public static final ClcIcon TEMP_RESTRICTORICON = new DefaultClcIcon("restrictors/filter");

    public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
        return true;
    }

    public boolean showContainer(PersistenceContainer container) {
        return true;
    }

    public ClcIcon getIcon() {
        return TEMP_RESTRICTORICON;
    }

    public String getRestrictionDescription() {
        return "";
    }
}
