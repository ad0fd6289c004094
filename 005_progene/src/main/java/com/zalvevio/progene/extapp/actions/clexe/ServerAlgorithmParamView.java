/*
 * Builds the Swing panel of a wizard step where the user edits the parameters of the selected
 * server algorithm, with one editor per visible parameter. Every editor writes its value straight
 * back into its argument object through a listener. getUI builds the panel once, on first call.
 * buildModelReflectiveGui walks the model's visible parameters, asks createMappedElement for a
 * title/editor pair for each one, and collects consecutive parameters that share a headline into
 * one titled group. createMappedElement picks the editor by the argument's concrete type; export
 * outputs get a persistence browser whose selection restrictor comes from the object type
 * constraints found by argument id in the algorithm parameter map.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.io.ExportPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.util.clcurl.ClcObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.FileBrowser;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.UrlParameterHelper;
import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.client.thin.model.ServerInformation;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.command.algo.parameter.AlgoParameterBean;
import com.zalvevio.client.thin.model.command.algo.parameter.type.ValueTypeClcUrlObject;
import com.zalvevio.client.thin.model.command.clexe.types.TypeBinaryObject;
import com.zalvevio.client.thin.model.command.clexe.types.TypeBoolean;
import com.zalvevio.client.thin.model.command.clexe.types.TypeBooleanCompound;
import com.zalvevio.client.thin.model.command.clexe.types.TypeCsvEnum;
import com.zalvevio.client.thin.model.command.clexe.types.TypeDouble;
import com.zalvevio.client.thin.model.command.clexe.types.TypeExportCommandOutput;
import com.zalvevio.client.thin.model.command.clexe.types.TypeInteger;
import com.zalvevio.client.thin.model.command.clexe.types.TypeSafeFile;
import com.zalvevio.client.thin.model.command.clexe.types.TypeString;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;
import com.zalvevio.client.thin.model.constrain.ClcObjectTypeConstraint;
import com.zalvevio.client.thin.model.constrain.ClcObjectTypeConstraints;
import com.zalvevio.server.model.SOAPBinaryData;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

public class ServerAlgorithmParamView extends ClcWizardStepView {

	/**
	 * Read once, when the view is constructed. When it is null the binary upload button is left
	 * enabled.
	 */
	private final ServerInformation serverInfo = LoginManagerImpl.getManager().getServerInformation();
	/**
	 * Null until the first getUI call. Afterwards it is the scroll pane that also parents the file
	 * chooser dialogs.
	 */
	private JComponent parameterPanel;

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Plugin, ServerAlgorithmParamView.class);

    /**
     * Pairs the text used as a row or group title with the editor component built for one
     * parameter.
     */
    public final static class GuiPair {
		public String title;
		public JComponent component;

		public GuiPair(String title, JComponent comp) {
			this.title = title;
			this.component = comp;
		}

	}

	public ServerAlgorithmParamView(ClcWizardStepModel model) {
		super(model);
	}

	/**
	 * Always succeeds and does no validation, because the listeners have already stored each edit
	 * in its argument object.
	 */
	public boolean commit() {
		return true;
	}

	/**
	 * The panel is built lazily and only once, so later calls return the same components. Changes
	 * to the visible parameters after that are not picked up, and updateUI does nothing.
	 */
	public JComponent getUI() {
		if (parameterPanel == null) {
			buildModelReflectiveGui();
		}
		return parameterPanel;
	}

	private void buildModelReflectiveGui() {
		final ServerAlgorithmParamStepModel model = (ServerAlgorithmParamStepModel) getModel();
		List<ServerAlgorithmParamStepModel.VisibleParamForStep> paramsForSelectedAlgo = model
				.getVisibleParamsForSelectedStep();
		Map<String, AlgoParameterBean> algoParamsMap = model.getUserArgIdAlgoParamMap();

		ClcWizardStepLayout layout = new ClcWizardStepLayout();
		parameterPanel = new JScrollPane(layout);
		// An empty headline means no group is open. parameterGroup collects the rows of the open
		// group until it is flushed to the layout.
		String previousGroupHeadline = "";
		StandardLayout parameterGroup = new StandardLayout();
		for (ServerAlgorithmParamStepModel.VisibleParamForStep param : paramsForSelectedAlgo) {
			GuiPair gp = createMappedElement(param, algoParamsMap);
			// A null pair is an argument type with no editor. It is skipped without changing the
			// grouping state.
			if (gp != null) {
				String currentGroupHeadline = param.optionalGroupHeadline;
				boolean haveCurrentGroupHeadline = !Null.isEmpty(currentGroupHeadline);
				boolean havePreviousGroupHeadline = !Null.isEmpty(previousGroupHeadline);

				// Example: headlines A, A, none, B. The first A opens a group, the second is
				// appended to it, "none" flushes group A and adds a standalone row, and B opens a
				// group that is flushed after the loop.
				if (haveCurrentGroupHeadline && havePreviousGroupHeadline) {

					if (currentGroupHeadline.equals(previousGroupHeadline)) {
						parameterGroup.addComps(new JLabel(gp.title), gp.component);
					} else {
						// When the headline changes, the finished group is added under its old
						// headline before the new group starts.
						layout.addComponentGroup(previousGroupHeadline, parameterGroup);
						previousGroupHeadline = currentGroupHeadline;
						parameterGroup = new StandardLayout();
						parameterGroup.addComps(new JLabel(gp.title), gp.component);
					}
				} else if (haveCurrentGroupHeadline && !havePreviousGroupHeadline) {
					parameterGroup.addComps(new JLabel(gp.title), gp.component);
					previousGroupHeadline = currentGroupHeadline;

				} else if (!haveCurrentGroupHeadline && havePreviousGroupHeadline) {
					// The open group is flushed first, so it appears above the ungrouped parameter
					// that ends it.
					layout.addComponentGroup(previousGroupHeadline, parameterGroup);
					previousGroupHeadline = "";
					parameterGroup = new StandardLayout();

					layout.addComponentGroup(gp.title, gp.component);

				} else if (!haveCurrentGroupHeadline && !havePreviousGroupHeadline) {
					layout.addComponentGroup(gp.title, gp.component);
				}
			}
		}
		// Flushes the group still open at the end. Without this step, parameters in a trailing
		// group would never reach the layout.
		if (!previousGroupHeadline.isEmpty()) {
			layout.addComponentGroup(previousGroupHeadline, parameterGroup);
		}
	}

	/**
	 * Returns null for any argument type not matched below. The description, when present, becomes
	 * the tooltip of the returned component.
	 */
	private GuiPair createMappedElement(ServerAlgorithmParamStepModel.VisibleParamForStep param,
			Map<String, AlgoParameterBean> algoParamsMap) {
		GuiPair guiPair = null;
		UserClArg paramVal = param.userArg;
		String paramKey = param.userArgId;

		Optional<String> toolTip;
		if (Null.isEmpty(paramVal.getDescription())) {
			toolTip = Optional.empty();
		} else {
			toolTip = Optional.ofNullable(StringTools.getTooltipText(paramVal.getDescription()));
		}

		// One preferred size is shared by the spinners, the file browser and the text field.
		Dimension preferredSize = new Dimension(380, 22);

		// ordering of tests are important here:
		if (paramVal instanceof TypeExportCommandOutput texo) {
			// Passes a null map entry, so the browser's selections go into the export object's
			// input references.
			PersistenceMultiStructureBrowser selector = createClcObjSelector(texo.getDisplayName(), texo, null,
					algoParamsMap);
			guiPair = new GuiPair(texo.getDisplayName(), selector);
		} else if (paramVal instanceof TypeBooleanCompound compound) {
			// TypeBooleanCompound is passed where a TypeBoolean is expected, so it must be tested
			// before the TypeBoolean branch. Here the inner argument gets its own editor built
			// recursively, with the same id and headline.
			GuiPair compoundPair = createMappedElement(new ServerAlgorithmParamStepModel.VisibleParamForStep(param.userArgId,compound.getCompoundUserArg(),param.optionalGroupHeadline), algoParamsMap);
			JCheckBox box = new JCheckBox("", compound.isEnabled());
			StandardLayout sl = new StandardLayout();
			// When the inner argument has no editor, the check box is labelled with the argument
			// id alone.
			if (compoundPair == null) {
				box.addChangeListener(createCListener(compound, box, null));
				sl.addComps(box, new JLabel(paramKey));
			} else {
				box.addChangeListener(createCListener(compound, box, compoundPair.component));
				// Spinners are stretched across the row; other inner editors keep their preferred
				// width.
				if (compoundPair.component instanceof JSpinner) {
					sl.addComps(box, compoundPair.component, StandardLayout.FILL_ACROSS);
				} else {
					sl.addComps(box, compoundPair.component);
				}
				// The tooltip goes on the inner editor here. The block at the end of the method
				// also puts it on the wrapping layout.
				toolTip.ifPresent(t -> compoundPair.component.setToolTipText(t));
			}
			guiPair = new GuiPair(paramKey, sl);
		} else if (paramVal instanceof TypeBoolean boolVal) {
			JCheckBox box = new JCheckBox("", boolVal.isEnabled());
			box.addChangeListener(createCListener(boolVal, box, null));
			StandardLayout sl = new StandardLayout();
			String checkBoxText;
			// Inside a headed group, the row label added in buildModelReflectiveGui already shows
			// the display name, so the label beside the box is left blank.
			if (Null.isEmpty(param.optionalGroupHeadline)) {
				checkBoxText = boolVal.getDisplayName();
			} else {
				checkBoxText = "";
			}
			final JLabel checkBoxLabel = new JLabel(checkBoxText);
			toolTip.ifPresent(t -> {
				checkBoxLabel.setToolTipText(t);
				box.setToolTipText(t);
			});
			sl.addComps(box, checkBoxLabel);
			guiPair = new GuiPair(boolVal.getDisplayName(), sl);
		} else if (paramVal instanceof TypeDouble dvalue) {
			double doubleValue = dvalue.getDoubleValue();
			// Negating MAX_VALUE gives the most negative finite double, so the spinner covers the
			// full finite range. Double.MIN_VALUE would instead be the smallest positive value.
			double minValue = -1 * Double.MAX_VALUE;
			double maxValue = Double.MAX_VALUE;
			double stepSize = 0.1;
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(doubleValue, minValue, maxValue, stepSize);
			JSpinner spinner = new JSpinner(spinnerModel);
			spinner.setPreferredSize(preferredSize);
			spinner.addChangeListener(createCListener(dvalue, spinner));
			guiPair = new GuiPair(dvalue.getDisplayName(), spinner);

		} else if (paramVal instanceof TypeInteger ti) {
			Integer intVal = ti.getIntegerValue();
			// The spinner spans the whole int range in steps of 1, starting from the argument's
			// current value.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(intVal.intValue(), Integer.MIN_VALUE,
					Integer.MAX_VALUE, 1);
			JSpinner spinner = new JSpinner(spinnerModel);
			spinner.setPreferredSize(preferredSize);
			spinner.addChangeListener(createCListener(ti, spinner));
			guiPair = new GuiPair(ti.getDisplayName(), spinner);

		} else if (paramVal instanceof TypeBinaryObject binaryVal) {
			FileChooserButton but = new FileChooserButton(binaryVal);
			// Upload is blocked only when server information is known and disallows it. The button
			// is then disabled, and an explanation is shown beside it.
			if (serverInfo != null && !serverInfo.isBinaryUploadAllowed()) {
				but.setEnabled(false);
				StandardLayout sl = new StandardLayout();
				sl.addComps(but,
						new JLabel("Server upload is disabled. You can ask your server administrator to change this."));
				guiPair = new GuiPair(paramKey, sl);
			} else {
				guiPair = new GuiPair(paramKey, but);
			}

		} else if (paramVal instanceof TypeCsvEnum tce) {
			JComboBox<EnumComboVal> enumCombo = createCombo(tce);
			guiPair = new GuiPair(tce.getDisplayName(), enumCombo);

		} else if (paramVal instanceof TypeSafeFile safeFileVal) {
			FileBrowser browser = new FileBrowser(FileBrowser.SelectionMode.FILES_AND_DIRECTORIES);
			browser.setEnabledLocations(false, true, false);
			browser.setMultipleSelection(true);
			// Preselects whatever URL parameters the argument already holds.
			browser.setSelectedUrls(createFrom(safeFileVal));
            // Each change rebuilds the argument's URL parameter list from the browser's full
            // current selection, so the list always mirrors the browser.
            browser.addChangeListener(e -> {
                List<ClcUrlBean> uBs = browser.getSelectedUrls();
				safeFileVal.getClcUrlParameters().clear(); // FIXME add
																// possibility
																// to remove just
																// one reference
                if (uBs != null) {
                    for (final ClcUrlBean clcUrlBean : uBs) {
                        safeFileVal.getClcUrlParameters()
                                .add(new ClcUrlParameter(clcUrlBean.getName(), clcUrlBean.getUrl()));
                    }
                }
            });
			browser.setPreferredSize(preferredSize);
			guiPair = new GuiPair(safeFileVal.getDisplayName(), browser);

		} else if (paramVal instanceof TypeString stringTypeVal) {
			// The field starts with the argument's current value and is 30 columns wide.
			JComponent comp = new JTextField(stringTypeVal.getValue(), 30);
			comp.setPreferredSize(preferredSize);
			// The listener copies the whole field text into the argument on every key release.
			comp.addKeyListener(createKListener(stringTypeVal, (JTextField) comp));
			guiPair = new GuiPair(stringTypeVal.getDisplayName(), comp);

		}

		// This applies to every editor type, including the wrapper built for compound booleans.
		if (toolTip.isPresent() && guiPair != null) {
			guiPair.component.setToolTipText(toolTip.get());
		}

		return guiPair;
	}

	/**
	 * Converts stored URL parameters into beans the file browser can preselect. A null list gives
	 * an empty result.
	 */
	private List<ClcUrlBean> createFrom(TypeSafeFile safeFileVal) {
		List<ClcUrlBean> result = new ArrayList<>();
		final List<ClcUrlParameter> urlP = safeFileVal.getClcUrlParameters();
		if (urlP != null) {
			for (ClcUrlParameter clcUrlParameter : urlP) {
				result.add(createFrom(clcUrlParameter));
			}

		}
		return result;
	}

	/**
	 * Adapter bean whose URL and name are read live from the parameter. Its serialization hooks do
	 * nothing.
	 */
	private ClcUrlBean createFrom(final ClcUrlParameter clcUrlParameter) {
        return new ClcUrlBean() {

            public Object writeReplace() throws ObjectStreamException {
                return null;
            }

            public void restoreState(Object value) throws ObjectStreamException {

			}

            @Override
            public String getUrl() {
                return clcUrlParameter.getClcUrl();
            }

            @Override
            public String getName() {
                return clcUrlParameter.getResourceName();
            }
        };
	}

	/**
	 * The spinner model was built from double values, so its value is a Double here.
	 */
	private ChangeListener createCListener(final TypeDouble dvalue, final JSpinner spinner) {
		return new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				dvalue.setDoubleValue(((Double) spinner.getValue()).doubleValue());
			}
		};
	}

	/**
	 * The spinner model was built from int values, so its value is an Integer here.
	 */
	private ChangeListener createCListener(final TypeInteger integerVal, final JSpinner spinner) {
		return new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				integerVal.setIntegerValue(((Integer) spinner.getValue()).intValue());
			}
		};
	}

	/**
	 * Sets the inner editor's enabled state right away, before any change event, so a compound
	 * whose box starts unchecked shows a disabled editor.
	 */
	private ChangeListener createCListener(final TypeBoolean boolVal, final JCheckBox box,
			final JComponent compoundComponent) {
		if (compoundComponent != null) {
			compoundComponent.setEnabled(box.isSelected());
		}
		return new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Each change copies the box state into the argument and enables or disables the
				// inner editor to match.
				boolVal.setEnabled(box.isSelected());
				if (compoundComponent != null) {
					compoundComponent.setEnabled(box.isSelected());
				}
			}
		};
	}

	private KeyListener createKListener(final TypeString stringTypeVal, final JTextField textField) {
		return new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				stringTypeVal.setValue(textField.getText());
			}

			public void keyTyped(KeyEvent e) {
			}
		};

	}

	/**
	 * key is the value stored in the argument; val is the text shown, returned by toString.
	 */
	private static final class EnumComboVal {
		public String key;
		public String val;

		public String toString() {
			return val;
		}

	}

	private JComboBox<EnumComboVal> createCombo(final TypeCsvEnum paramVal) {
		DefaultComboBoxModel<EnumComboVal> cm = new DefaultComboBoxModel<EnumComboVal>();
		// Values and display values are both split on commas. Display values are used only when
		// the counts match. For example, values "a,b,c" with display "A,B" give 3 against 2, so
		// the items show a, b, c.
		String[] enumVals = paramVal.getCsvEnumValues().split(",");
		String[] dispEnumVals = null;
		String dispVal = paramVal.getCsvEnumDisplayValues();
		if (dispVal != null && dispVal.length() > 0) {
			dispEnumVals = dispVal.split(",");
			if (dispEnumVals.length != enumVals.length) {
				dispEnumVals = null;
			}
		}
		for (int i = 0; i < enumVals.length; i++) {
			EnumComboVal ecv = new EnumComboVal();
			ecv.key = enumVals[i];
			if (dispEnumVals == null) {
				ecv.val = ecv.key;
			} else {
				ecv.val = dispEnumVals[i];
			}
			cm.addElement(ecv);
		}

		// Selects the item whose key equals the current value; with duplicate keys the last match
		// wins. If none matches, the model keeps its default selection, the first element added.
		if (enumVals.length > 0) {
			for (int i = 0; i < cm.getSize(); i++) {
				EnumComboVal elem = cm.getElementAt(i);
				if (elem.key.equals(paramVal.getValue())) {
					cm.setSelectedItem(elem);
				}
			}

		}

		final JComboBox<EnumComboVal> jc = new JComboBox<EnumComboVal>(cm);
		jc.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				EnumComboVal selectedItem = (EnumComboVal) jc.getSelectedItem();
				// Stores the key, not the displayed text, of the chosen item.
				paramVal.setValue(selectedItem.key);
			}
		});

		return jc;
	}

	public void updateUI() {
	}

	public void cleanup() {
		super.cleanup();
	}

	/**
	 * Resolves the export plugin named by the argument's class key through the workbench's export
	 * plugin manager. It returns null when no key is set.
	 */
	private ExportPlugin getPreseltedExporter(final TypeExportCommandOutput commandExportObject) {
		final String preseltedExportKey = commandExportObject.getExportPluginClassKey();
		if (preseltedExportKey != null && preseltedExportKey.length() != 0) {
			final WorkbenchManager manager = ((ServerAlgorithmParamStepModel) getModel()).getModel().getManager();
			return manager.getExportPluginManager().getExportPlugin(preseltedExportKey);
		}
		return null;
	}

	/**
	 * The map entry is written only when no export object is given. The caller in this class
	 * always passes an export object and a null entry.
	 */
	private PersistenceMultiStructureBrowser createClcObjSelector(String description,
			final TypeExportCommandOutput commandExportObject, final Map.Entry<String, Object> param,
			final Map<String, AlgoParameterBean> algoParamsMap) {
		final WorkbenchManager manager = ((ServerAlgorithmParamStepModel) getModel()).getModel().getManager();
		final MultiSelectRestrictor restrictor;

		final ExportPlugin presetExporter;
		if (commandExportObject == null) {
			presetExporter = null;
		} else {
			presetExporter = getPreseltedExporter(commandExportObject);
		}

		Optional<ClcObjectTypeConstraints> clcObjectTypeConstraints = getClcObjectTypeConstraints(commandExportObject,
				algoParamsMap);
		// Type constraints from the algorithm parameter take precedence. Otherwise a
		// ServerParameterRestrictor built with the preset exporter is used.
		if (clcObjectTypeConstraints.isPresent()) {
			restrictor = createFrom(clcObjectTypeConstraints.get(), description);
		} else {
			restrictor = new ServerParameterRestrictor(manager, commandExportObject, presetExporter, description);
		}
		final PersistenceMultiStructureBrowser userBrowser = new PersistenceMultiStructureBrowser(manager) {

			private static final long serialVersionUID = 6067833259535170336L;

			protected MultiSelectRestrictor getMultiSelector() {
				return restrictor;
			}

			// The argument's references are replaced with URL parameters for the full selection,
			// then the model is notified so the wizard can react.
			public void objectsSelected(PersistenceStructure ps[]) {
				if (commandExportObject == null) {
					PersistenceStructure[] structs = getSelectedObjects();
					param.setValue(UrlParameterHelper.createFrom(structs));
				} else {
					PersistenceStructure[] structs = getSelectedObjects();
					commandExportObject.getExportCmdInputclcRefs().clear();
					commandExportObject.getExportCmdInputclcRefs()
							.addAll(UrlParameterHelper.createFrom(structs));
				}
				ServerAlgorithmParamView.this.getModel().fireModelChanged();
			}
		};
		// Restores the stored references as the initial selection. Entries that cannot be resolved
		// stay null in the array.
		if (commandExportObject != null && !commandExportObject.getExportCmdInputclcRefs().isEmpty()) {
			List<ClcUrlParameter> urls = commandExportObject.getExportCmdInputclcRefs();
			ClcObject[] ps = new ClcObject[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				final ClcUrlParameter clcUrlParameter = urls.get(i);
				try {
					PersistenceStructure persistenceStructure = ClcUrlFactory.getPersistenceStructureFrom(manager,
							ClcObjectUrl.valueOf(clcUrlParameter.getClcUrl()));
					ps[i] = persistenceStructure == null ? null : persistenceStructure.getObject();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					LOGGER.warn("Unable to resolve the preselected object " + clcUrlParameter.getClcUrl(), e);
				}
			}
			userBrowser.setSelectedObjects(ps);
		}

		userBrowser.setToolTipText(description);
		return userBrowser;
	}

	/**
	 * Maps each allowed class to its allowed subtype names. A class that cannot be loaded falls
	 * back to ClcObject with no subtype names, as does a missing or empty constraint set.
	 */
	private MultiSelectRestrictor createFrom(ClcObjectTypeConstraints clcObjectTypeConstraints,
			String applicableParamDescription) {

		Map<Class<?>, Set<String>> typesAndSubTypes = new HashMap<>();
		Set<ClcObjectTypeConstraint> objectTypeConstraints = clcObjectTypeConstraints.getObjectTypeConstraints();
		if (objectTypeConstraints != null && !objectTypeConstraints.isEmpty()) {
			for (ClcObjectTypeConstraint clcObjectTypeConstraint : objectTypeConstraints) {
				String allowedObjectClassName = clcObjectTypeConstraint.getAllowedObjectClassName();
				Class<?> allowedObjectClass;
				try {
					// Loaded and initialised through the plugin class loader, so classes from
					// plugins can be found.
					allowedObjectClass = Class.forName(allowedObjectClassName,true,ApplicationContext.PLUGIN_CLASS_LOADER);
					typesAndSubTypes.put(allowedObjectClass, clcObjectTypeConstraint.getAllowedSubtypeNames());
				} catch (ClassNotFoundException e) {
					LOGGER.warn("Unable to add type constraint for the type " + allowedObjectClassName
							+ ". Generic type constraint for ClcObject will be added.", e);
					typesAndSubTypes.put(ClcObject.class, new HashSet<String>());
				}
			}

			
		} else {
			typesAndSubTypes.put(ClcObject.class, new HashSet<String>());
		}

		return new MultiSelectClassRestrictor(typesAndSubTypes, applicableParamDescription);
	}

	/**
	 * Looks up the algorithm parameter by the export argument's id. Only ValueTypeClcUrlObject
	 * value types carry constraints; a null export argument or any other value type gives an empty
	 * result.
	 */
	private static final Optional<ClcObjectTypeConstraints> getClcObjectTypeConstraints(
			TypeExportCommandOutput exportArg, Map<String, AlgoParameterBean> algoParamsMap) {
		if (exportArg == null) {
			return Optional.empty();
		}

		AlgoParameterBean algoParam = algoParamsMap.get(exportArg.getId());
		if (algoParam != null && algoParam.getValueType() instanceof ValueTypeClcUrlObject) {
			ValueTypeClcUrlObject valueTypeClcUrlObject = (ValueTypeClcUrlObject) algoParam.getValueType();

			return Optional.ofNullable(valueTypeClcUrlObject.getClcObjectTypeConstraints());

		} else {
			return Optional.empty();
		}

	}

	/**
	 * Button that lets the user pick a local file and stores it as the binary value of the
	 * argument.
	 */
	private class FileChooserButton extends JButton {

		private static final long serialVersionUID = 7216567077606150308L;
		TypeBinaryObject binaryObject;

		public FileChooserButton(TypeBinaryObject binaryObject) {
			super("Select " + binaryObject.getDisplayName());
			this.binaryObject = binaryObject;
			super.addActionListener(createActionL());
		}

		private ActionListener createActionL() {
			return new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Files only. On approval, the argument receives binary data holding the
					// file's canonical path, a data handler over the file and its name.
					JFileChooser jf = new FileChooserFactory.JFileChooserBuilder().done();
					jf.setDialogTitle("Select " + binaryObject.getDisplayName());
					jf.setFileSelectionMode(JFileChooser.FILES_ONLY);
					if (jf.showOpenDialog(parameterPanel) == JFileChooser.APPROVE_OPTION) {
						File selectedFile = jf.getSelectedFile();
						try {
							SOAPBinaryData binData = new SOAPBinaryData();
							binData.setLocalFilePath(selectedFile.getCanonicalPath());
							binData.dataHandler = new DataHandler(new FileDataSource(selectedFile));
							binData.setDataName(selectedFile.getName());
							binaryObject.setValue(binData);
						} catch (IOException e1) {
							ClcLogger.getLogger(ClcLogger.Plugin, ServerAlgorithmParamView.class)
									.warn("Failed to create attachment for " + selectedFile + ": " + e1.getMessage());
						}
					}

				}
			};
		}

	}

}
