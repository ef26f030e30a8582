/*
 * Combo box of GlobalEvaluation periods whose items fill rebuilds from
 * GlobalEvaluation.listSelectable, putting NONE first when asked. The constructor fills it once
 * and setLocked refills it, widening the list to administrative periods while locked. Each refill
 * tries to select the previous item again, and getSelectedKind maps an empty selection to NONE, so
 * callers never get null.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box for choosing the period (global evaluation) of an evaluation, optionally with the
 * entry {@link GlobalEvaluation#NONE} for no period.
 */
public class RangeTypeComboBox extends AutoSizeComboBox {

    private final boolean includeNone;

    private final boolean includeAdministrative;

    /**
     * @param changeListener        told of every change, may be null
     * @param includeNone           whether {@link GlobalEvaluation#NONE} is offered first
     * @param includeAdministrative whether the administrative (locked) periods are offered
     */
    public RangeTypeComboBox(ValueChangeListener changeListener, boolean includeNone, boolean includeAdministrative) {
        super(changeListener);
        this.includeNone = includeNone;
        this.includeAdministrative = includeAdministrative;
        fill(includeAdministrative);
    }

    /**
     * The period of a locked evaluation is administrative, so while locked the administrative
     * periods are offered too and the current one can be shown.
     */
    public void setLocked(boolean locked) {
        // Unlocking refills with includeAdministrative alone, so administrative periods drop out
        // again unless the constructor allowed them.
        fill(includeAdministrative || locked);
    }

    public void setKind(GlobalEvaluation kind) {
        setSelectedItem(kind);
    }

    /**
     * Same as {@link #setKind(GlobalEvaluation)}.
     */
    public void setValue(GlobalEvaluation kind) {
        setKind(kind);
    }

    /**
     * @return the selected period, {@link GlobalEvaluation#NONE} when none is selected
     */
    public GlobalEvaluation getSelectedKind() {
        Object selected = getSelectedItem();
        return selected == null ? GlobalEvaluation.NONE : (GlobalEvaluation) selected;
    }

    /**
     * Offers the selectable periods again, keeping the selection.
     */
    private void fill(boolean administrative) {
        // The selection is read before setItems replaces the list, so the old choice can be
        // selected again afterwards.
        Object selected = getSelectedItem();
        List<GlobalEvaluation> kinds = new ArrayList<>();
        if (includeNone) {
            kinds.add(GlobalEvaluation.NONE);
        }
        kinds.addAll(GlobalEvaluation.listSelectable(administrative));
        setItems(kinds);
        if (selected != null) {
            setSelectedItem(selected);
        }
    }
}
