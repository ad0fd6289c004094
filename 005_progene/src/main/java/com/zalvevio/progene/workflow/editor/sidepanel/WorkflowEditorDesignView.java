/*
 * Builds the side-panel form that sets how workflow graph elements and connections look. Each
 * checkbox, color label, combo box, slider and spinner writes straight to a setter on the
 * WorkflowEditorDesignModel passed to init. init fills a single StandardLayout, which getComponent
 * returns, with element controls and then connection controls. updateUI copies the model's values
 * back into the controls and uses the fromParameters flag so that a nested updateUI call made
 * while it runs returns at once. Both init and updateUI cast the model, so any other
 * SidePanelModel subclass throws ClassCastException.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowGraphConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class WorkflowEditorDesignView extends SidePanelView {
	
	/**
	 * ELBOW and STRAIGHT are the display items of edgeStyleBox; the listener maps them to the
	 * model style names "elbowEdge" and "defaultEdge", and updateUI maps those names back.
	 */
	private static final String ELBOW = "Elbow";
	private static final String STRAIGHT = "Straight";
	private static final long serialVersionUID = 1L;
	/**
	 * The TreeMap keeps its keys sorted, so arrowEndBox lists block, classic, diamond, open, oval
	 * in that order, and ArrowRenderer looks up each item's icon here by the same key.
	 */
	private static final Map<String, Icon> ARROW = new TreeMap<String, Icon>();
	static {
		String classic = StringTools.capitalizeFirstLetter("classic");
		ARROW.put(classic, new DefaultClcIcon("workflow/classic_end.gif"));
		String block   = StringTools.capitalizeFirstLetter("block");
		ARROW.put(block, new DefaultClcIcon("workflow/block_end.gif"));
		String diamond = StringTools.capitalizeFirstLetter("diamond");
		ARROW.put(diamond, new DefaultClcIcon("workflow/diamond_end.gif"));
		String open 	= StringTools.capitalizeFirstLetter("open");
		ARROW.put(open, new DefaultClcIcon("workflow/open_end.gif"));
		String oval		= StringTools.capitalizeFirstLetter("oval");
		ARROW.put(oval, new DefaultClcIcon("workflow/oval_end.gif"));
	}
	private StandardLayout layout;
	private JCheckBox roundElements;
	private JCheckBox shadow;
	private JLabel configuredColorLabel;
	private JLabel controlColorLabel;
	private JLabel configuredControlColorLabel;
	private JLabel inputColorLabel;
	private JLabel outputColorLabel;
	private JLabel edgeColorLabel;
	private JLabel groupColorLabel;
	private JComboBox<String> arrowEndBox;
	private JComboBox<String> edgeStyleBox;
	private JSlider edgeWidthSlider;
	private JSpinner exitPointSpinner;
	private JSpinner entryPointSpinner;
	
	public WorkflowEditorDesignView(final SidePanelModel model) {
		super(model);
	}
	
	@Override
	protected void init(final SidePanelModel model) {
		// The layout must exist before the two helpers run, because both add their rows to it.
		layout = new StandardLayout();
		createElementDesigns(model);
		createEdgeDesigns(model);
		
	}
	
	/**
	 * Adds the connection controls; every listener forwards the new value to the design model as
	 * soon as the control changes.
	 */
	private void createEdgeDesigns(final SidePanelModel model) {
		final WorkflowEditorDesignModel designModel = (WorkflowEditorDesignModel)model;
		edgeColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_EDGE_COLOR, "Color for connections", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setEdgeColor(color);
					}
					
		});
		layout.addComps(new JLabel("Connections"), edgeColorLabel);
		
		// These literals must equal STRAIGHT and ELBOW, or the listener and updateUI match neither
		// branch.
		edgeStyleBox = new JComboBox<String>(new String[]{"Straight", "Elbow"});
		edgeStyleBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(final ItemEvent e) {
				String str = (String)e.getItem();
				// A combo box fires DESELECTED for the old item before SELECTED for the new one,
				// so acting only on SELECTED sends a single style per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (str.equals(STRAIGHT)) 
						designModel.setEdgeStyle("defaultEdge");
					else if (str.equals(ELBOW)) 
						designModel.setEdgeStyle("elbowEdge");
					
				}
				
			}
		});
		layout.addComps(new JLabel("Connection style"), edgeStyleBox);
		
		// The Vector copies the sorted key set, so the items appear in alphabetical order.
		arrowEndBox = new JComboBox<String>(new Vector<String>(ARROW.keySet()));
		arrowEndBox.setRenderer(new ArrowRenderer());
		arrowEndBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The model receives the displayed key as it is; updateUI later matches it
					// back ignoring case.
					designModel.setArrowEnd((String)e.getItem());
				}
				
			}
		});
		layout.addComps(new JLabel("Connections end"), arrowEndBox);
		
		// A horizontal slider over 10 to 50 that starts at 10, in tenths of a unit: the listener
		// divides by 10.0, so position 25 sets width 2.5, and the range spans 1.0 to 5.0.
		edgeWidthSlider = new JSlider(0, 10, 50, 10);
		edgeWidthSlider.setMajorTickSpacing(10);
		edgeWidthSlider.setMinorTickSpacing(5);
		edgeWidthSlider.setPaintTicks(true);
		edgeWidthSlider.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(final ChangeEvent e) {
				designModel.setEdgeWidth((double)(edgeWidthSlider.getValue() / 10.0));
			}
		});
		// Fixes the preferred width at 100 pixels and keeps the slider's own preferred height.
		edgeWidthSlider.setPreferredSize(new Dimension(100, edgeWidthSlider.getPreferredSize().height));
		layout.addComps(new JLabel("Connection width"), edgeWidthSlider);		
		
		// Built from double literals, so the spinner holds Double values over 0.0 to 1.0 in steps
		// of 0.1; the listener relies on this when it casts getValue to Double.
		exitPointSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.10));
		exitPointSpinner.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(final ChangeEvent e) {
				designModel.setExitPoint((Double)exitPointSpinner.getValue());
			}
		});
		// JSpinner.DefaultEditor shows the value in a text field that cannot be edited, so the
		// value changes only through the arrow buttons.
		exitPointSpinner.setEditor(new JSpinner.DefaultEditor(exitPointSpinner));
		exitPointSpinner.setPreferredSize(new Dimension(50, exitPointSpinner.getPreferredSize().height));
		layout.addComps(new JLabel("Connection exit point"), exitPointSpinner);
		
		// Set up in the same way as the exit point spinner, with the same range and step, but it
		// writes to the entry point.
		entryPointSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.10));
		entryPointSpinner.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(final ChangeEvent e) {
				designModel.setEntryPoint((Double)entryPointSpinner.getValue());
			}
		});
		entryPointSpinner.setEditor(new JSpinner.DefaultEditor(entryPointSpinner));
		entryPointSpinner.setPreferredSize(new Dimension(50, entryPointSpinner.getPreferredSize().height));
		layout.addComps(new JLabel("Connection entry point"), entryPointSpinner);
	}
	
	
	/**
	 * Adds the element controls: two checkboxes, then one color label for each element kind, each
	 * wired to its own model setter.
	 */
	private void createElementDesigns(final SidePanelModel model) {
		roundElements = new JCheckBox("Round elements");
		final WorkflowEditorDesignModel designModel = (WorkflowEditorDesignModel)model;
		roundElements.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(final ItemEvent e) {
				WorkflowEditorDesignModel model = designModel;
				// The box's new selected state becomes the flag: SELECTED gives true, DESELECTED
				// gives false.
				model.setRoundElements(e.getStateChange() == ItemEvent.SELECTED);
				
			}
		});
		layout.addComp(roundElements);
		
		shadow = new JCheckBox("Show shadow");
		shadow.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(final ItemEvent e) {
				WorkflowEditorDesignModel model = designModel;
				model.setShowShadows(e.getStateChange() == ItemEvent.SELECTED);
				
			}
		});
		layout.addComp(shadow);
		
		// Each ColorLabel starts from its default constant, and its ColorChanger callback passes
		// any color the user picks on to the model.
		configuredColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_CONFIGURED_COLOR, "Color for a configured element", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setConfiguredColor(color);
					}
					
		});
		layout.addComps(new JLabel("Configured elements"), configuredColorLabel);
		
		controlColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_CONTROL_COLOR, "Color for control flow elements", new ColorLabel.ColorChanger() {
			
			@Override
			public void changeColor(final Color color) {
				designModel.setControlColor(color);
				
			}
		});
		layout.addComps(new JLabel("Control flow elements"), controlColorLabel);
		
		configuredControlColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_CONFIGURED_CONTROL_COLOR, "Color for configured control flow elements", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setConfiguredControlColor(color);
					}
		});
		layout.addComps(new JLabel("Configured control flow"), configuredControlColorLabel);
		inputColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_INPUT_COLOR, "Color for the input elements", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setInputColor(color);
					}
		});
		layout.addComps(new JLabel("Input elements"), inputColorLabel);
		
		outputColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_OUTPUT_COLOR, "Color for the output elements", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setOutputColor(color);
					}
		});
		layout.addComps(new JLabel("Output elements"), outputColorLabel);
		
		
		groupColorLabel = new ColorLabel(WorkflowGraphConstants.DEFAULT_GROUP_COLOR, "Color for a group", 
				new ColorLabel.ColorChanger() {

					@Override
					public void changeColor(final Color color) {
						designModel.setGroupColor(color);
					}
		});
		layout.addComps(new JLabel("Groups"), groupColorLabel);
		
		
	}
	
	@Override
	public JComponent getComponent() {
		return layout;
	}
	
	@Override
	public void updateUI(final SidePanelModel model) {
		// Setting the controls below fires their listeners. The flag makes any updateUI call that
		// arrives during this pass return immediately; it does not stop the listeners from
		// running.
		if (fromParameters) return;
		fromParameters = true;
		WorkflowEditorDesignModel theModel = (WorkflowEditorDesignModel)model;
		roundElements.setSelected(theModel.isRoundElements());
		shadow.setSelected(theModel.isShowShadow());
		configuredColorLabel.setBackground(theModel.getConfiguredColor());
		controlColorLabel.setBackground(theModel.getControlColor());
		configuredControlColorLabel.setBackground(theModel.getConfiguredControlColor());
		inputColorLabel.setBackground(theModel.getInputColor());
		outputColorLabel.setBackground(theModel.getOutputColor());
		edgeColorLabel.setBackground(theModel.getEdgeColor());
		groupColorLabel.setBackground(theModel.getGroupColor());
		// Reverses the slider scaling and truncates: a width of 2.57 becomes 25.7 and is set as
		// 25.
		edgeWidthSlider.setValue((int)(theModel.getEdgeWidth() * 10.0));
		exitPointSpinner.setValue(theModel.getExitPoint());
		entryPointSpinner.setValue(theModel.getEntryPoint());
		String arrow = theModel.getEndArrow();
		// A missing end arrow is shown as classic. A value that matches no key leaves the combo
		// selection unchanged.
		if (arrow == null) arrow = "classic";
		for (String each : ARROW.keySet()) {
			if (each.equalsIgnoreCase(arrow)) {
				arrowEndBox.setSelectedItem(each);
				break;
			}
		}
		String edgeStyle = theModel.getEdgeStyle();
		// An empty or null style counts as defaultEdge; any other name, known or not, shows as
		// Elbow.
		if (Null.isEmpty(edgeStyle)) edgeStyle = "defaultEdge";
		edgeStyleBox.setSelectedItem(edgeStyle.equals("defaultEdge") ? STRAIGHT : ELBOW);
		fromParameters = false;
	}
	/**
	 * True only while updateUI is copying model values into the controls.
	 */
	private boolean fromParameters = false;
	/**
	 * A single opaque label is reused for every cell and is reconfigured on each call. Opacity is
	 * needed so that the background colors set below are actually painted.
	 */
	private static final class ArrowRenderer extends JLabel implements ListCellRenderer<String> {

		
		private static final long serialVersionUID = 1L;
		ArrowRenderer() {
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(final JList<? extends String> list, final String value, 
				final int index, final boolean isSelected, final boolean cellHasFocus) {
			String arrowType = value;
			// Takes the list's own selection or normal colors so that the cells match the look of
			// the list.
			if (isSelected) { 
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// An item with no entry in ARROW gets a null icon and shows as text only.
			setIcon(ARROW.get(arrowType));
			setText(arrowType);
			setFont(list.getFont());
			return this;
		}
		
	}

}
