/*
 * Keeps the value an action was last applied to and routes the check of a value to
 * getDescriptionFor, so subclasses answer both in one place.
 */
package SourceFile;

/**
 * An action that runs on a value handed in before it starts, such as the rows selected in a view.
 * The actions of this kind read that value as {@code selection} and answer, in
 * getDescriptionFor, why they do not apply to a value.
 */
public abstract class BaseAction<T> extends ParameterizedAction<T> {

    /** The value handed in by apply, null until then. */
    protected T selection;

    @Override
    public void apply(T value) {
        // selection is set only after the base apply returns, so code run inside super.apply still
        // sees the previous value.
        super.apply(value);
        this.selection = value;
    }

    /**
     * Same as {@link #apply(Object)}.
     */
    public void applyTo(T value) {
        apply(value);
    }

    /**
     * Why the action does not apply to the value, or null when it does; by default it applies to
     * every value.
     */
    public String getDescriptionFor(T value) {
        return null;
    }

    @Override
    public String check(T target) {
        return getDescriptionFor(target);
    }
}
