package SourceFile;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Combo box of answer ranges of one type. Every instance created through create is kept in a
 * static list and refilled together by reloadAll.
 */
public class AnswerRangeComboBox extends AutoSizeComboBox {

  private static final Logger LOG = Logger.getLogger(AnswerRangeComboBox.class.getName());
  
  static final Dimension DEFAULT_SIZE = new Dimension(200, 42);
  /**
   * Boxes are never removed from this list, so each created box stays reachable and keeps being
   * refilled.
   */
  private static final List<AnswerRangeComboBox> ALL_BOXES = new ArrayList<AnswerRangeComboBox>();
  /**
   * Shared across all boxes: a range is offered to the boxes only the first time an equivalent one
   * (by sameAs) is registered.
   */
  private static final Set<DAnswerRange> UNIQUE_RANGES = new UniqueAnswerRangeSet();

  private static List<Survey> sourceList;
  private static Dimension cachedPreferredSize;

  AnswerRangeType answerRangeType;
  
  private Set<DAnswerRange> addedRanges = new HashSet<DAnswerRange>();
  
  /**
   * Registers an answer range combo box for reloading.
   */
  @SuppressWarnings("unchecked")
  public static AnswerRangeComboBox create(ValueChangeListener valueChangeListener, AnswerRangeType type) {
    // The constructor is private so that every box goes through this registration.
    AnswerRangeComboBox acb = new AnswerRangeComboBox(valueChangeListener, type);
    ALL_BOXES.add(acb);
    return acb;
  }

  @SuppressWarnings("unchecked")
  private AnswerRangeComboBox(ValueChangeListener valueChangeListener, AnswerRangeType rangeType) {
    super(valueChangeListener);
    this.answerRangeType = rangeType;
    setRenderer(new AnswerRangeRenderer(this));
    setPrototypeDisplayValue(null); // no prototype value
  }
  
  /**
   * Sets the answer range to be viewed.
   * 
   * @param answerRange if null, only view empty entry if allowed, if non null, use that
   */
  public void setAnswerRange(DAnswerRange answerRange) {
    // A null answer range stands for the hint entry, which exists only when the type has a hint.
    if (answerRange == null && !answerRangeType.hasHint()) {
      throw new IllegalStateException("answer range of this combobox does not support empty entries.");
    }
    if (answerRange != null && answerRangeType != answerRange.getRangeType()) {
      throw new IllegalStateException("wrong type of answer range supplied for answer range combobox.");
    }
    
    // Action events are suppressed so that a programmatic selection does not notify the value
    // change listener.
    setFireActionEvents(false);
    setSelectedItem(answerRange);
    setFireActionEvents(true);
  }
  
  /**
   * Attempts to register the answer range for all existing boxes that support it.
   */
  public static void register(DAnswerRange answerRange) {
    // add returns false for an equivalent range already seen, so duplicates from several surveys
    // appear once.
    if (UNIQUE_RANGES.add(answerRange)) { // add only unique ranges
      addToAll(answerRange);
    }
  }
  
  private static void addToAll(DAnswerRange answerRange) {
    for (AnswerRangeComboBox acb : ALL_BOXES) {
       
      // Ranges with a secondary part go only into boxes whose type is enabled, and every range
      // only into boxes of exactly its type.
      if (answerRange.getSecondary() == null || acb.answerRangeType.isEnabled()) {
        if (answerRange.getRangeType() == acb.answerRangeType) {
          acb.addItemRange(answerRange);
        }
      }
      
    }
  }
  
  private void addItemRange(DAnswerRange answerRange) {
    // Recorded so reloadAll can tell whether a previous selection was added again.
    addedRanges.add(answerRange);
    setFireActionEvents(false);        
    addItem(answerRange);
    setFireActionEvents(true);
  }
  
  /**
   * The current selection, which may be null for the hint entry.
   */
  public DAnswerRange getAnswerRange() {
    return (DAnswerRange) getSelectedItem();
  }

  /**
   * Updates the combo boxes by comparing the answer ranges existing in the
   * source list. Attempts to keep user's current selection. After this method,
   * combo boxes will contain only those answer ranges that are existing in the
   * source list.
   * <p>
   * A previous selection is restored only if the same answer range was added
   * to the box again.
   *
   * @param surveys of interest
   */
  public static void reloadAll(List<Survey> surveys) {
    sourceList = surveys;
    
    // Keyed by box identity; a box whose selection was null maps to null.
    Map<AnswerRangeComboBox, DAnswerRange> preSelection = new HashMap<AnswerRangeComboBox, DAnswerRange>();
    
    // prepare boxes for re-filling
    for (AnswerRangeComboBox acb : ALL_BOXES) {
      // Clearing items would otherwise fire selection changes to the listener.
      acb.setFireActionEvents(false);
      // preserve current selection
      preSelection.put(acb, acb.getAnswerRange());
      acb.removeAllItems();
      acb.setFireActionEvents(true);
      
      acb.addedRanges.clear();
      
      if (acb.answerRangeType.hasHint()) {
        // The null entry is added first so the hint is always the top item.
        acb.addItemRange(null);
      }
    }
    // Cleared after the boxes are emptied so every range from the new list is registered again.
    UNIQUE_RANGES.clear();
    
    // With null surveys the boxes keep only their hint entries and sourceList becomes null, so
    // reload does nothing afterwards.
    if (surveys == null) return;
    
    // fill boxes with all existing answer ranges
    for (Survey survey : sourceList) {
      for (DAnswerRange answerRange : survey.getAnswerRanges()) {
        register(answerRange);
      }
    }
    
    // set to same answer range again
    for (AnswerRangeComboBox acb : ALL_BOXES) {
      DAnswerRange preselected = preSelection.get(acb);
      // A selection that is no longer present is dropped, leaving the box on its first item.
      if (acb.addedRanges.contains(preselected)) {
        acb.setAnswerRange(preselected);
      }
    }
  }
  
  /**
   * Refreshes answer ranges in answer range boxes.
   */
  public static void reload() {
    if (sourceList != null) {
      reloadAll(sourceList);
    }
  }
  
  /*
   * Returns the default size plus a small margin.
   * @see javax.swing.JComponent#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize() {
    // One size is shared by all boxes, since DEFAULT_SIZE does not change.
    if (cachedPreferredSize == null) {
      cachedPreferredSize = new Dimension(DEFAULT_SIZE.width + 5, DEFAULT_SIZE.height + 5);
    }
    return cachedPreferredSize;
  }
}
