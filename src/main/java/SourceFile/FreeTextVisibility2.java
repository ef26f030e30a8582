/*
 * Enumerates five choices for which free-text answers a report shows. Each choice carries a stored
 * id, a German display label and three flags. The isXSelected methods map a choice back onto those
 * flags. Static helpers supply the setting's title, the parameter label, the help texts and a
 * RowCondition that decides whether the setting applies at all. Several static methods only
 * delegate to one another, so one text or rule has more than one entry point.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum FreeTextVisibility2 implements Identifiable {
	/**
	 * Arguments follow the constructor order: stored id, label, anonymized, publicOnly,
	 * withImages. The last flag is false only for DO_NOT_SHOW, so showsImages also returns true
	 * for the two anonymized choices.
	 */
	ALL_WITH_IMAGES("all", "Alle Freitextfragen, Texte und Bilder", false, false, true), //$NON-NLS-1$
	ALL_ONLY_ANONYMIZED("allwoimages", "Alle Freitextfragen, nur Texte", true, false, true), //$NON-NLS-1$ //$NON-NLS-2$
	ONLY_PUBLIC_WITH_IMAGES("onlypub", "Nur öffentliche Freitextfragen, Texte und Bilder", false, true, true), //$NON-NLS-1$ //$NON-NLS-2$
	ONLY_PUBLIC_ONLY_ANONYMIZED("onlypubwoimages", "Nur öffentliche Freitextfragen, nur Texte", true, true, true), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * DO_NOT_SHOW sets anonymized and publicOnly to true, so isSecondSelected and isThirdSelected
	 * also return true for it; only isFirstSelected tells it apart from
	 * ONLY_PUBLIC_ONLY_ANONYMIZED.
	 */
	DO_NOT_SHOW("dontshow", "Nicht anzeigen", true, true, false) //$NON-NLS-1$ //$NON-NLS-2$
	;

	private final String dbValue;
	private final String label;
	private final boolean anonymized;
	private final boolean publicOnly;
	private final boolean withImages;

	FreeTextVisibility2(String pDbValue, String pLabel, boolean pAnonymized, boolean pPublicOnly, boolean pWithImages){
		this.dbValue = pDbValue;
		this.label = pLabel;
		this.anonymized = pAnonymized;
		this.publicOnly = pPublicOnly;
		this.withImages = pWithImages;
	}

	public boolean isAnonymized() {
		return anonymized;
	}
	
	public boolean isPublicOnly() {
		return publicOnly;
	}
	
	public boolean showsImages() {
		return withImages;
	}

	/** The first option of the report's free-text choice: free-text answers are shown at all. */
	public boolean isFirstSelected() {
		// True for four of the five constants.
		return this != DO_NOT_SHOW;
	}

	/** The second option: only the answers to public questions are shown, see {@link #isPublicOnly()}. */
	public boolean isSecondSelected() {
		return isPublicOnly();
	}

	/** The third option: texts only, without the image answers, see {@link #isAnonymized()}. */
	public boolean isThirdSelected() {
		return isAnonymized();
	}

	@NotNull
	@Override
	public String getDbId() {
		return dbValue;
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return label;
	}
	
	public static String getHelpText(String pTitle){
		// pTitle must not be null, because equals is called on it. Passing exactly the value of
		// getTitle() selects the short help, and any other title selects the long one. For
		// example, getHelpText(getTitle()) returns the getShortHelp text.
		if(pTitle.equals(getTitle())){
			return getShortHelp();
		}
		return getLongHelp();
	}
	
	public static String getParameterLabel(String pTitle){
		// The title is prefixed unchanged, followed by a colon and the fixed label text.
		return pTitle + ": Antworten auf Freitextfragen anzeigen (Welche)"; //$NON-NLS-1$
	}
	
	public static String getTitle(){
		return "Antworten auf Freitextfragen anzeigen"; //$NON-NLS-1$
	}
	
	public static RowCondition createRule(){
		// Each call creates a new PublicCommentsVisibility, so the lazily built restriction inside
		// it is not shared between callers.
		return new PublicCommentsVisibility();
	}

	/**
	 * The label of the visibility setting, see {@link #getTitle()}.
	 */
	public static String getSettingLabel(){
		// Returns the same text as getTitle(), so renaming the title also renames the setting
		// label.
		return getTitle();
	}

	public static String createHelpText(String pTitle){
		return getHelpText(pTitle);
	}

	public static RowCondition getSettingCondition(){
		// Delegates to createRule, so every call also yields a fresh condition object.
		return createRule();
	}
	
	private static String getLongHelp() {
		// The text embeds the display labels of the two anonymized choices, so editing those
		// labels in the constants changes this help text as well.
		return
				"Wählen Sie hier, ob Antworten auf öffentliche Freitextfragen in der Auswertung angezeigt werden. In Profilauswertungen werden diese Antworten immer am Ende des Dokuments angezeigt.\n\n" //$NON-NLS-1$
				+ "Falls Sie Papierbögen erfassen, werden die Antworten zunächst als Bild gespeichert, was eventuell die Anonymität gefährdet. " //$NON-NLS-1$
				+ "In der Perspektive \"Rohdaten\", Sicht \"Abtippen\", können diese Bilder abgetippt werden, um sie zu anonymisieren.\n" //$NON-NLS-1$
				+ "Wenn Sie einer der Optionen \"" + ALL_ONLY_ANONYMIZED.getDisplayName() + "\" oder \"" + ONLY_PUBLIC_ONLY_ANONYMIZED.getDisplayName() + "\" wählen, werden nur bereits abgetippte Texte oder online erhobene Antworten eingeblendet.";
	}

	private static String getShortHelp() {
		return
		"Sie können hier wählen, welche Antworten auf Freitextfragen in den PDFs, die aus dem Portal geladen werden können," +
				" eingeblendet werden. Zum einen können Sie dies entlang des Feldes \"Antworten öffentlich\" der Freitextfragen w" +
				"ählen, zum anderen entlang der Erhebungsform.\n\n" +
		"Online gegebene Antworten sind direkt als Text gespeichert. Wenn Sie Papierbögen erfassen, werden die Antworten zunäc" +
		"hst als Bild gespeichert, was eventuell die Anonymität gefährdet. " +
		"In der Perspektive \"Rohdaten\", Sicht \"Abtippen\", können diese Bilder abgetippt werden, um sie zu anonymisieren" +
		". Danach sind auch diese Antworten als Texte gespeichert.";
	}
	
	public static String getParameterHelp(String pTitle) {
		// Starts with whichever help text getHelpText selects for pTitle and then appends a fixed
		// note. That note quotes pTitle as the parameter that has no effect when the answers are
		// hidden elsewhere.
		return
		getHelpText(pTitle) + "\n\n" + //$NON-NLS-1$
		"Bitte beachten Sie: In der Perspektive \"Auswertungen\", Sicht \"Lehrende\", Reiter " + //$NON-NLS-1$
		"\"Lehrendendetails\" gibt es den Parameter \"Allgemein: Antworten auf Freitextfragen anzeigen (Wo)\", mit dem" + //$NON-NLS-1$
		" die Antworten auf Freitextfragen komplett ausgeblendet werden können. " + //$NON-NLS-1$
		"In diesem Fall hat der Parameter \"" + pTitle + "\" hier keine Wirkung."; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
