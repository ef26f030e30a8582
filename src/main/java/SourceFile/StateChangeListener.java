package SourceFile;

import java.util.HashMap;

/**
 * Callback informing that the state has changed.
 */
public interface StateChangeListener {
	/**
	 * @return a HashMap of parameters where the enabled state needs to be changed.
	 */
	HashMap<Setting2, ValidationResult> changeInState(TextStore ts);
}
