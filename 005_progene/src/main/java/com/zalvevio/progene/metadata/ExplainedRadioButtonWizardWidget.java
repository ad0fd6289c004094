/*
 * Wizard widget showing one radio button for one value of a parameter key, labelled with the
 * value's name and an explanation. Several widgets that share a key and a ButtonGroup form a
 * single choice. Selecting a button notifies the wizard state, and updateParameters writes this
 * widget's value to the key only while its button is selected. updateWidget selects the button
 * whose value equals the key's current value, so the group mirrors the stored parameter.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class ExplainedRadioButtonWizardWidget<T> implements WizardWidget {
    private final JRadioButton button;
    private final T value;
    private final Key<T> key;
    private final WizardState state;

    public ExplainedRadioButtonWizardWidget(final WizardState state, Key<T> key, T value, String nameExplanation, String toolTipText, ButtonGroup group) {
        this.key = key;
        this.state = state;
        this.value = value;
        // Named values show their name and all others their toString. The same name forms the
        // component name, key.getUniqueKey() plus "." plus name.
        final String name = value instanceof Named ? ((Named)value).getName() : value.toString();
        this.button = new JRadioButton(name + " - " + nameExplanation);
        group.add(this.button);
        this.button.setName(key.getUniqueKey() + "." + name);
        this.button.setToolTipText(StringTools.getTooltipText(toolTipText));
        this.button.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // 1 is ItemEvent.SELECTED, so only selection notifies the state; a change within
                // the group gives one notification, not a second one for the deselected button.
                if (e.getStateChange() == 1) {
                    state.widgetChanged((WizardWidget)ExplainedRadioButtonWizardWidget.this);
                }
            }
        });
    }

    public final Set<String> getParameterKeys() {
        return CreateSet.of(this.key.getUniqueKey());
    }

    public void addTo(WizardWidgetContainer wwc) {
        wwc.add(this.button, WizardWidgetContainer.Modifier.NORMAL);
    }


    public void updateWidget() {
        // Compared with value.equals, so a null key value leaves every button in the group
        // unselected.
        this.button.setSelected(this.value.equals(this.key.get()));
        this.button.setEnabled(this.state.isEnabled());
    }

    public void updateParameters(WizardErrorHandler errorHandler) {
        if (this.button.isSelected()) {
            this.key.put(this.value);
        }
    }
}
