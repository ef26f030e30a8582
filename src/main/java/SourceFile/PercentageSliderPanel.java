/*
 * Slider setting that shows its value as two complementary percentages, each with a caption, and
 * has an optional help button. The IntSetting constructor binds the slider to a database value for
 * load and save and fills the labels at once. The other constructor takes title and help key
 * directly. A change listener on the slider calls updateLabels, so the two labels follow every
 * move.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.miginfocom.layout.CC;

class PercentageSliderPanel extends Setting {

    protected JSlider slider;

    private IntSetting settingsAccessor;

    private String helpKey;

    private String helpTitle;

    private JLabel leftValueLabel;

    private JLabel rightValueLabel;

    private String leftCaption;

    private String rightCaption;

    public PercentageSliderPanel( IntSetting settingsAccessor, int min, int max, int value, String leftCaption, String rightCaption ) {
        this.settingsAccessor = settingsAccessor;
        this.slider = new JSlider( min, max, value );
        slider.setOpaque( false );
        slider.addChangeListener( new SliderLabelListener( this ) );
        this.leftValueLabel = new JLabel( "" );
        this.rightValueLabel = new JLabel( "" );
        this.helpTitle = settingsAccessor.getName();
        this.helpKey = settingsAccessor.getHelp();
        this.leftCaption = leftCaption;
        this.rightCaption = rightCaption;
        // The labels are filled here, so they show the start value before the slider is first
        // moved.
        updateLabels();
    }

    /**
     * This constructor leaves settingsAccessor null, so load and save depend on the other
     * constructor; its labels stay empty until the slider first changes.
     */
    public PercentageSliderPanel( String helpTitle, int min, int max, int value, String helpKey, String leftCaption, String rightCaption ) {
        this.slider = new JSlider( min, max, value );
        slider.setOpaque( false );
        slider.addChangeListener( new SliderLabelAltListener( this ) );
        this.leftValueLabel = new JLabel( "" );
        this.rightValueLabel = new JLabel( "" );
        this.helpTitle = helpTitle;
        this.helpKey = helpKey;
        this.leftCaption = leftCaption;
        this.rightCaption = rightCaption;
    }

    /**
     * Shows the value and its complement to 100, so value 30 gives "30%" and "70%"; a maximum
     * above 100 would make the right label negative.
     */
    void updateLabels() {
        int value = slider.getValue();
        int right = 100 - value;
        leftValueLabel.setText( value + "%" );
        rightValueLabel.setText( right + "%" );
    }

    @Override
    public void addTo( JPanel panel ) {
        // The first cell is split into five parts (caption, value, slider, caption, value), or six
        // when a help button follows.
        panel.add( new JLabel( this.leftCaption + ":" ), new CC().spanX( 2 ).split( helpKey == null ? 5 : 6 ).alignY( "center" ) );
        panel.add( leftValueLabel, new CC().alignY( "center" ) );
        panel.add( slider, new CC().gapX( "20px", "20px" ).alignY( "center" ) );
        panel.add( new JLabel( this.rightCaption + ":" ), new CC().alignY( "center" ) );
        panel.add( rightValueLabel, new CC().growX().alignX( "left" ).alignY( "center" ) );
        if( helpKey != null ) {
            // Each call replaces the static Setting.sharedButton, so it refers to the help button
            // built most recently by any code that sets it.
            Setting.sharedButton = GuiFactory.createButton( helpTitle, this.helpKey );
            panel.add( Setting.sharedButton, new CC().alignY( "center" ) );
        }
    }

    @Override
    public void load() {
        slider.setValue( settingsAccessor.getInt( (TextStore) Application.getDatabase() ) );
    }

    @Override
    public void save() {
        settingsAccessor.setInt( Application.getDatabase(), slider.getValue() );
    }

    public Integer getSliderValue() {
        return slider.getValue();
    }

    @Override
    public void setEnabledState( boolean enabled ) {
        slider.setEnabled( enabled );
    }

    @Override
    public Object getValue() {
        return getSliderValue();
    }

}
