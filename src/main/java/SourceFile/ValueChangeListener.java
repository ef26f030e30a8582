/*
 * No-argument callback that ImageSizeSlider fires when the user changes the width.
 */
package SourceFile;

@FunctionalInterface
public interface ValueChangeListener
{

	public void valueChanged();
}
