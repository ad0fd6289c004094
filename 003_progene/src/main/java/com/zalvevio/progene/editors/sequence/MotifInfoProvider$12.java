/*
 * Mouse handler for motif labels. Hovering swaps a label's icon between the enter and exit icons,
 * unless the label shows the deactivated icon. Clicking an enabled label looks up its hit list in
 * the shared map. If that list is non-empty, it shows a popup list of the hits just below the
 * label's right edge. MotifInfoProvider$12$0 handles the popup's selection and receives the combo
 * box, the hit list and the popup.
 */
package com.zalvevio.progene.editors.sequence;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicComboPopup;

class MotifInfoProvider$12 extends MouseAdapter {
    final MotifInfoProvider this$0;
    final Icon val$deactivatedIcon;
    final Icon val$enterIcon;
    final Icon val$exitIcon;
    final Map val$currentHitsPerMotif;

    MotifInfoProvider$12(MotifInfoProvider motifinfoprovider, Icon icon, Icon icon1, Icon icon2, Map map) {
        this$0 = motifinfoprovider;
        val$deactivatedIcon = icon;
        val$enterIcon = icon1;
        val$exitIcon = icon2;
        val$currentHitsPerMotif = map;
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
        Object icon = ((JLabel) mouseevent.getSource()).getIcon();
        if (!SequenceEditorModel.controlFlag) {
            // A label that shows the deactivated icon keeps it. The enter and exit icons only ever
            // replace each other.
            if (icon.equals(val$deactivatedIcon))
                return;
            icon = mouseevent.getSource();
        }
        ((JLabel) icon).setIcon(val$enterIcon);
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
        Object icon = ((JLabel) mouseevent.getSource()).getIcon();
        if (!SequenceEditorModel.controlFlag) {
            if (icon.equals(val$deactivatedIcon))
                return;
            icon = mouseevent.getSource();
        }
        ((JLabel) icon).setIcon(val$exitIcon);
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        Object source = (JLabel) mouseevent.getSource();
        if (!SequenceEditorModel.controlFlag) {
            if (!((JLabel) source).isEnabled())
                return;
            // The map is keyed by the clicked label component itself.
            source = val$currentHitsPerMotif.get(mouseevent.getSource());
        }
        List list = (List) source;
        if (list.size() > 0) {
            JComboBox jcombobox = new JComboBox(MotifInfoProvider.access$200(this$0, list));
            // No hit starts out selected, so picking any entry, even the first, counts as a change
            // of selection.
            jcombobox.setSelectedItem(null);
            BasicComboPopup basiccombopopup = new BasicComboPopup(jcombobox);
            // The popup shows at most 8 rows. For example, 3 hits give 3 rows and 20 hits give 8.
            basiccombopopup.getList().setVisibleRowCount(Math.min(8, list.size()));
            jcombobox.addActionListener(new MotifInfoProvider$12$0(this, jcombobox, list, basiccombopopup));
            basiccombopopup.pack();
            Component component = mouseevent.getComponent();
            // Right-aligns the popup with the label. For a label 100 pixels wide and a popup 60
            // pixels wide, x is 40. y is the label height minus one, so the two overlap by one
            // pixel.
            basiccombopopup.show(component, component.getWidth() - basiccombopopup.getPreferredSize().width, component.getHeight() - 1);
        }
    }
}
