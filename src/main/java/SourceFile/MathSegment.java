/*
 * One piece of split text: either plain text or a rendered formula chunk.
 */
package SourceFile;

import com.lowagie.text.Chunk;

public class MathSegment {

	String text;
	Chunk chunk;

	public MathSegment(final String text) {
		this.text = text;
	}

	public MathSegment(final Chunk chunk) {
		this.chunk = chunk;
	}
}
