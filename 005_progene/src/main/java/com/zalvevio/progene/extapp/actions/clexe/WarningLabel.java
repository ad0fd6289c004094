/*
 * A label whose enabled flag controls a warning. Disabling it shows the message with an alert
 * icon, and enabling it hides the message while the label keeps taking space.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;

import java.awt.Color;

import javax.swing.JLabel;

public class WarningLabel extends JLabel
{
	private static final long serialVersionUID = -2095826752311019026L;
	private final Color initialForeground;
	private final String warningMessage;

	public WarningLabel(String warningMessage)
	{
		super();
		// Calling the JLabel version directly skips the override below, so the label stays enabled
		// and starts empty.
		super.setEnabled(true);
		this.warningMessage = warningMessage;
		this.initialForeground = getForeground();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if(enabled)
		{
			hideWarning();
		}
		else
		{
			showWarning();
		}
	}

	private void showWarning()
	{
		setForeground(initialForeground);
		setText(warningMessage);
		setIcon(new DefaultClcIcon("messages/alert_or_warning_1"));
	}

	private void hideWarning()
	{
		// The placeholder lines are painted in the background colour, so they take up room but
		// stay invisible.
		setForeground(getBackground());
		setText("<html><br>InvisibleLine1<br>InvisibleLine2</html>");
		setIcon(EmptyIcon.getInstance());
	}

}
