package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.progene.base.tabular.TabularLoader;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Widgets for editing a date and a date-time format as used by importable files
 */
public abstract class MetadataFileDateFormatWidgets {

    private static final String FORMAT_DISABLED_EXCEL_REASON = "When reading from Excel the format is defined by the Excel sheet";

    private final MetadataFileDateFormatHolder dateFormatHolder;

    private final DateFormatWidget dateFormatWidget;
    private final DateTimeFormatWidget dateTimeFormatWidget;
    private final Collection<? extends NotDirectlyEditableFieldWidget> formatWidgets;

    /**
     * Creates widgets for a {@link MetadataFileDateFormatHolder data structure holding data and date-time formats}
     *
     * @param dateFormatHolder The holder of the formats
     */
    public MetadataFileDateFormatWidgets(MetadataFileDateFormatHolder dateFormatHolder) {
        this.dateFormatHolder = dateFormatHolder;

        this.dateFormatWidget = new DateFormatWidget();
        this.dateTimeFormatWidget = new DateTimeFormatWidget();

        // Fixed order: the date row is added above the date-time row.
        this.formatWidgets = List.of(dateFormatWidget, dateTimeFormatWidget);
    }

    /**
     * Gets the "grid width" of the widgets.
     * Use this to calculate (using {@link GridBagConstraints#gridwidth} what the necessary width of a target component in panel is
     *
     * @return The "grid width"
     */
    public static int getGridWidth() {
        // Three columns: label, value text field, edit button. Must stay in step with the number
        // of columns used in addTo.
        return 3;
    }

    /**
     * Adds the widgets to a panel.
     * Together the widgets are {@link #getGridWidth()} "wide": The label is in the left-most column of the panel and
     * the value text field is right-next to it. The right-most column contains a
     * button for changing the value.
     *
     * @param targetPanel Where to put the components
     * @param constraints The constraints to use
     */
    public void addTo(JPanel targetPanel, GridBagConstraints constraints) {
        // The constraints are changed in place. Each widget fills one row starting at column 0. On
        // return gridy points to the row below the last widget, gridx is 0 and weightx is 0.0.
        for(NotDirectlyEditableFieldWidget formatWidget : formatWidgets) {
            targetPanel.add(formatWidget.getLabel(), constraints);
            constraints.gridx++;
            // Only the text field takes extra horizontal space.
            constraints.weightx = 1.0;
            targetPanel.add(formatWidget.getTextField(), constraints);
            constraints.gridx++;
            constraints.weightx = 0.0;
            targetPanel.add(formatWidget.getEditButton(), constraints);
            constraints.gridx = 0;
            constraints.gridy++;
        }
    }

    /**
     * Gets the file that contains table data and where formats apply
     *
     * @return The file
     */
    protected abstract File getSelectedFile();

    /**
     * Updates the text of the value text fields and the enabledness of all
     * the widgets abstracts.
     */
    public void update() {
        String disabledReason = getDisabledReason();
        for(NotDirectlyEditableFieldWidget formatWidget : formatWidgets) {
            // The text is refreshed even when the widgets end up disabled, so the current format
            // is still shown.
            formatWidget.update();
            if ( disabledReason != null ) {
                formatWidget.disable(disabledReason);
            }
            else {
                formatWidget.enable();
            }
        }
    }

    /**
     * Gets a non-<tt>null</tt> value if there is a reason that these date-time formats cannot be edited
     * currently
     *
     * @return A non-<tt>null</tt> value if there is a reason that these date-time formats cannot be edited
     * currently. If there is not a reason it is allowed to edit the formats and <tt>null</tt> is returned
     */
    protected String getDisabledReason() {
        File selectedFile = getSelectedFile();
        // With no file selected the formats stay editable.
        if ( selectedFile != null && TabularLoader.EXCEL_FILE_FILTER.accept(selectedFile) ) {
            return FORMAT_DISABLED_EXCEL_REASON;
        }
        else {
            return null;
        }
    }

    /**
     * Value for a metadata file format which cannot be edited directly
     */
    private static abstract class NotDirectlyEditableFieldWidget {
        private final String caption;
        private final String description;
        private final JLabel label;
        private final JTextField textField;
        private final JButton editButton;

        public NotDirectlyEditableFieldWidget(String caption, String description) {
            this.caption = caption;
            this.description = description;
            this.label = new JLabel(caption);
            this.textField = new JTextField();
            // The value can only change through the edit button, so every new value is validated
            // before it reaches the holder.
            textField.setEditable(false);
            textField.setToolTipText(description);
            this.editButton = new JButton("Edit");
            editButton.addActionListener(e -> inputValue());
        }

        /**
         * Gets a label for the format that has the correct description
         *
         * @return A label to use
         */
        public JLabel getLabel() {
            return label;
        }

        /**
         * Gets a text field that shows the format to the user. This text field is non-editable.
         * Use a button retrieved via {@link #getEditButton()} for changing the format
         *
         * @return A text field
         */
        public JTextField getTextField() {
            return textField;
        }

        /**
         * Gets a button, which when clicked presents the user with an entry for changing the format
         *
         * @return A button. Place this directly to the right of the format text field
         */
        public JButton getEditButton() {
            return editButton;
        }

        /**
         * Updates the text in the value text fields of the widget abstract
         */
        public void update() {
            String s = getFromModel();
            textField.setText(s);
        }

        /**
         * Enables the value text field and change button of the widget and
         * restores the description as tooltip
         */
        public void enable() {
            setEnabled(true);
            // Puts back the description, since disable replaced the tooltip with the reason.
            textField.setToolTipText(description);
        }

        /**
         * Disables the widget for change
         *
         * @param reason The reason that changing not possible currently
         */
        public void disable(String reason) {
            setEnabled(false);
            textField.setToolTipText(reason);
        }

        private void setEnabled(boolean b) {
            textField.setEnabled(b);
            editButton.setEnabled(b);
        }

        private void inputValue() {
            String oldValue = textField.getText();
            // The dialog starts with the value currently shown. A null result leaves the holder
            // unchanged.
            String newValue = ClcMessages.showInputDialog(editButton, "Input new value for " + StringUtils.uncapitalize(caption), "Input value", new String[]{oldValue});
            if ( newValue != null ) {
                String validateMessage = validateNewValue(newValue);
                if ( validateMessage != null ) {
                    // An invalid value only shows a warning. Holder and text field keep the old
                    // value until Edit is used again.
                    ClcMessages.showWarning(editButton, "Invalid value for " + StringUtils.uncapitalize(caption) + ": " + validateMessage, "Invalid value");
                }
                else {
                    // The text field is not set here. It shows the new value only once update()
                    // reads it back from the holder.
                    setOnModel(newValue);
                }
            }
        }

        protected abstract String validateNewValue(String value);

        protected abstract void setOnModel(String value);

        protected abstract String getFromModel();
    }

    /**
     * Inner class so it can reach the enclosing dateFormatHolder.
     */
    private class DateFormatWidget extends NotDirectlyEditableFieldWidget {
        public DateFormatWidget() {
            super("Date format", "The format of dates in the file");
        }

        @Override
        protected String validateNewValue(String value) {
            return dateFormatHolder.validateDateFormat(value);
        }

        @Override
        protected void setOnModel(String value) {
            dateFormatHolder.setDateFormat(value);
        }

        @Override
        protected String getFromModel() {
            return dateFormatHolder.getDateFormat();
        }
    }

    private class DateTimeFormatWidget extends NotDirectlyEditableFieldWidget {
        public DateTimeFormatWidget() {
            super("Date-time format", "The format of date and time in the file");
        }

        @Override
        protected String validateNewValue(String value) {
            return dateFormatHolder.validateDateTimeFormat(value);
        }

        @Override
        protected void setOnModel(String value) {
            dateFormatHolder.setDateTimeFormat(value);
        }

        @Override
        protected String getFromModel() {
            return dateFormatHolder.getDateTimeFormat();
        }
    }
}
