/*
 * Labelled integer spinner bound to an IntSetting in the application database, with an optional
 * help button. The IntSetting constructor takes label, help key and range from the setting, then
 * keeps the setting for load and save. setErrorMessage puts its text on the spinner's tooltip,
 * which subclasses use to explain why it is disabled.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class IntegerFieldPanel extends Setting {

    private SpinnerField valueField;

    private String label;

    private IntSetting settingsAccessor;

    private JButton helpButton;

    public IntegerFieldPanel( IntSetting settingsAccessor ) {
        // Delegates first, then sets settingsAccessor, so the field is only set once the spinner
        // and help button already exist.
        this( settingsAccessor.getName(), settingsAccessor.getHelpKey(Application.getDatabase()), settingsAccessor
                .getMinValue().intValue(), settingsAccessor.getMaxValue().intValue() );
        this.settingsAccessor = settingsAccessor;
    }

    /**
     * This constructor leaves settingsAccessor null, so load and save depend on the IntSetting
     * constructor.
     */
    public IntegerFieldPanel( String label, String helpKey, int min, int max ) {
        this.label = label;
        // The start value is 0 clamped into [min, max]: min=5, max=10 gives 5; min=-3, max=10
        // gives 0; min=-10, max=-2 gives -2.
        this.valueField = GuiFactory.createNumberSpinner( Math.min( Math.max( 0, min ), max ), min, max, null );
        if( helpKey != null ) {
            helpButton = GuiFactory.createButton( label, helpKey );
        }
    }

    @Override
    public void addTo( JPanel panel ) {
        panel.add( GuiFactory.createLabel2( this.label ), new CC().newline() );
        CC cc = new CC().growX();
        panel.add( valueField.getSpinner(), cc );
        if( helpButton != null ) {
            // cc is the same object passed with the spinner, and split(2) is set on it before the
            // help button is added with no constraint of its own.
            cc.setSplit( 2 );
            panel.add( helpButton );
        }
    }

    public void setErrorMessage( String message ) {
        this.valueField.setToolTipText( message );
    }

    @Override
    public void load() {
        valueField.setValue( settingsAccessor.getInt( (TextStore) Application.getDatabase() ) );
    }

    @Override
    public void save() {
        settingsAccessor.setInt( Application.getDatabase(), valueField.getInt() );
    }

    public Integer getValue8() {
        return valueField.getInt();
    }

    @Override
    public void setEnabledState( boolean enabled ) {
        this.valueField.setEnabled( enabled );
    }

    @Override
    public Object getValue() {
        return getValue8();
    }

}
