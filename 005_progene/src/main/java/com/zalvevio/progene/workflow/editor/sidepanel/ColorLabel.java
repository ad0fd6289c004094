/*
 * A small bordered color swatch. Clicking it opens a color chooser titled with the given text, and
 * every change of its background color, whether from the chooser or a later setBackground call, is
 * passed on to the ColorChanger.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

final class ColorLabel extends JLabel
{
  private static final long serialVersionUID = 1L;
  private static final Dimension PREFERRED_SIZE = new Dimension(40, 17);
  
  ColorLabel(final Color defaultColor, final String text, final ColorChanger colorChanger)
  {
    setOpaque(true);
    setBackground(defaultColor);
    setPreferredSize(PREFERRED_SIZE);
    setBorder(BorderFactory.createLineBorder(Color.BLACK));
    addMouseListener(new MouseAdapter() 
		{
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // The chooser returns null when cancelled, which keeps the current color.
        final Color newColor = JColorChooser.showDialog(ColorLabel.this, text, getBackground());
        if(newColor != null)
        {
          setBackground(newColor);
        }
      }
    });
    // Added after the initial setBackground, so the default color is not reported to the
    // ColorChanger.
    addPropertyChangeListener("background", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(final PropertyChangeEvent evt)
      {
        final Color newValue = (Color) evt.getNewValue();
        if(newValue != null)
        {
          colorChanger.changeColor(newValue);
        }
      }
    });
  }
  
  interface ColorChanger
  {
    void changeColor(Color newColor);
  }
}
