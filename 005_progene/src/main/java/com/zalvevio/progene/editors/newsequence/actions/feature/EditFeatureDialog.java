/*
 * A modal dialog that edits or creates a sequence feature: its name, its type, its region and its
 * key/value annotations. The constructor's init builds the whole UI. It parses an XML resource
 * with SAX into a type tree and a sorted type combo box, whose selections mirror each other
 * through two listeners. It also builds a region panel with a simple from/to/strand editor and an
 * advanced location text field, which update each other under the shared ongoingDocumentEdit
 * guard, and a scrollable list of qualifier lines. On OK, confirmPressed builds a separate Feature
 * from the fields, which getFeature returns; after cancel or window closing it returns null.
 */
package com.zalvevio.progene.editors.newsequence.actions.feature;

import com.zalvevio.api.base.icon.IconLoader;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.NoRemovalIterator;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.io.parser.GBFeatureLocationParser;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.OpenPosition;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.SimplePosition;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.focus.ClcFocusLabel;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.theme.CloseButton;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for editing (as well as creating) features
 */
public class EditFeatureDialog extends ClcDialog {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, "EditFeatureDialog");
	
	
	private static final Icon FEATURE_ICON_OPEN = new DefaultClcIcon("navigator/folder_open_flat");
	private static final Icon FEATURE_ICON_CLOSE = new DefaultClcIcon("navigator/folder_closed_flat");
	private static final Icon FEATURE_ICON = IconLoader.loadIcon("clcobjects/feature_16_n_p.png");
	private static final long serialVersionUID = -3958758577327860715L;
	protected JSplitPane topPanel;
    protected JTree tree;
    protected JTextField nameField;
    protected JTextField advRegionField;
    protected JTextField fromRegionField, toRegionField;
    protected JComboBox<String> strandComboBox;
    protected JRadioButton simpleRegionButton, advRegionButton;
    
    protected JPanel regionPanel;
	protected JLabel fromLabel;
	protected JLabel toLabel;
	/**
	 * Guard flag set while one region editor writes into the other, so the written field's
	 * document listeners return at once; without it every setText would call back into the
	 * opposite update method without end.
	 */
	boolean ongoingDocumentEdit = false;
	protected JPanel propertiesPanel;
    protected JPanel leftPanel;
    protected JComboBox<String> typeField;
    /**
     * The feature supplied by the caller: its name, region, type and annotations only seed the
     * fields, and confirmPressed builds a separate object instead of changing it.
     */
    protected Feature feature;
    /**
     * Result of the dialog: null until confirmPressed succeeds, and reset to null by
     * cancelPressed.
     */
    protected Feature newFeature;



	protected Region region;

	    
    // needed for the params panel
    private int yLoc = 1;
    /**
     * Placed in the row below the last qualifier line with weight 1 in both directions, so it
     * takes up the spare space and keeps the lines at the top.
     */
    private final ClcFocusLabel filler = new ClcFocusLabel();
    /**
     * Order of this list is both the display order of the rows and the order in which
     * confirmPressed adds the annotations.
     */
    private ArrayList<ParamLine> paramlines; // lines in the params panel
    /**
     * Only the key set is used here, as the sorted choices of every qualifier combo box.
     */
    private Map<String, Set<String>> map;
    private JPanel qualPanel;
    private JPanel rigthPanel;
    private String dialogTitle = "Add/Edit annotation";
    /**
     * Placeholder text: it is cleared when its field gains focus and counts as an empty value on
     * confirm.
     */
    private final String enterText = "<enter text here>";

	/**
	 * The feature must be non-null, because init reads its name, region, annotations and type
	 * while building the fields.
	 */
	public EditFeatureDialog(WorkbenchManager manager, boolean isNucleotide, Feature feature, String dialogTitle) throws IOException
    {
        super(manager.getCurrentMainFrame(), "OK", "Cancel", "Help");
        this.feature = feature;
        this.dialogTitle = dialogTitle;
        init(manager, isNucleotide);
    }

    /**
     * Validates the type and the region and builds newFeature; super.confirmPressed is reached
     * only when both are valid, otherwise an error message is shown and the method returns.
     */
    @Override
	protected void confirmPressed () {
			String type = typeField.getSelectedItem().toString();
			if (type.length() == 0) {
				ClcMessages.showError(topPanel,"Illegal type", "Empty annotation type not allowed.");
				return;
			}
	        try {
	        	Region region;
        		if (advRegionButton.isSelected()) {
        			// In advanced mode the text is parsed by GBFeatureLocationParser; a parse
        			// failure jumps to the ParseException handler below.
        			region = GBFeatureLocationParser.parse(advRegionField.getText(),-1, true);
        		} else {
        			// need to test the simple ranges for validity
        			region = getSimpleRegion();
        			// Throwing an empty ParseException sends invalid simple input, such as a blank
        			// or non-numeric From field, to the same error message as invalid advanced
        			// text.
        			if (region == null) throw new ParseException("", 0);
        		}
	        	newFeature = new Feature(nameField.getText(), region);
	            newFeature.setType(type);
	           
				Iterator<ParamLine> iter = paramlines.iterator();
				while (iter.hasNext())
				{
					ParamLine pm = iter.next();
					String key = (String)pm.qualifierBox.getSelectedItem();
					String value = pm.textField.getText();
					// For example, a line with key "note" that still shows the placeholder is
					// stored as note with the value "".
					if (enterText.equals(value)) {
						value = "";
					}
					// Lines with an empty key are dropped; a line with a key but no value is still
					// added, with an empty value.
					if (StringTools.isEmptyOrNull(key)) {
						continue;
					} else if (StringTools.isEmptyOrNull(value)) {
						newFeature.addAnnotation(key, "");
					} else {
						newFeature.addAnnotation(key, value);
					}
				}
				
				
	            super.confirmPressed ( );
	        } catch( ParseException e ) {
	            ClcMessages.showError(topPanel,"Illegal region", 
	            		"Valid region examples: " + GBFeatureLocationParser.getExampleRegions() + ".");
	        } catch (IOException e) {
	        	// An IOException is only logged: no message is shown and super.confirmPressed is
	        	// not called.
	        	LOGGER.error("", e);
			}
	    }

	    @Override
		protected void cancelPressed( ) {
	        // Clearing the result here makes getFeature return null after Cancel, and also after
	        // window closing, which is routed here.
	        newFeature = null;
	        super.cancelPressed( );
	    }

	    /**
		 * @see java.awt.Component#setSize(int, int)
		 */
		@Override
		public void setSize(int width, int height) {
	    	super.setSize(width, height);
	    }

	/**
	 * Order matters: tree and typeField are created inside the parsing try block and used by later
	 * lines, so those lines depend on that block having succeeded.
	 */
	private void init(WorkbenchManager manager, boolean isNucleotide) throws IOException
	{
		// load the map from qualifiers to their values
		map = FeatureQualifierDb.getMap();


        setSize(700, 500);
        // Closing the window counts as Cancel, so no feature is returned.
        addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing( WindowEvent windowEvent) {
				cancelPressed( );
			}
		});
        setModal(true);

        manager.getHelpBroker().enableHelpOnButton(getHelpButton(), HelpFetcher.fetchHelpReference("add_feature_dialog"),
                manager.getHelpBroker().getHelpSet());

        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        // set location of protein/dna property file
        String file;
        // The resource holding the type hierarchy depends on whether the sequence is nucleotide or
        // protein.
        if(!isNucleotide)
        	file = "featuretypes/protein_feature_types.xml";
        else
        	file = "featuretypes/dna_feature_types.xml";
        
        // Create the FeatureTypes tree
        URL resource = cl.getResource(file);
        try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			SAXParser parser = parserFactory.newSAXParser();
			FeatureXMLHandler fxh = new FeatureXMLHandler();
			InputStream in = resource.openStream();
			try {
				parser.parse(in, fxh);
			} finally {
				in.close();
			}
			// The handler fills its tree nodes and type names while parsing, so both must be read
			// only after parse returns.
			tree = fxh.createTree();
			// The type list always starts with the empty entry the handler adds first, and sorting
			// keeps "" at index 0; the tree listener relies on this to clear the type.
			typeField = new JComboBox<String>(fxh.getAllTypes());
	        // take care of eventual selection of an item from the featuretype dropdown
			typeField.addActionListener(e -> {
				
				Object o = tree.getLastSelectedPathComponent();
				String selectedItem = (String)typeField.getSelectedItem();
				if(selectedItem.equals(""))
					return;
				
				if( o == null || !o.equals(selectedItem) ) {
					// the 'value changed' method of the treeSelectionListener takes care of updating the typeField
					TreeModel model = tree.getModel();
					DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) model.getRoot();
					// getPath searches depth-first from the hidden root and returns the first
					// FeatureTypeNode whose name equals the text, or null.
					TreeNode[] path = getPath(curNode, selectedItem);
					if (path != null) {
				        TreePath treePath = new TreePath(path);
				        tree.setSelectionPath(treePath);
					}
			        
		    	}
			});
		}
        catch (ParserConfigurationException e1) { LOGGER.error("", e1); }
        catch (SAXException e1) { LOGGER.error("", e1); }
        catch (IOException e1) { LOGGER.error("", e1); }

        topPanel = new JSplitPane();


        JLabel nameLabel = new JLabel("Name");
        nameLabel.setToolTipText("Set the name which should appear in the label of the annotation");
        // Name and advanced region text start from the supplied feature; the simple fields are
        // filled later by buildRegion inside createRegionPanel.
        nameField = new JTextField(feature.getName());
        nameField.setToolTipText(nameLabel.getToolTipText());
        
        JLabel regionLabel = new JLabel("Region");
        regionLabel.setToolTipText("<html>Set the region which the annotation should cover on the sequence<br>Look in the help for valid examples");
        advRegionField = new JTextField(feature.getRegion().toUserString());
        advRegionField.setToolTipText(regionLabel.getToolTipText());
      

		// start building the right panel
		rigthPanel = new JPanel();
		rigthPanel.setLayout(new GridBagLayout());

        // now start building the properties panel
        
        propertiesPanel = new JPanel();
        propertiesPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
    	JLabel typeLabel = new JLabel("Type");
    	typeLabel.setToolTipText("Set the annotation type by using the drop down menu or manuel entering");        
        // Editable so that a type not in the XML can be entered; setFeatTypeBoxItem falls back to
        // setSelectedItem for such names.
        typeField.setEditable(true);
    	typeField.setToolTipText(typeLabel.getToolTipText());
        
        propertiesPanel.setLayout(new GridBagLayout());
        propertiesPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so each field spans the rest of its
        // row.
        propertiesPanel.add(nameField, new GridBagConstraints(1, 1, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 2), 0, 0));
        propertiesPanel.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));	
        propertiesPanel.add(typeField, new GridBagConstraints(1, 2, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));		
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        rigthPanel.add(propertiesPanel, constraints);
		
        // The properties panel sits in row 0 and the region panel in row 1; the notes panel goes
        // below them in row 2.
        regionPanel = createRegionPanel();
        constraints.gridy++;
        rigthPanel.add(regionPanel, constraints);
        

        
        // init the qualifiers panel
        Set<String> keySet = map.keySet();
        // sort keys
        List<String> l = new ArrayList<String>(keySet);
        Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
        JComboBox<String> qualifierBox = new JComboBox<String>(l.toArray(new String[0]));
        qualifierBox.setEditable(true);

        // Create the panel for the parameters
        qualPanel = new JPanel(){
			private static final long serialVersionUID = -6126148801349378960L;

			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};
        qualPanel.setLayout(new GridBagLayout());

        JButton addLineButton = new JButton("Add qualifier/key");
        addLineButton.setToolTipText("Click to add suplementary notes to the annotation");
        // Clear, append and rebuild: the rebuild lays out every line again from row 1, so the old
        // components must be removed first or the row numbering would keep growing.
        addLineButton.addActionListener(new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent e) {
        		clearParamPanel();
				ParamLine pm = new ParamLine("note",enterText);
				paramlines.add(pm);
				buildParamPanel();
			}
        });
        
        qualPanel.add(addLineButton, 
        		new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        qualPanel.add(filler, 
        		new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));


		// add the editor panel
		paramlines = new ArrayList<ParamLine>();
		
		// Open annotations with elements
		NoRemovalIterator annotationIterator = feature.getAnnotationIterator();
		// Each existing annotation becomes one editable line; a null key or value becomes "", and
		// the value is passed through FeatureTools.resolveLineBreaksForAnnotationValue before
		// display.
		while (annotationIterator.hasNext()) {
			ClcKeyValue elm = (ClcKeyValue) annotationIterator.next(); 
			String key = toStringIfNotNull(elm.getKey());
			String value = toStringIfNotNull(elm.getValue());
			ParamLine pm = new ParamLine(key, FeatureTools.resolveLineBreaksForAnnotationValue(key, value));
			paramlines.add(pm);
		}

		// No clearParamPanel is needed here because yLoc still starts at 1 and nothing has been
		// added yet.
		buildParamPanel();


		JPanel pan = new JPanel();
		pan.setLayout(new BorderLayout());
		pan.setBorder(BorderFactory.createTitledBorder("Annotation notes"));
        
		JScrollPane scrollPane = new JScrollPane(qualPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(27);
        scrollPane.getVerticalScrollBar().setBlockIncrement(60);

        // Horizontal scrolling is disabled, so the text fields, with preferred width 30 and
        // minimum width 0, stretch or shrink to fit the width.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		pan.add(scrollPane, BorderLayout.CENTER);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridy++;
        // Weights of 1 give the notes panel all the extra space when the dialog is resized.
        constraints.weightx = 1;
        constraints.weighty = 1;
        rigthPanel.add(pan, constraints);
              
        // Create left panel 
        leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBorder(BorderFactory.createTitledBorder("Annotation types"));
        // The root is a FeatureTypeRootNode with no user object, so it is hidden and its folders
        // are shown as top-level entries.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        
        // set listeners
        tree.addTreeSelectionListener(new TreeSelectionListener(){
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				Object lastSelectedPathComponent = tree.getLastSelectedPathComponent();
				if(lastSelectedPathComponent != null) {
					String str = lastSelectedPathComponent.toString();
					// The comparison stops the loop with the combo box listener: the combo box is
					// updated only when it does not already show the selected node's text.
					if( !str.equals( (typeField.getSelectedItem()) ) )
						setFeatTypeBoxItem(str);
				}
				else
					typeField.setSelectedIndex(0);
			}
		});
             
        // Keeps the tree readable when the split pane divider is dragged toward it.
        leftPanel.setMinimumSize(new Dimension(193,100));
        leftPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        
        topPanel.add(leftPanel, JSplitPane.LEFT);
        topPanel.add(rigthPanel, JSplitPane.RIGHT);
        
        setTitle(dialogTitle);
        setComponent(topPanel);
        setLocationRelativeTo(manager.getCurrentMainFrame());
        nameField.requestFocus();


        
        // The type is applied two event-queue passes later, so it runs after events queued while
        // the dialog is built and can then move the tree selection.
        final String type = feature.getType();
        // setting the features type is needed in an invoke later because 
        // this is needed to happen later in order for the tree to update its selection
        if(type != null)
        	SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {

        			// in order to make sure the dialog has been built before updating the selection
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							setFeatTypeBoxItem(type);
						}
					});         			
				}
			});
  
    }

	/**
	 * For example, a null annotation value becomes "" rather than the text "null".
	 */
	private static String toStringIfNotNull(Object o) {
		if (o == null) {
			return "";
		} else {
			return o.toString();
		}
	}

	/**
	 * buildRegion runs before attachRegionPanelActionListeners, so filling the fields from the
	 * existing region does not trigger the sync listeners.
	 */
	private JPanel createRegionPanel() {
		JPanel regionPanel = new JPanel();
        regionPanel.setLayout(new GridBagLayout());
        regionPanel.setBorder(BorderFactory.createTitledBorder("Region"));

        fromLabel = new JLabel("From ");
        toLabel = new JLabel(" to ");

        fromRegionField = new JTextField(6);
        fromRegionField.setMinimumSize(fromRegionField.getPreferredSize());
        toRegionField = new JTextField(6);
        toRegionField.setMinimumSize(fromRegionField.getPreferredSize());
        
        
        // Index 0 means plus and index 1 means minus; updateSimple and getSimpleRegion both rely
        // on this order.
        strandComboBox = new JComboBox<String>(new String[]{"Plus","Minus"});

        // The radio buttons are not in a ButtonGroup; their listeners and the two select methods
        // keep exactly one of them selected.
        simpleRegionButton = new JRadioButton("Simple:");
        advRegionButton = new JRadioButton("Advanced:");
        buildRegion(feature.getRegion());

        
        
        GridBagConstraints rc = new GridBagConstraints(); // region constraints
        rc.insets = new Insets(0, 2, 2, 2);
        rc.gridx = 0;
        rc.gridy = 0;
        rc.gridwidth = 1;
        rc.weightx = 1;
        rc.anchor = GridBagConstraints.WEST;
        rc.fill = GridBagConstraints.NONE;
        regionPanel.add(simpleRegionButton, rc);

        JPanel toFromPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        toFromPanel.add(fromLabel);
        toFromPanel.add(fromRegionField);
        toFromPanel.add(toLabel);
        toFromPanel.add(toRegionField);
        toFromPanel.add(new JLabel(" "));
        toFromPanel.add(strandComboBox);
        
        // set constraints for the from-to panel
        rc.gridx++;
        regionPanel.add(toFromPanel, rc);
        
        rc.gridx = 0;
        rc.gridy++;
        regionPanel.add(advRegionButton, rc);
        
        rc.gridx = 1;
        rc.fill = GridBagConstraints.HORIZONTAL;
        regionPanel.add(advRegionField, rc);
        
    	attachRegionPanelActionListeners();
		return regionPanel;
	}

	protected void attachRegionPanelActionListeners() {
		// A strand change passes null because updateAdvancedFromSimple never reads its event
		// argument.
		strandComboBox.addActionListener(e -> updateAdvancedFromSimple(null));
        
		// take care of changes in the simple fields - should only trigger on actual document changes
        DocumentListener simpleRegionListener = new DocumentListener(){
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateAdvancedFromSimple(e);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateAdvancedFromSimple(e);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateAdvancedFromSimple(e);
			}
        };
               
		// in order to enable simple-mode when clicked on anywhere in the simple region section
		// and still making it possible to select the combobox item and to type in the textfields
		
        MouseListener selectSimpleRegionlistener = new MouseListener(){
			@Override
			public void mouseReleased(MouseEvent e) { }
			
			@Override
			public void mousePressed(MouseEvent e) { }
			
			@Override
			public void mouseExited(MouseEvent e) {	}
			
			@Override
			public void mouseEntered(MouseEvent e) { }
			
			@Override
			public void mouseClicked(MouseEvent e) {
				selectSimpleRegion();
				// transfer focus to selected textbox
				e.getComponent().requestFocus();

			}
        };
        
        // take care of changes in the advanced text field - should only trigger on actual document changes
        advRegionField.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSimpleFromAdv(e);
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSimpleFromAdv(e);
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSimpleFromAdv(e);
			}
        });        
		
        // Clicking the advanced field switches to advanced mode and focuses it.
        advRegionField.addMouseListener(new MouseListener(){
			@Override
			public void mouseReleased(MouseEvent e) { }
			
			@Override
			public void mousePressed(MouseEvent e) {	}
			
			@Override
			public void mouseExited(MouseEvent e) {	}
			
			@Override
			public void mouseEntered(MouseEvent e) {	}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				selectAdvancedRegion();
				// transfer focus to selected textbox
				e.getComponent().requestFocus();
			}
        	
        });
        
        // Each button deselects the other one explicitly, since there is no ButtonGroup to do it.
        simpleRegionButton.addActionListener(e -> {
			advRegionButton.setSelected(false);
			selectSimpleRegion();
		});
        advRegionButton.addActionListener(e -> {
			simpleRegionButton.setSelected(false);
			selectAdvancedRegion();
		});
        toRegionField.addMouseListener(selectSimpleRegionlistener);
        fromRegionField.addMouseListener(selectSimpleRegionlistener);
        strandComboBox.addMouseListener(selectSimpleRegionlistener);
        toRegionField.getDocument().addDocumentListener(simpleRegionListener);
        fromRegionField.getDocument().addDocumentListener(simpleRegionListener);
	}

	// reads the simple field and updates the advanced field
	protected void updateAdvancedFromSimple(DocumentEvent e) {
		// this check is needed because the update-method of this class updates the two fields and 
		// triggers this method otherwise
		if(!ongoingDocumentEdit) {
			ongoingDocumentEdit = true;
			// we do this just to validate the input 
			Region tempRegion = getSimpleRegion();
			if (tempRegion != null) {
				advRegionField.setText(getSimpleRegion().toUserString());
			}
			ongoingDocumentEdit = false;
		}
	}

	/**
	 * Turns the simple fields into a Region, or returns null when a field is blank or not an
	 * integer, or when the Region constructor rejects the values with an IllegalArgumentException.
	 * For example, From 5 to 10 on Plus gives Region(4, 10, PLUS): a positive start is
	 * decremented, a positive end is kept, and a negative end is incremented.
	 */
	private Region getSimpleRegion() {
		try {			
			
			// Any strand entry other than "Plus" yields the minus strand.
			Region.Strand str =   (strandComboBox.getSelectedItem().toString()).equals("Plus") ? Region.Strand.PLUS : Region.Strand.MINUS;
			int start = Integer.parseInt(fromRegionField.getText());
			int end = Integer.parseInt(toRegionField.getText());
			if (0 < start) {
				start--;
			}
			if (end < 0) {
				end++;
			}
			return new Region(start, end, str);
			
		} catch (NumberFormatException e1) {
			return null;
		} catch (IllegalArgumentException e1) {
			return null;
		} 


	}
	/**
	 * Only single-interval regions fill the simple fields, using the minimum of the first position
	 * and the maximum of the last. Multi-interval regions leave the fields unchanged.
	 */
	private void updateSimple(Region region) {
		if (region.isSingleInterval()) {
			fromRegionField.setText(SimplePosition.valueOf(region.getFirstPos().getMin()).getGBString(true));
			toRegionField.setText(SimplePosition.valueOf(region.getLastPos().getMax()).getGBString(false));
			// When called from updateSimpleFromAdv, the strand box change fires its listener, but
			// the ongoingDocumentEdit guard makes that call return at once.
			strandComboBox.setSelectedIndex(region.getStrand() == Region.Strand.MINUS ? 1 : 0);
		} 
	}

	/**
	 * Simple mode is chosen only for a single interval whose two ends are not OpenPosition;
	 * multi-interval or open-ended regions open in advanced mode, though a single open interval
	 * still has its simple fields filled.
	 */
	private void buildRegion(Region region) {
		if(region.isSingleInterval()) {
			updateSimple(region);
		}
		
        // check if advanced should be activated
		if (region.isSingleInterval()) {
			if ((region.getIntervalAt(0).getFirstPos() instanceof OpenPosition)
						|| (region.getIntervalAt(0).getLastPos() instanceof OpenPosition))
			{
				selectAdvancedRegion();
				return;
			}
		} else {
			selectAdvancedRegion();
			return;
		}
		
		selectSimpleRegion();		
	}

	/**
	 * Disables the advanced field and enables the simple controls, keeping the two modes
	 * exclusive.
	 */
	protected void selectSimpleRegion() {
		simpleRegionButton.setSelected(true);
		advRegionButton.setSelected(false);
		advRegionField.setEnabled(false);
		enableSimpleRegion(true);
	}

	protected void selectAdvancedRegion() {
		enableSimpleRegion(false);
		simpleRegionButton.setSelected(false);
		advRegionButton.setSelected(true);
		advRegionField.setEnabled(true);
	}
	
	/**
	 * Re-parses the advanced text on every edit. On success, a single-interval region refreshes
	 * the simple fields. On failure, blank text clears and enables the simple fields with the
	 * strand reset to Plus, while any other invalid text disables them.
	 */
	private void updateSimpleFromAdv(DocumentEvent e) {
		if(!ongoingDocumentEdit) {
			ongoingDocumentEdit = true;
			Region region;
			try {
				region = GBFeatureLocationParser.parse(advRegionField.getText(),-1, true);
				updateSimple(region);
			} catch (ParseException e1) {
				if (advRegionField.getText().trim().length() == 0) {
					// enable and clear the simple fields when the adv field is cleared
					enableSimpleRegion(true);
					// These writes fire the simple fields' listeners, which the guard set above
					// makes return without touching the advanced field.
					fromRegionField.setText("");
					toRegionField.setText("");
					strandComboBox.setSelectedIndex(0);
				} else {
					enableSimpleRegion(false);
				}
			} catch (IOException e1) { }
			// The guard is reset on every path, including the ignored IOException, so later edits
			// still sync.
			ongoingDocumentEdit = false;
		}
		
	}
	
	private void enableSimpleRegion(boolean value) {
		fromRegionField.setEnabled(value);
		toRegionField.setEnabled(value);
		strandComboBox.setEnabled(value);
		fromLabel.setEnabled(value);
		toLabel.setEnabled(value);
	}

	/**
	 * Adds each line's combo box, text field and remove button in columns 0 to 2 from row yLoc,
	 * and moves the filler one row lower each time. For example, two lines fill rows 1 and 2, the
	 * filler ends in row 3, and yLoc ends at 3. This assumes yLoc is 1, as set by clearParamPanel
	 * or at start.
	 */
	private void buildParamPanel()
	{
		
		Iterator<ParamLine> iter = paramlines.iterator();
		while(iter.hasNext())
		{
			ParamLine pm = iter.next();
			qualPanel.add(pm.qualifierBox, 
					new GridBagConstraints(0, yLoc, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			qualPanel.add(pm.textField, 
					new GridBagConstraints(1, yLoc, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		    
			qualPanel.add(pm.button, 
					new GridBagConstraints(2, yLoc, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			// move the filler component below the last line
			qualPanel.remove(filler);
			// The constraints that make the filler 'suck up' all the
			// space in the panel are found in the following call.
			qualPanel.add(filler, 
					new GridBagConstraints(0, yLoc + 1, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
			
			yLoc++;
		}
		rigthPanel.revalidate();
		rigthPanel.repaint();
		
	}

	/**
	 * Must run before paramlines changes, because it removes only the components of lines still in
	 * the list; a line removed first would leave its components on screen.
	 */
	private void clearParamPanel()
	{
		// This method serves to undo the visual effects of 'buildParamPanel'
		Iterator<ParamLine> iter = paramlines.iterator();
		while(iter.hasNext())
		{
			ParamLine pm = iter.next();
			qualPanel.remove(pm.button);
			qualPanel.remove(pm.textField);
			qualPanel.remove(pm.qualifierBox);
		}
		yLoc = 1;		
	}

	/**
	 * An exact match selects the existing entry; otherwise the editable combo box shows the string
	 * as a custom type. Both paths fire the combo box's action listener, which then syncs the
	 * tree.
	 */
	protected void setFeatTypeBoxItem(String str) {

		for (int i = 0; i < typeField.getItemCount(); i++) {
			if ( str.equals(typeField.getItemAt(i)) ) {
				typeField.setSelectedIndex(i);
				return;
			}
		}
		// still not found - select the item by choice
		typeField.setSelectedItem(str);

	}
    

	/**
	 * Returns the feature built by the last successful confirm, or null if the dialog was
	 * cancelled, closed or never confirmed.
	 */
	public Feature getFeature()
	{
		return newFeature;
	}
	
	// Elements you require to build up the hierarchy
	public static class FeatureXMLHandler extends DefaultHandler
	{
	ClcStack<DefaultMutableTreeNode> resultStack;

	DefaultMutableTreeNode root;
	List<String> strList;
	public FeatureXMLHandler()
	{
	  this.resultStack = new ClcStack<DefaultMutableTreeNode>();
	  this.root = new FeatureTypeRootNode();
	  this.strList = new ArrayList<String>();
	  resultStack.push(root);
	  // The empty entry gives the type combo box a blank choice at index 0 after sorting.
	  strList.add("");
	}
	
	@Override
	public void endElement(String uri, String localName,String qName)
	                                   throws SAXException
	{
	super.endElement(uri, localName, qName);
	if ("Folder".equals(qName))
	  resultStack.pop();
	else if ("Feature".equals(qName)) {}
	}
	
	
	@Override
	public void startElement(String uri, String localName,String qName, Attributes attributes)
	                         throws SAXException
	{
	    super.startElement(uri, localName, qName, attributes);
	    // Read for every element, but used only by Folder and Feature; other elements add nothing
	    // to the tree.
	    String value = attributes.getValue(0);
	    if ("Folder".equals(qName))
	    {
	      FeatureTypeListNode featureTypeListNode = new FeatureTypeListNode(value);
	       
	      resultStack.peek().add(featureTypeListNode);
	      resultStack.push(featureTypeListNode);
	    }
	    else if ("Feature".equals(qName))
	    {
	    	resultStack.peek().add(new FeatureTypeNode(value));
	    	strList.add(value);
	    }
	}
	
	public JTree createTree()
	{
	 JTree jTree = new JTree(root);
	 // Folders get the folder icons and feature leaves the feature icon; the root is hidden, so it
	 // needs none.
	 jTree.setCellRenderer(new DefaultTreeCellRenderer() {
		private static final long serialVersionUID = 7256048430133405521L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    	  
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			if(node instanceof FeatureTypeListNode)
			{

				setOpenIcon(FEATURE_ICON_OPEN);
				setClosedIcon(FEATURE_ICON_CLOSE);
			}
			if(node instanceof FeatureTypeNode)
			{
				setIcon(FEATURE_ICON);
						
			}
	    	return this;
	      }
	  });

	
	return jTree;
	}
	
	/**
	 * Sorts the recorded names in place, ignoring case, and returns them as an array; names that
	 * appear twice in the XML stay twice.
	 */
	public String[] getAllTypes()
	{
		Collections.sort(strList, String.CASE_INSENSITIVE_ORDER);
		return strList.toArray(new String[strList.size()]);
	}
	
	public class FeatureTypeRootNode extends DefaultMutableTreeNode
	{
		private static final long serialVersionUID = 5060440212686823982L;
	}
	public class FeatureTypeListNode extends DefaultMutableTreeNode
	{
		private static final long serialVersionUID = -5275018764851585031L;
		
		public String name;
		
		public FeatureTypeListNode(String name)
		{
			    super(name);
			    this.name = name;
		}

	}
	
	public class FeatureTypeNode extends DefaultMutableTreeNode
	{
		private static final long serialVersionUID = -1285862103792551295L;
		
		public String name;
		
		public FeatureTypeNode(String name)
		{
			    super(name);
			    this.name = name;
			    // Leaves cannot take children, so the tree draws them as leaves even before any
			    // children could be added.
			    setAllowsChildren(false);
		}
	}
}

	/**
	 * Depth-first, in document order: only FeatureTypeNode leaves match, never folders, so the
	 * first leaf with that name wins. Returns null when none matches.
	 */
	private TreeNode[] getPath(DefaultMutableTreeNode root, String name) {
	    if (root instanceof FeatureXMLHandler.FeatureTypeNode && name.equals( ( (FeatureXMLHandler.FeatureTypeNode)root).name ) )
	    	return root.getPath();
	    Enumeration<TreeNode> e = root.children();
	    while (e.hasMoreElements()){
	        TreeNode[] tmp = getPath((DefaultMutableTreeNode) e.nextElement(), name);
	        if (tmp != null)
	            return tmp;
	    }
	    return null;
	}	
	
	// a container class to contain a line from the notes/qualifiers panel
	private class ParamLine
	{
		public JComboBox<String> qualifierBox;
		public JTextField textField;
		public CloseButton button;
		
		public ParamLine(String qualifier, String key)
		{ 
			// Set up the combo box
	        Set<String> keySet = map.keySet();
	        
	        // sort keys
	        List<String> l = new ArrayList<String>(keySet);
	        Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
	        // Each line gets its own combo box with the sorted qualifier keys; because it is
	        // editable, a qualifier that is not in the list is still shown as selected.
	        qualifierBox = new JComboBox<String>(l.toArray(new String[0]));
	        qualifierBox.setEditable(true);
	        qualifierBox.setSelectedItem(qualifier);
			
	        // Set up the text field
			textField = new JTextField(key){

				private static final long serialVersionUID = -9057507354500251169L;

				@Override
				public Dimension getMaximumSize() {
					// The maximum width is capped at 260 while the preferred width is only 30, so
					// the width mostly comes from the column's weightx of 1 rather than from the
					// text length.
					Dimension dim = super.getPreferredSize();
					return new Dimension(260, (int)dim.getHeight());
				}

				// Don't request any size
				@Override
				public Dimension getMinimumSize() {
					return new Dimension(0,0);
				}

				// We shall request some size.
				@Override
				public Dimension getPreferredSize() {
					Dimension d = super.getPreferredSize();
					return new Dimension(30, (int)d.getHeight());
				}
				
			};
			
			// Puts the caret at the start, so a long value shows its beginning rather than its
			// end.
			textField.setCaretPosition(0);	
			
			textField.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					super.focusGained(e);
					// Only the exact placeholder text is cleared, so real values are kept when the
					// field gains focus.
					if (textField.getText().equals(enterText))
					{
						textField.setText("");
					}
					
				}
			});

			// Set up the remove button
			button = new CloseButton("Remove this line",this) {

				private static final long serialVersionUID = -7366908172567961567L;

				@Override
				protected void close(Object userObject)
				{
					clearParamPanel();
					paramlines.remove(userObject);
					buildParamPanel();
					qualPanel.revalidate();
					qualPanel.repaint();
				}
			};

		}
	}

			
}
