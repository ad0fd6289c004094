package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.parameter.keys.IntegerKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.base.workflow.control.TandemChannels;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateChannelIndexKey;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;
import com.zalvevio.progene.base.workflow.control.algo.IterateAlgo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A workflow wizard widget for selecting one of the available input channels.
 *
 */
class IterateChannelIndexWizardWidget extends AbstractKeyWizardWidget<Integer, IterateChannelIndexKey> {
    
    private final DefaultComboBoxModel<String> comboBoxModel;
    
    private final JComboBox<String> comboBox;

    /**
     * Constructs an IterateChannelIndexWizardWidget.
     * 
     * @param state wizard state
     * @param key the key associated with the widget
     */
    public IterateChannelIndexWizardWidget(WizardState state, IterateChannelIndexKey key) {
        // The raw Key cast lets the typed key pass to the superclass constructor.
        super(state, (Key) key);
        this.comboBoxModel = new DefaultComboBoxModel<String>();
        this.comboBox = new JComboBox<String>(comboBoxModel);
    }

    @Override
    public void addTo(WizardWidgetContainer wwc) {
        String shortDescription = key.getShortDescription();
        wwc.addLabeled(shortDescription, comboBox, WizardWidgetContainer.Modifier.NORMAL);
    }

    @Override
    public void updateWidget() {
        IntegerKey channelCountKey = key.getChannelCountKey();
        Integer channelCount = channelCountKey.get();
        // A missing or non-positive channel count returns early. The combo box, including its
        // enabled state, is left untouched.
        if (channelCount == null || channelCount.intValue() <= 0) {
            return;
        }

        // Enable the widget according to the wizard state
        comboBox.setEnabled(state.isEnabled());
        
        final List<String> options;
        // One channel gives a single option named after IterateAlgo.INPUT_CHANNEL. For n channels
        // there are n names for indexes 0 to n-1; for example, 3 channels give three entries.
        if (1 == channelCount) {
            // Single input channel is special
            options = Collections.singletonList(IterateAlgo.INPUT_CHANNEL.getName());
        } else {
            // Construct 'Input1', 'Input2', etc.
            options = new ArrayList<String>(channelCount.intValue());
            for (int i = 0 ; i < channelCount.intValue() ; ++i) {
                options.add(TandemChannels.getInputChannelName(i));
            }
        }
        
        // Check if the combo box is already in sync
        if (isInSync(options)) {
            // Skipping the rebuild keeps the current selection and avoids the model events that
            // clearing and refilling would fire.
            return;
        }
        
        // Synchronize the combo box
        final int prevSelectedIndex = comboBox.getSelectedIndex();
        // The previous index was read before clearing. If it no longer fits, it is clamped to the
        // last option; for example, index 4 with 3 options becomes 2.
        comboBoxModel.removeAllElements();
        comboBoxModel.addAll(options);
        
        if (prevSelectedIndex >= 0) {
            // Keep the selected index if possible 
            final int newCount = options.size();
            if (prevSelectedIndex < newCount) {
                comboBox.setSelectedIndex(prevSelectedIndex);
            } else {
                comboBox.setSelectedIndex(newCount - 1);
            }
        } else if (comboBox.getSelectedIndex() < 0) {
            // First element is selected as default value
            comboBox.setSelectedIndex(0);
        }
    }
    
    /**
     * Checks whether the current options are in sync with the model.
     *  
     * @param options the available options
     * @return true if the model as specified by {@code options} has the same elements 
     *      and order as the current model
     */
    private boolean isInSync(List<String> options) {
        // In sync means the same size and the same names in the same order.
        if (options.size() != comboBoxModel.getSize()) {
            return false;
        }
        // Check if the elements match
        for (int i = 0 ; i < options.size() ; ++i) {
            String desired = options.get(i);
            String actual = comboBoxModel.getElementAt(i);
            if (!desired.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateParameters(WizardErrorHandler errorHandler) {
        // Get the chosen option and output the index as the value of the key
        final int index = comboBox.getSelectedIndex();
        // Add the index to key if a selection has been made in the combo box
        if (index >= 0) {
            // Stores the zero-based position, which matches the index used to build the option
            // names. With no selection, the key keeps its previous value.
            key.put(index);
        }
    }

}
