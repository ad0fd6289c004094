/*
 * Base dialog for windows with a white header panel, a white main panel and a footer holding left-
 * and right-aligned button rows. A subclass calls init, which builds the panels in create, lets
 * the subclass fill them in localInit, assembles them in setup, then shows the dialog. Buttons
 * added through the helpers report to this dialog's actionPerformed, which is left for the
 * subclass to implement, so it dispatches on their action commands. createRootPane also binds
 * Enter and Escape to it, with ACTION_ENTER and ACTION_ESCAPE as commands.
 */
package com.zalvevio.progene.blast3.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Abstract frame class that makes it easy to create frames with a top panel, a
 * center panel, and a bottom panel with action buttons
 */

public abstract class AbstractTwoToneFrame extends JDialog implements ActionListener, WindowListener {

	private static final long serialVersionUID = -3686274019142106305L;

	private JPanel rightButtonPanel;
	private JPanel leftButtonPanel;
	private JPanel topPanel;
	private JPanel mainPanel;

	public static final String ACTION_ENTER = "key_enter";
	public static final String ACTION_ESCAPE = "key_escape";

	/**
	 * Both flags default to true. setup reads them once, so changing them after init does not
	 * alter the layout.
	 */
	private boolean topPanelEnabled = true;
	private boolean bottomPanelEnabled = true;
	/**
	 * create sets this to a one-pixel grey line under the header. A subclass can replace it in
	 * localInit before setup applies it.
	 */
	private Border topPanelBorder;
	private Frame ownerFrame;

	public AbstractTwoToneFrame(Frame owner) {
		super(owner);
		this.ownerFrame = owner;
	}

	/**
	 * 
	 * @return A string which is the title displayed on the frame
	 */
	protected abstract String getTitleString();

	/**
	 * Subclass initialization hook, called before the frame is made visible.
	 */
	protected abstract void localInit();

	/** Call this to draw */
	public final void init() {
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Hiding does not dispose the dialog, so it can be shown again.
				AbstractTwoToneFrame.this.setVisible(false);
			}
		};

		// Escape is bound again here, to a listener that only hides the dialog.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Order matters. create builds empty panels and defaults, and localInit lets the subclass
		// fill them and change the flags or top border. Only setup then assembles them, before the
		// dialog is shown. If localInit makes the dialog modal, setVisible blocks here until the
		// dialog is hidden.
		create();
		// Centres on the owner using the 850x600 size set in create; setup repeats this after
		// assembling the panels.
		updatePosition();
		localInit();
		setup();
		setVisible(true);
	}

	private void create() {
		topPanel = new JPanel(new BorderLayout());
		topPanel.setBackground(Color.WHITE);
		topPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Stored rather than applied. setup puts it on the header wrapper, not on topPanel, whose
		// own border stays empty.
		topPanelBorder = new MatteBorder(0, 0, 1, 0, Color.gray);

		// The main content panel with controls
		mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);

		// The lower panel for the OK / Cancel / etc buttons
		rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		setTitle(getTitleString());
		setSize(850, 600);
		// With this setting and the empty windowClosing below, clicking the window's close button
		// leaves the dialog open unless a subclass overrides windowClosing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);

	}

	private void setup() {
		JPanel mainArea = new JPanel();
		mainArea.setLayout(new BorderLayout());

		getContentPane().add(mainArea);

		// A disabled header or footer is simply left out, and the main panel takes the freed space
		// through BorderLayout.CENTER.
		if (topPanelEnabled) {

			JPanel headerPanel = new JPanel();
			headerPanel.setBorder(topPanelBorder);
			headerPanel.setLayout(new BorderLayout());
			headerPanel.add(topPanel, BorderLayout.CENTER);
			mainArea.add(headerPanel, BorderLayout.NORTH);
		}

		if (bottomPanelEnabled) {

			JPanel bottomPanel = new JPanel();
			bottomPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(rightButtonPanel, BorderLayout.EAST);
			bottomPanel.add(leftButtonPanel, BorderLayout.WEST);
			mainArea.add(bottomPanel, BorderLayout.SOUTH);
		}

		mainArea.add(mainPanel, BorderLayout.CENTER);

		updatePosition();
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		KeyStroke strokeEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(this, ACTION_ESCAPE, strokeEscape, JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke strokeEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		rootPane.registerKeyboardAction(this, ACTION_ENTER, strokeEnter, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	protected void updatePosition() {
		// Without an owner the dialog keeps its default location.
		if (ownerFrame != null) {
			setLocationRelativeTo(ownerFrame);
		}
	}

	/**
	 * Buttons appear in the order they are added. The action command is what the subclass's
	 * actionPerformed receives.
	 */
	protected void addRightButton(String buttonText, String actionCommand) {
		JButton b = new JButton(buttonText);
		b.setActionCommand(actionCommand);
		b.addActionListener(this);
		getRightButtonPanel().add(b);
	}

	protected void addRightButton(String buttonText, String actionCommand, String tooltip) {
		JButton b = new JButton(buttonText);
		b.setActionCommand(actionCommand);
		b.addActionListener(this);
		b.setToolTipText(tooltip);
		getRightButtonPanel().add(b);
	}

	protected void addLeftButton(String buttonText, String actionCommand) {
		JButton b = new JButton(buttonText);
		b.setActionCommand(actionCommand);
		b.addActionListener(this);
		getLeftButtonPanel().add(b);
	}

	protected void addLeftButton(String buttonText, String actionCommand, String tooltip) {
		JButton b = new JButton(buttonText);
		b.setActionCommand(actionCommand);
		b.addActionListener(this);
		b.setToolTipText(tooltip);
		getLeftButtonPanel().add(b);
	}

	/**
	 * Any component, not only buttons, can go into the footer rows. These components get no action
	 * listener wiring.
	 */
	protected void addLeftComponent(Component c) {
		getLeftButtonPanel().add(c);
	}

	protected void addRightComponent(Component c) {
		getRightButtonPanel().add(c);
	}

	/**
	 * These getters return null until create has run inside init, so subclasses should use them
	 * from localInit onward.
	 */
	protected JPanel getTopPanel() {
		return topPanel;
	}

	protected JPanel getRightButtonPanel() {
		return rightButtonPanel;
	}

	protected JPanel getLeftButtonPanel() {
		return leftButtonPanel;
	}

	protected void setTopPanelEnabled(boolean b) {
		this.topPanelEnabled = b;
	}

	protected void setBottomPanelEnabled(boolean b) {
		this.bottomPanelEnabled = b;
	}

	protected void setTopPanelBorder(Border b) {
		this.topPanelBorder = b;
	}

	protected JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * The window callbacks are empty so that subclasses override only the ones they need.
	 */
	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Gives read-only, word-wrapped text with a transparent background, so it reads like a
	 * multi-line label on the white panels.
	 */
	public static JTextArea createJTextArea() {
		JTextArea area = new JTextArea();
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);
		return area;
	}

}
