// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** An icon that can be drawn in several sizes and states. */
public interface ClcIcon extends Icon {
    ImageIcon deriveIconVariant(ClcIconSize size, ClcIconType type);
}
