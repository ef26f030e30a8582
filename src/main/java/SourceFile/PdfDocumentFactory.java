/*
 * Builds single-page QR code sheets. Each factory method reads the title, text and below-text
 * settings for the evaluation, then fills their placeholders from a course, the evaluation or a
 * participant. It bundles the texts with the string to encode into QrCodeTexts and hands them to
 * QrCodePdfWriter. The methods differ in what the QR code encodes: a course token, an entry page
 * URL, or the configured login URL. The shared logger is also used by QrCodePdfWriter for its
 * errors.
 */
package SourceFile;

import com.lowagie.text.Document;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.FileOutputStream;
import java.util.logging.Logger;

public class PdfDocumentFactory {
	
	static final Logger logger = Logger.getLogger(PdfDocumentFactory.class.getName()); 
	
	public static Document createTokenPdf(FileOutputStream outputStream, Course course, String token, Evaluation context, Language language) {
		// The token is substituted into the below text before survey placeholders are filled, and
		// the same token is the QR content.
		QrCodeTexts content = new QrCodeTexts(SettingSupport.fillSurvey(course, QrTokenSheetType.title.readText(context, language)), SettingSupport.fillSurvey(course, QrTokenSheetType.text.readText(context, language)), SettingSupport.fillSurvey(course, Stuff.replacePlaceholder(QrTokenSheetType.belowText.readText(context, language), "veranstaltungsuniversaltokenlink", token)), token);
		QrCodePdfWriter qrCodePdfWriter = new QrCodePdfWriter(outputStream, context, content);
		return qrCodePdfWriter.build();
	}

	public static Document createPdf(FileOutputStream outputStream, String entryPageUrl, Evaluation context, Language language) {		
		// Without a password, the below text gets a fixed message for qptoken plus the entry page
		// URL; with one, only the fixed password is inserted and projecturl is not replaced here.
		boolean hasNoPw = PasswordUtils.hasNoPassword(context);
		String pwStr = hasNoPw ? Messages.getString("qp.token.practice.no.password") : PasswordUtils.getFixedPassword(context);
		String belowText = Stuff.replacePlaceholder(QrTokenSheetType.belowText.readText(context, language), "qptoken", pwStr);
		if (hasNoPw) {			
			belowText = Stuff.replacePlaceholder(belowText, "projecturl", entryPageUrl);
		}
		String resolvedBelowText = SettingSupport.fillEvaluationText(belowText, context, language);
		QrCodeTexts content = new QrCodeTexts(SettingSupport.fillEvaluation(context, QrTokenSheetType.title.readText(context, language)), 
				SettingSupport.fillEvaluation(context, QrTokenSheetType.text.readText(context, language)), 
				resolvedBelowText, entryPageUrl);
		QrCodePdfWriter qrCodePdfWriter = new QrCodePdfWriter(outputStream, context, content);
		return qrCodePdfWriter.build();
	}
	
	public static Document createTemplatePdf(FileOutputStream outputStream, String entryPageUrl, Participant p, Evaluation context, Language language) {
		// Each text gets evaluation placeholders first, then the participant's group placeholders.
		String title = fillParticipantText(QrTokenSheetType.title.readText(context, language), context, p);
		String text = fillParticipantText(QrTokenSheetType.text.readText(context, language), context, p);
		String belowText = fillParticipantText(QrTokenSheetType.belowText.readText(context, language), context, p);
 
		QrCodeTexts content = new QrCodeTexts(title, text, belowText, entryPageUrl);
		QrCodePdfWriter qrCodePdfWriter = new QrCodePdfWriter(outputStream, context, content);
		return qrCodePdfWriter.build();
	}

	private static String fillParticipantText(String text, Evaluation context, Participant p) {
		return SettingSupport.fillGroups(p, context, SettingSupport.fillEvaluation(context, text));
	}

	public static Document createDefaultPdf(FileOutputStream outputStream, Course c) {
		// Uses the course's own evaluation and the default language, and encodes the login URL
		// setting instead of a passed-in URL.
		Evaluation context = c.getEvaluation();
		Language defLang = Language.getDefaultLanguage();
		QrCodeTexts content = new QrCodeTexts(SettingSupport.fillSurvey(c, QrTokenSheetType.title.readText(context, defLang)), SettingSupport.fillSurvey(c, QrTokenSheetType.text.readText(context, defLang)), SettingSupport.fillSurvey(c, QrTokenSheetType.belowText.readText(context, defLang)), ExamSettings.loginUrl.valueFor(context));
		QrCodePdfWriter qrCodePdfWriter = new QrCodePdfWriter(outputStream, context, content);
		return qrCodePdfWriter.build();
	}
}
