/*
 * Holds the BLAST URL as a plugin preference and shows it in a lazily built panel with one text
 * field. The framework stores the URL string through getPreferences and setPreferences. updateUI
 * copies the URL into the field, savePreferences copies the field back, and getBlastUrl returns
 * the current value.
 */
package com.zalvevio.progene.plugins.preferences;

import com.zalvevio.api.free.framework.preferences.PreferenceConstants;
import com.zalvevio.api.free.framework.preferences.PreferenceGroup;
import com.zalvevio.api.free.framework.preferences.PreferencePlugin;

import java.awt.FlowLayout;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Preference for BLAST URL.
 * 
 */
public class BlastUrlPreference extends PreferencePlugin
{
	/**
	 * The plugin group
	 */
	public static final String PLUGIN_GROUP = "progene";
	
	private JLabel urlLabel = new JLabel("URL to use when blasting:");
	private JTextField urlField = null;
	/**
	 * Default used until setPreferences supplies a stored value or savePreferences reads the
	 * field.
	 */
	private String url = "https://www.ncbi.nlm.nih.gov/blast/Blast.cgi";
	private JPanel prefPanel = null;
	
	public Serializable getPreferences()
	{
		return url;
	}

	public void setPreferences(Serializable preferences)
	{
		if(preferences != null)
		{
			// A null argument keeps the current URL; any non-null value must be a String or the
			// cast throws.
			url = (String) preferences;
		}
	}

	public double getVersion()
	{
		return 1.0d;
	}

	public String getClassKey()
	{
		return "pref_blast_url";
	}

	public String getName()
	{
		return "URL to use for BLAST";
	}

	public JComponent getPreferenceView()
	{
		// The panel and field are built once and reused on later calls.
		if(prefPanel == null)
		{
			urlField = new JTextField();
			prefPanel = new JPanel();
			prefPanel.setLayout(new FlowLayout());
			prefPanel.add(urlLabel);
			prefPanel.add(urlField);
			urlField.setColumns(30);
		}
		return prefPanel;
	}
	
	public void updateUI()
	{
		// urlField only exists after getPreferenceView has run, so the view must be built before
		// this is called.
		urlField.setText(url.toString());
	}

	public PreferenceGroup getGroup()
	{
		return PreferenceConstants.ADVANCED;
	}

	public boolean savePreferences()
	{
		if(urlField != null)
		{
			// While the view has never been built, the stored URL stays unchanged and the save
			// still reports success.
			url = urlField.getText();
		}
		return true; // Saved ok
	}

	/**
	 * Get access to the blast url
	 * 
	 * @return the url
	 */
	public String getBlastUrl()
	{
		return url;
	}
}
