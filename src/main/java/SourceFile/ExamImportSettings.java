/*
 * Holds the import wizard's shared state: the parsed entries, the source name and file, and the
 * keys the user ticked.
 */
package SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExamImportSettings implements WizardModel {

  List<ParamEntry> items = new ArrayList<>();
  File file;
  String sourceName;
  ArrayList<String> selectedNames;

  public List<ParamEntry> getSelectedItems() {
    // Null means the selection step has not set any keys, so all entries are returned. Otherwise
    // the result follows the order of selectedNames.
    if (selectedNames == null) {
      return items;
    }

    List<ParamEntry> newItems = new ArrayList<>();
    for (String k : selectedNames) {
      for (ParamEntry i : items) {
        if (i.getKey().equals(k)) {
          newItems.add(i);
        }
      }
    }
    return newItems;
  }

}
