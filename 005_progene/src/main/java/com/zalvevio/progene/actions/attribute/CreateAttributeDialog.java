/*
 * Shows a modal Swing dialog that gathers an attribute type, a name, an inheritable flag and, for
 * bounded types, min and max values, then builds a custom attribute of that type and inserts it
 * into the persistence model. The constructor builds the UI and makes it visible; because the
 * dialog is modal, the constructor returns only after the dialog closes. Changing the type combo
 * rebuilds the type-specific panel. Pressing confirm validates the name, builds the attribute,
 * inserts it and stores it for getLatestAttribute.
 */
package com.zalvevio.progene.actions.attribute;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.attribute_custom.CustomAttributeFactory;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.clc.base.custattr.CustomAttributeIds;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;

/**
 * Dialog for creating all kinds of custom attributes.
 */
public class CreateAttributeDialog extends ClcDialog
{
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, CreateAttributeDialog.class.getSimpleName());
	private static final long serialVersionUID = 6610626284274287523L;


	private JPanel view = null;

	/**
	 * These labels are both the combo items and the keys that createCustomAttribute and
	 * buildAttributePanel compare against, so renaming one changes both the display and the
	 * dispatch.
	 */
	private static final String BOOLEANATTRIBUTE = "Checkbox";
	private static final String STRINGATTRIBUTE = "Text";
	private static final String STRINGENUMATTRIBUTE = "List";
	private static final String INTEGERATTRIBUTE = "Number";
	private static final String INTEGERBOUNDEDATTRIBUTE = "Bounded number";
	private static final String FLOATATTRIBUTE = "Decimal number";
	private static final String FLOATBOUNDEDATTRIBUTE = "Bounded decimal number";
	private static final String HYPERLINKATTRIBUTE = "Hyper Link";

	/**
	 * The name of the attribute.
	 */
	private JTextField descField = new JTextField(20);
	/**
	 * Should the attribute be inheritable?
	 */
	private JCheckBox derivableCheckbox = new JCheckBox(null, null, true);

	// Bound fields for the bounded attribute types
	private JTextField minValueField = new JTextField(5);
	/**
	 * Both bounded types share these two fields, and every rebuilt panel re-adds them, so text
	 * typed for the integer bounds stays when the user switches to decimal bounds.
	 */
	private JTextField maxValueField = new JTextField(5);

	/**
	 * Panel with type-specific settings.
	 * This is rebuilt when the type of the attribute changes.
	 */
	private JPanel attributePanel;

	/**
	 * Used both to generate attribute ids and to insert the finished attribute.
	 */
	private PersistenceModel apm;


	private JComboBox<String> typeCombo;
	/**
	 * Stays null until an insert succeeds, so a cancelled dialog leaves it null.
	 */
	private CustomAttribute latestAttribute = null;

	/**
	 * Entries are matched as substrings, so "&&" rejects only a double ampersand and a single "&"
	 * passes; the space entry rejects names such as "my attr".
	 */
	private static final String[] ILLEGAL_STRINGS = { "+", "-", "&&", "!", "(", ")", "{", "}", "[", "]", "~", "*", "?", ":", "\\", " " };

	/**
	 * Creates a new instance of CreateAttributeDialog
	 */
	public CreateAttributeDialog(final Dialog owner, final PersistenceModel apm)
	{
		super(owner, "Create", "Cancel", null);
		this.apm = apm;
		// The dialog is shown modally inside init, so everything after this call runs only once
		// the dialog has closed.
		init();
	}

	private boolean verifyAttributeName(final String name)
	{
		// Stops at the first illegal entry found, so the user sees one message even when the name
		// contains several of them.
		for (int i = 0; i < ILLEGAL_STRINGS.length; i++)
		{
			final String illegalString = ILLEGAL_STRINGS[i];
			if (name.indexOf(illegalString) >= 0)
			{
				ClcMessages.showError(this, "Illegal Character", "Attribute Name may not contain \"" + illegalString + "\"");
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the most recently created attribute.
	 */
	public CustomAttribute getLatestAttribute()
	{
		return latestAttribute;
	}

	/**
	 * Initializes the dialog.
	 */
	private void init()
	{
		view = new JPanel();

		// The first item, Checkbox, matches the type passed to buildAttributePanel during init, so
		// the initial panel agrees with the initial selection.
		final DefaultComboBoxModel<String> typeComboModel = new DefaultComboBoxModel<String>(new String[]
				{BOOLEANATTRIBUTE, STRINGATTRIBUTE, HYPERLINKATTRIBUTE, STRINGENUMATTRIBUTE, INTEGERATTRIBUTE, INTEGERBOUNDEDATTRIBUTE, FLOATATTRIBUTE, FLOATBOUNDEDATTRIBUTE});
		typeCombo = new JComboBox<String>(typeComboModel);

		typeCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final String att = (String)typeCombo.getSelectedItem();
				buildAttributePanel(att);
			}
		});

		view.setLayout(new BorderLayout());
		final StandardLayout typeView = new StandardLayout();
		typeView.setBorder(BorderFactory.createTitledBorder("General attribute info"));
		typeView.addComps(new JLabel("Type:"), typeCombo, StandardLayout.FILL_ACROSS);
		typeView.addComps(new JLabel("Name:"), descField, StandardLayout.FILL_ACROSS);
		typeView.addComps(new JLabel("Values are inheritable:"), derivableCheckbox);
		view.add(typeView, BorderLayout.NORTH);

		// Must run before the add below, because attributePanel is null until it is built for the
		// first time.
		buildAttributePanel(BOOLEANATTRIBUTE);
		view.add(attributePanel, BorderLayout.CENTER);

		setComponent(view);
		setSize(400, 300);
		setLocationRelativeTo(getOwner());
		setTitle("Create Attribute");
		setModal(true);
		// With the dialog modal, this call blocks until the user confirms or cancels.
		setVisible(true);

	}

	/**
	 * Called when the confirm button is pressed.
	 */
	@Override
	protected void confirmPressed()
	{
		final String desc = descField.getText();
		// An empty name passes this check and is then skipped by the test below, so the dialog
		// stays open with no message.
		if (!verifyAttributeName(desc))
		{
			return;
		}
		final String ac = (String)typeCombo.getSelectedItem();
		if ((ac != null) && !desc.equals(""))
		{

			try
			{
				// IllegalArgumentException also covers NumberFormatException from parsing the
				// bounds, so entering "abc" as a bound shows an error and keeps the dialog open.
				final CustomAttribute attrib = createCustomAttribute(ac, desc);

				try
				{
					// The flag is set before the insert so that the stored attribute carries it.
					attrib.setDerivable(derivableCheckbox.isSelected());
					apm.insertAttribute(attrib);

				}
				catch (final PersistenceException e)
				{
					// A failed insert is logged and reported, and the dialog stays open.
					LOGGER.error("", e);
					ClcMessages.showError(this, "Could not create attribute", e.getMessage());
					return;
				}

				// Reached only after a successful insert, so a failed insert never replaces the
				// previous result.
				latestAttribute = attrib;
				super.confirmPressed();
			}
			catch (final IllegalArgumentException e)
			{
				ClcMessages.showError(this, "Could not create attribute", e.getMessage());
			}
		}
	}

	/**
	 * Creates a custom attribute of the given type.
	 *
	 * @throws IllegalArgumentException if the type is unknown or a bound is not a valid number
	 */
	private CustomAttribute createCustomAttribute(final String type, final String desc) throws IllegalArgumentException
	{
		// An id is generated for every type, but the bounded branches ignore it and generate their
		// own id from the bounds.
		final String id = CustomAttributeIds.generateCustomAttributeId(apm, desc, type);
		if (type.equals(BOOLEANATTRIBUTE))
		{
			return CustomAttributeFactory.createBooleanAttribute(desc, id);
		}
		else if (type.equals(STRINGATTRIBUTE))
		{
			return CustomAttributeFactory.createStringAttribute(desc, id);
		}
		else if (type.equals(STRINGENUMATTRIBUTE))
		{
			return CustomAttributeFactory.createStringEnumAttribute(desc, id, new String[]
					{});
		}
		else if (type.equals(INTEGERATTRIBUTE))
		{
			return CustomAttributeFactory.createIntegerAttribute(desc, id);
		}
		else if (type.equals(INTEGERBOUNDEDATTRIBUTE))
		{
			final String s = minValueField.getText();
			// An empty or non-numeric field throws here; for example, min "1" and max "10" give
			// integer bounds 1 and 10.
			final int min = Integer.parseInt(s);
			final String s1 = maxValueField.getText();
			final int max = Integer.parseInt(s1);
			// The min and max values are passed in alongside the name and type, so this id is
			// generated from the bounds as well.
			final String idForIntegerBounded = CustomAttributeIds.generateCustomAttributeIdForIntegerBounded(apm, desc, type, min, max);
			return CustomAttributeFactory.createIntegerAttribute(desc, idForIntegerBounded, Integer.valueOf(min), Integer.valueOf(max));
		}
		else if (type.equals(FLOATATTRIBUTE))
		{
			return CustomAttributeFactory.createFloatAttribute(desc, id);
		}
		else if (type.equals(FLOATBOUNDEDATTRIBUTE))
		{
			final String s = minValueField.getText();
			// Accepts decimal text such as "0.5"; invalid text throws NumberFormatException, which
			// confirmPressed reports.
			final float min = Float.parseFloat(s);
			final String s1 = maxValueField.getText();
			final float max = Float.parseFloat(s1);
			final String idForFloatBounded = CustomAttributeIds.generateCustomAttributeIdForFloatBounded(apm, desc, type, min, max);
			return CustomAttributeFactory.createFloatAttribute(desc, idForFloatBounded, Float.valueOf(min), Float.valueOf(max));
		}
		else if (type.equals(HYPERLINKATTRIBUTE))
		{
			return CustomAttributeFactory.createHyperLinkAttribute(desc, id);
		}
		else
		{
			// Reached only for a type outside the eight labels, and confirmPressed shows the
			// message as an error.
			throw new IllegalArgumentException("Unexpected attribute: " + type);
		}
	}

	/**
	 * Builds the attribute panel.
	 *
	 * @param attType the selected attribute type
	 */
	private void buildAttributePanel(final String attType)
	{
		// The first call creates the panel and later calls clear it, so init adds the same panel
		// object to the view only once.
		if (attributePanel != null)
		{
			attributePanel.removeAll();
		}
		else
		{
			attributePanel = new JPanel();
		}
		attributePanel.setLayout(new BorderLayout());
		// Only the two bounded types get content; every other type leaves the panel empty.
		if (attType.equals(INTEGERBOUNDEDATTRIBUTE) || attType.equals(FLOATBOUNDEDATTRIBUTE))
		{
			final JPanel boundPanel = new JPanel();
			boundPanel.setBorder(BorderFactory.createTitledBorder("Special info for " + attType));
			// Set bounds.
			boundPanel.add(new JLabel("Min Value"));
			boundPanel.add(minValueField);
			boundPanel.add(new JLabel("Max Value"));
			boundPanel.add(maxValueField);

			attributePanel.add(boundPanel, BorderLayout.CENTER);
		}

		// The panel is already on screen when the type changes, so it must be laid out and
		// repainted again for the change to show.
		attributePanel.revalidate();
		attributePanel.repaint();
	}
}
