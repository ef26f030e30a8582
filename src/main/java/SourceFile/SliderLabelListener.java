/*
 * ChangeListener, registered by PercentageSliderPanel's IntSetting constructor, that refreshes the
 * owner's two percentage labels whenever the slider's state changes.
 */
package SourceFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderLabelListener implements ChangeListener {

    final PercentageSliderPanel owner;

    SliderLabelListener( PercentageSliderPanel owner ) {
        this.owner = owner;
    }

    @Override
    public void stateChanged( ChangeEvent e ) {
        owner.updateLabels();
    }

}
