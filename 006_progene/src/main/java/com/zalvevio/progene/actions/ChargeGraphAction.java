/*
 * Defines a workbench action that runs ChargeGraphAlgorithm on selected protein sequences or
 * protein sequence lists. init enables the action, sets a key code value and adds the action to an
 * action group, while the AlgorithmAction framework calls createAlgorithm and createRestrictor to
 * get the algorithm and the selection filter. Every text and key comes from the static strings
 * table, which the static initializer fills once, before any instance method runs, by passing each
 * literal through decodeChars and then decodeString.
 */
package com.zalvevio.progene.actions;

import java.awt.event.KeyEvent;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.ChargeGraphAlgorithm;

public class ChargeGraphAction extends AlgorithmAction
{
  @Override
  public void init(WorkbenchManager workbenchManager)
  {
    super.init(workbenchManager);
    setEnabled(true);
    // Stores the key code for C under the property key held in strings[5].
    putValue(strings[5], new Integer(KeyEvent.VK_C));
    // The group is looked up by the key in strings[4] and can be null.
    ActionGroup actionGroup = workbenchManager.getActionManager().findActionGroup(strings[4]);
    if(ActionFlags.flags == 0) if(actionGroup == null)
      return;
    actionGroup.addAction(this);
  }
  protected GuiAlgorithm createAlgorithm()
  {
    return new ChargeGraphAlgorithm();
  }

  /**
   * Only ProteinSequence and ProteinSequenceList objects pass the filter, and strings[7] supplies
   * its text.
   */
  protected MultiSelectRestrictor createRestrictor(AlgorithmAction.AlgorithmState algorithmState)
  {
    return new MultiSelectClassRestrictor(new Class[]{
        ProteinSequence.class, ProteinSequenceList.class
    }, strings[7], TypeRestrictor.TEMP_RESTRICTORICON);
  }

  protected String getHelpPropertyID()
  {
    return strings[3];
  }

  /**
   * The editor needs no extra setup.
   */
  protected void setupEditor(Editor editor)
  {
  }

  protected String getNotModifiedMessage(ClcObject clcObject)
  {
    return strings[8];
  }

  public String getName()
  {
    return strings[0];
  }

  public String getToolTip()
  {
    return strings[2];
  }

  public double getVersion()
  {
    return 1.0;
  }

  public String getClassKey()
  {
    return strings[6];
  }

  public int getPreferredMenuLocation()
  {
    return 1;
  }

  public ClcIcon getIcon()
  {
    return new DefaultClcIcon(strings[1]);
  }

  /**
   * The indexes are used as follows: 0 name, 1 icon, 2 tooltip, 3 help ID, 4 action group, 5
   * property key, 6 class key, 7 restrictor text and 8 not-modified message.
   */
  private static final String strings[];
  static public String sharedLabel;
  /**
   * Static initializers run in textual order, so this is set before the strings block runs.
   */
  public static final String PLUGIN_GROUP = decodeString(decodeChars(""));
  
  static{
    strings = new String[]{
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
    };    sharedLabel = decodeString(decodeChars(""));
  }

  public ChargeGraphAction(){
    
  }
  
  /**
   * First decoding step: a single-character string has its character XORed with a fixed key.
   * @param encodedString
   * @return the characters of the string
   */
  private static char[] decodeChars(String encodedString) {
		char[] chars = encodedString.toCharArray();

		if( chars.length == 1 ){
		  chars[0] ^= 0x29;
		}

		  return chars;
		}
  
  /**
   * Second decoding step: each character is XORed with a key chosen by its position modulo 5.
   * @param encodedStrings
   * @return decodedString
   */
  private static String decodeString(char[] encodedStrings){
		for(int i = 0; i < encodedStrings.length; i++){
			int key;
			// The key repeats every five characters, so index 7 uses the same key as index 2,
			// which is '%'.
			int p = i % 5;
			
			switch(p){
			case 0:
				key = 'e';
				break;
			case 1:
				key = 'q';
				break;
			case 2:
				key = '%';
				break;
			case 3:
				key = 0x1e;
				break;
			default:
				key = ')';
			}

			// The array is changed in place, and it is the copy made by toCharArray, so the source
			// literal stays unchanged.
			encodedStrings[i] = (char)(key ^ encodedStrings[i]);
		}
		String mystring = new String(encodedStrings);
		// intern returns the canonical instance, so equal decoded strings share one object.
		String realString = mystring.intern();
		return realString;
	}
}
