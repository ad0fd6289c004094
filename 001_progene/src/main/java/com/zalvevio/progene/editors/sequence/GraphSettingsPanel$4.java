/*
 * Listener that mirrors graph settings into the panel's widgets and forwards refresh, reset and
 * apply requests to the panel. Most selection updates read a value from panel.settings, push it
 * into the matching button or combo box, and then call fireGraphChange so dependents see the
 * change.
 */
package com.zalvevio.progene.editors.sequence;

class GraphSettingsPanel$4 implements GraphSettingsListener {
   final GraphSettingsPanel panel;
   private static final String defaultText;

   // Decodes the XOR-masked string constant.
   static {
      char[] chars = "".toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 50;
            break;
         case 1:
            key = 117;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 20;
            break;
         default:
            key = 110;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      defaultText = new String(chars).intern();
   }

   GraphSettingsPanel$4(GraphSettingsPanel panel) {
      this.panel = panel;
   }

   public void showDefaultText() {
      // Shows the class's defaultText constant in the panel's label.
      this.panel.textLabel.setText(defaultText);
   }

   public void refreshFeatures() {
      this.panel.refreshFeatures();
   }

   public void resetSelection() {
      this.panel.resetSelection();
   }

   /**
    * index must lie within itemButtons, or an ArrayIndexOutOfBoundsException is thrown before any
    * change is fired.
    */
   public void setItemSelected(int index, boolean selected) {
      this.panel.itemButtons[index].setSelected(selected);
      this.panel.fireGraphChange();
   }

   public void syncSelections() {
      boolean flag = EditorFlags.active;
      // Copies each item's selected state from settings to its button, then fires a single change.
      // When EditorFlags.active is set, the loop stops after the first button and no change is
      // fired.
      int i = 0;

      while(i < this.panel.itemButtons.length) {
         this.panel.itemButtons[i].setSelected(this.panel.settings.isItemSelected(i));
         ++i;
         if(flag) {
            break;
         }
      }

      if(!flag) {
         this.panel.fireGraphChange();
      }

   }

   public void syncSelectedItem() {
      this.panel.itemComboBox.setSelectedItem(this.panel.settings.getSelectedItem());
      this.panel.fireGraphChange();
   }

   /**
    * Unlike the other sync methods, this one does not call fireGraphChange.
    */
   public void syncCheckBoxes() {
      this.panel.firstCheckBox.setSelected(this.panel.settings.isFirstOption());
      this.panel.secondCheckBox.setSelected(this.panel.settings.isSecondOption());
   }

   public void applyChanges() {
      this.panel.applyChanges();
      this.panel.fireGraphChange();
   }
}
