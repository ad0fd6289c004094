// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager.components;

import java.awt.Font;
import java.lang.reflect.Method;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/** A tab button in the top bar of a manager dialog; a click asks the dialog to show the panel of that title. */
public class TopBarButton extends JToggleButton {
    private static final long serialVersionUID = 1L;

    public TopBarButton(String title, String iconPath, Object dialog) {
        super(title);
        URL url = iconPath == null ? null : TopBarButton.class.getClassLoader().getResource(iconPath);
        if (url != null) {
            setIcon(new ImageIcon(url));
        }
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFocusPainted(false);
        addActionListener(e -> {
            // The dialog's public selectPanel(String) shows the panel of the title.
            try {
                Method select = dialog.getClass().getMethod("selectPanel", String.class);
                select.invoke(dialog, title);
            } catch (ReflectiveOperationException ex) {
                setSelected(false);
            }
        });
    }

    public void select() {
        setSelected(true);
        setFont(getFont().deriveFont(Font.BOLD));
    }

    public void unselect() {
        setSelected(false);
        setFont(getFont().deriveFont(Font.PLAIN));
    }
}
