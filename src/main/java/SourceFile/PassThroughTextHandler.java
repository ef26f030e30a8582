/*
 * Math processor that passes text through unchanged: no MathML conversion, no math reported, and
 * no math segments added. One shared instance is created lazily under a lock.
 */
package SourceFile;

import java.util.List;
import java.util.StringTokenizer;

public class PassThroughTextHandler implements MathTextProcessor {

	private static PassThroughTextHandler instance;

	private PassThroughTextHandler() {
	}

	public static synchronized PassThroughTextHandler getInstance() {
		if (instance == null) {
			instance = new PassThroughTextHandler();
		}
		return instance;
	}

	@Override
	public String convertToMathML(final String equation) {
		return equation;
	}

	@Override
	public boolean containsMath(final List<String> paras) {
		return false;
	}

	@Override
	public String extractMathChunks(final FontSpec fontSpec, final StringTokenizer tokenizer, final String clean, final List<MathSegment> mathSegments) {
		return clean;
	}

}
