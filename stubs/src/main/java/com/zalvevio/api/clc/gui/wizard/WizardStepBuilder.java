// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Builds one parameter step: groups of widgets over a shared state, plus constraints. */
public class WizardStepBuilder {
    private final String id;
    private final String title;
    private final DefaultWizardState state;
    private final StepModel stepModel;
    private final List<WizardGroupBuilder> groups = new ArrayList<>();
    private final List<WizardConstraint> constraints = new ArrayList<>();
    private ClcWizardStepModel next;

    public WizardStepBuilder(String id, String title, AlgoParameters parameters) {
        this.id = id;
        this.title = title;
        // the widgets' state knows its step, so they can read the objects the wizard runs on
        this.stepModel = new StepModel(parameters);
        this.state = new DefaultWizardState(parameters, stepModel);
    }

    public WizardState getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public WizardGroupBuilder appendGroup(String groupTitle) {
        WizardGroupBuilder g = new WizardGroupBuilder(groupTitle);
        groups.add(g);
        return g;
    }

    public void addConstraint(WizardConstraint constraint) {
        constraints.add(constraint);
    }

    public List<WizardGroupBuilder> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    void setNext(ClcWizardStepModel next) {
        this.next = next;
    }

    /** Writes every widget into the parameters and checks the constraints; returns the errors. */
    public List<InputError> commit() {
        List<InputError> errors = new ArrayList<>();
        for (WizardGroupBuilder g : groups) {
            for (WizardWidget w : g.getWidgets()) {
                w.updateParameters(errors::add);
            }
        }
        for (WizardConstraint c : constraints) {
            c.checkValidity(errors::add);
        }
        return errors;
    }

    public ClcWizardStepModel build() {
        return stepModel;
    }

    private final class StepModel extends AlgoWizardStepModel {
        StepModel(AlgoParameters parameters) {
            super(parameters, null);
            setDescription(title);
        }

        @Override
        public String getUniqueStepID() {
            return id;
        }

        @Override
        public ClcWizardStepModel next() {
            return next;
        }

        @Override
        public ClcWizardStepView getView() {
            return new ClcWizardStepView(this) {
                private JPanel panel;

                @Override
                public JComponent getUI() {
                    if (panel == null) {
                        panel = createPanel();
                    }
                    return panel;
                }

                @Override
                public boolean commit() {
                    return WizardStepBuilder.this.commit().isEmpty();
                }
            };
        }
    }

    private JPanel createPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        for (WizardGroupBuilder g : groups) {
            JPanel groupPanel = new JPanel(new GridBagLayout());
            groupPanel.setBorder(BorderFactory.createTitledBorder(g.getTitle()));
            int[] row = { 0 };
            WizardWidgetContainer container = new WizardWidgetContainer() {
                @Override
                public void add(JComponent component, Modifier modifier) {
                    GridBagConstraints c = new GridBagConstraints();
                    c.gridx = 0;
                    c.gridy = row[0]++;
                    c.gridwidth = 2;
                    c.insets = new Insets(2, 2, 2, 2);
                    c.anchor = GridBagConstraints.WEST;
                    c.weightx = modifier == Modifier.NORMAL ? 0 : 1;
                    c.fill = modifier == Modifier.BOTH_EXPAND ? GridBagConstraints.BOTH
                            : modifier == Modifier.NORMAL ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
                    groupPanel.add(component, c);
                }

                @Override
                public void addLabeled(String label, JComponent component, Modifier modifier) {
                    GridBagConstraints c = new GridBagConstraints();
                    c.gridx = 0;
                    c.gridy = row[0];
                    c.insets = new Insets(2, 2, 2, 2);
                    c.anchor = GridBagConstraints.WEST;
                    groupPanel.add(new JLabel(label == null ? "" : label), c);
                    c.gridx = 1;
                    c.weightx = modifier == Modifier.NORMAL ? 0 : 1;
                    c.fill = modifier == Modifier.NORMAL ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
                    groupPanel.add(component, c);
                    row[0]++;
                }
            };
            for (WizardWidget w : g.getWidgets()) {
                w.addTo(container);
                w.updateWidget();
            }
            panel.add(groupPanel, gc);
            gc.gridy++;
        }
        gc.weighty = 1;
        panel.add(new JPanel(), gc);
        return panel;
    }
}
