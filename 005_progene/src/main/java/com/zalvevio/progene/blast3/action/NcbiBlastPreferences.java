/*
 * Preference page for the URL used when blasting against NCBI, stored under the key blasturl.
 * setPreferences loads a saved value, and getPreferenceView and updateUI build and fill the text
 * field. savePreferences validates the edited text before keeping it. Whenever a non-null value is
 * loaded or a save succeeds, the URL is also passed to AbstractExternalBlast.setServerUrl.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.framework.preferences.PreferenceConstants;
import com.zalvevio.api.free.framework.preferences.PreferenceGroup;
import com.zalvevio.api.free.framework.preferences.PreferencePlugin;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.plugins.blast.AbstractExternalBlast;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;

public class NcbiBlastPreferences extends PreferencePlugin {

	public static final String PLUGIN_GROUP = "progene";

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Algo, "NcbiBlastPreferences");

	private JLabel urlLabel = new JLabel("URL to use when blasting:");
	private JTextField urlField = new JTextField();
	/**
	 * Default server address, used until setPreferences or a successful save replaces it.
	 */
	private String url = "https://blast.ncbi.nlm.nih.gov/Blast.cgi";

	// dialog panel for this plugin
	private JPanel prefPanel = null;

	public Serializable getPreferences() {
		State map = new State();

		map.put("blasturl", url);

		return map.asSerializable();
	}

	/**
	 * Accepts the plain string form as well as the map written by getPreferences. Any other type,
	 * or a map without blasturl, keeps the current url. A null argument changes nothing and skips
	 * the server update.
	 */
	public void setPreferences(Serializable preferences) {
		if (preferences != null) {
			if (preferences instanceof String) {
				url = (String) preferences;
			} else if (preferences instanceof Map) {
				if (((Map<?, ?>) preferences).get("blasturl") != null) {
					url = (String) ((Map<?, ?>) preferences).get("blasturl");
				}
			}
			// Loaded addresses on the NCBI host are upgraded from http to https; savePreferences
			// does not apply this rewrite.
			if (url.contains("http://blast.ncbi.nlm.nih.gov")) {
				url = url.replace("http://blast.ncbi.nlm.nih.gov", "https://blast.ncbi.nlm.nih.gov");
				LOGGER.info("Replaced http with https for BLAST preferences: " + url);
			}
			AbstractExternalBlast.setServerUrl(url);
		}
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "pref_ncbi_blast_new";
	}

	public String getName() {
		return "NCBI BLAST";
	}

	public JComponent getPreferenceView() {
		// Built once. This replaces the field created at construction, so updateUI and
		// savePreferences work on the displayed field.
		if (prefPanel == null) {
			urlField = new JTextField();
			prefPanel = new JPanel();
			prefPanel.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.ipadx = 3;
			prefPanel.add(urlLabel, gbc);
			gbc.gridx++;
			prefPanel.add(urlField, gbc);

			urlField.setColumns(25);
		}

		return prefPanel;
	}

	public void updateUI() {
		urlField.setText(url.toString());
	}

	public PreferenceGroup getGroup() {
		return PreferenceConstants.ADVANCED;
	}

	/**
	 * Only the syntax and a known protocol are checked, not whether the server answers. For
	 * example, text without a scheme fails.
	 */
	public static boolean validateUrl(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	// method to save the preferences
	public boolean savePreferences() {
		if (urlField != null) {

			String urlTmp = urlField.getText();
			// A rejected entry leaves url and the server setting unchanged and returns false.
			if (!validateUrl(urlTmp)) {
				StringBuilder b = new StringBuilder();
				b.append(getName() + ":\n");
				b.append(urlField.getText() + " is not a valid URL");
				ClcMessages.showWarning(prefPanel, b.toString(), "Invalid URL");
				return false;
			}
			// if we get here, we have passed all tests
			this.url = urlTmp;

		}
		AbstractExternalBlast.setServerUrl(url);
		return true;
	}

	public String getBlastUrl() {
		return url;
	}
}
