/*
 * Adapts one question's answers to the DataSet interface by asking a ResultAggregator for
 * per-record answers. Labels and per-record incident lists are computed lazily and cached;
 * setFilter replaces the filters and drops both caches, so the next read recomputes them with or
 * without filters. consolidate pairs two such sets record by record and removes records lacking a
 * valid answer in either. The statistics methods return fixed values.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * ein Wrapper fuer die Question2 Settings und Answers Data für das Renderer interface
 */
public class ResponseRenderData extends DataSet {

  private ResultAggregator tableBuilder;
  private Question2 settings;

  /**
   * One list per record: empty when there is no answer, one value for single-select, any number of
   * values for multi-select.
   */
  private List<List<Integer>> incidentLists;
  private List<String>        cachedLabels;
  private List<boolean[]> filters;
  private boolean consolidated = false;

  public ResponseRenderData(final ResultAggregator tableBuilder, final Question2 settings) {
    this.tableBuilder = tableBuilder;
    this.settings = settings;
  }

  public Question2 getSettings() {
    return this.settings;
  }

  /** Same as {@link #getItems()}. */
  public List<?> getEntries() {
    return getItems();
  }

  @Override
  public List<?> getItems() {
    if (cachedLabels == null) {
      cachedLabels = new ArrayList<>();
      if (filters == null) {
        cachedLabels.addAll(settings.getLabels());
      } else {
        // With filters, each filter yields one label, so the item count equals the filter count
        // rather than the label count.
        for (final boolean[] filter: filters) {
          cachedLabels.add(SelectionUtils.formatSelection(filter, settings.getLabels(), settings.getAnswerFlags(tableBuilder)));
        }
      }
    }
    return cachedLabels;
  }

 @Override
 public List<Integer> getNumbers() {
    // Valid only for single-select questions; a multi-select question throws
    // IllegalStateException.
    if (this.settings.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
      throw new IllegalStateException("ResponseRenderData.getIncidents() called for multi-select question!");
    }
    final List<Integer> incidents = new ArrayList<>();
    for (final List<Integer> list: this.getIncidentLists()) {
      if (list.isEmpty()) {
        // -42 marks a record without an answer, the same value that getIncidentLists turns into an
        // empty list.
        incidents.add(-42);
      } else {
        incidents.add(list.get(0));
      }
    }
    return incidents;
  }

 public List<List<Integer>> getIncidentLists() {
   if (incidentLists == null) {
     boolean multiSelect = (this.settings.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION);
     try {
       if (multiSelect) {
         if (filters == null) {
           this.incidentLists = this.tableBuilder.getSelectedOptions(settings);
         } else {
           this.incidentLists = this.tableBuilder.getFilteredOptions(settings, this.filters);
         }
       } else {
         incidentLists = new ArrayList<>();
         final List<Integer> answers;
         if (filters == null) {
           answers = this.tableBuilder.getAnswerValues(settings);
         } else {
           answers = this.tableBuilder.getMappedValues(settings, this.filters);
         }
         for (final Integer value: answers) {
           if (value == -42) {
             incidentLists.add(Collections.emptyList());
           } else {
             incidentLists.add(Collections.singletonList(value));
           }
         }
       }
     } catch (final IllegalStateException ex) { // AnswerStore: single or multiple answer asked of the wrong kind
       // When the aggregator rejects the question kind, every record gets an empty list, so the
       // length still equals recordCount().
       incidentLists = new ArrayList<>();
       for (int rec = 0; rec < this.tableBuilder.recordCount(); rec++) {
         incidentLists.add(Collections.emptyList());
       }
     }
   }
   // Callers get a read-only view; only this class changes the cached list, as consolidate does.
   return Collections.unmodifiableList(incidentLists);
 }

  @Override
  public List<Integer> getIntegers() {
    return settings.getAnswerValues();
  }

  @Override
  public double getMin() {
    return 0.0;
  }

  @Override
  public double getMax() {
    return 0.0;
  }

  @Override
  public int getScale() {
    return 0;
  }

  @Override
  public int getMinIndex() {
    return 0;
  }

  @Override
  public int getMaxIndex() {
    return 0;
  }

  @Override
  public double[] getStats() {
    return new double[]{this.getMin(),this.getMax()};
  }

  @Override
  public boolean isFixed() {
    return true;
  }

  public void setFilter(final List<boolean[]> filteredCodes) {
    this.filters = filteredCodes;
    this.cachedLabels = null;
    this.incidentLists = null;
  }

  /**
   * Each set can be consolidated once, alone or with a partner; both caches are rebuilt first so
   * removal starts from freshly computed lists.
   */
  public void consolidate(@Nullable final ResponseRenderData otherData) {
      if (this.consolidated) {
        throw new IllegalStateException("this has already been consolidated");
      }
      if ((otherData != null) && otherData.consolidated) {
        throw new IllegalStateException("otherData has already been consolidated");
      }
      incidentLists = null;
      this.getIncidentLists();
      if (otherData != null) {
        otherData.incidentLists = null;
        otherData.getIncidentLists();
      }


      // Records are matched by position, so both lists must have the same length.
      if ((otherData != null) && incidentLists.size() != otherData.incidentLists.size()) {
        throw new IllegalStateException("this has size " + incidentLists.size() + " != other size " + otherData.incidentLists.size());
      }
      // Walks backward so that removing record i leaves the indices still to be checked unchanged.
      // A record is dropped from both lists when either side is empty or its first value fails
      // isValidAnswer. Each list is expected to hold recordCount() entries.
      for (int i = tableBuilder.recordCount() - 1; i >= 0; i--) {
        if (incidentLists.get(i).isEmpty() || !ResultAggregator.isValidAnswer(incidentLists.get(i).get(0)) ||
           ((otherData != null) && (otherData.incidentLists.get(i).isEmpty() || !ResultAggregator.isValidAnswer(otherData.incidentLists.get(i).get(0))))) {
          incidentLists.remove(i);
          if (otherData != null) {
            otherData.incidentLists.remove(i);
          }
        }
      }
      // Both sets are marked so that neither can be consolidated again.
      this.consolidated = true;
      if (otherData != null) {
        otherData.consolidated = true;
      }
  }

	@Override
	public double getMean() {
	  return 1;
  }


}
