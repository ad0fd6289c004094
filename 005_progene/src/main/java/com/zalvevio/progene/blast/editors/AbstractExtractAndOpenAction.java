/*
 * Extracts the sequences behind the selected BLAST hit ids and opens them in a bottom split of the
 * current editor area. execute removes duplicate ids and looks up databases with the result's
 * database name, both locally and on the server. It uses the single match or asks the user to pick
 * one, then extracts through the factory for the chosen side. Subclasses supply the editor, whose
 * object must be a BlastOutput, and the selected ids.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.base.algorithm.blast.BlastDatabaseEntry;
import com.zalvevio.api.base.algorithm.blast.BlastDatabaseType;
import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeBlastEditor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class AbstractExtractAndOpenAction extends AbstractSequenceTypeNameAction
{
  private static final long serialVersionUID = -2467608603648636635L;

  @Override
  public void init(WorkbenchManager manager)
  {
    super.init(manager);
  }

  public String getName()
  {
    return "Extract and Open";
  }

  public int getPreferredMenuLocation()
  {
    return 100;
  }
  
  @Override
  public void setContext(SequenceTypeEditor editor, Sequence sequence)
  {
    super.setContext(editor, sequence);
    // The cast runs before the editor type is checked, so every editor passed here must hold a
    // BlastOutput.
    BlastOutput bo = (BlastOutput)editor.getObject();
    
    // In a FreeBlastEditor the action needs a selection and a result whose RID is "local"; other
    // editors always enable it.
    if(editor instanceof FreeBlastEditor){
      setEnabled((getSelectedIds() != null && "local".equals(bo.getRid())));
    }
    else{
      setEnabled(true);
    }

  }
  
  public boolean isHasIndexFiles(){
    return true;
  }

  protected abstract Editor getEditor();
      
  /**
   * Returns all non-error local entries whose name equals the bare database name; there may be
   * zero, one or several.
   */
  private List<BlastDatabaseEntry> getLocalBlastDb(){
    ArrayList<BlastDatabaseEntry> matches = new ArrayList<BlastDatabaseEntry>();
    String db = ((BlastOutput)getEditor().getObject()).getDb();
    
    // Removes at most one surrounding double quote from each end before the path is cut.
    if(db.startsWith("\""))db = db.substring(1);
    if(db.endsWith("\""))db = db.substring(0, db.length() - 1);
    
    // The last '/' part is taken first, then the last '\' part. For example, "\"/data/blast/nt\""
    // becomes nt.
    if(db.contains("/"))db = db.substring(db.lastIndexOf("/") + 1);
    if(db.contains("\\"))db = db.substring(db.lastIndexOf("\\") + 1); 
      
    final BlastFactory factory = BlastFactory.getInstance();
    List<BlastDatabaseEntry> dbs = factory.getDatabaseEntries(this.manager);
    for(BlastDatabaseEntry tdb : dbs)
    {
      if(tdb.getType() != BlastDatabaseType.Error && tdb.getName().equals(db)){
        matches.add(tdb);

      }
    }
    
    return matches;
    
  }

  
  /**
   * Same exact-name match against server entries, without quote stripping; execute catches any
   * failure here.
   */
  private List<BlastDatabaseEntry> getRemoteBlastDb(){
    ArrayList<BlastDatabaseEntry> matches = new ArrayList<BlastDatabaseEntry>();
    String db = ((BlastOutput)getEditor().getObject()).getDb();
    if(db.contains("/"))db = db.substring(db.lastIndexOf("/") + 1);
    if(db.contains("\\"))db = db.substring(db.lastIndexOf("\\") + 1);

      
    final BlastFactory factory = BlastFactory.getRemoteInstance();
    List<BlastDatabaseEntry> dbs = factory.getDatabaseEntries(this.manager);
    for(BlastDatabaseEntry tdb : dbs)
    {
      if(tdb.getType() != BlastDatabaseType.Error && tdb.getName().equals(db)){
        matches.add(tdb);

      }
    }
    return matches;
    
  }


  
  
  protected abstract String[] getSelectedIds();
  
  public static class NoElementsInListException extends Exception{

    private static final long serialVersionUID = -641110229047268290L;
    
    
  }

  protected void execute(ActionEvent e)
  {
    final List<String> selectedIds = Arrays.asList(getSelectedIds());     
    // Keeps the first occurrence of each id in order. For example, a, b, a becomes a, b.
    List<String> uniqueIds = new ArrayList<String>();
    for(String id : selectedIds){
      if(!uniqueIds.contains(id)){
        uniqueIds.add(id);
      }
    }
    
    final List<String> selectedIds2 = uniqueIds;
    
    String dbname = ((BlastOutput)getEditor().getObject()).getDb();
    List<BlastDatabaseEntry> localdbs = getLocalBlastDb();
    List<BlastDatabaseEntry> remotedbs = new ArrayList<BlastDatabaseEntry>();
    BlastDatabaseEntry db = null;
    boolean local = true;
    
    
    // A failed server lookup leaves remotedbs empty, so only local matches are used.
    try{
      remotedbs  = getRemoteBlastDb();
    }
    catch (Exception e1){
      // remote databases are optional; fall back to local ones only
    }
    
    // Only a single match on one side with none on the other skips the dialog; every other
    // non-empty combination asks the user.
    if(localdbs.size() == 1 && remotedbs.size() == 0)
      db = localdbs.get(0);
    else if(localdbs.size() == 0 && remotedbs.size() == 1){
      local = false;
      db = remotedbs.get(0);
    }
    else if(localdbs.size() >= 1 || remotedbs.size() >= 1){
      //ask user which db he wants
      
      int totSize = localdbs.size() + remotedbs.size();
      
      // The dialog labels and selDbs share indexes, so the chosen index selects the entry
      // directly.
      String[] selNames = new String[totSize];
      BlastDatabaseEntry[] selDbs = new BlastDatabaseEntry[totSize];
      
      int i = 0;
      for (BlastDatabaseEntry entry: localdbs){
        selNames[i] = "Local: " + entry.getLocation();
        selDbs[i] = entry;
        i++;
      }
      
      // Local entries fill the first slots, so any index at or past serverFrom is a server entry.
      // For example, with 2 local and 1 server match, index 2 is remote.
      int serverFrom = i;
      
      for (BlastDatabaseEntry entry: remotedbs){
        selNames[i] = "Server: " + entry.getLocation();
        selDbs[i] = entry;
        i++;
      }
      
      int[] showDecision = 
          ClcMessages.showDecision(WorkbenchManager.getSharedInstance().getCurrentMainFrame(), "Multiple databases with name '" + dbname + "' found, select the one to extract sequences from", "Multiple databases detected", selNames);

      // Any first result other than 1 ends the action without extracting.
      if(showDecision[0] != 1)return;
      
      int j = showDecision[1];
      
      if(j >= serverFrom){
        local = false;
      }
      db = selDbs[j];
      
    }
    
    // Reached when no database matched on either side.
    if(db == null){
      ClcMessages.showError(WorkbenchManager.getSharedInstance().getCurrentMainFrame(), "Error", "Could not retrieve sequence from database. If the database was generated on-the-fly and not with 'Create BLAST Database', you cannot extract the sequence. If you used a CLC Server for this BLAST result, make sure you are connected to the CLC Server and run this action again. Note that its not possible to retrive sequence when using BlastX, since it translates the database on-the-fly and does not keep the translated sequences");
      return;
    }
    
    SequenceList seqs = null;
    Activity act = new ProgressMeasurer();
    // The extraction must go through the same factory side the entry came from.
    if(local)seqs = BlastFactory.getInstance().extractSequencesFromDatabase(WorkbenchManager.getSharedInstance(), db, selectedIds2, act);
    else seqs = BlastFactory.getRemoteInstance().extractSequencesFromDatabase(WorkbenchManager.getSharedInstance(), db, selectedIds2, act);
    
    // One result opens as a single sequence and several open as one named list; an empty result
    // opens nothing.
    if(seqs.size() == 1){
      Sequence extract = (Sequence) seqs.getSequence(0).createObject();
      // The editor area is changed on the Swing event thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        
        public void run()
        {
          getManager().getWorkspaceManager().getCurrentWorkspace().getCurrentEditorArea().doBottomSplit(new ClcObject[] {extract});
        }
      });
      return;
    }
    else if (seqs.size() > 1){
      // Final copies let the anonymous Runnable capture the chosen entry and list.
      final BlastDatabaseEntry fdb = db;
      final SequenceList fseqs = seqs;
      SwingUtilities.invokeLater(new Runnable()
      {
        
        public void run()
        {
          
          ClcObject extractList = fseqs.createObject();
          extractList.setName(fdb.getName()+" extracted Sequences");

          getManager().getWorkspaceManager().getCurrentWorkspace().getCurrentEditorArea().doBottomSplit(new ClcObject[] {extractList});
        }
      });
      return;
    }
  }

  public static class RetrievalError extends Exception{

    private static final long serialVersionUID = 1L;

    public RetrievalError(String msg){
      this.msg = msg;
    }
    public String msg;
  }
  
  public static class StatusHolder
  {
    public boolean foundElements = false;
    public String errMsg = "";
  }
  
  public ClcIcon createIcon()
  {
    return new DefaultClcIcon("editoractions/open_copy_of_sequence_in_new_view");
  }

}
