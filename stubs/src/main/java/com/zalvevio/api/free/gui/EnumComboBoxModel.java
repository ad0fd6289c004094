// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import javax.swing.DefaultComboBoxModel;

/** A combo box model holding every constant of an enum. */
public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {
    private static final long serialVersionUID = 1L;

    public EnumComboBoxModel(Class<E> enumClass) {
        super(enumClass.getEnumConstants());
    }
}
