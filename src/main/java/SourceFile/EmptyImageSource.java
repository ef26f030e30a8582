/*
 * A Layoutable that is never visible and gives no width or height spec.
 */
package SourceFile;

class EmptyImageSource implements Layoutable {
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getWidthSpec() {
        return null;
    }

    @Override
    public String getHeightSpec() {
        return null;
    }

}
