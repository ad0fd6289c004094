package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.migration.AbstractEndMigration;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;

/**
 * End of chain migration that does nothing except reporting a message.
 *
 */
public class NoEndMigration extends AbstractEndMigration {

    /**
     * name of the element to migrate from.
     */
    private final String fromName;

    /**
     * Message shown in case of migration, describing the migration. If
     * {@code null}, a standard message will be constructed from
     * {@link #fromName}
     */
    private final String message;

    /**
     * Constructs a migration from the specified element name.
     *
     * @param from  the version number of the migration
     * @param fromName the element to migrate from
     * @param message a message suitable for presenting to the user
     */
    public NoEndMigration(double from, String fromName, String message) {
        super(from);
        this.fromName = fromName;
        // message may be null; doMigrate then builds the standard text from fromName.
        this.message = message;
    }

    /**
     * Constructs a migration from the specified element name, using a standard
     * message describing the migration.
     *
     * @param from  the version number of the migration
     * @param fromName the element to migrate from
     */
    public NoEndMigration(double from, String fromName) {
        this(from, fromName, null);
    }

    /**
     * Leaves the element unchanged and always reports success. It adds exactly one message, by
     * default "Cannot migrate <fromName> automatically.".
     */
    @Override
    protected boolean doMigrate(WorkflowElement object, Target<String> messages, Target<String> errors, MigrationAdditionApplicationHolder additionals) {
        String msg = message != null ? message : "Cannot migrate " + fromName + " automatically.";
        messages.put(msg);
        return true;
    }

}
