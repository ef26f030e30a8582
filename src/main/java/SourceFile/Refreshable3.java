/*
 * Single-method callback for components that rebuild what they show in updateUi.
 */
package SourceFile;

@FunctionalInterface
interface Refreshable3 {
	public void updateUi();
}
