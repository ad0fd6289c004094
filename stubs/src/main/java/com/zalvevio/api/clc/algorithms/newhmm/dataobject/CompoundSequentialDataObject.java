// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.dataobject;

/** Parallel tracks of equal length, scored together by a CompoundModel. */
public class CompoundSequentialDataObject extends SequentialDataObject {
    private final SequentialDataObject[] dataObjects;

    public CompoundSequentialDataObject(SequentialDataObject[] dataObjects) {
        this.dataObjects = dataObjects;
    }

    public SequentialDataObject getDataObject(int index) {
        return dataObjects[index];
    }

    public int getDataObjectCount() {
        return dataObjects.length;
    }

    @Override
    public int getLength() {
        return dataObjects.length == 0 ? 0 : dataObjects[0].getLength();
    }

    @Override
    public int getSymbol(int pos) {
        return dataObjects[0].getSymbol(pos);
    }
}
