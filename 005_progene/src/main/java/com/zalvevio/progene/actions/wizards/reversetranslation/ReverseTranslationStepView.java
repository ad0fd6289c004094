/*
 * A wizard step view for choosing how protein sequences are reverse translated: a codon model, a
 * codon frequency table picked from a tree, whether annotations are copied, and whether output is
 * a sequence list. initUI builds the widgets and listeners once from the algorithm's stored
 * settings, updateUI reloads those settings into the widgets, and commit validates the choices and
 * writes them back. The chosen table name is kept in tableName, which is updated by the tree
 * listener, by the radio-button listener and by commit. cleanup detaches the two listeners added
 * in initUI.
 */
package com.zalvevio.progene.actions.wizards.reversetranslation;

import com.zalvevio.algorithms.translation.CodonFrequencyTableDBImpl;
import com.zalvevio.algorithms.translation.CodonFrequencyTableStdDB;
import com.zalvevio.api.base.translation.CodonFrequencyTableDB;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.ReverseTranslationAlgorithm;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class ReverseTranslationStepView extends ClcWizardStepView
{
    
    // Interface
    protected String tableName;
    protected StandardLayout eastPanel;
    protected StandardLayout westPanel;
    protected StandardLayout featurePanel;
    protected StandardLayout outputOptionsPanel;
    private final JCheckBox featureBox = new JCheckBox( "Map annotations to reverse translated sequence" );
    private final JCheckBox outputAsSequenceList = new JCheckBox( "Output as sequence list" );
    /**
     * The index of each button is the codon model value stored in the algorithm: 0 is random, 1 is
     * most frequent and 2 is frequency distribution. initUI, updateUI and commit all depend on
     * this order.
     */
    private final JRadioButton[] codonModelButtons = new JRadioButton[ 3 ];
    protected ClcWizardStepLayout panel;
 
    // Tree selection
    protected JScrollPane scrollTree;
    protected JTree tree;
    private TreeSelectionListener treeSelListener;
    private ItemListener itemListener;

    
    /**
     * Constructor.
     *
     * @param model model
     */
    public ReverseTranslationStepView( ClcWizardStepModel model )
    {
        super( model );
        initUI();
    }
    
    
    /**
     * The stored codon model is used directly as an array index here, so it must lie between 0 and
     * 2 when this runs.
     */
    public void updateUI()
    {
        // Load relevant algorithm setting
        ReverseTranslationAlgorithm reverseTrans = getAlgorithm();
        codonModelButtons[reverseTrans.getCodonModel()].setSelected( true );
        this.featureBox.setSelected( reverseTrans.mapFeatures() );
        this.outputAsSequenceList.setSelected( reverseTrans.isOutputAsSequenceList() );
    }
    
    
    @Override
    public JComponent getUI()
    {
        return this.panel;
    }
    
    @Override
    public void cleanup()
    {
        super.cleanup();
        tree.removeTreeSelectionListener( treeSelListener );
        // The item listener is registered only on the random-codon button, so that is the only
        // button it has to be removed from.
        codonModelButtons[0].removeItemListener( itemListener );
    }

    
    private void initUI()
    {
        ReverseTranslationAlgorithm reverseTrans = getAlgorithm();
        
        // Set up components
        
        // Put elements together on the panel
        this.featureBox.setToolTipText( "Copy annotations from protein sequence to the generated DNA sequence" );
        
        final ButtonGroup bg = new ButtonGroup();
        codonModelButtons[0] = new JRadioButton( "Use random codon" );
        codonModelButtons[0]
                .setToolTipText( "Use a random pick from the set of synonymous codons" );
        codonModelButtons[1] = new JRadioButton( "Use only the most frequent codon" );
        codonModelButtons[1]
                .setToolTipText( "<html>Use the most frequent codon from the set of synonymous codons, <br>as defined by the selected codon usage table</html>" );
        codonModelButtons[2] = new JRadioButton( "Use codon based on frequency distribution" );
        codonModelButtons[2]
                .setToolTipText( "<html>Draw codon from the set of synonymous codons based on<br>its distribution in the selected codon usage table</html>" );
        for ( int i = 0; i < codonModelButtons.length; i++ )
        {
            bg.add( codonModelButtons[i] );
        }
        // The buttons share a ButtonGroup, so choosing either other model deselects button 0 and
        // also fires this listener. One listener therefore tracks every switch between the random
        // model and the table-based models. The tree is disabled while random codons are chosen
        // because no table is used.
        itemListener = new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                tree.setEnabled( !codonModelButtons[0].isSelected() );  //random codon
                setFrequencyTable( !codonModelButtons[0].isSelected() );
            }
        };
        codonModelButtons[0].addItemListener( itemListener );

        
        // Tree selection
        tree = CodonFrequencyTableStdDB.getDB().getTree();
        
        // Check DB loaded correctly
        final String dbErrorMessages = CodonFrequencyTableStdDB.getDB().getErrorMessages();
        // A non-empty message means the shared codon table database reported load problems. The
        // user is warned, but the step is still built with whatever tree the database returned.
        if ( !dbErrorMessages.isEmpty() )
        {
            final JFrame  parent = WorkbenchManager.getSharedInstance().getCurrentMainFrame();
            ClcMessages.showWarning( parent, dbErrorMessages, "Codon File Load Warning" );
        }
        
        scrollTree = new JScrollPane( tree );
        scrollTree.setMinimumSize( new Dimension( 100, 200 ) );
        final String codonTableName = reverseTrans.getCodonTableName();
        
        // A stored table name that the database no longer contains is cleared in both the view and
        // the algorithm. commit will then ask for a new selection instead of keeping a missing
        // table.
        if ( codonTableName != null && !CodonFrequencyTableStdDB.hasOrganism( codonTableName ) )
        {
            this.tableName = null;
            reverseTrans.setCodonTableName( null );        }
        else
        {
            this.tableName = codonTableName;
        }
        
        tree.setRootVisible( false );
        tree.setShowsRootHandles( true );
        // With single selection, the last selected path component is always the user's one choice,
        // which the listener and commit both read.
        tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        
        // Selection listener
        treeSelListener = new TreeSelectionListener()
        {
            public void valueChanged( TreeSelectionEvent e )
            {
                Object lastSelectedPathComponent = tree.getLastSelectedPathComponent();
                // Selecting a table leaf adopts its name. Selecting a list node, which groups
                // tables, clears the name so that a group cannot be committed as a table. Any
                // other node leaves the previous name in place.
                if ( lastSelectedPathComponent != null
                        && lastSelectedPathComponent instanceof CodonFrequencyTableDB.CodonFrequencyTableNode )
                {
                    final String selectedName = lastSelectedPathComponent.toString();
                    ReverseTranslationStepView.this.tableName = selectedName;
                    reverseTrans.setCodonTableName( selectedName );
                    
                }
                else if ( lastSelectedPathComponent != null
                        && lastSelectedPathComponent instanceof CodonFrequencyTableDBImpl.CodonFrequencyTableListNode )
                {
                    ReverseTranslationStepView.this.tableName = null;
                    reverseTrans.setCodonTableName( null );
                }
                
            }
        };
        this.tree.addTreeSelectionListener( treeSelListener );
        
        
        // The step panel shows three titled groups: the codon model buttons together with the
        // table tree, the annotation option, and the output option.
        panel = new ClcWizardStepLayout();
        eastPanel = new StandardLayout();
        westPanel = new StandardLayout();
        westPanel.addComp( codonModelButtons[0] );
        westPanel.addComp( codonModelButtons[1] );
        westPanel.addComp( codonModelButtons[2] );
        westPanel.addComp( this.scrollTree );
        featurePanel = new StandardLayout();
        featurePanel.addComp( this.featureBox );

        outputOptionsPanel = new StandardLayout();
        outputOptionsPanel.addComp( this.outputAsSequenceList );
        this.panel.addComponentGroup( "Codons", westPanel );
        this.panel.addComponentGroup( "Transfer annotations", featurePanel );
        this.panel.addComponentGroup( "Output options", outputOptionsPanel );
        
        // Select the stored codon model, falling back to random codon
        final int mod = reverseTrans.getCodonModel(); 
        // The range guard protects the array lookup. For example, a stored value of 5 or -1 falls
        // back to the random-codon button.
        if ( mod >= 0 &&  mod < codonModelButtons.length )
        {
            codonModelButtons[reverseTrans.getCodonModel()].setSelected( true );
        }
        else
        {
            codonModelButtons[0].setSelected( true );
        }
        
    }




    /**
     * Returns false after showing a warning when the settings cannot be used, so the wizard keeps
     * the user on this step. The codon model becomes the index of the first selected button. The
     * random model stores no table name, while the table-based models require a table.
     */
    public boolean commit()
    {
        // Algorithm output settings
        final ReverseTranslationAlgorithm reverseTrans = getAlgorithm();
        boolean isModelSelected = false;
        for ( int i = 0; i < codonModelButtons.length; i++ )
        {
            if ( codonModelButtons[i].isSelected() )
            {
                reverseTrans.setCodonModel( i );
                isModelSelected = true;
                break;
            }
        }
        
        // isModelSelected stays false only if no button is selected. In that case the non-random
        // branch below shows the same warning as for a missing table.
        if ( codonModelButtons[0].isSelected() )
        {
            reverseTrans.setCodonTableName( null );
        }
        else
        {
            // With codon bias tables we want an organism to do anything !
            if ( this.tableName == null || !isModelSelected )
            {
                ClcMessages.showWarning( this.panel,
                        "Select a codon frequency table to perform the translation", "Warning" );
                return false;
            }
            else if ( tree.getLastSelectedPathComponent() instanceof CodonFrequencyTableDBImpl.CodonFrequencyTableListNode )
            {
                this.tableName = null;
                reverseTrans.setCodonTableName( null );
                ClcMessages.showWarning( this.panel,
                        "Select a codon frequency table to perform the translation", "Warning" );
                return false;
            }
            else
            {
                reverseTrans.setCodonTableName( this.tableName );
            }
        }

        
        
        // Extract other options and parameters
        reverseTrans.setMapFeatures( this.featureBox.isSelected() );
        reverseTrans.setOutputAsSequenceList( outputAsSequenceList.isSelected() );
        return true;
    }

    /**
     * Runs when the user switches to a table-based model. If a table leaf is already selected in
     * the tree, its name becomes tableName. Otherwise the previous name is kept. Nothing is
     * written to the algorithm here; commit does that.
     */
    private void setFrequencyTable( boolean active )
    {
        // Take the table name from the tree selection, if active
        if ( active && tree.getLastSelectedPathComponent() != null )
        {
            if ( tree.getLastSelectedPathComponent() instanceof CodonFrequencyTableDB.CodonFrequencyTableNode )
            {
                final String selectedName = tree.getLastSelectedPathComponent().toString();
                this.tableName = selectedName;
            }
         
        }
    }
    
    
    
    /**
     * Assumes this step's model is an AlgorithmWizardStepModel that wraps a
     * ReverseTranslationAlgorithm, which is shared with the rest of the wizard.
     */
    private ReverseTranslationAlgorithm getAlgorithm()
    {
        return ( ReverseTranslationAlgorithm ) ( ( AlgorithmWizardStepModel ) this.getModel() )
                .getAlgorithm();
    }
}
