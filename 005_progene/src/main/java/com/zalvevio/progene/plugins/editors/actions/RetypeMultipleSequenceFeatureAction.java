/*
 * Changes the type of every selected feature to its name, to the value of a chosen qualifier, or
 * to a type picked or typed by the user. A modal dialog offers three mutually exclusive options.
 * Picking a qualifier or editing the type field selects the matching radio button automatically.
 * Type suggestions come from a feature-type XML resource chosen by alphabet. On OK, retypeFeatures
 * replaces each changed feature with a retyped clone inside one undo and event block and adds a
 * history entry.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.tabular.feature.FeatureTableModel;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Changes the type of the annotations
 *
 */
public final class RetypeMultipleSequenceFeatureAction extends AbstractChangeMultipleSequenceFeatureAction {

  public static final String PLUGIN_GROUP = "progene";
  private static final long serialVersionUID = 3704194717348465390L;

  @Override
  public String getClassKey() {
    return "RetypeMultipleSequenceFeatureAction";

  }

  @Override
  public String getName() {
    return "Advanced Retype";
  }

  @Override
  protected String getActionGroupId() {
    return SequenceAnnotationEditorMultiSelectionActionGroup.ID;
  }

  @Override
  public boolean invokesDialog() {
    return true;
  }

  @Override
  public int getPreferredMenuLocation() {
    return MultipleSequenceFeaturesMenuLocations.RETYPE;
  }

  @Override
  public boolean isEnabled() {
    // The item is enabled only when hasFeatures reports selected features.
    return hasFeatures();
  }

  @Override
  protected void executeGivenValidFeatureSelections(final long featureCount) throws IOException, ParserConfigurationException, SAXException {
    final JRadioButton nameBut = new JRadioButton("Use annotation name as type");
    final JRadioButton newTypeBut = new JRadioButton("New type");
    final JRadioButton qualBut = new JRadioButton("Use this qualifier (if exists):");
    ButtonGroup bg = new ButtonGroup();
    bg.add(nameBut);
    bg.add(qualBut);
    bg.add(newTypeBut);

    // The qualifier option starts selected, so confirming at once retypes by the first qualifier
    // in the list.
    qualBut.setSelected(true);

    final JComboBox<String> qualBox = new JComboBox<String>(getQualifiersFromFeatures().toArray(new String[0]));

    // Choosing an entry in the qualifier box also selects the qualifier option, so the user need
    // not click the radio button.
    qualBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          qualBut.setSelected(true);
        }
      }
    });

    // The suggested types depend on the alphabet, as getAllTypes shows.
    String[] allTypes = getAllTypes();
    JComboBox<String> typeBox = new JComboBox<String>(allTypes);
    final JTextComponent c = (JTextComponent)typeBox.getEditor().getEditorComponent();
    // Any edit to the type box's text selects the New type option. The listener is attached to the
    // editor's document, so it reacts to typing as well as to picks from the list.
    c.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        newTypeBut.setSelected(true);
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        newTypeBut.setSelected(true);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        newTypeBut.setSelected(true);
      }
    });
    typeBox.setEditable(true);

    JPanel mainPanel = new JPanel();
    // A 3 by 2 grid holds five components, leaving the cell beside the name option empty.
    JPanel panel = new JPanel(new GridLayout(3, 2));
    panel.setBorder(new TitledBorder("Options"));
    panel.add(qualBut);
    panel.add(qualBox);
    panel.add(newTypeBut);
    panel.add(typeBox);
    panel.add(nameBut);
    mainPanel.add(panel);

    ClcDialog dialog = new ClcDialog(this.manager.getCurrentMainFrame(), "OK", "Cancel", null) {

      private static final long serialVersionUID = -8945797719135263041L;

      @Override
      protected void confirmPressed() {
        // string stays null for the NAME option because the name is read from each feature.
        String string = null;
        FeatureTableModel.RetypeType e = null;

        if (nameBut.isSelected()) {
          e = FeatureTableModel.RetypeType.NAME;
        }

        else if (qualBut.isSelected()) {
          // Concatenating with an empty string turns the selected item into a String.
          string = "" + qualBox.getSelectedItem();
          e = FeatureTableModel.RetypeType.QUALIFIER;
        } else if (newTypeBut.isSelected()) {
          string = "" + typeBox.getSelectedItem();
          e = FeatureTableModel.RetypeType.TYPE;
        }

        // The features are retyped before super.confirmPressed closes the dialog.
        retypeFeatures(featureCount, string, e);
        super.confirmPressed();
      }

      @Override
      protected void cancelPressed() {
        super.cancelPressed();
      }
    };

    dialog.setComponent(mainPanel);
    dialog.setSize(560, 230);
    dialog.setTitle("Retype");
    dialog.setLocationRelativeTo(this.manager.getCurrentMainFrame());
    dialog.setModal(true);
    dialog.setVisible(true);

  }

  /**
   * Loads the feature-type list through the context class loader. Protein alphabets use the
   * protein XML resource and all others use the DNA one. The resource is parsed with a
   * non-validating SAX parser into EditFeatureDialog.FeatureXMLHandler, and the handler's type
   * array is returned.
   */
  private String[] getAllTypes() throws IOException, ParserConfigurationException, SAXException {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    String file;

    if (AlphabetTools.PROTEINTYPE.equals(getAlphabetType())) {
      file =  "featuretypes/protein_feature_types.xml";
    } else {
      file = "featuretypes/dna_feature_types.xml";
    }

    URL resource = cl.getResource(file);
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    parserFactory.setValidating(false);
    SAXParser parser = parserFactory.newSAXParser();
    EditFeatureDialog.FeatureXMLHandler fxh = new EditFeatureDialog.FeatureXMLHandler();
    // Try-with-resources closes the resource stream once parsing ends or fails.
    try (InputStream in = resource.openStream()) {
      parser.parse(in, fxh);
    }
    String[] allTypes = fxh.getAllTypes();
    return allTypes;
  }

  /**
   * Applies one retype mode to every selected feature. string is the qualifier key for QUALIFIER,
   * the literal new type for TYPE, and unused for NAME. A featureCount of zero or less leaves
   * everything unchanged.
   */
  public void retypeFeatures(long featureCount, String string, FeatureTableModel.RetypeType type) {
    if (featureCount > 0) {
      sequenceAccessible.startUndoAndEventBlock("Rename annotation(s)");
      for (SequenceAndFeatures sequenceAndFeatures : sequencesAndFeatures) {
        List<Feature> feature = sequenceAndFeatures.getFeatures();
        BasicSequence bs = sequenceAndFeatures.getSequence();
        for (Feature f : feature) {
          Feature clone = f.createObject();
          boolean changesMade = false;
  
          switch (type) {
          case QUALIFIER:
            // Only the first value of the qualifier is used, with its quotes removed. Features
            // without the qualifier keep their type and are not replaced.
            String value = (String)f.getFirstAnnotation(string);
            if (value != null) {
              clone.setType(StringTools.removeQuotes(value));
              changesMade = true;
            }
            break;
          case TYPE:
            // The TYPE mode gives every selected feature the same type string.
            clone.setType(string);
            changesMade = true;
            break;
          case NAME:
            // The NAME mode copies each feature's own name into its type.
            clone.setType(f.getName());
            changesMade = true;
            break;
          }
          // A changed feature is swapped for its clone through remove then add, so the sequence
          // ends up holding the clone.
          if (changesMade) {
            bs.removeFeature(f);
            bs.addFeature(clone);
          }
        }
      }
      // The history text reports featureCount, even when some features were skipped in qualifier
      // mode.
      sequenceAccessible.addHistory(new HistoryEntry(StringTools.getCountString(featureCount, "annotation", "annotations") + " retyped.",
          manager));
  
      sequenceAccessible.endUndoAndEventBlock();
    }
  }
}
