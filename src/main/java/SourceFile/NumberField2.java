/*
 * Wraps a JSpinner with a number model and reports to a ValueChangeListener only when the
 * committed value really differs from the last reported or programmatically set one. Every spinner
 * change event and every focus loss on the editor's text field route into commitChange, which
 * commits the typed text and compares it with initialValue. The updating flag is cleared around
 * programmatic changes (setValue, bounds, step size, commit), so the events these raise are
 * ignored. The getters commit pending text first, so they return what the user typed rather than
 * the last committed value.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/******************************************************************************
*                                                                             *
*                             N U M B E R   F I E L D                         *
*                                                                             *
******************************************************************************/

public class NumberField2 {
	private static final Logger logger = Logger.getLogger(NumberField2.class.getName());

	public static final Dimension defaultSize = new Dimension(50,22);

	private Object initialValue;
	private ValueChangeListener listener;
	private JSpinner spinner;
	/**
	 * True means spinner change events are treated as user edits. Code that changes the spinner
	 * itself sets it to false for the duration, so commitChange returns early.
	 */
	private boolean updating = true;

	/***************************************/

	public NumberField2(int value, int max, int min, ValueChangeListener listener) {
		// The start value is clamped into [min, max] because SpinnerNumberModel rejects a value
		// outside its bounds. For example, value 15 with max 10 starts at 10.
		if (value < min) {value = min;} else if (value > max) {value = max;}

		spinner = new JSpinner(new SpinnerNumberModel(value,min,max,1));
		setListener(listener);

		// setValue records the value as initialValue without firing, so the first real edit is
		// compared against it.
		setValue(value);

		spinner.setFont(UiConstants.PLAIN_FONT_12);
		spinner.setPreferredSize(defaultSize);
		spinner.setMinimumSize(defaultSize);

		spinner.setEditor(new JSpinner.NumberEditor(spinner,"0"));
		// Must run after setEditor: the new editor's text field is the one that gets the focus.
		installFocusListener();
		}

	/***************************************/

	public NumberField2(int value, ValueChangeListener listener) {
		spinner = new JSpinner(new SpinnerNumberModel(value,null,null,1));

		setListener(listener);

		setValue(value);

		spinner.setFont(UiConstants.PLAIN_FONT_12);
		spinner.setPreferredSize(defaultSize);
		spinner.setMinimumSize(defaultSize);

		spinner.setEditor(new JSpinner.NumberEditor(spinner,"0"));
		installFocusListener();
		}

	/***************************************/

	public NumberField2(double value, double max, double min, double step, ValueChangeListener listener) {
		if (value < min) {value = min;} else if (value > max) {value = max;}

		spinner = new JSpinner(new SpinnerNumberModel(value,min,max,step));

		setListener(listener);
		installFocusListener();

		setValue(value);

		spinner.setFont(UiConstants.PLAIN_FONT_12);
		spinner.setPreferredSize(defaultSize);
		spinner.setMinimumSize(defaultSize);

		// The model was built with this same step, so this call returns at its equality check and
		// the default editor is kept. A later call with a different step replaces the editor with
		// one using a pattern from Stuff.decimalPattern.
		setStepSize(step);
		}

	/***************************************/

	public void setStepSize(double step) {
		SpinnerNumberModel model = (SpinnerNumberModel) getSpinner().getModel();

		Number stepSize = model.getStepSize();
		// Double.equals compares the boxed values, so an int-based model's Integer step never
		// equals the double step, and that model always gets a new editor.
		if ((stepSize != null) && stepSize.equals(step))
			return;

		// The previous flag is restored rather than set to true, so a call made while updating is
		// false leaves it false.
		boolean b = updating;
		updating = false;
		model.setStepSize(step);
		spinner.setEditor(new JSpinner.NumberEditor(spinner,Stuff.decimalPattern(step)));
		updating = b;
		}

	/***************************************/

	private void installFocusListener() {
		JComponent component = spinner.getEditor();
		// Component 0 of a default spinner editor is its formatted text field, which is the part
		// that takes keyboard focus.
		component.getComponent(0).addFocusListener(new SpinnerFocusListener(this));
		}

	/***************************************/

	public JSpinner getSpinner() {
		return (spinner);
		}

	/***************************************/

	private void setListener(ValueChangeListener listener) {
		this.listener = listener;
		// Every model change, including arrow clicks, goes through commitChange; the updating flag
		// decides whether it counts.
		spinner.addChangeListener(e -> commitChange());
		}

	///////////////////////////////// getters and setters

	public int getInt() {
		commit();
		return (((SpinnerNumberModel) spinner.getModel()).getNumber().intValue());
		}

	/***************************************/

	public long getLong() {
		commit();
		return (((SpinnerNumberModel) spinner.getModel()).getNumber().longValue());
		}

	/***************************************/

	public double getDouble() {
		commit();
		return (((SpinnerNumberModel) spinner.getModel()).getNumber().doubleValue());
		}

	/***************************************/

	public void setValue(Object value) {
		// initialValue is set together with the value, so the change this causes is not reported
		// later as a user edit.
		updating = false;
		initialValue = value;
		spinner.setValue(value);
		updating = true;
		}

	/***************************************/

	public <T extends Number & Comparable<T>> void setMaximum2(T maximum) {
		updating = false;
		((SpinnerNumberModel)spinner.getModel()).setMaximum(maximum);
		updating = true;
		}

	/***************************************/

	public <T extends Number & Comparable<T>> void setMinimum2(T minimum) {
		updating = false;
		((SpinnerNumberModel)spinner.getModel()).setMinimum(minimum);
		updating = true;
		}

	/***************************************/

	public Object commit() {
		// A parse error leaves the spinner's last valid value in place; onParseError is the hook
		// for subclasses to react to it.
		try {
			updating = false;
			spinner.commitEdit();
			}
		catch (ParseException pe) {
			if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE,"",pe);}
			onParseError(pe);
			}
		finally {
			updating = true;
			}
		return (spinner.getValue());
		}

	/***************************************/

	protected void onParseError(ParseException pe) {
		}

	///////////////////////////////// listener support --- the value changed event is only fired when the value changed really!!!

	public void commitChange() {
		// Ignored while a programmatic change runs. commit itself clears updating, so the change
		// event that commitEdit raises re-enters here and returns at once.
		if (!updating) {return;}

		Object value = commit();
		if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE,"Initial:" + initialValue + " | Current:" + value);}

		// A first non-null value always fires and becomes the new baseline.
		if ((initialValue == null) && (value != null)) {
			fireChange();
			initialValue = value;
			}
		else if (initialValue != null) {
			if ((initialValue instanceof Number) && (value instanceof Number)) {
				// Numbers are compared as doubles with a 1e-6 tolerance. Integer 5 and Double 5.0
				// count as equal, while 5 and 5.01 fire.
				if (Math.abs(((Number)initialValue).doubleValue() - ((Number)value).doubleValue()) > 0.000001) {
					fireChange();
					initialValue = value;
					}
				else {
					logger.log(Level.FINE,"Equal values");
					}
				}
			else if (!initialValue.equals(value)) {
				fireChange();
				initialValue = value;
				}
			else {
				logger.log(Level.FINE,"Equal values");
				}
			}
		else {
			logger.log(Level.FINE,"Equal values");
			}
		}

	/***************************************/

	private void fireChange()
		{
		if (listener != null) {listener.valueChanged();}
		}

	/***************************************/

	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
		}

	/***************************************/

	public boolean isEnabled() {
		return (spinner.isEnabled());
		}

	/***************************************/

	public void addChangeListener(ChangeListener l) {
		spinner.addChangeListener(l);
		}

	///////////////////////////////// trivial stuff

	public Dimension getPreferredSize() {
		return (spinner.getPreferredSize());
		}

	/***************************************/

	public void setMaximumSize(Dimension maximumSize)
		{
		spinner.setMaximumSize(maximumSize);
		}

	/***************************************/

	public void setValue(int value)
		{
		setValue((Object)value);
		}

	/***************************************/

	public void setValue(double value)
		{
		setValue((Object)value);
		}

	/***************************************/

	public void setVisible(boolean aFlag)
		{
		spinner.setVisible(aFlag);
		}

	/***************************************/

	public void setToolTipText(String text)
		{
		spinner.setToolTipText(text);
		}
	}
