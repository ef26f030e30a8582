/*
 * Wraps a message key; hasKey is false exactly when the key is null.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class ErrorKey {
	private final boolean hasKey;
	private final String key;

	ErrorKey(@NonNls String key) {

		this.key = key;
		this.hasKey = key != null;
	}

}
