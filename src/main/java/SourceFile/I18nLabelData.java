/*
 * Row collector that splits each prefetched row into four parallel lists. The entries at one index
 * belong to the same row: its language, minimum label, maximum label and title.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers prefetched rows of antwortrangei18n as parallel lists, one entry per language: the
 * translated minimum label, maximum label and title of an answer range.
 */
public class I18nLabelData implements RowCollector {
    List<String> languages = new ArrayList<>();
    List<String> mins = new ArrayList<>();
    List<String> maxs = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    @Override
    public void clear() {
        // All four lists are emptied together, so they keep the same length and index i stays
        // aligned across them.
        languages.clear();
        mins.clear();
        maxs.clear();
        titles.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        // Every row appends to all four lists, whatever getString returns, which keeps the lists
        // the same length.
        languages.add(rs.getString("lang"));
        mins.add(rs.getString("min"));
        maxs.add(rs.getString("max"));
        titles.add(rs.getString("title"));
    }
}
