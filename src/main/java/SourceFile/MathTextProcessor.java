/*
 * Contract for splitting text into text and formula segments, converting math markup to MathML and
 * detecting it.
 */
package SourceFile;

import java.util.List;
import java.util.StringTokenizer;

public interface MathTextProcessor {

	String extractMathChunks(FontSpec fontSpec, StringTokenizer tokenizer, String text, List<MathSegment> segments);
	String convertToMathML(String text);
	boolean containsMath(List<String> texts);

}
