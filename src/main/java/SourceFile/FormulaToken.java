/*
 * Holds one formula tag found by FormulaParser, the number of characters before it and the tag's
 * own length, so a caller can cut the text around it. toElement turns the tag into a PDF chunk,
 * converting LaTeX to MathML first and drawing the result with the medium font of the
 * application's database.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A formula found in a text by {@link FormulaParser#parse(String)}: the plain text before it, and
 * the formula tag ([math]...[/math] or [mathml]...[/mathml]) itself.
 */
public class FormulaToken {

	/** The number of characters of plain text before the formula. */
	public final int textLength;
	/** The number of characters of the formula tag, from its opening to the end of its closing tag. */
	public final int tokenLength;
	/** The formula tag as written. */
	private final String tag;

	FormulaToken(int textLength, String tag) {
		this.textLength = textLength;
		// The token length comes from the tag itself, so it covers the opening tag, its options,
		// the content and the closing tag.
		this.tokenLength = tag.length();
		this.tag = tag;
	}

	/**
	 * Renders the formula as an image chunk in the standard text size: LaTeX ([math]) is converted
	 * to MathML first, then the MathML is drawn as {@link TextPreprocessor} draws it.
	 *
	 * @throws IOException if the formula can't be rendered
	 */
	public Element toElement() throws IOException {
		String mathml = tag;
		// Tags already recognised as MathML skip the conversion; everything else goes through
		// MathConverter.convertToMathML.
		if (!TextPreprocessor.containsMathml(mathml)) {
			mathml = MathConverter.getInstance().convertToMathML(mathml);
		}
		FontSpec font = FontSpec.withStyle(PdfDocumentUtils.getMediumFont(Application.getDatabase()), Font.NORMAL);
		// An empty tokenizer and two new string builders are passed, so nothing outside this call
		// shares them.
		Chunk chunk = TextPreprocessor.renderMathChunk(mathml, new StringTokenizer(""), font, new StringBuilder(),
				new StringBuilder());
		// When rendering yields no chunk, an IOException carries the whole tag text in its
		// message.
		if (chunk == null) {
			throw new IOException("Formel ist fehlerhaft:\n" + tag);
		}
		return chunk;
	}
}
