/*
 * Manages BLAST database locations in a frame and lists the databases found in them. The
 * constructor seeds dbLocations from GenerateDatabaseInformation, initializeJList turns that list
 * into display strings in locationsTableModel, and commitDBLocations writes it back sorted after
 * each add or remove. scanLocations runs the scan inside a busy dialog and fills dbs,
 * dbLocNameToBlastDb and tableModel, which dlist shows through the TableSorter. The overview
 * table's remove button deletes database files after confirmation and then rescans with the cache
 * reset.
 */
package com.zalvevio.progene.blast3.manager;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.data.bioinformatics.blastdbcache.BlastDBEntry;
import com.zalvevio.plugins.blast.util.BlastPathTools;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;
import com.zalvevio.progene.blast3.wizard.BlastTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;

public class BlastManagerDialog extends AbstractTwoToneFrame  {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, "BlastManagerDialog");

	/**
	 * Working list of location paths without REMOVE_STR; every add or remove is followed by
	 * commitDBLocations so the stored setting matches it.
	 */
	private final List<String> dbLocations = new ArrayList<String>();

	private static final long serialVersionUID = -7155495863615156502L;
	private final WorkbenchManager manager;
	private final JButton remdbButton = new JButton("Remove Database...");
	/**
	 * Lets the anonymous listeners pass this frame as the parent of dialogs.
	 */
	private final BlastManagerDialog dialog;

	private JPanel topPanel, mainPanel;

	/**
	 *  Suffix appended to locations whose directory cannot be read.
	 */
	public static final String REMOVE_STR = "      (Warning: Cannot read from directory)";


	/**
	 * Copies the list to an array and sorts it lexicographically before storing, so the stored
	 * order does not depend on the order of adds.
	 */
	public void commitDBLocations() {
		String[] locations = new String[dbLocations.size()];
		int i = 0;
		for (String loc : dbLocations) {
			locations[i] = loc;
			i++;
		}
		Arrays.sort(locations);
		GenerateDatabaseInformation.setDatabaseLocations(locations);
	}
	

	@Override
	public void windowClosed(WindowEvent e) {}


	/**
	 * The remove-database button starts disabled and is enabled only while at least one table row
	 * is selected.
	 */
	public BlastManagerDialog(WorkbenchManager manager) {
		super(manager.getCurrentMainFrame());
		remdbButton.setEnabled(false);
		dlist.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (dlist.getSelectedRowCount() == 0) {
					remdbButton.setEnabled(false);
				} else { 
					remdbButton.setEnabled(true);
				}
			}
		});

		String[] locs = GenerateDatabaseInformation.getDatabaseLocations();
		// A null result leaves the list empty rather than failing.
		if (locs != null) {
			for (String s : locs) {
				dbLocations.add(s);
			}
		}
		this.manager = manager;
		this.dialog = this;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {}


	/**
	 * Panels are fetched before the fill methods use them, and the first scan runs last with
	 * false, so cached database information may be reused.
	 */
	@Override
	protected void localInit() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		topPanel = getTopPanel();
		mainPanel = getMainPanel();
		
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setOpaque(false);
		setBottomPanelEnabled(true);
		
		fillTopPanel();
		fillMainPanel();
		fillBottomPanelLeft();
		fillBottomPanelRight();

		setResizable(true);

		scanLocations(false);
	}

	public void fillBottomPanelLeft() {
		JPanel panel = getLeftButtonPanel();
		JButton helpButton= new JButton("Help");
		manager.getHelpBroker().enableHelpOnButton(
				helpButton,
				"Manage_BLAST_databases",
				manager.getHelpBroker().getHelpSet()
		);
		
		// Collects the files of every selected database, shows them in a confirmation dialog, and
		// deletes them only on OK.
		remdbButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selected = dlist.getSelectedRows();
				if (selected.length == 0)
					return;
				List<File> toRemove = new ArrayList<File>();
				for (int row : selected) {
					// Column 6 of the header text is looked up by name to get its current view
					// index; the row comes from getSelectedRows, so it is a view row of the sorted
					// table.
					String loc = (String) dlist.getValueAt(row, getCurrentColumnName(6));
					toRemove.addAll(GenerateDatabaseInformation.getDatabasesToDelete(loc));
				}
				JList<File> allFilesToRemove = new JList<File> (toRemove.toArray(new File[]{}));
				JScrollPane scroll = new JScrollPane(allFilesToRemove);

				JLabel lab = new JLabel("You will now delete the following files (this cannot be undone):");

				int result = JOptionPane.showConfirmDialog(dialog, new Object[]{lab,scroll}, "Confirm delete",JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.OK_OPTION) {
					for (File f : toRemove) {
						boolean success = f.delete();
						if (!success) {
							ClcMessages.showError(dialog, "Error", "Could not delete the file " + f.getAbsolutePath());
							// The first failed delete stops the loop, so later files stay on disk,
							// but the rescan below still runs.
							break;
						}
					}
					// Passing true resets the cache so deleted databases drop out of the table.
					scanLocations(true);
				} else {
					return;
				}
			}
		});
		panel.add(helpButton);
		panel.add(remdbButton);
	} 

	/**
	 * Returns the view index of the column whose header equals the header text at origIndex, or -1
	 * if no column has that name.
	 */
	public int getCurrentColumnName(int origIndex) {
		for (int i = 0; i < dlist.getColumnCount(); i++) {
			if (dlist.getColumnName(i).equals(BlastDBEntry.getHeaderText()[origIndex])) {
				return i;
			}
		}
		return -1;
	}

	public void fillBottomPanelRight() {
		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRightButtonPanel().add(closeButton);
	}

	public void fillTopPanel() {}


	/**
	 * Readability is checked on every call, so a refresh shows the current state; for example an
	 * unreadable "/data/db" is listed as "/data/db" followed by REMOVE_STR.
	 */
	@SuppressWarnings("rawtypes")
	private void initializeJList(JList jlist) {
		String[] locs = new String[dbLocations.size()];		
		for (int i = 0; i < dbLocations.size(); i++) {
			if (!new File(dbLocations.get(i)).canRead()) {
				locs[i] = dbLocations.get(i) + REMOVE_STR;
			} else {
				locs[i] = dbLocations.get(i);
			}
		}
		// The model fires no change events, so the list is refreshed by hand.
		locationsTableModel.replaceData(locs); 
		jlist.updateUI();
		jlist.repaint();
	}


	/**
	 * A fixed array behind a JList: getSize dereferences data, so replaceData must be called
	 * before the list queries the model, and changes reach the view only through a manual refresh.
	 */
	public static class SimpleTableModel implements ListModel<String> {
		String[] data = null;
		public void replaceData (String[] data) {
			this.data = data;
		}
		@Override
		public int getSize() {
			return data.length;
		}
		@Override
		public String getElementAt(int index) {
			return data[index];
		}
		@Override
		public void addListDataListener(ListDataListener l) {}
		@Override
		public void removeListDataListener(ListDataListener l) {}		
	}


	SimpleTableModel locationsTableModel = new SimpleTableModel();
	StandardLayout locationsTab = new StandardLayout(true);
	final JButton addLocation = new JButton("Add Location...");
	final JButton remLocation = new JButton("Remove Location");

	final JButton refLocation = new JButton("Refresh Locations");


	@SuppressWarnings({"unchecked", "rawtypes"})
	public StandardLayout getLocationTab() {
		// initializeJList runs before setModel so the model already holds data when the list first
		// asks for its size.
		final JList<String> locations= new JList<String>();
		initializeJList(locations);
		locations.setModel(locationsTableModel);
		locations.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (locations.getSelectedIndices().length == 0) {
					remLocation.setEnabled(false);
				} else {
					remLocation.setEnabled(true);
				}
			}
		});
		remLocation.setEnabled(false);
		JScrollPane locpane = new JScrollPane(locations);
		locpane.setMinimumSize(new Dimension(500,150));
		// Rebuilds the display strings and rescans with the cache reset.
		refLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				initializeJList(locations);
				scanLocations(true);
			}
		});


		addLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser browse = new FileChooserFactory.JFileChooserBuilder().done();
				browse.setFileHidingEnabled(false);
				browse.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int showOpenDialog = browse.showOpenDialog(mainPanel);
				if (showOpenDialog == JFileChooser.APPROVE_OPTION) {
					if (browse.getSelectedFile() != null) {
						// Rejects a path already in the list, or a path under the default database
						// directory that lies inside an existing location; for example, with
						// "/x/CLCdatabases" listed and "/x/CLCdatabases/sub" chosen, isContained
						// walks up to the listed directory and returns true.
						if (dbLocations.contains(browse.getSelectedFile().getAbsolutePath()) || (browse.getSelectedFile().getAbsolutePath().contains(new File(BlastPathTools.getDefaultDBPath()).getAbsolutePath()) && isContained(browse.getSelectedFile().toString(), dbLocations))) {
							ClcMessages.showError(dialog, "Error",  "All directories within CLCdatabases is allready included.");
						} else {
							if (browse.getSelectedFile().canRead()) {
								// The list is sorted, stored and rescanned without resetting the
								// cache, since existing results stay valid.
								dbLocations.add(browse.getSelectedFile().toString());
								Collections.sort(dbLocations);
								initializeJList(locations);
								commitDBLocations();
								scanLocations(false);
							} else {
								ClcMessages.showError(dialog, "Error", "The folder " + browse.getSelectedFile().getAbsolutePath() + " does not exist or cannot be read from.");
							}
						}						
					}
				}
			}
		});

		remLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings({"unchecked", "null" })
				List<String> toRem = locations.getSelectedValuesList();
				// Selecting every entry is refused, so at least one location always remains.
				if (toRem.size() == dbLocations.size()) {
					ClcMessages.showError(dialog, "Error",  "You need at least one location for BLAST databases!");
					return;
				}
				boolean toUpdate = false;
				for(String r : toRem) {
					// Display strings may carry REMOVE_STR, which is stripped so the value matches
					// the stored path.
					r = r.replace(REMOVE_STR, "");
					toUpdate = true;
					dbLocations.remove(r);
				}
				if (toUpdate) {
					initializeJList(locations);
					commitDBLocations();
					scanLocations(true);
				}
			}
		});

		StandardLayout grid = new StandardLayout (true);
		grid.setLayout(new BoxLayout(grid, BoxLayout.X_AXIS));
		grid.add(locpane);
		StandardLayout buttons = new StandardLayout(true);
		buttons.setLayout(new GridLayout(4,1));
		buttons.add(addLocation);
		buttons.add(remLocation);
		buttons.add(refLocation);
		buttons.setMaximumSize(new Dimension(100,150));
		grid.add(buttons);
		
		locationsTab.addRubberComp(grid, false);

		locationsTab.setBorder(BorderFactory.createTitledBorder("BLAST database locations"));
		return locationsTab;
	}

	StandardLayout overviewTab = new StandardLayout(true);

	/**
	 *  Check if newdir is contained in dblocs, somehow in the tree strucure.
	 */
	public static boolean isContained(String newdir, List<String> dblocs) {
		for(String s : dblocs) { // Go through all dbLocs
			File tmp = new File(newdir);
			File comp = new File(s);
			while (tmp != null) {
				if (tmp.equals(comp)) {
					return true;
				}
				tmp = tmp.getParentFile();
			}
		}
		return false;
	}

	/**
	 * Holds one placeholder row of seven empty strings until the first scan replaces the data.
	 */
	final BlastTableModel tableModel = new BlastTableModel(BlastDBEntry.getHeaderText(), new Serializable[][]{  
		{"", "", "", "", "", "", ""}
	});
	
	final TableSorter sorter = new TableSorter(tableModel);
	/**
	 * The table shows the sorter, so its row indices are sorted view rows rather than model rows.
	 */
	final JTable dlist = new JTable(sorter);

	/**
	 * Header renderer that splits the header text at line breaks and shows each line as a list
	 * row; one instance is shared by all columns.
	 */
	private static class MultiLineHeaderRenderer extends JList<String>
	implements TableCellRenderer{
		private static final long serialVersionUID = -7076889495572962756L;

		public MultiLineHeaderRenderer(){
			setOpaque(true);
			if (Platform.isMacOSX()) {
				setForeground(Color.black);
				setBackground(new Color(237,237,237));
				setBorder(BorderFactory.createEtchedBorder());
			} else {
				setForeground(UIManager.getColor("TableHeader.foreground"));
				setBackground(UIManager.getColor("TableHeader.background"));
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			}
			// The list's default cell renderer is a JLabel, so the cast lets every header line be
			// centered.
			ListCellRenderer<? super String> renderer = getCellRenderer();
			((JLabel)renderer).setHorizontalAlignment(JLabel.CENTER);
			setCellRenderer(renderer);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table ,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			setFont(table.getFont());
			// A null header value gives an empty string, so the header shows no lines.
			String str = (value == null) ? "" : value.toString();
			BufferedReader br = new BufferedReader(new StringReader(str));
			Vector<String> v = new Vector<String>();
			String line;
			try {
				while( (line=br.readLine()) != null ){ v.addElement(line); }
			} catch(IOException ex){
				LOGGER.error("", ex);
			}
			setListData(v);
			return this;
		}
	}


	@SuppressWarnings("unused")
	public StandardLayout getDBOverviewTab() {
		MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
		Enumeration<TableColumn> columns = dlist.getColumnModel().getColumns(); 
		while( columns.hasMoreElements() ){
			columns.nextElement().setHeaderRenderer(renderer);
		}
		
		sorter.setTableHeader(dlist.getTableHeader());
		dlist.getTableHeader().setReorderingAllowed(false);
		dlist.getColumnModel().getColumn(0).setPreferredWidth(30);
		// Wraps the default String, Date and Long renderers so the error coloring applies to each
		// of those column types.
		dlist.setDefaultRenderer(String.class, new BlastTableRenderer(dlist.getDefaultRenderer(String.class)));
		dlist.setDefaultRenderer(Date.class, new BlastTableRenderer(dlist.getDefaultRenderer(Date.class)));
		dlist.setDefaultRenderer(Long.class, new BlastTableRenderer(dlist.getDefaultRenderer(Long.class)));

		dlist.getColumnModel().getColumn(1).setPreferredWidth(60);
		dlist.getColumnModel().getColumn(2).setPreferredWidth(5);
		dlist.getColumnModel().getColumn(3).setPreferredWidth(5);
		dlist.getColumnModel().getColumn(4).setPreferredWidth(2);
		dlist.getColumnModel().getColumn(5).setPreferredWidth(5);
		dlist.getColumnModel().getColumn(6).setPreferredWidth(5);

		JScrollPane scroll = new JScrollPane(dlist);
		overviewTab.addRubberComp(scroll, true);
		overviewTab.setBorder(BorderFactory.createTitledBorder("BLAST databases overview"));
		return overviewTab;
	}


	final ArrayList<BlastDBEntry> dbs = new ArrayList<BlastDBEntry>();
	/**
	 * Keyed by location and name joined directly, so "/db/" and "nt" give "/db/nt".
	 */
	final HashMap<String, BlastDBEntry> dbLocNameToBlastDb = new HashMap<String, BlastDBEntry> ();

	/**
	 * Clears and refills dbs, the map and the table model inside the busy-dialog runnable; any
	 * Throwable there is logged instead of propagating.
	 */
	public void scanLocations(final boolean forceResetCache) {
		final Activity progressMeasurer = new ProgressMeasurer();

		BusyDialog.showBusyMessageWithProgress("Wait while scanning locations for BLAST databases", dialog, progressMeasurer, 
				new Runnable() { public void run() {
					try {
						Thread.sleep(100);
						dbLocNameToBlastDb.clear();
						dbs.clear();
						dbs.addAll(GenerateDatabaseInformation.getBlastDatabasesFromLocations(manager, progressMeasurer, forceResetCache));
						for(BlastDBEntry db : dbs) {
							if (db != null) {
								dbLocNameToBlastDb.put(db.getLocation() + db.getName(), db);
							}
						}
						// Each row is replaced by the entry's own getData array, so the
						// preallocated row arrays are not used.
						Serializable[][]tableData = new Serializable[dbs.size()][BlastDBEntry.getHeaderText().length];
						int k = 0;
						for (BlastDBEntry db : dbs) {
							tableData[k] = db.getData();
							k++;
						}
						tableModel.replaceData(tableData);
					} catch  (Throwable e) {
						LOGGER.error("", e);
					}
				}
				});
		// Notifies the table after the busy call so dlist redraws with the new data.
		tableModel.fireTableDataChanged();
	}


	/**
	 * The location tab is added above the overview tab; the vertical BoxLayout replaces the
	 * BorderLayout set in localInit.
	 */
	public void fillMainPanel() {
		mainPanel.add(getLocationTab());
		mainPanel.add(getDBOverviewTab());
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	}

	@Override
	protected String getTitleString() {
		return  "BLAST Database Manager";
	}
}
