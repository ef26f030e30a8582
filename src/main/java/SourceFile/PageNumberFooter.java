/*
 * iText footer in two forms. One is a centred paragraph with a fixed left indent and a right
 * indent widened by a number-dependent block. The other is a page number between two phrases in
 * one font.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

class PageNumberFooter extends HeaderFooter
{
	/**
	 * Field initialisers run after super returns, so this is already set when the first
	 * constructor applies it.
	 */
	private float indent = UnitConverter.lengthToPoints(0.5f);

	public PageNumberFooter(Paragraph before, int cnt)
	{
		super(before, false);
		before.setAlignment(Element.ALIGN_CENTER);
		setBorder(0);
		before.setIndentationLeft(indent);
		before.setIndentationRight(calculateRightIndent(cnt));
	}

	/**
	 * The page number between the two texts, e.g. "\u2013 3 \u2013", all in the given font.
	 */
	public PageNumberFooter(String before, String after, FontSpec font)
	{
		super(new Phrase(before, toFont(font)), new Phrase(after, toFont(font)));
	}

	private static Font toFont(FontSpec font)
	{
		return new Font(font.getBaseFont(), font.getSize(), font.getStyle());
	}

	/**
	 * Right indent = base indent + code width + margin + the width of the count followed by ".00"
	 * at size 13; a count of 1234 measures "1234.00".
	 */
	private float calculateRightIndent(int cnt)
	{
		float lw = DataMatrixElement.getFont().getWidthPoint(cnt + ".00", 13);
		return indent + DataMatrixElement.codeWidth + DataMatrixElement.margin + lw;
	}

	public Paragraph paragraph()
	{
		// Returns the stored paragraph when the footer was built from one, keeping the indents set
		// in the constructor.
		return getBefore() instanceof Paragraph ? (Paragraph) getBefore() : super.paragraph();
	}
}
