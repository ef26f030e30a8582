/*
 * Callback that receives a new int value; what the value means depends on the code that calls it.
 */
package SourceFile;

public interface ValueListener {

	void onValueChanged(int newVal);

}
