/*
 * Editable combo box for choosing or typing a workflow role, shown in a panel with a warning icon
 * beside it. Typed text is checked against a pattern, and the icon appears while the text is
 * invalid. setRoles(KnownRoles) sorts the known roles and keeps them as the full list, and
 * disableRoles rebuilds the offered list from that full list minus the roles to hide. Both of
 * these keep the role that was already in the editor whenever it is still allowed. Listeners
 * registered through addRoleSelectorListener are called on each document change of the editor.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.role.KnownRole;
import com.zalvevio.api.clc.referencedata.role.KnownRoles;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.workflow.execution.refdata.DocumentListenerAdapter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class ReferenceDataRoleSelector implements MultiSelectPanel.RoleSelector
{
    public static final String                ROLE_INVALID_FORMAT_MESSAGE = "Roles may only contain letters, numbers, dash (-), underscore (_) and parentheses.";
    public static final String LABEL               = "Workflow role";
    /**
     * Allows only ASCII letters, digits, underscore, dash and parentheses. The * also lets an
     * empty string match.
     */
    private static final String ROLE_PATTERN          = "^[a-zA-Z0-9_\\-\\(\\)]*$";

    private final JComboBox<String>    comboBox = new JComboBox<>();

    private static final Icon ICON = new DefaultClcIcon("messages/alert_or_warning_1");
    private final JLabel      warningIndicator = new JLabel(ICON);

    private final JPanel                      panel = new JPanel(new GridBagLayout());
    /**
     * The full sorted role list from the last setRoles(KnownRoles) call. disableRoles always
     * filters from this list, so a role hidden once comes back when a later call no longer
     * disables it.
     */
    private List<String>                      originalRoles = Collections.emptyList();

    public ReferenceDataRoleSelector()
    {
        super();

        comboBox.setEditable(true);
        warningIndicator.setVisible(false);
        warningIndicator .setToolTipText(ReferenceDataRoleSelector.ROLE_INVALID_FORMAT_MESSAGE);
        final JTextField textField = getTextField();
        textField.getDocument().addDocumentListener(new DocumentListenerAdapter(new ColorByValidationStringConsumer()));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        panel.add(comboBox, constraints);
        constraints.gridx = 1;
        constraints.weightx = 0.0;
        panel.add(warningIndicator, constraints);
    }

    public ReferenceDataRoleSelector(final KnownRoles v_InitialRoles) {
        this();
        setRoles(v_InitialRoles);
    }

    public JTextField getTextField() {
        return (JTextField) comboBox.getEditor().getEditorComponent();
    }

    public JComboBox<String> getComboBox() {
        return comboBox;
    }

    public void setRoles(final KnownRoles v_KnownRoles) {
            // The editor text is read before the model is replaced and written back afterwards, so
            // a typed role survives the new list.
            final String oldRole = getSelectedRole();
            final List<KnownRole> ordered = new ArrayList<>(v_KnownRoles.getKnownRoles());
            // Sorted with a Collator for the default locale, so the order follows that locale's
            // alphabetical rules rather than raw character codes.
            Collections.sort(ordered, KnownRoleComparator.INSTANCE);
            originalRoles = new ArrayList<>(ordered.size());
            for (KnownRole each : ordered) {
                originalRoles.add(each.getRole());
            }
            setRoles(originalRoles);
            setSelectedRole(oldRole);
    }

    @Override
    public String getSelectedRole()
    {
        // Blank or whitespace-only text gives null, and other text is trimmed. Callers can
        // therefore treat null as "no role chosen".
        return StringUtils.trimToNull(getTextField().getText());
    }

    @Override
    public void setSelectedRole(final String v_Role)
    {
        getTextField().setText(v_Role);
    }

    private void setRoles(final List<String> v_Roles) {
        final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(v_Roles.toArray(new String[v_Roles.size()]));
        comboBox.setModel(model);
    }

    @Override
    public JComponent getWidget()
    {
        return panel;
    }

    @Override
    public boolean isValidSelection()
    {
        final JTextField textField = getTextField();
        final String s = textField.getText();
        // Reads the raw editor text, not the trimmed text. For example, " ab" fails the pattern
        // because of the space, while an empty or blank field counts as valid.
        return isRoleValid(s);
    }

    @Override
    public void setWidth(final int v_Width)
    {
        // Keeps the current preferred height and sets both the preferred and the maximum width to
        // the given value.
        final Dimension oldPreferredSize = panel.getPreferredSize();
        final Dimension newPreferredSize = new Dimension(v_Width, oldPreferredSize.height);
        panel.setMaximumSize(newPreferredSize);
        panel.setPreferredSize(newPreferredSize);
    }

    @Override
    public void disableRoles(final Collection<String> v_toDisable) {

        // An empty collection leaves the model untouched when it already offers every role.
        if (v_toDisable.isEmpty() && modelMatches(originalRoles)) {
            return;
        }

        final String roleBefore = getSelectedRole();
        final List<String> newRoles = new ArrayList<String>(originalRoles.size());
        for (String role : originalRoles) {
            if ( !v_toDisable.contains(role) )
            {
                newRoles.add(role);
            }
        }
        // The model is replaced only when the offered roles actually change.
        if (!modelMatches(newRoles)) {
            setRoles(newRoles);

            // The earlier role is put back only if it is still offered or if the editor was blank.
            // For example, with originals [a, b, c], disabling {b} while "b" is typed installs [a,
            // c] and does not restore "b".
            if (newRoles.contains(roleBefore) || roleBefore == null) {
                setSelectedRole(roleBefore);
            }
        }
    }

    /**
     * Compares element by element in order, so the same roles in a different order count as a
     * mismatch.
     */
    private boolean modelMatches(final List<String> v_Roles) {
        final ComboBoxModel<String> model = comboBox.getModel();
        if (model.getSize() != v_Roles.size()) {
            return false;
        }
        for (int i = 0; i < v_Roles.size(); i++) {
            if (!StringUtils.equals(v_Roles.get(i), model.getElementAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addRoleSelectorListener(final MultiSelectPanel.RoleSelectorListener v_RoleSelectorListener) {

        final JTextField textField = getTextField();
        // The consumer ignores the text and only notifies the listener, so the listener must read
        // the role itself through getSelectedRole.
        final Consumer<String> consumer = new RoleSelectorListenerAsStringConsumer(v_RoleSelectorListener);
        textField.getDocument().addDocumentListener(new DocumentListenerAdapter(consumer));
    }

    @Override
    public void setToolTipText(final String v_Tooltip)
    {
        getTextField().setToolTipText(v_Tooltip);
    }

    private class ColorByValidationStringConsumer implements Consumer<String>
    {
        @Override
        public void accept(final String t)
        {
            final boolean oldWarningVisible = warningIndicator.isVisible();
            // The icon and the width change are only touched when the validity actually flips.
            // This keeps repeated edits from shrinking or widening the combo box again and again.
            final boolean newWarningVisible = !isRoleValid(t);
            if (newWarningVisible != oldWarningVisible)
            {
                final Dimension oldPreferredSize = comboBox.getPreferredSize();
                final int iconWidth = ICON.getIconWidth();
                // The combo box gives up the icon's width when the warning appears and takes it
                // back when the warning hides, so the row keeps its width. For example, a
                // 200-pixel combo box with a 16-pixel icon becomes 184 pixels wide while the text
                // is invalid.
                final int incrementWidthBy = newWarningVisible ? -iconWidth : iconWidth;
                final Dimension newPreferredSize = new Dimension(oldPreferredSize.width + incrementWidthBy,
                        oldPreferredSize.height);
                comboBox.setPreferredSize(newPreferredSize);
                warningIndicator.setVisible(newWarningVisible);
                revalidateAndRepaint();
            }
        }
    }

    private void revalidateAndRepaint()
    {
        panel.revalidate();
        panel.repaint();
    }

    public static boolean isRoleValid(final String v_Role)
    {
        // Null, empty and whitespace-only text are all valid, and only non-blank text is checked
        // against the pattern.
        if (StringUtils.isNotBlank(v_Role))
        {
            return v_Role.matches(ROLE_PATTERN);
        }
        return true;
    }

    private static class KnownRoleComparator implements Comparator<KnownRole>
    {
        static final KnownRoleComparator INSTANCE = new KnownRoleComparator();
        @Override
        public int compare(final KnownRole o1, final KnownRole o2)
        {
            final String role1 = o1.getRole();
            final String role2 = o2.getRole();
            // A new Collator for the default locale is fetched on each comparison.
            return Collator.getInstance().compare(role1, role2);
        }
    }

    private static class RoleSelectorListenerAsStringConsumer implements Consumer<String>
    {
        private final MultiSelectPanel.RoleSelectorListener listener;

        public RoleSelectorListenerAsStringConsumer(final MultiSelectPanel.RoleSelectorListener v_RoleSelectorListener)
        {
            super();
            listener = v_RoleSelectorListener;
        }

        @Override
        public void accept(final String t)
        {
            listener.onRoleChanged();
        }
    }
}
