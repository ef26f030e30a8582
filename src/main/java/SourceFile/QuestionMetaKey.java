/*
 * Enumerates the meta attributes a question can carry, each with a short attribute id, a meta key
 * that may be null, a German description and a default boolean. The constructor checks the id
 * length. For ids of the form customN it also links the constant to the N-th custom flag from the
 * configured extensions, so isEnabled answers from that flag and otherwise falls back to the
 * default. fromAttId and isNotExternalId look constants up by attribute id, and getMetaKey and
 * getKey both return the meta key.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum QuestionMetaKey
{
	/**
	 * The only constant whose id matches the customN pattern, so the only one that can be linked
	 * to a configured custom flag; isEnabled then depends on the first configured flag and
	 * otherwise falls back to false.
	 */
	CUSTOM_1("custom1","CUSTOM1","",false),
	EXTERNAL_ID("extid","EXTERNALID","Externe ID",false), //$NON-NLS-1$ //$NON-NLS-2$

	MC_WEIGHT_MULT("mc.wmult","MC_WEIGHT_MULT","Multiplikator f\u00fcr das Gewicht",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_WEIGHT_OPTIMUM("mc.opt","METAKEY_MC_WEIGHT_OPT","Optimumwert f\u00fcr das Gewicht",false), //$NON-NLS-1$ //$NON-NLS-2$
	USE_SLIDER("use_slider","METAKEY_USE_SLIDER","Schieberegler",false), //$NON-NLS-1$ //$NON-NLS-2$
	IS_PERSONCODE("is_personcode","METAKEY_IS_PERSONCODE","Personenkodefrage",false), //$NON-NLS-1$ //$NON-NLS-2$
	EXPLANATION_FRAME("explanation_frame","METAKEY_EXPLANATION_FRAME","Erl\u00e4uterung ohne Rahmen drucken",false), //$NON-NLS-1$ //$NON-NLS-2$
	CODEPLAN_VALUE("codeplan_value","METAKEY_CODEPLAN_VALUE","Codeplanwert",false), //$NON-NLS-1$ //$NON-NLS-2$
	CODEPLAN_COL_OTHER_ANSWER("codeplan.other_ans","METAKEY_OTHER_ANSWER_COL_CODEPLAN","Codeplan-Spaltenname f. Sonstiges-Antworten",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_PAPER_LAYOUT("mc.layout","METAKEY_MC_LAYOUT","MC-Papier-Layoutstrategie",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_PAPER_TRANSPOSE("mc.transpose","METAKEY_MC_PAPER_TRANSPOSE","MC-Papier-Antwortreihenfolge",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_WEB_LAYOUT("mc.web.layout","METAKEY_MC_WEB_LAYOUT","MC-Web-Layoutstrategie",false), //$NON-NLS-1$ //$NON-NLS-2$
	NUMBER_QUESTION_LAYOUT("num_quest.layout","METAKEY_NUMBER_QUESTION_LAYOUT","Zahlenwertfragen-Layoutstrategie",false), //$NON-NLS-1$ //$NON-NLS-2$
	FREETEXT_MARKING_PLACEMENT("freetext.marking.pla","METAKEY_FREETEXT_MARKING_PLACEMENT","Punktefeld f\u00fcr Freitextfragen",false), //$NON-NLS-1$ //$NON-NLS-2$
	PAPER_ALIGNMENT("paper.alignment","METAKEY_PAPER_ALIGNMENT","Textausrichtung im Papierfragebogen",false), //$NON-NLS-1$ //$NON-NLS-2$
	KPRIM("mc.layout.kprim","METAKEY_MC_LAYOUT_KPRIM","MC-Fragen mit K-Prim-Layout",false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	FREETEXT_SAMPLE_SOLUTION("ft.sample.solution","METAKEY_FREETEXT_SAMPLE_SOLUTION","Musterl\u00f6sung f\u00fcr Freitextfragen",false), //$NON-NLS-1$ //$NON-NLS-2$
	TRAINING_QUESTION("numberreco.training","METAKEY_TRAINING_QUESTION","f\u00fcr Ziffernerkennungstraining",false), //$NON-NLS-1$ //$NON-NLS-2$
	NUMQ_STARTS_WITH_1("num.startwith.1","NUMQ_START_WITH_1","Zahlenwertfragen auf Papierb\u00f6gen: Tabelle mit 1 beginnen",false), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Constants built with true here report isEnabled() as true, since none of them can be linked
	 * to a custom flag.
	 */
	FORMAT_STRING("numq.format","METAKEY_FORMAT_STRING","Formatstring f\u00fcr Zahlen- und Platzhalterfragen",true), //$NON-NLS-1$ //$NON-NLS-2$
	FORMAT_DATE("dateq.format","METAKEY_FORMAT_DATE","Formatstring f\u00fcr Datumsfragen",true), //$NON-NLS-1$ //$NON-NLS-2$
	QUESTION_NUMBER_PAPER("paper.number","METAKEY_QUESTION_NUMBER_PAPER","Fragennummer auf Papierfrageb\u00f6gen",false), //$NON-NLS-1$ //$NON-NLS-2$
	QUESTION_NOTE_PAPER("paper.note","METAKEY_QUESTION_NOTE_PAPER","Hinweis nach Frage auf Papierfrageb\u00f6gen",true), //$NON-NLS-1$ //$NON-NLS-2$
	QUESTION_NOTES("question.notes","METAKEY_QUESTION_NOTES","Notizen zur Frage",false), //$NON-NLS-1$ //$NON-NLS-2$
	NUMQ_RAWDATA_STRATEGY("num.raw.strategy","NUMQ_EXPORT_AS","Zahlenwert-Ausgabe in den Rohdaten",false), //$NON-NLS-1$ //$NON-NLS-2$
	MULTI_SEL_RAWDATA_STRATEGY("mcms.raw.strategy","MULTISELECT_EXPORT_AS","Darstellung der gew\u00e4hlten Antworten in den Rohdaten",false), //$NON-NLS-1$ //$NON-NLS-2$
	NO_DDVARIABLE_TEXT("noddvariabletext","METAKEY_NO_DDVARIABLE_TEXT","Text der Frage, wenn Variable nicht ersetzt werden kann",true), //$NON-NLS-1$ //$NON-NLS-2$
	MARKING_SIZE("marking.size","METAKEY_MARKING_SIZE","Ankreuzfeldgr\u00f6\u00dfe",false), //$NON-NLS-1$ //$NON-NLS-2$
	MIN_DATE("dateq.min","METAKEY_MIN_DATE","Mindestwert f\u00fcr Datumsfragen",false), //$NON-NLS-1$ //$NON-NLS-2$
	MAX_DATE("dateq.max","METAKEY_MAX_DATE","H\u00f6chstwert f\u00fcr Datumsfragen",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_ANSWERS_CODED("mc.coded","MC_ANSWERS_CODED","Antworten auf den B\u00f6gen mit A,B,C,... kodieren",false), //$NON-NLS-1$ //$NON-NLS-2$
	IMAGE_PER_LANGUAGE("image.per.lang","METAKEY_IMAGE_PER_LANGUAGE","Unterschiedliche Bilder je Sprache",false), //$NON-NLS-1$ //$NON-NLS-2$
	FREETEXT_PAPERQUEST_PLACEMENT("ft.pq.placement","METAKEY_FREETEXT_PAPER_POS","Position des Freitextfeldes auf dem Papierfragebogen",false), //$NON-NLS-1$ //$NON-NLS-2$
	FREETEXT_POINTS_RESTRICTION("ft.point.restrict","FREETEXT_POINTS_RESTRICTION","Beschr\u00e4nkung auf bestimmte Teilpunktzahlen",false), //$NON-NLS-1$ //$NON-NLS-2$
	POINTS_INTERVAL("points.interval","POINTS_INTERVAL","Punkteaufteilung",false), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * This id has exactly 20 characters, the longest the constructor accepts.
	 */
	BARCODE_WIDTH("freeq.barcode.width","METAKEY_BARCODE_WIDTH","Breite des Barcodes",false), //$NON-NLS-1$ //$NON-NLS-2$
	BARCODE_HEIGHT("freeq.barcode.height","METAKEY_BARCODE_HEIGHT","H\u00f6he des Barcodes",false), //$NON-NLS-1$ //$NON-NLS-2$
	BARCODE_TYPE("freeq.barcode.type","METAKEY_BARCODE_TYPE","Art des Barcodes",false), //$NON-NLS-1$ //$NON-NLS-2$
	BARCODE_VALIDATION("freeq.barcode.valid","METAKEY_BARCODE_VALIDATION","Ausdruck zur Validierung des Barcodes",false), //$NON-NLS-1$ //$NON-NLS-2$
	BARCODE_FIELD_TEXT("freeq.barcode.text","METAKEY_BARCODE_FIELD_TEXT","Text im Klebefeld des Barcodes",true), //$NON-NLS-1$ //$NON-NLS-2$
	DUAL_ANSWERRANGE_MARKER("scaledq.dual.marker","METAKEY_DUAL_ANSWERRANGE_MARKER","Markierung, ob Teil einer Doppelskalafrage",false), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A null meta key is allowed; getMetaKey and getKey then return null for this constant, as for
	 * the other constants built with null.
	 */
	ASKED_SINGLESEL_MULTI_TRUE("klaus.mc.sgl.ma",null,"Wurde bei dieser Frage gefragt, ob es OK ist, dass sie Einfachauswahl hat, aber mehrere wahre Antwortoptionen?",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_ANSWER_SORTING_STRATEGY("mc.ans.sort","METAKEY_MC_ANSWER_SORTING_STRATEGY","Antwortsortierung",false), //$NON-NLS-1$ //$NON-NLS-2$
	POLARITY_PROFILE("scaled.pol.prof","METAKEY_POLARITY_PROFILE","Skalierte Frage ist Polarit\u00e4tsprofil",false), //$NON-NLS-1$ //$NON-NLS-2$
	ONLINE_QUESTION_SPACE("online.quest.space","METAKEY_ONLINE_QUESTION_SPACE","Abstand zum vorherigen Element im Portal",false), //$NON-NLS-1$ //$NON-NLS-2$
	MAX_RANKING_ANSWER_COUNT("max.ranking.answers","METAKEY_MAX_RANKING_ANSWERS","Anzahl der maximal zuzuordnenden Antworten",false), //$NON-NLS-1$ //$NON-NLS-2$
	MIN_RANKING_ANSWER_COUNT("min.ranking.answers","METAKEY_MIN_RANKING_ANSWERS","Anzahl der mindetens zuzuordnenden Antworten",false), //$NON-NLS-1$ //$NON-NLS-2$
	KEEP_TOGETHER("keep.together","KEEP_TOGETHER","Soll dieses Element im Papierfragebogen mit dem n\u00e4chsten zusammengehalten werden",false), //$NON-NLS-1$ //$NON-NLS-2$
	WILDCARD_LAYOUT_STRATEGY("wildcard.layout","METAKEY_WILDCARD_LAYOUT_STRATEGY","Layout Platzhalterfrage",false), //$NON-NLS-1$ //$NON-NLS-2$
	RESULT_EMAIL_ADDRESS("resul.email.address","RESULT_EMAIL_ADDRESS","Frage ist Frage f\u00fcr R\u00fcckantwort",false), //$NON-NLS-1$ //$NON-NLS-2$
	TEXTFIELD_WRITING_IMG("textf.writing.img","TEXTFIELD_WRITING_IMG","Im Textfeld ein Handsymbol einf\u00fcgen",false), //$NON-NLS-1$ //$NON-NLS-2$
	CATEGORIZED_QUESTION("cat.question", null,"Frage/Antwort, die mit dieser ZW-Frage kategorisiert wird.", false), //$NON-NLS-1$ //$NON-NLS-2$
	HAS_CATEGORY_QUESTIONS("has.catq", null,"ob die Frage Kategoriefragen hat.", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	IS_IBAN_DE("is.iban.de","IS_IBAN_DE","ob die Frage eine IBAN-Frage mit L\u00e4ndercode DE ist.",false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	PREFILL_ANSWER("prefill.answer","PREFILL_ANSWER","Vorausgef\u00fcllte Antwort",true), //$NON-NLS-1$ //$NON-NLS-2$
	FORMULA("formula","FORMULA","Formel",true), //$NON-NLS-1$ //$NON-NLS-2$
	FORMULA_PAPERTEXT("formulapaper","FORMULA_PAPER","Formel Ersatztext",true), //$NON-NLS-1$ //$NON-NLS-2$
	OLD_FREETEXTPOINTS("oldftpoints",null,"Bisherige Klausspeicherung der Punkte f\u00fcr FT",false), //$NON-NLS-1$ //$NON-NLS-2$
	FORMULA_QUESTION_HIDE_RESULT("formulahide","FORMULA_HIDE_ONLINE","Hintergrundformelfrage",false), //$NON-NLS-1$ //$NON-NLS-2$
	SHOW_NOTE_POPUP("shownotepopup","SHOW_NOTE","ob Hinweis als Pop-Up zu dieser Frage im Online-Editor aktiviert ist",false), //$NON-NLS-1$ //$NON-NLS-2$
	GEO_LOCALIZATION_MODE("geolocalizationmode","GEO_LOCALIZATION_MODE","ob automatisch oder per Knopfdruck die Ortung erfolgen soll",false), //$NON-NLS-1$ //$NON-NLS-2$
	HTML_TEXTS_UNESCAPED("htmltextsunescaped","HTML_TEXTS_UNESCAPED","ob HTML in Frage- und Antworttexten nicht escaped werden soll",false), //$NON-NLS-1$ //$NON-NLS-2$
	MEDIATYPE("mediatype","MEDIATYPE","ob Frage auf Papier- und/oder Onlineb\u00f6gen angezeigt/erfasst werden soll",false), //$NON-NLS-1$ //$NON-NLS-2$
	IS_IMAGE_QUESTION("is.image.quest","IS_IMAGE_QUEST","ob es eine Hochladem\u00f6glichkeit ist.",false), //$NON-NLS-1$ //$NON-NLS-2$
	IMAGE_QUESTION_MAX_SIZE("image.quest.max.size","IMAGE_QUEST_MAX_SIZE","max. Gr\u00f6\u00dfe des Bildes",false), //$NON-NLS-1$ //$NON-NLS-2$
	MULTISELECT_MODE("mutliselect.mode","MULTISELECT_MODE","Art der Mehrfachauswahl",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_MAX_ANSWERS("mc.max.answers","MC_MAX_ANSWERS","Maximale Antwortzahl",false), //$NON-NLS-1$ //$NON-NLS-2$
	MC_HAS_EXTRA("mc.extra","METAKEY_MC_HAS_EXTRA","MC-Frage mit Zusatzantwort",false), //$NON-NLS-1$ //$NON-NLS-2$
	FRIDA_QUALIDATA("frida.qualidata","FRIDA_QUALIDATA","Qualit\u00e4tsdaten einer Aufgabenversion",false), //$NON-NLS-1$
	KLAUS_FREETEXT_BACKGROUND("klaus.ftbg","KLAUS_FREETEXT_BG","Hintergrundbild im Antwortbereich",false), //$NON-NLS-1$
	KLAUS_FREETEXT_BG_REPEAT("klaus.ftbgrep","KLAUS_FREETEXT_BG_REPEAT","Wiederholung des Hintergrundbilds",false), //$NON-NLS-1$
	WILDCARD_FLAG("wildcard.flag","WILDCARD_FLAG","Markierung des Platzhalterelements",false); //$NON-NLS-1$
	/**
	 * Short identifier of at most 20 characters, matched by fromAttId and isNotExternalId.
	 */
	@NonNls
	private String attId;
	
	/**
	 * Value returned by both getMetaKey and getKey; null for some constants.
	 */
	@NonNls
	private String metaKey;
	
	private String description;
	
	/**
	 * Value that isEnabled returns when no custom flag is linked.
	 */
	private boolean defaultValue;
	
	/**
	 * True when the given id differs from EXTERNAL_ID's id "extid"; a null argument throws
	 * NullPointerException because equals is called on it.
	 */
	public static boolean isNotExternalId(String attId)
	{
		return !attId.equals(EXTERNAL_ID.attId);
	}
	
	QuestionMetaKey(@NonNls String attId, @NonNls String metaKey, @NonNls
	String description, boolean defaultValue)
	{
		// Runs for each constant while the enum class initializes, so an id that is too long makes
		// class initialization fail rather than a single lookup. Example: "freeq.barcode.height"
		// has 20 characters and passes, but one more character would throw.
		if(attId.length() > 20)
			throw new IllegalArgumentException("attid too long (>20 chars): "+attId); //$NON-NLS-1$
		this.attId = attId;
		this.metaKey = metaKey;
		this.description = description;
		this.defaultValue = defaultValue;
		// customN keys take their flag from the N-th configured custom flag, if present
		if(attId.matches("^custom\\d+$")) //$NON-NLS-1$
		{
			// This runs during enum initialization, so the first use of this enum triggers the
			// call to Initializer.getExtensions().
			List lst = Initializer.getExtensions().getCustomFlags();
			// Strips the prefix and converts to a zero-based index: custom1 gives 0 and so takes
			// the first list entry.
			int index = Integer.parseInt(attId.replaceFirst("^custom","")) - 1; //$NON-NLS-1$ //$NON-NLS-2$
			// With fewer configured flags than the index needs, customFlag stays null and the
			// default applies. Example: an empty list leaves custom1 on its default of false.
			if(lst.size() > index)
				customFlag = (CustomFlag) lst.get(index);
		}
		
	}
	
	/**
	 * Set only in the constructor; null unless a matching custom flag was configured.
	 */
	private CustomFlag customFlag;

	/**
	 * Asks the linked flag on every call, so the answer is whatever the flag currently reports;
	 * without a flag the fixed default is returned.
	 */
	public boolean isEnabled()
	{
		if(customFlag != null)
			return customFlag.isEnabled();
		else
			return defaultValue;
	}


/**
 * getter für attId
 */
 public String getAttId()
	{
	 return attId;
	}

/**
 * getter für metaKey
 */
 public String getMetaKey()
	{
	 return metaKey;
	}

/**
 * The key under which the attribute appears in imported questionnaires, i.e. the meta key.
 */
 public String getKey()
	{
	 return metaKey;
	}

	/**
	 * Linear search over all constants; returns null when no id matches, including for a null
	 * argument, since String.equals returns false for null.
	 */
	public static QuestionMetaKey fromAttId(@NonNls String attId) 
	{
		for(QuestionMetaKey key : values())
			if(key.getAttId().equals(attId))
				return key;
		return null;
	}

	
}
