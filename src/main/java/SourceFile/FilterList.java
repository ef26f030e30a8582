/*
 * Collects each row passed to addRow into six parallel lists, so index i of every list belongs to
 * the same row; clear empties all six together so the lists keep equal length.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers prefetched answer rows (table istmoeglich) as parallel lists, one entry per row in the
 * order of the query, so that the answers of many questions are read in one round trip.
 */
public class FilterList implements RowCollector {
    List<String> languages = new ArrayList<>();
    List<String> answers = new ArrayList<>();
    List<Integer> types = new ArrayList<>();
    List<Integer> weights = new ArrayList<>();
    List<String> externalIds = new ArrayList<>();
    List<Integer> orders = new ArrayList<>();

    @Override
    public void clear() {
        languages.clear();
        answers.clear();
        types.clear();
        weights.clear();
        externalIds.clear();
        orders.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        languages.add(rs.getString("lang"));
        answers.add(rs.getString("antwort"));
        types.add(rs.getInt("type"));
        // Only the weight is read with getNullableInt, so a row without a weight leaves a null
        // entry here, while types and orders always get an int.
        weights.add(rs.getNullableInt("gewicht"));
        externalIds.add(rs.getString("externalid"));
        orders.add(rs.getInt("reihenfolge"));
    }
}
