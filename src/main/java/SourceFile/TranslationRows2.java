/*
 * Collects the lang and beschreibung column of each row into two parallel lists, so index i of
 * both lists describes one row; CatalogTranslations reads them in that pairing.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class TranslationRows2 implements RowCollector {
    List<String> languages = new ArrayList<>();
    List<String> descriptions = new ArrayList<>();

    protected TranslationRows2() {
    }

    @Override
    public void clear() {
        // Both lists are cleared together so that they stay the same length.
        languages.clear();
        descriptions.clear();
    }

    @Override
    public void addRow(ResultSetWrapper row) {
        languages.add(row.getString("lang"));
        descriptions.add(row.getString("beschreibung"));
    }


}
