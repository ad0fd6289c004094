/*
 * Holds one option for adding new elements, a migration-support flag that is off by default and
 * turned on by the chaining supportMigrating(); create() is shorthand for the constructor.
 */
package com.zalvevio.progene.workflow.editor;

public class AddNewElementsSettings {

    private boolean supportMigrating = false;

    public AddNewElementsSettings() {
    }

    public boolean isSupportMigrating() {
        return supportMigrating;
    }

    public AddNewElementsSettings supportMigrating() {
        this.supportMigrating = true;
        return this;
    }

    public static AddNewElementsSettings create() {
        return new AddNewElementsSettings();
    }
}
