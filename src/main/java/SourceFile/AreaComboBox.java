/*
 * Drop-down of areas that takes its entries from one of two sources. With a user, they are the
 * areas that user is attached to, optionally including archived ones. With an area, they are the
 * non-archived descendants of that area. The constructors fix the source and the flags, set
 * Area2.TO_STRING_FN as the display function and call initialize(true). calculateWidth supplies
 * the entry list sorted by area path, and getEmptyValue supplies the root area as the value of the
 * empty entry.
 */
package SourceFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AreaComboBox extends ValueComboBox {
   /**
    * Set only by the user constructors; when it is null, calculateWidth lists the descendants of
    * area instead.
    */
   private User evaluations;
   private Area2 area;
   private boolean includeAll;
   private boolean emptyAllowed = false;
   private boolean includeArchived;

   public AreaComboBox(User user) {
      this(user, true);
   }

   public AreaComboBox(User user, boolean includeArchived) {
      super(false, null);
      area = null;
      includeAll = true;
      this.includeArchived = includeArchived;
      this.evaluations = user;
      setValue(Area2.TO_STRING_FN);
      initialize(true);
   }

   public AreaComboBox(Area2 forArea, boolean includeAll, boolean emptyEntry, ValueChangeListener l) {
      super(false, l);
      this.emptyAllowed = emptyEntry;
      this.area = forArea;
      this.includeAll = includeAll;
      includeArchived = true;
      setValue(Area2.TO_STRING_FN);
      initialize(true);
   }

   @Override
   public void refresh() {
      super.refresh();
   }

   /**
    * Reloads the areas, see {@link #refresh()}.
    */
   public void reset() {
      refresh();
   }

   /**
    * The chosen area, or null for the empty entry.
    */
   public Area2 getSelectedArea() {
      return (Area2) getValue();
   }

   /**
    * Same as {@link #getSelectedArea()}.
    */
   public Area2 getSelectedValue() {
      return getSelectedArea();
   }

   /**
    * Same as {@link #getSelectedArea()}.
    */
   public Area2 getSelection() {
      return getSelectedArea();
   }

   @Override
   protected boolean usesPlaceholder() {
      // With the user constructors emptyAllowed stays false, so the && stops before area, which is
      // null there; the placeholder is offered only when listing from the root area.
      return emptyAllowed && area.equals(Area2.getRoot());
   }

   @Override
   protected String getPlaceholderText() {
      return Messages.getString("areacombobox.emptyentry");
   }

   protected Area2 getEmptyArea() {
      return Area2.getRoot();
   }

   @Override
   protected Collection<Area2> calculateWidth() {
      List<Area2> areas;
      if(evaluations == null) {
         areas = Area2.getDescendants(area, includeAll, ArchiveFilterMode.NON_ARCHIVED);
      }
      else {
         areas = evaluations.getFachsFiltered(false, includeArchived);
      }
      // Sorts the returned list in place by area path, so parents come before their sub-areas in
      // path order.
      Collections.sort(areas, Area2.PATH_COMPARATOR);
      return areas;
   }

   @Override
   protected Object getEmptyValue() {
      return getEmptyArea();
   }
}
