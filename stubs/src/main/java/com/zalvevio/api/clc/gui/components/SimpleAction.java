// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components;

import com.zalvevio.api.base.session.ApplicationContext;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Builds a Swing action from a name, description, icon and a runnable. */
public final class SimpleAction {
    private SimpleAction() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private String description;
        private String iconPath;
        private Runnable runnable = () -> {
        };

        public Builder named(String name) {
            this.name = name;
            return this;
        }

        public Builder describedAs(String description) {
            this.description = description;
            return this;
        }

        public Builder withIconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        public Builder withNoIcon() {
            this.iconPath = null;
            return this;
        }

        public Builder executing(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public Action done(ApplicationContext context) {
            Action a = new AbstractAction(name) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    runnable.run();
                }
            };
            a.putValue(Action.SHORT_DESCRIPTION, description);
            if (iconPath != null) {
                java.net.URL url = SimpleAction.class.getResource("/icons/" + iconPath + ".png");
                if (url != null) {
                    Icon icon = new ImageIcon(url);
                    a.putValue(Action.SMALL_ICON, icon);
                }
            }
            return a;
        }
    }
}
