// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;

/** Two restrictors that must both accept. */
public class AndAppendableTypeRestrictor extends TypeRestrictor {
    private final TypeRestrictor left;
    private final TypeRestrictor right;

    public AndAppendableTypeRestrictor(TypeRestrictor left, TypeRestrictor right) {
        this.left = left;
        this.right = right;
    }

    public TypeRestrictor getLeft() {
        return left;
    }

    public TypeRestrictor getRight() {
        return right;
    }

    @Override
    public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
        return (left == null || left.persistenceStructureSelected(persistenceStructure))
                && (right == null || right.persistenceStructureSelected(persistenceStructure));
    }

    @Override
    public boolean showContainer(PersistenceContainer container) {
        return (left == null || left.showContainer(container)) && (right == null || right.showContainer(container));
    }
}
