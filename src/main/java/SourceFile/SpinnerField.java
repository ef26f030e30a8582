/*
 * Wraps one JSpinner over a SpinnerNumberModel in a panel, giving forms a number field that holds
 * either Integer or Double values; the constructor fixes which. Every setter funnels into
 * setValue(double), which clamps to the model's bounds and converts to the field's number type
 * before setting the spinner. The bound setters change the model and then pull the current value
 * back inside. Enabled, visible and tooltip calls are passed on to the spinner, which forms may
 * also place elsewhere through getSpinner.
 */
package SourceFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import de.talvano.common.Stuff;

/**
 * A number field with up and down buttons, for whole numbers or decimals. It holds a
 * {@link JSpinner}, which forms may place on their own ({@link #getSpinner()}); the change
 * listener given to the constructor hears every change of the value.
 */
public class SpinnerField extends JPanel {

    private final JSpinner spinner;
    private final SpinnerNumberModel model;
    private final boolean decimal;
    /**
     * The one listener set through setListener, kept so it can be removed when replaced; listeners
     * from the constructor or from addChangeListener are not tracked.
     */
    private ChangeListener listener;

    /**
     * A field for whole numbers.
     *
     * @param value    the value at the start
     * @param max      the largest value
     * @param min      the smallest value
     * @param listener hears the changes, or null
     */
    public SpinnerField(int value, int max, int min, ValueChangeListener listener) {
        // The start value is clamped first, because SpinnerNumberModel rejects a value outside its
        // bounds: value 12 with min 0 and max 10 starts at 10. Note that max comes before min in
        // the parameters.
        this(new SpinnerNumberModel(Integer.valueOf(clamp(value, min, max)), Integer.valueOf(min), Integer.valueOf(max),
                Integer.valueOf(1)), false, listener);
    }

    /**
     * A field for decimals.
     *
     * @param value    the value at the start
     * @param max      the largest value
     * @param min      the smallest value
     * @param step     the step of the buttons
     * @param listener hears the changes, or null
     */
    public SpinnerField(double value, double max, double min, double step, ValueChangeListener listener) {
        // Clamped for the same reason as the integer field, and the step comes from the caller
        // instead of 1.
        this(new SpinnerNumberModel(Double.valueOf(Math.max(min, Math.min(max, value))), Double.valueOf(min),
                Double.valueOf(max), Double.valueOf(step)), true, listener);
    }

    private SpinnerField(SpinnerNumberModel model, boolean decimal, ValueChangeListener valueListener) {
        super(new BorderLayout());
        this.model = model;
        this.decimal = decimal;
        this.spinner = new JSpinner(model);
        if (decimal) {
            // Only decimal fields get an editor whose pattern Stuff.decimalPattern derives from
            // the step; integer fields keep the default editor.
            spinner.setEditor(new JSpinner.NumberEditor(spinner, Stuff.decimalPattern(model.getStepSize().doubleValue())));
        }
        if (valueListener != null) {
            // The constructor's listener is wrapped in a change listener that is not stored, so it
            // cannot be removed later.
            spinner.addChangeListener(event -> valueListener.valueChanged());
        }
        // Not opaque, so the parent's background shows around the spinner.
        setOpaque(false);
        add(spinner, BorderLayout.CENTER);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public JSpinner getSpinner() {
        return spinner;
    }

    /**
     * @return the value as decimal
     */
    public double getValue() {
        // Works for both number types, since the model holds either an Integer or a Double.
        return ((Number) spinner.getValue()).doubleValue();
    }

    public double getDouble() {
        return getValue();
    }

    public int getInt() {
        // For a decimal field intValue truncates the fraction: 2.7 gives 2.
        return ((Number) spinner.getValue()).intValue();
    }

    public long getLong() {
        return ((Number) spinner.getValue()).longValue();
    }

    /**
     * Sets the value, kept within the field's minimum and maximum; a bound that is null (see
     * {@link #setMaximum(Integer)}) does not limit it.
     */
    public void setValue(double value) {
        // A null bound, left by setMaximum(Integer) or setMinimum(Integer) with null, becomes
        // infinity so it limits nothing.
        double min = model.getMinimum() == null ? Double.NEGATIVE_INFINITY : ((Number) model.getMinimum()).doubleValue();
        double max = model.getMaximum() == null ? Double.POSITIVE_INFINITY : ((Number) model.getMaximum()).doubleValue();
        double v = Math.max(min, Math.min(max, value));
        // Integer fields round the clamped value with Math.round: 2.5 becomes 3 and -2.5 becomes
        // -2.
        spinner.setValue(decimal ? (Number) Double.valueOf(v) : (Number) Integer.valueOf((int) Math.round(v)));
    }

    public void setValue(int value) {
        setValue((double) value);
    }

    public void setValue(long value) {
        setValue((double) value);
    }

    /**
     * Sets a number; null stands for zero.
     */
    public void setValue(Number value) {
        // Null becomes 0, which is then clamped like any other value.
        setValue(value == null ? 0.0 : value.doubleValue());
    }

    public void setValue(Integer value) {
        setValue((Number) value);
    }

    public void setValue(Long value) {
        setValue((Number) value);
    }

    public void setValue(Double value) {
        setValue((Number) value);
    }

    /**
     * Sets a number, or the number of a text.
     */
    public void setValue(Object value) {
        if (value instanceof Number) {
            setValue((Number) value);
        } else {
            // Any other object is read from its text, with a comma accepted as decimal point: "
            // 3,5 " becomes 3.5. A text that is not a number makes parseDouble throw
            // NumberFormatException, and the value stays as it was.
            setValue(value == null ? 0.0 : Double.parseDouble(value.toString().trim().replace(',', '.')));
        }
    }

    public void setIntValue(int value) {
        setValue((double) value);
    }

    public void setLongValue(long value) {
        setValue((double) value);
    }

    public void applyValue(Integer value) {
        setValue((Number) value);
    }

    public void setMaximum(double max) {
        // Integer fields truncate the bound, so a maximum of 9.9 becomes 9.
        model.setMaximum(decimal ? (Comparable) Double.valueOf(max) : (Comparable) Integer.valueOf((int) max));
        // SpinnerNumberModel does not move its value when a bound changes, so this check pulls the
        // current value under the new maximum.
        if (getValue() > max) {
            setValue(max);
        }
    }

    public void setMaximum(Double max) {
        // Unboxes directly, so null is not a valid argument here; only the Integer overload takes
        // null.
        setMaximum(max.doubleValue());
    }

    /**
     * A null maximum leaves the field unbounded above, as for a setting without a maximum.
     */
    public void setMaximum(Integer max) {
        if (max == null) {
            // Only the bound is removed; the current value stays as it is.
            model.setMaximum(null);
        } else {
            setMaximum(max.doubleValue());
        }
    }

    /**
     * Sets the step of the buttons.
     */
    public void setStepSize(double step) {
        // An integer field rounds the step, so 1.6 becomes 2. The decimal editor's pattern was
        // fixed from the step in the constructor and does not follow this change.
        model.setStepSize(decimal ? (Number) Double.valueOf(step) : (Number) Integer.valueOf((int) Math.round(step)));
    }

    public void setMinimum(double min) {
        // Integer fields truncate the bound, and the value is then raised to it if it lies below,
        // because the model does not do this itself.
        model.setMinimum(decimal ? (Comparable) Double.valueOf(min) : (Comparable) Integer.valueOf((int) min));
        if (getValue() < min) {
            setValue(min);
        }
    }

    /**
     * A null minimum leaves the field unbounded below, as for a setting without a minimum.
     */
    public void setMinimum(Integer min) {
        if (min == null) {
            model.setMinimum(null);
        } else {
            setMinimum(min.doubleValue());
        }
    }

    /**
     * Takes over the text typed into the field. A text that is no number is reported through
     * {@link #onParseError(ParseException)} and the old value stays.
     *
     * @return the value
     */
    public Object commit() {
        // Commits the typed text first so the returned value includes it; after a parse error the
        // old value is returned.
        commitChange();
        return spinner.getValue();
    }

    public void commitChange() {
        try {
            // commitEdit throws ParseException when the editor's text cannot be read as a value of
            // the model.
            spinner.commitEdit();
        } catch (ParseException e) {
            onParseError(e);
        }
    }

    /**
     * Called when the typed text is no number; the old value stays.
     */
    protected void onParseError(ParseException e) {
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setValue(spinner.getValue());
    }

    public void addChangeListener(ChangeListener l) {
        spinner.addChangeListener(l);
    }

    /**
     * Sets the one listener that hears the changes besides those added.
     */
    public void setListener(ChangeListener l) {
        if (listener != null) {
            // The previous listener is removed first, so this method keeps at most one listener
            // attached.
            spinner.removeChangeListener(listener);
        }
        listener = l;
        if (l != null) {
            spinner.addChangeListener(l);
        }
    }

    public void setEditable(boolean editable) {
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setEditable(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Swing does not pass the enabled state on to children, so the spinner is set directly.
        spinner.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        // Reports the spinner's state, which setEnabled keeps equal to the panel's unless the
        // spinner is changed directly.
        return spinner.isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        spinner.setVisible(visible);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        spinner.setToolTipText(text);
    }

    @Override
    public Dimension getPreferredSize() {
        // When a form has moved the spinner into its own container through getSpinner, the empty
        // panel reports the spinner's size instead of its own.
        return spinner.getParent() == this ? super.getPreferredSize() : spinner.getPreferredSize();
    }
}
