// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.ClcProcess;

// A placeholder shown while a process produces the real object.
public class BusyClcObject extends ClcObject {
    private ClcProcess controllingProcess;
    private PersistenceContainer destination;

    public BusyClcObject(String name) {
        super(name);
    }

    public static BusyClcObject createNamed() {
        return new BusyClcObject("Working...");
    }

    public ClcProcess getControllingProcess() {
        return controllingProcess;
    }

    public void setControllingProcess(ClcProcess controllingProcess) {
        this.controllingProcess = controllingProcess;
    }

    public PersistenceContainer getDestination() {
        return destination;
    }

    public void setDestination(PersistenceContainer destination) {
        this.destination = destination;
    }

    @Override
    public BusyClcObject createObject() {
        return copyBaseInto(new BusyClcObject(getName()));
    }
}
