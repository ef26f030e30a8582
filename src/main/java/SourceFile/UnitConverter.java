/*
 * Exposes inherited unit conversions, measuring, symbols, rich text and services of
 * LineSpacingDefaults as static methods and constants under further names. Nothing is computed
 * here beyond a factor of ten, falling back from a missing bold font to the normal one, and
 * recolouring a font. Many names lead to one inherited method, so they behave alike. Overloads of
 * one name choose plain or formatted text by parameter order. configure hands over the services
 * that the getters read back through getStyleService and getFormulaService.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.Nullable;

/**
 * The names under which the PDF code asks for unit conversions and rich-text output. The work is
 * done by {@link LineSpacingDefaults}, whose members are inherited here; the methods below are the
 * other names callers use for them.
 * <p>
 * Units: a point is 1/72 inch. Lengths given in centimetres (text heights, spacings, chart sizes)
 * and positions on the questionnaire page, which are kept in centimetres, are converted to and
 * from points.
 */
public class UnitConverter extends LineSpacingDefaults {

	/**
	 * Formats the OType items of the symbol choice boxes with their localized names.
	 */
	public static final Formatter textExtractor = OTYPE_FORMATTER;

	/**
	 * The layout that text in table cells gets when the caller has no layout of its own.
	 */
	public static final LayoutSettings2 DEFAULT_STYLE = defaultLayout;

	/**
	 * The width of an answer symbol; layouts add it to the width of the label beside the symbol.
	 */
	public static final float lineGap = symbolSize;

	/**
	 * The size of circle symbols that contain a character; the calibration sheet draws its circles
	 * in it.
	 */
	public static final float textHeight = CHAR_SYMBOL_SIZE;

	// --- lengths in centimetres to points

	public static float toPoints(float cm) {
		// All six methods down to toHeight call cmToPoints and differ only in name. At 1/72 inch
		// per point, 1 cm is about 28.35 points, so 2 cm gives about 56.7.
		return cmToPoints(cm);
	}

	/**
	 * Unrelated to the constant textHeight: this converts a length, while the field holds a symbol
	 * size.
	 */
	public static float textHeight(float cm) {
		return cmToPoints(cm);
	}

	public static float fromCentimeters(float cm) {
		return cmToPoints(cm);
	}

	public static float spacingUnits(float cm) {
		return cmToPoints(cm);
	}

	public static float lengthToPoints(float cm) {
		return cmToPoints(cm);
	}

	public static float toHeight(float cm) {
		return cmToPoints(cm);
	}

	// --- points to centimetres and millimetres

	public static float fromPoints(float points) {
		// The way back from the group above: about 28.35 points give 1 cm.
		return ptToCm(points);
	}

	public static float pointsToUnits(float points) {
		return ptToCm(points);
	}

	/**
	 * Points to centimetres, for positions on the recognized page, which are kept in centimetres.
	 */
	public static float convert(float points) {
		return ptToCm(points);
	}

	public static float pointsToMm(float points) {
		// Ten times the centimetres. For example, 72 points, one inch, give 2.54 cm and so 25.4
		// mm.
		return ptToCm(points) * 10f;
	}

	/**
	 * Points to the unit of positions on the recognized page (centimetres, as {@link #convert}), in
	 * which the fixed code positions of {@link PositionPreset} are given.
	 */
	public static float toMillimetres(float points) {
		return ptToCm(points);
	}

	// --- millimetres to points

	public static float mmToUnits(float mm) {
		// Millimetres to points: 1 mm is 72 / 25.4 ≈ 2.83 points, so 10 mm gives about 28.35.
		return mmToPoints(mm);
	}

	public static float lineGap(float mm) {
		// Unrelated to the constant lineGap of the same name, which holds the symbol width.
		return mmToPoints(mm);
	}

	public static float heightToPoints(int mm) {
		// The int is widened to float before the conversion, so whole millimetres lose nothing.
		return mmToPoints(mm);
	}

	/**
	 * Positions on the questionnaire page are kept in millimetres; the page preview draws them in
	 * points.
	 */
	public static float unitsToPixels(float mm) {
		return mmToPoints(mm);
	}

	public static float toPixels(float mm) {
		return mmToPoints(mm);
	}

	public static float pixelsToUnits(float points) {
		// Gives the same result as pointsToMm and is the way back from unitsToPixels and toPixels.
		return ptToCm(points) * 10f;
	}

	// --- inches

	public static float toCentimetres(float inches) {
		return inchesToCm(inches);
	}

	/**
	 * @return the centimetres of one inch, for a resolution given per inch
	 */
	public static float scaleFor(float inches) {
		return inchesToCm(inches);
	}

	public static float cmToInch(float cm) {
		// cmToInch and toInches both call cmToInches, so 2.54 cm give 1 inch with either.
		return cmToInches(cm);
	}

	public static float toInches(float cm) {
		return cmToInches(cm);
	}

	/**
	 * @return the scale of an image whose width is given in tenths of an inch
	 */
	public static float toScale(float inches) {
		return inchesToCm(inches);
	}

	public static float inchToMm(float inches) {
		// One inch is 25.4 mm.
		return inchesToMm(inches);
	}

	/**
	 * @return the size of an image of the given pixels at the given resolution, in points
	 */
	public static float pixelsToPoints(int pixels, int dpi) {
		// Pixels divided by dots per inch give inches, and inches times 72 give points. For
		// example, 300 pixels at 150 dpi are 2 inches, which is 144 points.
		return ratioToPoints(pixels, dpi);
	}

	/**
	 * @return the pixel size of an A4 page at the given resolution
	 */
	public static Dimension dimensionFor(int dpi) {
		// A4 is 210 × 297 mm, about 8.27 × 11.69 inches, so 300 dpi gives roughly 2480 × 3508
		// pixels. How the result is rounded is up to getA4Size.
		return getA4Size(dpi);
	}

	// --- measuring and borders

	public static float getWidth(PdfPCell cell) {
		// getWidth, contentWidth and measureHeight(PdfPCell) all measure with measureCellWidth, so
		// they agree for the same cell.
		return measureCellWidth(cell);
	}

	public static float contentWidth(PdfPCell cell) {
		return measureCellWidth(cell);
	}

	public static float measureWidth(Paragraph paragraph) {
		// A Paragraph is an Element, so this method and measureHeight(Element) call the same
		// measureElement.
		return measureElement(paragraph);
	}

	/**
	 * The length that the cell's content needs along its text, which is the height of a column
	 * title cell that is rotated upright.
	 */
	public static float measureHeight(PdfPCell cell) {
		return measureCellWidth(cell);
	}

	/**
	 * The length that the element needs along its text; a number placed before a question uses it
	 * as its hanging indent.
	 */
	public static float measureHeight(Element element) {
		return measureElement(element);
	}

	public static PdfPCell withBorder(PdfPCell cell, int border) {
		// withBorder and styleCell make the same call and return setCellBorder's result for
		// chaining.
		return setCellBorder(cell, border);
	}

	public static PdfPCell styleCell(PdfPCell cell, int border) {
		return setCellBorder(cell, border);
	}

	// --- symbols

	public static String bullet() {
		return getBullet();
	}

	public static Chunk createOptionChunk(OType oType, String tagPrefix, int pos, QuestionType questionType,
			boolean prorating, char c, Color color) {
		return createTaggedSymbol(oType, tagPrefix, pos, questionType, prorating, c, color);
	}

	public static BufferedImage renderIcon(OType oType) {
		return createSymbolImage(oType);
	}

	// --- text with markup

	public static List<Element> createChunks(String text, FontSpec font) {
		// createChunks and toPhrases are not aliases of each other: one calls toChunks, the other
		// toElements.
		return toChunks(text, font);
	}

	public static List<Element> toPhrases(String text, FontSpec font) {
		return toElements(text, font);
	}

	/**
	 * Adds the text to the paragraph, with the paragraph's leading set for the font. The callers
	 * name this in several ways.
	 */
	public static void addText(String text, FontSpec font, Paragraph paragraph) {
		// Every method that takes text, font and paragraph in that order goes to addPlainText. The
		// overloads with the paragraph first take a bold font and go to addFormula.
		addPlainText(text, font, paragraph);
	}

	public static void fillParagraph(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	public static void addParagraph(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	public static void appendText(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	public static void addToParagraph(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	public static void addParagraphText(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	/**
	 * textExtractor is also the name of the constant holding OTYPE_FORMATTER. A call with
	 * arguments resolves to this method or its overload below, while the bare name means the
	 * field.
	 */
	public static void textExtractor(String text, FontSpec font, Paragraph paragraph) {
		addPlainText(text, font, paragraph);
	}

	/**
	 * Adds formatted text and formulas; bold parts use the bold font, or the normal font if none is
	 * given.
	 */
	public static void appendText(Paragraph paragraph, String text, FontSpec font, @Nullable FontSpec bold) {
		// boldOr runs before addFormula in every formatted overload, so addFormula gets a non-null
		// bold font from these methods whenever font is not null.
		addFormula(paragraph, text, font, boldOr(font, bold));
	}

	public static void fillParagraph(Paragraph paragraph, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(paragraph, text, font, boldOr(font, bold));
	}

	public static void appendText(Paragraph paragraph, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		// The layout overloads pass the caller's LayoutSettings2 through. DEFAULT_STYLE serves
		// callers that have no layout of their own.
		addFormula(paragraph, text, font, boldOr(font, bold), layout);
	}

	public static void fillParagraph(Paragraph paragraph, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(paragraph, text, font, boldOr(font, bold), layout);
	}

	public static void addText(Document document, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(document, text, font, boldOr(font, bold));
	}

	public static void addText(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(document, text, font, boldOr(font, bold), layout);
	}

	public static void addText(Paragraph paragraph, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(paragraph, text, font, boldOr(font, bold), layout);
	}

	public static void addFormattedText(Document document, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(document, text, font, boldOr(font, bold));
	}

	public static void addParagraph(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(document, text, font, boldOr(font, bold), layout);
	}

	public static void writeText(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(document, text, font, boldOr(font, bold), layout);
	}

	public static void writeText(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			int alignment, LayoutSettings2 layout) {
		// alignment comes before layout, and both are passed on as given.
		addFormula(document, text, font, boldOr(font, bold), alignment, layout);
	}

	public static void addDocumentText(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(document, text, font, boldOr(font, bold), layout);
	}

	public static void addTextWithLayout(Document document, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(document, text, font, boldOr(font, bold), layout);
	}

	public static void addAlignedCellText(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			int alignment, LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), alignment, layout);
	}

	public static void addText(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(cell, text, font, boldOr(font, bold));
	}

	public static void setCellText(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(cell, text, font, boldOr(font, bold));
	}

	public static void fillCell(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold, int alignment) {
		addFormula(cell, text, font, boldOr(font, bold), alignment);
	}

	public static void fillCell(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), layout);
	}

	public static void addCellText(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), layout);
	}

	public static void fillCellAligned(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			int alignment, LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), alignment, layout);
	}

	public static void setText(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold, int alignment,
			LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), alignment, layout);
	}

	public static void textExtractor(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), layout);
	}

	public static void textExtractor(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			int alignment, LayoutSettings2 layout) {
		addFormula(cell, text, font, boldOr(font, bold), alignment, layout);
	}

	/**
	 * Fills the cell with formatted text and formulas in the given colour.
	 */
	public static void fillCell(PdfPCell cell, String text, FontSpec font, Color color) {
		// The coloured font is used as both the normal and the bold font, so bold parts get the
		// same coloured font as the rest.
		FontSpec colored = font.withColor(color);
		addFormula(cell, text, colored, colored);
	}

	public static void fillCellWithLayout(PdfPCell cell, String text, FontSpec font, Color color, int alignment,
			LayoutSettings2 layout) {
		FontSpec colored = font.withColor(color);
		// Works like fillCell with a colour, with alignment and layout added.
		addFormula(cell, text, colored, colored, alignment, layout);
	}

	public static void fillFormulaCell(PdfPCell cell, String text, FontSpec font, @Nullable FontSpec bold,
			int alignment) {
		addFormula(cell, text, font, boldOr(font, bold), alignment);
	}

	public static void addTextBlock(Document document, String text, FontSpec font, @Nullable FontSpec bold) {
		addFormula(document, text, font, boldOr(font, bold));
	}

	public static void appendFormatted(String text, FontSpec font, Paragraph paragraph) {
		// Like the other methods that take the text first and the paragraph last, this goes to
		// addPlainText.
		addPlainText(text, font, paragraph);
	}

	public static List<Element> toBlocks(String text, FontSpec font, FontFormattingMode mode) {
		// This three-argument toBlocks calls toElements with the formatting mode, not
		// parseFormulaBlocks as the nine-argument overload does.
		return toElements(text, font, mode);
	}

	/**
	 * The paragraphs of a text with formulas, one per line.
	 */
	public static List<Element> toBlocks(String text, FontSpec font, @Nullable FontSpec bold, int indentLeft,
			int indentRight, int alignment, boolean pictureScale, LayoutSettings2 layout, FontFormattingMode mode) {
		// Indents are int here and float in createElements, and both reach parseFormulaBlocks with
		// boldOr applied.
		return parseFormulaBlocks(text, font, boldOr(font, bold), indentLeft, indentRight, alignment, pictureScale,
				layout, mode);
	}

	/**
	 * The paragraphs of a text with formulas, one per line, as the element list that link targets
	 * take.
	 */
	public static Vector<Element> createElements(String text, FontSpec font, @Nullable FontSpec bold, float indentLeft,
			float indentRight, int alignment, boolean pictureScale, LayoutSettings2 layout, FontFormattingMode mode) {
		return parseFormulaBlocks(text, font, boldOr(font, bold), indentLeft, indentRight, alignment, pictureScale,
				layout, mode);
	}

	/**
	 * Lays out one line of formula segments.
	 */
	public static ParagraphBlock toBlock(List<MathSegment> segments, FontSpec font, FontSpec bold, int indentLeft,
			int indentRight, int alignment, boolean pictureScale, LayoutSettings2 layout, Paragraph paragraph) {
		// bold is not marked @Nullable here, but boldOr still falls back to font if it is null.
		return buildLine(segments, font, boldOr(font, bold), indentLeft, indentRight, alignment, pictureScale, layout,
				paragraph);
	}

	private static FontSpec boldOr(FontSpec font, @Nullable FontSpec bold) {
		// For example, addText(cell, text, font, null) sets the bold parts in font itself.
		return bold != null ? bold : font;
	}

	// --- services

	public static void configure(MathTextProcessor formulaService, FontProvider2 fontProvider) {
		// Both services go to initialize; the getters below read them through getStyleService and
		// getFormulaService.
		initialize(formulaService, fontProvider);
	}

	public static FontProvider2 getFontProvider() {
		return getStyleService();
	}

	/**
	 * The font service under the other names its callers use: whether fonts can be chosen, the
	 * font families and the fonts of an evaluation.
	 */
	public static FontProvider2 getInstance() {
		// getFontProvider, getInstance, getPlatform and getFontConfig all return the same
		// getStyleService result.
		return getStyleService();
	}

	public static FontProvider2 getPlatform() {
		return getStyleService();
	}

	public static FontProvider2 getFontConfig() {
		return getStyleService();
	}

	/**
	 * The math service, which turns formula markup in answer texts into MathML.
	 */
	public static MathTextProcessor getTextExtractor() {
		return getFormulaService();
	}
}
