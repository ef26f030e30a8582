package SourceFile;

import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Formatted input field that notifies a change listener when its text changed on focus loss.
 * To read the value, use parseValue()
 */
public class FormattedInputField<T> extends JFormattedTextField {


    /**
     * Text field that reports a change on focus loss; parseValue returns null when the text does
     * not parse.
     */
    private ValueChangeListener changeListener;
    private T lastValue;



    public FormattedInputField(Format format, ValueChangeListener list) {
        super(format);
        changeListener=list;
        setHorizontalAlignment(JFormattedTextField.LEADING);
        addFocusListener(new CommitOnFocusLostListener(this));
    }

    public T parseValue() {
        try {
            // commitEdit fails on unparsable text, so invalid input yields null instead of the
            // previous value.
            commitEdit();
        } catch (ParseException x) {
            return null;
        }
        //noinspection unchecked
        return (T) getValue();
    }

    /**
     * Checks, if the value of the textfield has changed. If so, fires the change event.
     */
    public void commitOnFocusLost() {
        // First non-blank input after an empty state always counts as a change.
        if (lastValue==null && !getText().trim().isEmpty()){
            notifyChanged();
            lastValue=parseValue();
        }
        // The parsed value is compared with the last reported value, so a change is reported only
        // when the value differs.
        else if(lastValue!=null && !lastValue.equals(parseValue())){
            notifyChanged();
            lastValue=parseValue();
        }
    }

    private void notifyChanged() {
        if (changeListener!=null) changeListener.valueChanged();
    }



}
