/*
 * A placeholder for file fields that match no column definition. It returns null for both source
 * and entity values and accepts any value. It also reports itself as neither importable nor
 * usable, which makes isUpdatable false as well.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class UnusedColumn<S, R> extends ImportColumn<S, R> {
    @Override
    public String formatSource(S source) {
        return null;
    }

    @Override
    public String validate(String value, R r, List<R> rs) {
        return null;
    }

    @Override
    public String formatValue(R r) {
        return null;
    }

    @Override
    public String getTitle() {
        // Every instance has the same title, so ImportColumn.equals treats all placeholders as
        // equal.
        return Messages.getString("importfile.it.unsued");
    }

    @Override
    public boolean isImportable() {
        return false;
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public int compareTo(@NotNull ImportColumn<S, R> o) {
        return super.compareByTitle(o);
    }
}
