/*
 * Base page that shows and edits the preset values of a set of parameter groups for one target
 * area. Subclasses supply the target and the evaluation. The constructor creates the table model
 * and loads it from both, and getHeaderText reloads it with the same arguments. Name, subtitle and
 * group text fall back to the first parameter group when they are not given.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PresetItem extends BasePanel {

    /**
     * Static, so the numbering in getViewClassName runs across all subclasses.
     */
    private static int instanceCounter;

    protected ParamTableModel registry;
    protected ParamGroup2[] parameters;
    private final String name;
    private final String title;
    private String identifier;
    private final String group;
    @Nullable
    private final InhibitionPredicate fallback;

    /**
     * Leaves name, title and group null, so their texts come from the first parameter group.
     */
    protected PresetItem(ParamGroup2... params) {
        this(null, null, null, params);
    }

    protected PresetItem(final String name, final String title, String group, DetailLevel detailLevel, @Nullable InhibitionPredicate fallback, ParamGroup2... parameters) {
        super(detailLevel);
        this.name = name;
        this.title = title;
        this.group = group;
        this.fallback = fallback;
        this.parameters = parameters;
        // Must precede load, because onLeave is what creates the registry. The abstract getters
        // called next run before the subclass's field initializers, so they must not rely on its
        // fields.
        onLeave();
        registry.load(getTarget(), getEvaluation(), fallback, parameters);
    }

    protected PresetItem(final String name, final String title, String group, ParamGroup2... parameters) {
        this(name, title, group, DetailLevel.FULL, null, parameters);
    }

    protected abstract Area2 getTarget();

    protected abstract Evaluation getEvaluation();

    @Override
    public AbstractDataTableModel<Setting2> onLeave() {
        if (registry == null) {
            registry = new ParamTableModel();
        }
        return registry;
    }

    public void onSelected(@NotNull Setting2 setting) {
    }

    public void onDeselected(@NotNull Setting2 setting) {
    }

    @Override
    protected void getHeaderText() {
        registry.load(getTarget(), getEvaluation(), fallback, parameters);
    }

    /**
     * Example: with name null and a first group present, that group's description is returned;
     * with no groups either, the empty string is returned.
     */
    @Override
    public String getFinishError() {
        if (name != null) {
            return name;
        }
        if (parameters != null && parameters.length != 0) {
            return parameters[0].getDescription();
        }
        return "";
    }

    @Override
    public String getSubtitle() {
        if (title != null) {
            return title;
        }
        if (parameters != null && parameters.length != 0) {
            return parameters[0].displayTitle();
        }
        return "";
    }

    @Override
    public String getAction() {
        if (group != null) {
            return group;
        }
        if (parameters != null && parameters.length != 0) {
            return parameters[0].getName2();
        }
        return "";
    }

    // Unique per instance: class name plus a running counter.
    @Override
    public synchronized String getViewClassName() {
        // The first call fixes the identifier, for example "SourceFile.SomePage.0", with ".1" for
        // the next instance to ask; later calls return it unchanged.
        if (identifier == null) {
            identifier = getClass().getName() + "." + instanceCounter++;
        }
        return identifier;
    }

    @Override
    protected String isShowErrorDialog() {
        return getFinishError();
    }

    /** The icon of the pages that adjust defaults, as in ValueDisplayBase. */
    @Override
    public String getIconName() {
        return "specifications";
    }

    @Override
    public String getTitleKey() {
        return "Anpassen";
    }

    /**
     * The incoming object must be a Setting2. setData reports deselection and showItem reports
     * selection, and both hooks do nothing here unless overridden.
     */
    @Override
    public void setData(@NotNull Object data) {
        onDeselected((Setting2) data);
    }

    @Override
    public void showItem(@NotNull Object data) {
        onSelected((Setting2) data);
    }

}
