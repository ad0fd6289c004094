// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.viewer.objects;

public abstract class Object3D {
    // How an item is drawn.
    public enum QuickStyle {
        BACKBONE, WIREFRAME, STICK, BALL_AND_STICK, HYDROGEN_BONDS, LABEL
    }
}
