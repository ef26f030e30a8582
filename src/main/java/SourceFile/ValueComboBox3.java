/*
 * A combo box over every RepeatInterval value. Each item is shown by its label, and the selection
 * is exchanged with callers as a number of minutes.
 */
package SourceFile;

import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class ValueComboBox3 extends AutoSizeComboBox {

    public ValueComboBox3() {
        super(RepeatInterval.values());
        initRenderer();
    }

    public ValueComboBox3(ValueChangeListener listener) {
        super(listener, RepeatInterval.values());
        initRenderer();
    }

    private void initRenderer() {
        // Items that are not RepeatInterval values get a null text from the formatter.
        setItemFormatter(item -> {
            if (item instanceof RepeatInterval) {
                RepeatInterval g = (RepeatInterval) item;
                return g.getLabel();
            }
            return null;
        });
    }

    @Nullable
    public Integer getSelectedValue() {
        // Returns null when nothing is selected; otherwise it returns the selected interval's
        // minutes.
        RepeatInterval sel = (RepeatInterval) getSelectedItem();
        if (Objects.isNull(sel)) {
            return null;
        }
        return sel.getMinutes();
    }

    /**
     * Same as {@link #getSelectedValue()}: the repetition interval in minutes, or null.
     */
    @Nullable
    public Integer getInterval() {
        return getSelectedValue();
    }

    public void setSelectedValue(Integer interval) {
        // Picks any RepeatInterval whose getMinutes equals the given value. With no match, or with
        // null input, null is passed to setSelectedItem.
        RepeatInterval value = StreamEx.of(RepeatInterval.values()).filterBy(RepeatInterval::getMinutes, interval).findAny().orElse(null);
        setSelectedItem(value);
    }

}
