// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

/** A modal dialog running a ClcWizardModel: Previous, Next, Finish and Cancel. */
public class ClcWizardDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final ClcWizardModel model;
    private final JPanel body = new JPanel(new BorderLayout());
    private final JLabel title = new JLabel();
    private final JButton previous = new JButton("Previous");
    private final JButton next = new JButton("Next");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");
    private final JButton help = new JButton("Help");
    private boolean approved;
    private boolean singleStep;
    private ClcWizardStepView shownView;
    private boolean refreshing;

    public ClcWizardDialog(Window owner, ClcWizardModel model) {
        super(owner, ModalityType.APPLICATION_MODAL);
        this.model = model;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(help);
        buttons.add(previous);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        help.setVisible(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(title, BorderLayout.NORTH);
        getContentPane().add(body, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        previous.addActionListener(e -> model.back());
        next.addActionListener(e -> {
            if (commitCurrent()) {
                model.forward();
            }
        });
        finish.addActionListener(e -> {
            if (commitCurrent()) {
                try {
                    model.finish();
                    approved = true;
                    dispose();
                } catch (ClcWizardAbortFinishException ex) {
                    // the wizard stays open
                }
            }
        });
        cancel.addActionListener(e -> {
            model.cancel();
            dispose();
        });
        model.addListener(new ClcWizardListenerAdapter() {
            @Override
            public void currentStep(ClcWizardStepModel oldStep, ClcWizardStepModel newStep) {
                show(newStep);
            }

            @Override
            public void update() {
                updateButtons();
                if (!ClcWizardStepView.firingNextable) {
                    refreshView();
                }
            }
        });
        model.start();
        setSize(600, 500);
        setLocationRelativeTo(owner);
    }

    private boolean commitCurrent() {
        ClcWizardStepModel step = model.getCurrentStep();
        return step == null || step.getView() == null || step.getView().commit();
    }

    private void show(ClcWizardStepModel step) {
        if (step == null) {
            return;
        }
        if (step.isBranchingStep()) {
            // pass over it, in the direction the user is going (forward again when nothing lies before it)
            if (!model.isMovingBackwards() || model.back() == null) {
                model.forward();
            }
            return;
        }
        body.removeAll();
        ClcWizardStepView view = step.getView();
        shownView = view;
        if (view != null) {
            JComponent ui = view.getUI(); // built on first use; updateUI then fills it from the model
            view.updateUI();
            if (ui != null) {
                body.add(ui, BorderLayout.CENTER);
            }
        }
        title.setText(step.getDescription() == null ? "" : step.getDescription());
        updateButtons();
        body.revalidate();
        body.repaint();
    }

    // A change of the step's settings is shown in its view (not while that view is being refreshed).
    private void refreshView() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refreshView);
        } else if (shownView != null && !refreshing) {
            refreshing = true;
            try {
                shownView.updateUI();
            } finally {
                refreshing = false;
            }
        }
    }

    private void updateButtons() {
        ClcWizardStepModel step = model.getCurrentStep();
        previous.setEnabled(model.getStepHistory().size() > 1 && !singleStep);
        next.setEnabled(model.canProgressNext() && !singleStep); // only past a step whose settings are acceptable
        finish.setEnabled(model.isFinishable(model.getStepHistory()));
    }

    public ClcWizardModel getModel() {
        return model;
    }

    public void setSingleStep(boolean singleStep) {
        this.singleStep = singleStep;
        updateButtons();
    }

    public void enableHelp(HelpBroker broker, String helpId) {
        if (broker != null && broker.getHelpSet() != null) {
            broker.enableHelpOnButton(help, helpId, broker.getHelpSet());
            help.setVisible(true);
        }
    }

    /** Whether the user finished the wizard (rather than cancelling it). */
    public boolean userHasApproved() {
        return approved;
    }
}
