/*
 * Couples a JSlider with two labels that show its value and the complement to 100 percent, plus an
 * optional checkbox that switches to a preset value. Slider moves go through SliderChangeListener
 * and checkbox clicks through DefaultCheckActionListener, and both read and write the
 * package-private fields here. The updating flag is true while idle and is cleared around
 * programmatic changes, so those listeners ignore them. getValue returns null while the preset is
 * chosen and the slider position otherwise.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.miginfocom.layout.CC;

public class PercentSlider
{
    private static final Logger LOGGER = Logger.getLogger (
            PercentSlider.class.getName ());

    JSlider               slider;
    private JLabel        valueLabel;
    private JLabel        complementLabel;
    ListenedCheckBox      defaultCheckBox;
    /**
     * When this is false the preset checkbox is never added to the panel, and setValues leaves it
     * unchecked.
     */
    private boolean       defaultEnabled;
    ValueChangeListener   listener;
    /**
     * This is the value the slider jumps to when the preset box is checked; setValues sets it, and
     * it is 0 until then.
     */
    int                   defaultValue;
    /**
     * True while idle. setValues and both listener classes set it to false while they change the
     * slider, so change events fired in the meantime are ignored.
     */
    boolean               updating = true;
    /**
     * Holds the last value passed to setEnabledState, which setValues uses to decide whether the
     * slider may be enabled.
     */
    private boolean       enabled;

    public PercentSlider(ValueChangeListener listener)
    {
        this (true, listener);
    }

    public PercentSlider(boolean defaultEnabled,
                         ValueChangeListener listener)
    {
        // Defaults to a range of 20 to 80 percent, starting at 50.
        this(20, 80, 50, defaultEnabled,listener);
    }

    public PercentSlider (int min,
                          int max,
                          int defaultValue,
                          boolean defaultEnabled,
                          ValueChangeListener listener)
    {
        this.defaultEnabled = defaultEnabled;
        this.listener = listener;
        valueLabel = GuiFactory.createLabel ();
        complementLabel = GuiFactory.createLabel ();
        this.slider = new JSlider (min, max, defaultValue);
        this.slider.setOpaque (false);
        this.slider.addChangeListener(new SliderChangeListener(this));

        defaultCheckBox = GuiFactory.createOptionBox ("Voreinstellung verwenden", listener);
        defaultCheckBox.addActionListener(new DefaultCheckActionListener(this));

        updateLabels();
    }

    void updateLabels ()
    {
        int value = slider.getValue ();
        // Example: a slider at 30 shows 30% on the left and 70% on the right.
        int complement = 100 - value;
        valueLabel.setText (value + "%");
        complementLabel.setText (complement + "%");
    }

    public void addTo (JPanel content, int extraGap)
    {
        // split(5) keeps the left title, value label, filler, right title and complement label in
        // one cell. When there is neither a checkbox nor a help button, that cell is instead
        // skipped ahead by extraGap.
        CC cc = new CC ().split (5).alignY ("center");
        if (defaultEnabled)
        {
            content.add (defaultCheckBox);
            // helpText returns null in this class, so the help button appears only in subclasses
            // that override it.
            if (helpText () != null)
            {
                content.add (GuiFactory.createLabel (), new CC ().spanX (3));
                content.add (GuiFactory.createButton ("Hilfe", helpText ()));
            }
            else
                cc.setSkip (extraGap);
        }
        else
        {
            if (helpText () != null)
            {
                content.add (GuiFactory.createLabel (), new CC ().spanX (3));
                content.add (GuiFactory.createButton ("Hilfe", helpText ()));
            }
            else
                cc.setSkip (extraGap);
        }
        content.add (GuiFactory.createLabel2 (leftTitle () + ":"), cc);
        content.add (valueLabel, new CC ().alignY ("center"));
        content.add (GuiFactory.createLabel (), new CC ().growX ());
        content.add (GuiFactory.createLabel2 (rightTitle () + ":"), new CC ().alignY ("center"));
        content.add (complementLabel, new CC ().alignY ("center"));
        content.add (slider, new CC ().alignY ("center").skip (extraGap).growX ());
    }

    protected String leftTitle ()
    {
        return "Linke Spalte";
    }

    protected String rightTitle ()
    {
        return "Rechte Spalte";
    }


    public void setValues (boolean useDefault, int defaultValue, int value)
    {
        // Clearing the flag first keeps the slider's change event from reaching the value listener
        // while stored values are loaded.
        updating = false;
        this.defaultValue = defaultValue;
        this.defaultCheckBox.setSelected (defaultEnabled && useDefault);
        this.slider.setValue (value);
        // When defaultEnabled is false this evaluates to true regardless of enabled. With a preset
        // box, the box must be unchecked and the enabled state set.
        slider.setEnabled (!defaultEnabled || (!defaultCheckBox.isSelected() && enabled));
        updateLabels ();
        updating = true;
    }

    public Integer getValue ()
    {
        if (defaultCheckBox.isSelected ())
            return null;
        else
            return slider.getValue();
    }

    public void setEnabledState (boolean readOnly)
    {
        // The parameter is stored as the enabled state: true enables the checkbox and, while the
        // preset is unchecked, the slider too.
        enabled = readOnly;
        defaultCheckBox.setEnabled (readOnly);
        slider.setEnabled (readOnly && !defaultCheckBox.isSelected());
    }

    protected String helpText ()
    {
        return null;
    }
}
