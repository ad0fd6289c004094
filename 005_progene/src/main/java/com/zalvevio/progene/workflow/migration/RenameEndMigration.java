/*
 * Renames workflow elements whose base name matches any of the configured old names, ignoring
 * case, to a single new name while keeping a numeric suffix such as " (2)" or "-3". doMigrate
 * records a message and history entry at once but defers the actual setName to an applicable,
 * which is added to the migration additionals.
 */
package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.migration.MigrationSimpleApplicable;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;

import java.util.Collection;
import java.util.Collections;

/**
 * End of chain migration that renames currently occurring names to a new name.
 * Elements from many different names are renamed to a single name.
 *
 */
public class RenameEndMigration extends AbstractEndMigration {

    /**
     * names of the element to migrate from
     */
    private final Collection<String> fromNames;

    /**
     * name to map to
     */
    private final String toName;

    /**
     * fromNames is kept as given and only streamed during migration.
     */
    public RenameEndMigration(double from, Collection<String> fromNames, String toName) {
        super(from);
        this.fromNames = fromNames;
        this.toName = toName;
    }

    /**
     * Convenience form for a single old name.
     */
    public RenameEndMigration(double from, String fromName, String toName) {
        this(from, Collections.singletonList(fromName), toName);
    }

    @Override
    protected boolean doMigrate(WorkflowElement object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals) {
        if (!(object instanceof AlgoWorkflowElement))
            return false;

        final AlgoWorkflowElement element = (AlgoWorkflowElement) object;
        String oldName = element.getName();
        // The suffix is stripped before comparing, so "Old (1)" still matches "Old" and is renamed
        // to toName + " (1)".
        Pair<String, String> splitName = NameTools.splitElementName(oldName);

        if(fromNames.stream().filter(n -> splitName.left().equalsIgnoreCase(n)).findFirst().isPresent()) {
            // Element should be renamed. Preserve original suffix
            String newName = toName + splitName.right();

            String message = "Element '" + oldName + "' has been renamed to '" + newName + "'";
            messages.put(message);
            addHistory(message, null);
            // The rename is deferred until the migration framework applies the additionals, not
            // done during the check.
            additionals.add(new MigrationSimpleApplicable() {
                @Override
                public void apply() {
                    element.setName(newName);
                }
            });
            return true;
        } else {
            // A name that matches none of fromNames returns false and leaves the element
            // untouched.
            return false;
        }
    }
}
