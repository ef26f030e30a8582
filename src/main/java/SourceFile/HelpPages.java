/*
 * Keeps German page titles and HTML help boxes for portal pages, plus the help keys derived from
 * the page groups. The page arrays and both tables are filled during class initialization. The
 * help texts are built from the titles, so the titles must be in place first. Help keys are built
 * on the first request and cached, and getHelpText falls back to the link syntax hint.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class HelpPages {

	public static final String [] homePages = { "Home" };
	/**
	 * This runs once at class load, so YouWin is listed only if Feature.VERLOSUNG is allowed at
	 * that moment.
	 */
	private static String [] buildPublicPages() {
		Vector<String> result = new Vector<String>();
		result.add("EvalPage");
		result.add("ErgebnisPage");
		result.add ("Fragebogen");
		result.add("PreviewBogen");
		result.add("ZensusConfirmPage");
		if(Initializer.isFeatureAllowed(Feature.VERLOSUNG)){
			result.add("YouWin");
		}
		return SettingSupport.toStringArray(result);
	}
	private static String [] buildLoginPages() {
		Vector<String> result = new Vector<String>();
		result.add("ZensusLoginPage");
		result.add("FachPage");
		result.add("ErrorPage");
		return SettingSupport.toStringArray(result);
	}
	/**
	 * These initializers run before pageTitles is created. Neither builder reads the tables, so
	 * they do not depend on that order.
	 */
	public static final String [] publicPages = buildPublicPages();
	public static final String [] loginPages = buildLoginPages();
	// lazily built list of "<page>_help" keys
	private static String [] helpKeys;

	/**
	 * Maps a page name to its German display title.
	 */
	public static Hashtable<String, String> pageTitles = new Hashtable<>();
	/**
	 * Maps a page name to its complete HTML help box, as built by buildHelpBox.
	 */
	public static Hashtable<String, String> pageHelpTexts = new Hashtable<>();


	static {
		pageTitles.put("Hinweise", "Hinweise");
		pageTitles.put("ErrorPage", "Fehlermeldung");
		pageTitles.put("Fragebogen", "Fragebogen");
		pageTitles.put("PreviewBogen", "Fragebogen (Voransicht)");
		pageTitles.put("ZensusConfirmPage", "Bestätigung");
		pageTitles.put("EvalPage", "Evaluation");
		pageTitles.put("ZeitraumPage", "Zeitraum");
		pageTitles.put("FachPage", "Startseite");
		pageTitles.put("Home", "Portalstartseite");
		pageTitles.put("ErgebnisPage", "Ergebnis");
		pageTitles.put("ZensusLoginPage", "Tokeneingabe");
		pageTitles.put("AccessDeniedPage", "Zugang verweigert");
		pageTitles.put("YouWin", "Gewinnbenachrichtigung");
		pageTitles.put("EvalChoicePage", "Evaluation wählen");
		pageTitles.put("LegalNoticePage",  "Impressum");
		pageTitles.put("PrivacyPolicyPage",  "Datenschutz");

		// These must come after the title puts, because buildHelpBox reads pageTitles and would
		// otherwise use the raw page key as the heading.
		pageHelpTexts.put("EvalPage",  buildHelpBox("EvalPage", "Liste der Veranstaltungen der Evaluation."));
		pageHelpTexts.put("ErgebnisPage", buildHelpBox("ErgebnisPage", "Ergebnisseite einer Veranstaltung; unabhängig davon, ob es sich um eine Detailauswertung mit Histogrammen für jede Frage oder eine Profilinienauswertung handelt."));
		pageHelpTexts.put("Fragebogen", buildHelpBox("Fragebogen", "Im echten Fragebogen; bei schrittweiser Fragenpräsentation oder bei Rückfragen zu Fehleingaben erscheint die Box ebenfalls."));
		pageHelpTexts.put("PreviewBogen", buildHelpBox("PreviewBogen", "In der Vorschau des Fragebogens zu einer Veranstaltung."));
		pageHelpTexts.put("ZensusConfirmPage", buildHelpBox("ZensusConfirmPage", "Bestätigung der erfolgreichen Abgabe eines Fragebogens."));
		pageHelpTexts.put("YouWin", buildHelpBox("YouWin", "Benachrichtigung, dass Teilnehmende einen Gewinn bei der Verlosung erzielt haben."));
		pageHelpTexts.put("ZensusLoginPage", buildHelpBox("ZensusLoginPage", "Eingabe eines Tokens, wenn Teilnehmende einen Fragebogen aufrufen, ohne bereits ein Token eingegeben zu haben."));
		pageHelpTexts.put("FachPage", buildHelpBox("FachPage", "Übersichtsseite über die zukünftigen, aktuellen und abgeschlossenen Evaluationen."));
		pageHelpTexts.put("ErrorPage", buildHelpBox("ErrorPage", "Allgemeine Fehlerseite, die bei einem Systemfehler erscheint."));
	}

	public static synchronized String [] getHelpKeys()
	{
		if (helpKeys == null) {
			// The capacity leaves room for two keys beyond the page groups, though only Home_help
			// is ever added.
			List<String> helpKeysB = new ArrayList<String>(2 + publicPages.length + loginPages.length);

			// Login page keys come first, then public page keys, each formed as the page name plus
			// _help.
			for (String p : loginPages)
				helpKeysB.add(p + "_help");
			for (String p : publicPages)
				helpKeysB.add(p + "_help");
			// Home_help is added only when Initializer.isUnizensusMode() holds and there is either
			// no project or the project equals Area2.getRoot(). Because the result is cached, this
			// check runs only on the first call.
			if (Initializer.isUnizensusMode() && (! Application.hasProject() || Application.getProject().equals(Area2.getRoot())))
				helpKeysB.add("Home_help");

			helpKeys = helpKeysB.toArray(new String [0]);
		}

		return helpKeys;
	}

	private static String buildHelpBox(String pagekey, String content) {
		StringBuilder helpContent = new StringBuilder();
		helpContent.append("<html>");
		helpContent.append("<h2>");
		String title = pageTitles.get(pagekey);
		// A page without a title entry shows its key as the heading.
		if (title == null) title = pagekey;
		helpContent.append(title);
		helpContent.append("</h2>");
		helpContent.append("<p>");
		helpContent.append("Diese Box wird auf folgenden Seiten im Portal eingeblendet:");
		helpContent.append("<p>");
		helpContent.append(content);
		helpContent.append("<p>");
		helpContent.append(getLinkSyntaxHint(true)); //keine verschachtelten html Tags
		helpContent.append("<p>");
		helpContent.append("</html>");
		return helpContent.toString();
	}

	/**
	 * With innerTag true the result has no html tags of its own, which suits embedding in
	 * buildHelpBox. With false it is wrapped as a complete html document for getHelpText.
	 */
	public static String getLinkSyntaxHint(boolean innerTag) {
		StringBuilder builder = new StringBuilder();
		
		if (! innerTag) builder.append("<html>");
		
		builder.append(HtmlTags.wrapUnorderedList(PdfDocumentUtils.paragraphRulesHelp));
		
		builder
			.append(HtmlTags.wrapParagraph("Hyperlinks können in HTML-Syntax (z.B.: &lt;a href=\"URL\"&gt;BEZEICHNUNG&lt;/a&gt;) angegeben werden."))
			.append("<br/><br/>");

		if (! innerTag) builder.append("</html>");
		
		return builder.toString();
	}
	
	/**
	 * A null or unknown context falls back to the standalone hint. For example, Hinweise has a
	 * title but no help box, so it returns the hint.
	 */
	public static String getHelpText(String helpContext) {
		String text = null;
		if (helpContext != null) {
			text = pageHelpTexts.get(helpContext);
		}
		if(text == null) {
			text = getLinkSyntaxHint(false);
		}
		return text;
	}

}
