package SourceFile;

import java.awt.Color;
import java.util.logging.Logger;

public class RangeComboBox extends AutoSizeComboBox {
   private static final Logger logger = Logger.getLogger(RangeComboBox.class.getName());

   /**
    * allowNoGroup makes the box editable and adds an empty first entry for "no group".
    */
   public RangeComboBox(ValueChangeListener l, boolean allowNoGroup) {
      super(l);
      setEditable(allowNoGroup);
      if(allowNoGroup) {
         setOpaque(true);
         setBackground(Color.WHITE);
      }
   }

   public void setArea(Area2 area) {
      // Action events stay off while the items are replaced.
      setFireActionEvents(false);
      removeAllItems();
      if(isEditable()) {
         addItem("");
      }
      if(area == null) {
         // Action events are turned back on before returning when the area is null.
         setFireActionEvents(true);
         return;
      }
      for(String group : area.getGroupings())
         addItem(group);
      // When the box is editable the empty entry counts, so the "none defined" entry never appears
      // there.
      if(getItemCount() == 0) {
         addItem("Keine Bereiche definiert");
         setEnabled(false);
      }
      else {
         setEnabled(true);
      }
      setFireActionEvents(true);
   }

   /**
    * Same as {@link #setArea(Area2)}: lists the groupings of the area.
    */
   public void setValue(Area2 area) {
      setArea(area);
   }

   /**
    * Same as {@link #getSelectedRange()}.
    */
   public String getValue() {
      return getSelectedRange();
   }

   public String getSelectedRange() {
      Object selected = getSelectedItem();
      // With nothing selected an empty string is returned instead of null.
      if(selected == null)
         return "";
      return (String)selected;
   }
}
