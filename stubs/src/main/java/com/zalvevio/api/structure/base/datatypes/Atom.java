// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import com.zalvevio.api.structure.base.math.Vector3;

public class Atom {
    private final int serial;
    private final String name;
    private final String element;
    private Vector3 position;
    private final double temperatureFactor;
    private Residue residue;

    public Atom(int serial, String name, String element, Vector3 position, double temperatureFactor) {
        this.serial = serial;
        this.name = name;
        this.element = element;
        this.position = position;
        this.temperatureFactor = temperatureFactor;
    }

    public int getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    public String getElement() {
        return element;
    }

    public Vector3 getPosition() {
        return position;
    }

    public void setPosition(Vector3 position) {
        this.position = position;
    }

    public double getTemperatureFactor() {
        return temperatureFactor;
    }

    // Hydrogen (or deuterium).
    public boolean isH() {
        return "H".equalsIgnoreCase(element) || "D".equalsIgnoreCase(element);
    }

    public Residue getResidue() {
        return residue;
    }

    void setResidue(Residue residue) {
        this.residue = residue;
    }
}
