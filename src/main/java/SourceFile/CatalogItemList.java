package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;

/** Sammelt Fragenkataloge einer Evaluation, egal ob eigene oder verlinkte. */
public class CatalogItemList extends LoadableEntity<Evaluation, Object> {
  private LinkedCatalogLoader linkedLoader;
  private OwnCatalogLoader ownLoader;

  private int baseCount;
  private ArrayList<FragenkatalogQuestionCatalog> items = new ArrayList<>();
  private ArrayList<FragenkatalogQuestionCatalog> extraItems = new ArrayList<>();

  public CatalogItemList(Evaluation evaluation) {
    super(evaluation);
    ownLoader = new OwnCatalogLoader(evaluation);
    linkedLoader = new LinkedCatalogLoader(evaluation);
  }

  @Override
  protected void deleteRows(Connection connection) {

  }

  @Override
  protected boolean loadData(Object param) {
    items.clear();
    items.addAll(ownLoader.getFragen().getPrimary());
    // baseCount is the number of own catalogs after removing duplicates, taken before the linked
    // ones are appended, so items.size() - baseCount counts the linked ones. Example: 5 own with 1
    // duplicate and 3 linked gives baseCount 4, size 8 and countLinked 4.
    baseCount = FragenkatalogQuestionCatalog.SERIALIZER.normalizeList(new ArrayList<>(items)).size();
    items.addAll(linkedLoader.getCatalogs().getPrimary());
    extraItems.clear();
    extraItems.addAll(ownLoader.getFragen().getSecondary());
    return true;
  }

  @Override
  protected boolean saveData() {
    linkedLoader.save2();
    ownLoader.save2();
    return true;
  }

  @Override
  public void reset() {
    // Locks on the evaluation so that resetting this list and both loaders happens as one step.
    synchronized (entity) {
      super.reset();
      linkedLoader.reset();
      ownLoader.reset();
    }
  }

  public void refresh() {
    load();
    linkedLoader.save2();
  }

  public int countLinked() {
    load();
    return items.size() - baseCount;
  }

  public int countOwnItems() {
    load();
    // Subtracts the count of own catalogs after removing duplicates from the count before, so this
    // is the number of duplicate own catalogs, not the number of own items.
    return ownLoader.getFragen().getPrimary().size() - baseCount;
  }

  public FragenkatalogQuestionCatalog getItem(int index) {
    load();
    // The index covers own items first, then linked ones, in load order including duplicates.
    return items.get(index);
  }

  public ArrayList<FragenkatalogQuestionCatalog> getItems(boolean includeDuplicates) {
    load();
    ArrayList<FragenkatalogQuestionCatalog> itemsWithExtras = new ArrayList<>(items);
    if (!includeDuplicates) {
      FragenkatalogQuestionCatalog.SERIALIZER.normalizeList(itemsWithExtras);
    }
    // Entries without a record id are dropped after normalizing and before sorting, so they never
    // reach compareTo.
    itemsWithExtras.removeIf(catalog -> catalog == null || catalog.getRecordId() == null);
    Collections.sort(itemsWithExtras);
    return itemsWithExtras;
  }

  /** Liefert die zusätzlichen Katalogeinträge der eigenen Kataloge, sortiert und ohne leere Einträge. */
  public ArrayList<FragenkatalogQuestionCatalog> getExtraItems() {
    load();
    ArrayList<FragenkatalogQuestionCatalog> itemsWithExtras = new ArrayList<>(extraItems);
    itemsWithExtras.removeIf(catalog -> catalog == null || catalog.getRecordId() == null);
    Collections.sort(itemsWithExtras);
    return itemsWithExtras;
  }

  /** Fragenkatalogeinträge, die der Evaluation selbst gehören. */
  public ArrayList<FragenkatalogQuestionCatalog> getOwnItems(boolean includeDuplicates) {
    load();
    ArrayList<FragenkatalogQuestionCatalog> ownItems = new ArrayList<>(ownLoader.getFragen().getPrimary());
    if (!includeDuplicates) {
      FragenkatalogQuestionCatalog.SERIALIZER.normalizeList(ownItems);
    }
    ownItems.removeIf(catalog -> catalog == null || catalog.getRecordId() == null);
    Collections.sort(ownItems);
    return ownItems;
  }

  public void invalidateLinked() {
    linkedLoader.reset();
    // The loader is reset first, so the next load() rebuilds from fresh data and not from the
    // cached list.
    reset();
  }

  public void invalidateOwn() {
    ownLoader.reset();
    reset();
  }

  /** @return Index des Katalogs unter den verlinkten Katalogen */
  public int indexOfCatalog(FragenkatalogQuestionCatalog catalog) {
    return linkedLoader.indexOfCatalog(catalog);
  }

  // die folgenden nur auf verlinkte Eintraege anwenden!

  /** Null, wenn der Katalog nicht verlinkt ist oder keine Einstellung hat */
  public PaperSettings2 getResultType(FragenkatalogQuestionCatalog catalog) {
    return linkedLoader.getResultType(catalog);
  }

  public Integer getPlace(FragenkatalogQuestionCatalog catalog) {
    return linkedLoader.getPlace(catalog);
  }

  /** Nutzt {@link LinkedCatalogLoader#setPlace(FragenkatalogQuestionCatalog, int)} */
  public void setPlace(FragenkatalogQuestionCatalog catalog, int place) {
    linkedLoader.setPlace(catalog, place);
  }

  /** Same as {@link #indexOfCatalog(FragenkatalogQuestionCatalog)}. */
  public int indexOf(FragenkatalogQuestionCatalog catalog) {
    return indexOfCatalog(catalog);
  }

  /** Same as {@link #setPlace(FragenkatalogQuestionCatalog, int)}. */
  public void move(FragenkatalogQuestionCatalog catalog, int place) {
    setPlace(catalog, place);
  }

  /** Same as {@link #getPlace(FragenkatalogQuestionCatalog)}. */
  public Integer place(FragenkatalogQuestionCatalog catalog) {
    return getPlace(catalog);
  }

  /** Same as {@link #getResultType(FragenkatalogQuestionCatalog)}: the report settings of the catalog. */
  public PaperSettings2 getReport(FragenkatalogQuestionCatalog catalog) {
    return getResultType(catalog);
  }

  /** Drops the loaded lists, so they are read again on next use. */
  public void reload() {
    reset();
  }
}
