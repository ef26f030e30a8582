/*
 * Drop-down of evaluations, taken either from all areas of a user or from one area, which is the
 * project when none is given. reloadSelecting fills the box only while needsReload is true; it
 * clears the flag at the end, and nothing here sets it again, so later calls return at once. An
 * optional leading text entry stands for "none". With no evaluations the box shows a message and
 * stays disabled, and getSelectedEval maps both cases to null.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class EvalComboBox extends AutoSizeComboBox {
   private static final Logger logger = Logger.getLogger(EvalComboBox.class.getName());

   private User user;
   private boolean forAreas;
   private Area2 area;

   private boolean enabled = true;
   private String noneEntry;
   private int count;
   private boolean needsReload = true;

   public EvalComboBox(User user, boolean forAreas, Area2 area) {
      this.user = user;
      this.forAreas = forAreas;
      this.area = area;
      setTooltipFormatter(PortalEntryFormatter.FORMATTER);
      setShowTooltips(true);
   }
   
   public void reload() {
      reloadSelecting((String)null);
   }

   public void reloadSelecting(String defaultText) {
      if(!needsReload)
         return;
      removeAllItems();
      Vector<Evaluation> evaluations = new Vector<Evaluation>();
      boolean singleOwnFach = false;
      if(forAreas) {
         List<Area2> faches = user.getFachs(false);
         // With at most one own area, entries are sorted by name and shown plainly; otherwise they
         // are sorted by area, then name, and shown as "area: name".
         singleOwnFach = faches.size() <= 1;
         for (Area2 f : faches) {
            evaluations.addAll(Evaluation.findByArea(false, f));
         }
      }
      else {
         if(area == null)
            area = Application.getProject();
         evaluations.addAll(Evaluation.findByArea(false, area));
      }
      Set<Integer> keys = new HashSet<Integer>();
      for(final Evaluation ev : evaluations) {
         keys.add(ev.getKey());
      }
      // Loads all found evaluations by id in one call before sorting and formatting read them.
      Evaluation.loadByIds(keys);
      if(forAreas && !singleOwnFach) {
         evaluations.sort(new EvalAreaComparator());
         setItemFormatter(new EvalFormatter());
      }
      else {
         evaluations.sort(new EvalNameComparator());
         setItemFormatter(null);
      }
      count = evaluations.size();
      noneEntry = null;
      enabled = !evaluations.isEmpty();
      setEnabled(enabled);
      List<Object> list = new ArrayList<Object>();
      if(enabled) {
         if(defaultText != null) {
            noneEntry = defaultText;
            list.add(defaultText);
         }
         list.addAll(evaluations);
      }
      else {
         list.add(Messages.getString("evalscombobox.noevalsavailable"));
      }
      setItems(list);
      if(noneEntry != null)
         setSelectedIndex(0);
      setPrototypeToLongest();
      needsReload = false;
   }

   @Override
   public void setEnabled(boolean enabled) {
      // An empty list keeps the box disabled even when callers enable it.
      super.setEnabled(enabled && this.enabled);
   }

   public boolean isAvailable() {
      return enabled;
   }

   public Evaluation getSelectedEval() {
      if(!enabled)
         return null;
      Object selection = getSelectedItem();
      // Identity comparison with the stored default text tells the leading entry apart from an
      // evaluation.
      if (noneEntry != null && selection == noneEntry) {
         return null;
      }
      return (Evaluation) selection;
   }
}
