/*
 * Copies the rectangle stored under the position box's selected name into the owner's rectangle,
 * then notifies the owner's listeners. An unknown name leaves the rectangle unchanged but still
 * notifies.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

class PositionChangeListener2 implements ValueChangeListener {

    final PositionSelector owner;

    PositionChangeListener2(PositionSelector o) {
        owner = o;
    }

    @Override
    public void valueChanged() {
        DoubleRectangle rect = owner.positions.get(String.valueOf(owner.positionBox.getSelectedItem()));
        if (rect != null) {
            owner.rectangle.x = rect.x;
            owner.rectangle.y = rect.y;
            owner.rectangle.h = rect.h;
            owner.rectangle.w = rect.w;
        }
        owner.fireChanged();
    }
}
