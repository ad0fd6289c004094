/*
 * Preference page for the URL from which BLAST databases are fetched, kept in step with
 * GenerateDatabaseInformation. setPreferences checks a stored value and pushes a valid one to
 * GenerateDatabaseInformation. getPreferenceView builds the panel once, updateUI copies the
 * current value into the field, and savePreferences reads the field back. getPreferences stores
 * the value under blastDBUrl, the same key setPreferences reads.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.framework.preferences.PreferenceConstants;
import com.zalvevio.api.free.framework.preferences.PreferenceGroup;
import com.zalvevio.api.free.framework.preferences.PreferencePlugin;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Preference view for the BLAST database URL
 */
public class BlastPreferencePlugin extends PreferencePlugin {

    public static final String PLUGIN_GROUP = "progene";
    private final JLabel blastDBURLLabel = new JLabel(
            "Blast Databases FTP URL:");
    private JTextField blastDBURLField = null;
    /**
     * Starts from the URL GenerateDatabaseInformation currently holds, so the page shows that
     * value until preferences are loaded.
     */
    private String blastDBURL = GenerateDatabaseInformation.getBlastDbUrl();
    private JPanel prefPanel = null;

    public Serializable getPreferences() {
        State map = new State();
        map.put("blastDBUrl", blastDBURL);
        return map.asSerializable();
    }

    public void setPreferences(Serializable preferences) {
        // The stored object is accepted only when its class is HashMap or a supertype of it; any
        // other value is ignored and the current URL is kept.
        if (preferences != null
                && preferences.getClass().isAssignableFrom(HashMap.class)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) preferences;
            blastDBURL = (String) m.get("blastDBUrl");
            // A null, empty or bare "/" value falls back to the URL GenerateDatabaseInformation
            // already holds, without writing anything back.
            if (blastDBURL == null || blastDBURL.equals("")
                    || blastDBURL.equals("/")) {
                if (StringTools.isEmptyOrNull(blastDBURL)) {
                    blastDBURL = GenerateDatabaseInformation.getBlastDbUrl();
                } else if (blastDBURL.trim().equals("/")) {
                    blastDBURL = GenerateDatabaseInformation.getBlastDbUrl();
                }

            } else {
                try {
                    // Building a URL serves only as a syntax check; nothing is fetched.
                    new URL(blastDBURL);
                    if (!blastDBURL.endsWith("/")) {
                        blastDBURL = blastDBURL + "/";
                    }
                    GenerateDatabaseInformation.setBlastDbUrl(blastDBURL);
                } catch (Exception e) {
                    // if not a valid URL - we set to default
                    blastDBURL = GenerateDatabaseInformation.getBlastDbUrl();
                }
            }

        }
    }


    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return "blast_plugin_preferences_V3"; //NON-NLS-1
    }

    public String getName() {
        return "NCBI BLAST"; //NON-NLS-1
    }


    public JComponent getPreferenceView() {
        // Built lazily on the first request; updateUI uses the field created here, so it needs
        // this to have run first.
        if (prefPanel == null) {
            blastDBURLField = new JTextField();
            prefPanel = new JPanel();
            prefPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            prefPanel.add(blastDBURLLabel, gbc);
            gbc.gridx++;
            prefPanel.add(blastDBURLField, gbc);
            blastDBURLField.setColumns(25);
            }
        return prefPanel;
    }

    public void updateUI() {
        blastDBURLField.setText(blastDBURL);
    }

    public PreferenceGroup getGroup() {
        return PreferenceConstants.ADVANCED;
    }

    /**
     * Before the view exists this returns true and changes nothing; an invalid URL returns false
     * and leaves GenerateDatabaseInformation unchanged, although blastDBURL keeps the new text.
     */
    public boolean savePreferences() {
        if (blastDBURLField != null) {
            blastDBURL = blastDBURLField.getText();
            // The slash is added before the check, so an empty field becomes "/", which fails the
            // URL check and makes this return false.
            if (!blastDBURL.endsWith("/")) {
                blastDBURL = blastDBURL + "/";
            }
            // if not a valid URL we return false

            try {
                new URL(blastDBURL);
            } catch (MalformedURLException e) {
                return false;
            }
            GenerateDatabaseInformation.setBlastDbUrl(blastDBURL);

        }

return true;
    }
}
