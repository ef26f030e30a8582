/*
 * Supplies the fonts and line spacing for a report: six stored font specs and a spacing value,
 * each of which the getters replace with a PdfDocumentUtils or LineSpacingDefaults default for the
 * session whenever it is null. Three constructors fill these in different ways: from a session
 * alone, from explicit specs, or from integer settings read through a TextStore. Renderers call
 * the use-named accessors, which map onto the six style getters.
 */
package SourceFile;

import com.lowagie.text.Font;

import org.jetbrains.annotations.NotNull;

/**
 * Container für Buchstabengrößen und Zeilenabstand.
 *
 */
public class ReportLayout {
	/**
	 * Used only for defaults; stays null when the explicit-spec constructor is used.
	 */
	private Evaluation session;
	
	/**
	 * A null style means the matching getter falls back to the session default.
	 */
	private FontSpec defaultStyle, titleStyle, bodyStyle,
	  subtitleStyle, textStyle, labelStyle;
	private LayoutSettings2 lineSpacing;
	
	public ReportLayout(Evaluation db) {
		session = db;
	}
	
	public ReportLayout(FontSpec defaultStyle, FontSpec titleStyle, FontSpec bodyStyle,
			FontSpec subtitleStyle, FontSpec textStyle, FontSpec labelStyle,
			LayoutSettings2 lineSpacing) {
		this.defaultStyle = defaultStyle;
		this.titleStyle = titleStyle;
		this.bodyStyle = bodyStyle;
		this.subtitleStyle = subtitleStyle;
		this.textStyle = textStyle;
		this.labelStyle = labelStyle;
		this.lineSpacing = lineSpacing;
	}

	public ReportLayout(IntSetting defaultStyle, IntSetting titleStyle, 
			IntSetting bodyStyle, IntSetting subtitleStyle, IntSetting textStyle, IntSetting labelStyle,
			IntSetting lineSpacing, @NotNull TextStore q) {
		// The session has to be set first, because each step below starts from a getter that may
		// fall back to session defaults; a setting only replaces the size, e.g. a body setting of
		// 12 yields the session's large font at size 12.
		session = q.getEvaluation();
		
		if (bodyStyle != null) {
			this.bodyStyle = getBodyStyle().withSize(bodyStyle.getInt(q));
		}
		if (subtitleStyle != null) {
			this.subtitleStyle = getSubtitleStyle().withSize(subtitleStyle.getInt(q));
		}
		if (titleStyle != null) {
			this.titleStyle = getTitleStyle().withSize(titleStyle.getInt(q));
		}
		if (textStyle != null) {
			this.textStyle = getTextStyle().withSize(textStyle.getInt(q));
		}
		if (labelStyle != null) {
			this.labelStyle = getLabelStyle().withSize(labelStyle.getInt(q));
		}
		if (defaultStyle != null) {
			// Runs after the body step, so the default style takes the body style, possibly
			// already resized, and gives it its own size.
			this.defaultStyle = getBodyStyle().withSize(defaultStyle.getInt(q));
		}
		if (lineSpacing != null) {
			this.lineSpacing = new LayoutSettings2(lineSpacing.getInt(q));
		}
	}
	
	public FontSpec getDefaultStyle() {
		// Falls back to the same large font as getBodyStyle, so default and body differ only when
		// set.
		return defaultStyle != null ? defaultStyle : PdfDocumentUtils.getLargeFont(session);
	}

	public FontSpec getTitleStyle() {
		return titleStyle != null ? titleStyle : PdfDocumentUtils.getHeadingFont(session);
	}

	public FontSpec getBodyStyle() {
		return bodyStyle != null ? bodyStyle : PdfDocumentUtils.getLargeFont(session);
	}

	public FontSpec getSubtitleStyle() {
		return subtitleStyle != null ? subtitleStyle : PdfDocumentUtils.getMediumFont(session);
	}
	
	public FontSpec getTextStyle() {
		return textStyle != null ? textStyle : PdfDocumentUtils.getSmallFont(session);
	}
	
	public FontSpec getLabelStyle() {
		return labelStyle != null ? labelStyle : PdfDocumentUtils.getTinyFont(session);
	}
	
	/*
	 * The section renderers ask for fonts by use. The header font is the size of page header and
	 * footer (the first size a report passes), the label font the size of diagrams and legends.
	 */

	public FontSpec getDefaultFont() {
		return getDefaultStyle();
	}

	public FontSpec getHeaderFont() {
		return getDefaultStyle();
	}

	public FontSpec headerFont() {
		return getDefaultStyle();
	}

	public FontSpec getTitleFont() {
		return getTitleStyle();
	}

	public FontSpec titleFont() {
		return getTitleStyle();
	}

	public FontSpec getBodyFont() {
		return getBodyStyle();
	}

	public FontSpec subtitleFont() {
		return getSubtitleStyle();
	}

	public FontSpec textFont() {
		return getTextStyle();
	}

	public FontSpec descriptionFont() {
		return getTextStyle();
	}

	public FontSpec getFootnoteFont() {
		return getTextStyle();
	}

	public FontSpec getNoteFont() {
		return getTextStyle();
	}

	public FontSpec boldFont() {
		// Derived from the text style on each call, so bold and italic follow any size set for it.
		return FontSpec.withStyle(getTextStyle(), Font.BOLD);
	}

	public FontSpec italicFont() {
		return FontSpec.withStyle(getTextStyle(), Font.ITALIC);
	}

	public FontSpec emphasisFont() {
		return italicFont();
	}

	public FontSpec getLabelFont() {
		return getLabelStyle();
	}

	public FontSpec getGraphicsFont() {
		return getLabelStyle();
	}

	public LayoutSettings2 getRenderer() {
		return lineSpacing != null ? lineSpacing : LineSpacingDefaults.defaultLayout;
	}
}
