/*
 * Combo box over the paper settings of one questionnaire kind. setKind and setPapers both go
 * through load, which replaces the items, sets the default and keeps the previous selection only
 * if the new list still contains it. load then refreshes the tooltip hint from emptyMessage. The
 * remaining getters and setters are aliases for the inherited selection methods.
 */
package SourceFile;

import java.util.List;

/**
 * Combo box for choosing the paper questionnaire setting (result type) of one or more courses.
 * It offers the settings of one questionnaire kind; an empty selection stands for the default
 * setting, when there is one, see {@link DefaultValueComboBox}.
 */
public class ResultPicker extends DefaultValueComboBox<PaperSettings2> {

    /** Shown as tooltip while the kind offers no setting. */
    private String emptyMessage;

    public ResultPicker() {
    }

    public ResultPicker(ValueChangeListener changeListener) {
        super(changeListener);
    }

    /**
     * Offers the settings of the given kind without a default. The selection is kept if the
     * setting is still offered.
     */
    public void setKind(QuestionnaireKind kind) {
        load(kind.getTypes(), null);
    }

    /**
     * Offers the settings of the given kind for the given courses. When all courses use the same
     * setting, it is the default, so an empty selection leaves each course with its own setting.
     * Without courses (a dialog loading before it is given its courses) there is no default.
     */
    public void setPapers(List<Course> papers, QuestionnaireKind kind) {
        PaperSettings2 common = null;
        // A null course list is treated as empty, which leaves no default.
        for (Course paper : papers == null ? List.<Course>of() : papers) {
            PaperSettings2 own = paper.getResultType();
            // Example: courses using A, A and A give A as the default; courses using A and B stop
            // at B and give no default.
            if (common == null) {
                common = own;
            } else if (!common.equals(own)) {
                common = null;
                break;
            }
        }
        load(kind.getTypes(), common);
    }

    /**
     * Sets the hint shown while no setting is offered.
     */
    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        updateEmptyHint();
    }

    /** Same as {@link #getSelectedValue()}. */
    public PaperSettings2 getSelected() {
        return getSelectedValue();
    }

    /** Same as {@link #getSelectedValue()}. */
    public PaperSettings2 getSelectedSetting() {
        return getSelectedValue();
    }

    /** Same as {@link #setValue(Object)}. */
    public void setPaperSettings(PaperSettings2 setting) {
        setValue(setting);
    }

    /** Same as {@link #setValue(Object)}. */
    public void selectSetting(PaperSettings2 setting) {
        setValue(setting);
    }

    /** Same as {@link #setItemFormatter(Formatter)}. */
    public void setFormatter(Formatter formatter) {
        setItemFormatter(formatter);
    }

    private void load(List<PaperSettings2> settings, PaperSettings2 defaultValue) {
        // The selection is read before the items are replaced, so it refers to the previous list
        // and is kept only if the new settings contain it.
        PaperSettings2 selected = getSelectedValue();
        setItemList(settings);
        setOptions(settings, defaultValue, settings.contains(selected) ? selected : null);
        updateEmptyHint();
    }

    private void updateEmptyHint() {
        // items is the inherited item list, and null counts as empty, so the hint shows before
        // anything has been loaded.
        boolean empty = items == null || items.isEmpty();
        setToolTipText(empty ? emptyMessage : null);
    }
}
