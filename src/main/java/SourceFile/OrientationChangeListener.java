/*
 * Passes each change of the owner's orientation box to applyOrientation, with the newly selected
 * Orientation.
 */
package SourceFile;

class OrientationChangeListener implements ValueChangeListener {

    final OrientationPanel owner;

    OrientationChangeListener(OrientationPanel o) {
        owner = o;
    }

    @Override
    public void valueChanged() {
        owner.applyOrientation((Orientation) owner.orientationBox.getSelectedItem());
    }
}
