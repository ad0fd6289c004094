/*
 * Picks the icon, tooltip and caption for each reference data tree row from the node's type. Items
 * supply their own icon and show any error message as a tooltip. Groups get an open or closed
 * folder, with a server overlay when annotated "serverside". Sets and elements get fixed icons,
 * and the root gets none. Any other node or value type throws UnexpectedNodeException.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import com.zalvevio.api.clc.referencedata.annotate.AnnotatableReferenceDataSetGroup;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.tree.DefaultClcTreeCellRenderer;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTree;

import org.apache.commons.text.StringEscapeUtils;

class ReferenceDataTreeCellRenderer extends DefaultClcTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    private static final Icon GROUP_FOLDER_OPEN_ICON = new DefaultClcIcon("navigator/folder_open_flat");
    private static final Icon GROUP_FOLDER_CLOSED_ICON = new DefaultClcIcon("navigator/folder_closed_flat");
    private static final Icon DATA_SET_ICON = new DefaultClcIcon("navigator/ref_data_set");
    private static final Icon ELEMENT_ICON = new DefaultClcIcon("navigator/ref_data_element");

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        final Icon icon;
        // The renderer component is reused for every row, so the tooltip is reset here to keep one
        // row's error message from showing on the next row.
        setToolTipText("");
        if (value instanceof ReferenceDataItemForTree item) {
            icon = item.getIcon();

            final String errorMessage = item.getErrorMessage();
            if (errorMessage != null) {
                this.setToolTipText(errorMessage);
            }
        } else if (value instanceof ReferenceDataNode) {
            Object innerValue = ((ReferenceDataNode) value).getValue();
            if (innerValue == ReferenceDataTreeModel.ROOT) {
                icon = null;
            } else if (innerValue instanceof ReferenceDataSetGroup group) {
                final Icon baseIcon;
                // Folder state follows the row's expanded flag, so the icon switches as the user
                // opens or closes a group.
                if (expanded) {
                    baseIcon = GROUP_FOLDER_OPEN_ICON;
                } else {
                    baseIcon = GROUP_FOLDER_CLOSED_ICON;
                }
                if (group instanceof AnnotatableReferenceDataSetGroup
                        && ((AnnotatableReferenceDataSetGroup) group).hasAnnotation("serverside")) {
                    icon = ReferenceDataTreeCommons.onServer(baseIcon);
                } else {
                    icon = baseIcon;
                }
            } else if (innerValue instanceof ReferenceDataSet) {
                icon = DATA_SET_ICON;
            } else if (innerValue instanceof ReferenceDataElement) {
                icon = ELEMENT_ICON;
            } else {
                // An unknown payload type inside a ReferenceDataNode fails loudly rather than
                // rendering without an icon.
                throw new UnexpectedNodeException(innerValue);
            }
        } else {
            throw new UnexpectedNodeException(value);
        }
        final String text = ((ReferenceDataNode) value).getCaption();
        // Captions with HTML-special characters are escaped and wrapped in html so they show
        // literally, e.g. "a<b" becomes "<html>a&lt;b</html>"; other captions are set unchanged.
        final String escapedText = StringEscapeUtils.escapeHtml4(text);
        if (!Objects.equals(escapedText, text)) {
            this.setText("<html>" + escapedText + "</html>");
        } else {
            this.setText(text);
        }

        // The icon is set after the superclass call, so the type-based choice replaces the default
        // icon; for the root it is null.
        this.setIcon(icon);
        return this;
    }
}
