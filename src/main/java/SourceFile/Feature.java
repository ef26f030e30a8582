/*
 * Defines the feature catalogue as enum constants, each with a category, a display title, a
 * technical key, a numeric id, a default-on flag, an optional description built per product, and
 * two product sets. The three constructors chain down to the last one, which fills every field,
 * caches the category-formatted title and copies both product lists into EnumSets. Lookups go by
 * id (fromId) or by key (isValidValue). The key lookup accepts a stored number only if it equals
 * checkSum of the matching feature's id. isAvailableIn, isForcedIn and isOptional combine the
 * product sets and the default flag to answer per-product questions, and describe renders the text
 * for one product or yields null.
 */
package SourceFile;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Constants are not declared in id order (LSF with id 171 follows id 212), so no code may assume
 * that ordinal and id agree. All ids shown are distinct, and so are all keys. This matters because
 * fromId and isValidValue both stop at the first match, so a duplicate would hide the later
 * constant. Description lambdas call Role.termFor with the product passed to describe, so one
 * constant can yield different texts for different products.
 */
public enum Feature
{
	/** Tombola */
	TOMBOLA(FeatureStatus.NORMAL, "Online-Erhebung: Tombola", "tombola", 108, true,
		(product) -> "Rücklauf erhöhen mit einer Tombola: Teilnehmende können nach der Abgabe einer Online-Bewertung ihre E-Mail-Adresse (oder ein anderes Identifikationsmerkmal) hinterlassen.\n"
			+ Role.FEMALE_AND_MALE.termFor(product) + " können mit  der Sicht \"Tombola\" Preise vergeben, indem das System aus den abgegebenen Merkmalen eins auswählt.\nMehr Informationen erhalten Sie im Leitfaden \"Tombola\". ",
		List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	// Freitextantworten bereinigen
	EDIT_COMMENTS(FeatureStatus.NORMAL, "Auswertung: Freitextantworten bereinigen", "zensurModul", 117, true,
		(product) -> "Freitextantworten bearbeiten, bevor sie verteilt oder veröffentlicht werden.\n"
			+ "Dieses Feature ist etwa dann hilfreich, wenn Sie Lehrpersonen vor Beleidigungen schützen möchten. "
			+ "Denn " + Role.FEMALE_AND_MALE.termFor(product)
			+ " können dann in der Perspektive \"Bewertungen\" in der Sicht \"Kommentare\" alle Antworten auf Freitextfragen einzeln aufrufen, ändern und löschen.\n"
			+ "Mehr Informationen erhalten Sie im Leitfaden \"Freitextkommentare bereinigen\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Verlosung
	 */
	VERLOSUNG(FeatureStatus.NORMAL, "Online-Erhebung: Verlosung", "verlosungsSystem", 124, true,
		(product) -> "Rücklauf erhöhen mit einer Verlosung: es werden automatisch Preise verlost, wenn jemand eine Online-Bewertung abgibt.\n"
			+ Role.FEMALE_AND_MALE.termFor(product) + " legen in der Sicht \"Verlosung\" Preise und Gewinnwahrscheinlichkeit für eine bestimmte Evaluation fest.\nMehr Informationen erhalten Sie im Leitfaden \"Verlosung\".",
		List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Frageboegen ohne Lehrveranstaltung anlegen
	 */
	GENERIC_QUESTIONNAIRES(FeatureStatus.NORMAL, "Papier-Erhebung: Generische Fragebögen", "genericQuestionnaires", 125, true,
		(product) -> "Hiermit lässt sich Papier sparen, indem gedruckte Papierfragebögen für beliebige Veranstaltungen genutzt werden können, auch über längere Zeit hinweg.\n"
			+ "Bei dieser Form von Fragebögen handelt es sich um Papierfragebögen, die keiner Veranstaltung zugeordnet sind. "
			+ "Wenn Sie dieses Feature aktivieren, können " + Role.FEMALE_AND_MALE.termFor(product) + " "
			+ "(und auch die Koordination) in der Sicht \"Generische Bögen\" einen Fragebogen erzeugen, der nicht zu einer bestimmten Veranstaltung gehört.\n"
			+ "Mehr Informationen dazu finden Sie im Leitfaden \"Generische Fragebögen für mehrere Veranstaltungen und Evaluationen\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Tutor befragen
	 */
	PARALLELE_VERANSTALTUNGEN(FeatureStatus.NORMAL, "Stammdaten: Lehrendenwahlfrage und wiederholende Lehrendenblöcke", "paralleleVeranstaltungen", 127, true,
		(product) -> "Wenn eine Veranstaltung mehrere Lehrpersonen zugewiesen hat, lassen diese sich mit diesem Feature einzeln bewerten.\n"
			+ Role.FEMALE_AND_MALE.termFor(product)
			+ " wählen dann bei den jeweiligen Veranstaltungen, ob alle auf einmal bewertet werden oder ob die Ausfüllenden oben auf dem Bogen auswählen, welche Lehrperson sie bewerten oder ob wiederholende Lehrendenblöcke verwendet werden. "
			+ "Bei diesen muss im Katalogdesigner markiert werden, welche Frageblöcke sich auf die Lehrperson beziehen. Diese werden dann für jede zugeordnete Person wiederholt. Alle Lehrpersonen erhalten Auswertungen mit den Fragen zur Veranstaltung und zu sich selbst.\n"
			+ "Mehr Informationen dazu finden Sie im Leitfaden \"Wiederholende Lehrendenblöcke\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Freitextkommentare die die Sonderrechte haben
	 * <p>
	 * als offentlich angewandt
	 */
	PUBLIC_COMMENTS_CLEARANCE(FeatureStatus.NORMAL, "Auswertung: Freitextkommentare für die öffentliche Auswertung freigeben", "pubKommentarFreigabe", 132, true,
		(product) -> "Antworten auf als öffentlich markierte Freitextfragen erscheinen erst dann in der Auswertung, wenn sie von einer " + Role.FEMALE.termFor(product) + " oder einem " + Role.MALE.termFor(product)
				+ " in der Perspektive \"Rohdaten\" in der Sicht \"Freigabe\" freigegeben worden sind.",
		List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Einzelne Frageboegen loeschen
	 */
	DELETE_BY_RAWID(FeatureStatus.NORMAL, "Auswertung: Einzelne löschen", "fragebogenLoeschen", 137, true,
		(product) -> "Versehentlich erfasste Testfragebögen, ungültig ausgefüllte oder falsch zugeordnete Bögen lassen sich nachträglich einzeln aus den Ergebnissen löschen.\n"
		+ Role.FEMALE_AND_MALE.termFor(product) + " können, wenn dieses Feature aktiviert ist, in der Perspektive \"Bewertungen\"in der Sicht \"Fragebögen\" einzelne Fragebögen aus der Datenbank löschen.\n"
		+ "Mehr Informationen erhalten Sie im Leitfaden \"Einzelne Bewertungen löschen\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/** Sollen Tutoren Ergebnisse im Online-Portal sehen?
	 *
	 */
	PORTAL_TUTOR_RESULTS(FeatureStatus.NORMAL, "Auswertung: Übungsgruppenauswertung im Online-Portal abrufbar", "portalTutErg",
		144, true, (product) -> "Auswertungen pro Übungsgruppen sind im Portal abrufbar.",
		List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Anzeige von Sekretariaten // Weitere Merkmalsuebersicht sichtbar
	 */
	SEKRETARIATE(FeatureStatus.NORMAL, "Stammdaten: Sekretariate", "sekretariat", 148, true,
		(product) -> "Mit dieser Funktion lassen sich die Laufwege von Ausdrucken und Dateien verbessern. Die Lösung verwaltet Sekretariate, die Lehrenden zugeordnet sind.\n"
			+ Role.FEMALE_AND_MALE.termFor(product)
			+ " haben dann in der Perspektive \"Stammdaten\" eine Sicht \"Sekretariate\", um diese zu verwalten. Die Zuordnung ist in der Sicht \"Personen\" möglich. "
			+ "Über $$-Variablen können die Sekretariate auf Papierfragebögen, Deckblätter und Auswertungen eingefügt werden, damit auf Ausdrucken klar ist, wohin sie gelangen sollen. "
			+ "Auch in die Dateinamen lässt sich das Sekretariat einfügen.\n"
			+ "Außerdem kann beim Versand von Tokens oder veranstaltungsbezogenen E-Mails an Lehrende alternativ das Sekretariat als Empfänger ausgewählt werden.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Übungsgruppen
	 */
	UEBUNGSGRUPPEN(FeatureStatus.NORMAL, "Stammdaten: Übungsgruppen", "uebungsgruppen", 149, true,
		(product) -> "Veranstaltungen können zusätzlich zu Lehrpersonen auch Übungsgruppenleitende zugeordnet haben. Diese können im normalen Fragebogen integriert bewertet werden. "
			+ "Übungsgruppenleitende erhalten separate Auswertungen zu nur den Übungsgruppenfragen, Lehrpersonen erhalten diese Auswertungen nicht.\n"
			+ "Wenn dieses Feature aktiviert ist, ist für " + Role.FEMALE_AND_MALE.termFor(product) + " in der Veranstaltungstabelle ein weiterer Reiter, um die Übungsgruppen zu verwalten. "
			+ "Im Katalogdesigner lässt sich bei jeder Frage markieren, ob sie zur Veranstaltung oder zur Übungsgruppe gefragt wird.\n"
			+ "Mehr Informationen erhalten Sie im Leitfaden \"Übungsgruppendetails\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Anzeige von individuellem Auswertungstext auf den Veranstaltungsauswertungen // Weitere Merkmalsuebersicht sichtbar
	 */
	VERANSTALTUNG_AUSWTEXT_FIELD(FeatureStatus.NORMAL, "Auswertung: Stellungnahme der Lehrperson", "vaIndivAuswText", 151, true,
		(product) -> "Dies ermöglicht einen Rückkanal von den Lehrpersonen, wenn Ergebnisse veröffentlicht werden. \n"
			+ "Eine Lehrperson kann zur Auswertung eine Stellungnahme verfassen. Diese kann durch "
			+ Role.FEMALE_AND_MALE.termFor(product)
			+ " in der Perspektive \"Stammdaten\" in der Sicht \"Veranstaltungen\" über eine Aktion eingetragen werden. "
			+ "Dann erscheint sie auf den Detail- und Profilauswertungen auf Papier und im Web.\n"
			+ "Mehr Informationen erhalten Sie im Leitfaden \"Stellungnahme der Lehrperson in den Auswertungen\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/** Zwei Seiten auf einem Blatt darstellen */
	PAPERQUEST_TWO_ON_ONE(FeatureStatus.NORMAL, "Papier-Erhebung: Zwei Seiten auf einer darstellen", "twoPagesOnOne", 167, true,
		(product) -> "Dieses Feature erlaubt Ihnen, beim Druck der Fragebögen Papier zu sparen. Dabei werden zwei Seiten eines womöglich längeren Fragebogens verkleinert auf einem DIN-A4-Blatt dargestellt. "
			+ "Die ausgefüllten Seiten lassen sich dennoch problemlos erfassen. "
			+ "Die Option muss dafür beim Erzeugen von Papierfragebögen gewählt werden. Das heißt, auch wenn das Feature aktiv ist, lassen sich weiterhin Fragebögen mit einer Seite "
			+ "pro DIN-A4-Blatt erzeugen. ", List.of(SurveyType2.SURVEY_PRODUCTS), List.of()),

	/**
	 * Moeglichkeit LV in andere Evaluation zu ziechen
	 */
	MOVE_VERANSTALTUNGEN_TO_OTHER_EVAL(FeatureStatus.NORMAL, "Stammdaten: Veranstaltungen in andere Evaluation verschieben", "moveVlToOtherEval", 169, true,
		(product) -> "Falsch einsortierte Veranstaltungen lassen sich hiermit korrigieren.\n"
			+ "Mit diesem Feature können " + Role.FEMALE_AND_MALE.termFor(product) + " in der Perspektive \"Stammdaten\" in der Sicht \"Veranstaltungen\" Veranstaltungen in eine andere Evaluation "
			+ "desselben Teilbereichs verschieben. Die Funktion ist zunächst deaktiviert, da sich damit große Verwirrung stiften lässt, wenn man sie unbedacht verwendet. "
			+ "Aber für manche Situationen lassen sich hiermit Fehler beim Anlegen gut korrigieren.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/** Skalierte Fragen als Schiebe-Regler */
	SLIDER(FeatureStatus.NORMAL, "Online-Erhebung: Schieberegler", "slider", 174, false,
		(product) -> "Skalierte Fragen können online leicht mit Hilfe eines Schiebereglers beantwortet werden. "
			+ "Wenn Sie dieses Feature aktivieren, wird dieser anstelle von Optionsschaltflächen angezeigt und ermöglicht eine Bewertung in 0,05er-Schritten.", List.of(SurveyType2.SURVEY_PRODUCTS), List.of(SurveyType2.QUESTOR_PRO)),

	/**
	 * Fragebloecke in zufaelliger Reihenfolge anzeigen
	 */
	RANDOMIZED_QUESTION_BLOCK(FeatureStatus.NORMAL, "Online-Erhebung: Zufallsreihenfolge", "randomQuests", 175, false,
		(product) -> "Mit diesem Feature können Fragen im Onlinebogen in jeweils anderer, zufälliger Reihenfolge angezeigt werden. "
			+ "Dies kann aus methodischen Gründen, je nach Befragungsszenario nötig sein. Wenn das Feature aktiv ist, wird im Katalogdesigner bei jedem Frageblock eine entsprechende Option angezeigt.", List.of(SurveyType2.SURVEY_PRODUCTS), List.of(SurveyType2.QUESTOR_PRO)),

	/** Filterfragen, d.h. Folgendfragen verstecken je nach Antwort */
	FILTER_QUESTIONS(FeatureStatus.NORMAL, "Sonderfunktion: Filterfragen", "filterQuests", 176, false,
		(product) -> "Wenn dieses Feature aktiv ist, können Frageblöcke abhängig von bisher gegebenen Antworten ein- und ausgeblendet werden.\n"
			+ "Diese Funktion wird über eine neue Sicht im Katalogdesigner benutzt.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of(SurveyType2.QUESTOR_PRO)),

	/** Personencodefrage */
	PERSON_CODE(FeatureStatus.NORMAL, "Fragebogen: Personenkodefrage", "personCode", 178, false,
		(product) -> "Dieser Fragetyp dient dazu, bei anonymen Befragungen die Zuordnung von Datensätzen zu derselben Person zu ermöglichen. \n"
			+ "Damit das gelingt, sollte die Fragestellung dabei so formuliert sein, dass die Befragten als Antwort stets jeweils denselben und eindeutigen Personenkode eingeben.", List.of(SurveyType2.UNIZENSUS), List.of(SurveyType2.QUESTOR_PRO)),

	/**
	 * Email fuer ganze Kategorie
	 */
	CATEGORY_EMAILS(FeatureStatus.NORMAL, "Fragebogenversand: Kategorien-Email-Adressen", "categoryEmails", 183, false,
		(product) -> "Zu jeder Kategorie kann in jeder Evaluation eine E-Mail-Adresse eingetragen werden. "
			+ "Sie wird als Empfänger für den Versand der PDF-Fragebögen per E-Mail genutzt.\n"
			+ "Auf diese Weise kann man zum Beispiel abbilden, dass die Papierfragebögen nicht von den Lehrenden selbst, sondern gesammelt in Sekretariaten gedruckt werden.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Ankreuzfragen, die auf Papier eingescannt werden
	 */
	PAPER_QUESTIONNAIRES(FeatureStatus.NORMAL, "Kostenpflichtig: Befragung auf Papier", "paperQuestionnaires", 201, false,
		(product) -> "Mit diesem Feature können Sie auf Papier befragen. Die " + Role.FEMALE_AND_MALE.termFor(product) + " erzeugen dafür in der Perspektive \"Drucken\" maschinenlesbare Papierfragebögen, "
			+ "die nach dem Ausfüllen und Scannen automatisch erkannt werden. "
			+ "Dafür gibt es die Perspektive \"Erfassung\". Befragungen auf Papier und Befragungen im Online-Portal lassen sich jederzeit kombinieren. Die Auswertung erfolgt in diesem Fall gemeinsam, die Antworten fließen also zusammen.", List.of(SurveyType2.SURVEY_PRODUCTS), List.of()),

	/** Extra Rand von eigenen Elementen um Freitextantworten */
	PAPER_FREETEXT_ANSWERS_EXTRA_BORDER(FeatureStatus.NORMAL, "Papier-Erhebung: Extra-Rand um Freitextantworten", "papQuestExtraBorder", 202, true,
		(product) -> "Dieses Feature bietet Abhilfe, falls Befragte oft über das für die Antwort vorgesehene Textfeld und damit den Erfassungsbereich bei Freitextfragen hinaus schreiben. "
			+ "Wenn es aktiviert ist, können " + Role.FEMALE_AND_MALE.termFor(product) + " beim Erfassen im Schritt \"Hochladen\" einen zusätzlichen Rand ausschneiden, "
			+ "der über das vorgesehene Textfeld hinausgeht.", List.of(SurveyType2.SURVEY_PRODUCTS), List.of(SurveyType2.QUESTOR_PRO)),

	/**
	 * Ranking (fuer Auswertung)
	 */
	RANKING(FeatureStatus.NORMAL, "Auswertung: Rangliste", "ranking", 204, true,
		(product) -> "Alle Veranstaltungen miteinander vergleichen, egal was gefragt wurde.\n"
			+ "Mit diesem Feature kann im Katalogdesigner ein Gewicht für jede Frage festgelegt werden. "
			+ "Der Rankingwert ist der Mittelwert aller Durchschnitte, jeweils multipliziert mit dem Gewicht. "
			+ "Die " + Role.FEMALE_AND_MALE.termFor(product) + " können diese Auswertung in der gleichnamigen Perspektive als Gesamtauswertung erzeugen.\n"
			+ "Hinweis: mit dieser Auswertungsform können unseriöse Ergebnisse erzeugt werden, wenn sehr unterschiedliche Fragebögen genutzt wurden. "
			+ "Andererseits bietet die Rangliste eine Möglichkeit, sehr schnell und einfach die am \"besten bewertete\" Veranstaltung einer Evaluation herauszufinden "
			+ "oder den Verlauf der Bewertungen einer bestimmten Lehrperson zu betrachten.\n"
			+ "\nNähere Informationen finden Sie im Leitfaden \"Rangliste\" und \"Lehrenden-Ranglisten-Längsschnitt\".", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Personal Evaluation Record
	 */
	PERSONAL_EVALUATION_RECORD(FeatureStatus.NORMAL, "Auswertung: Lehrendenakte", "personalEvalRecord", 205, true,
		(product) -> "Eine Lehrendenakte enthält alle Auswertungen zu allen Veranstaltungen einer Lehrperson, es handelt sich also um eine persönliche Zusammenfassung.\n"
			+ "Wenn dieses Features aktiv ist, können " + Role.FEMALE_AND_MALE.termFor(product) + " in der Perspektive \"Längsschnitte\" eine Lehrendenakte für bestimmte Personen erzeugen. "
			+ "Damit kann man sich einen detaillierten Überblick über die Bewertungen einer Lehrperson verschaffen oder dieser schnell alle Evaluationsergebnisse zur Verfügung stellen, etwa für Bewertungsverfahren.\n"
			+ "Mehr Informationen erhalten Sie im Leitfaden \"Lehrendenakte\".", List.of(SurveyType2.UNIZENSUS), List.of()),

	/** Studiengänge */
	STUDIENGAENGE(FeatureStatus.NORMAL, "Stammdaten: Studiengänge", "studienGaenge", 207, true,
		(product) -> "Die Lösung verwaltet Studiengänge, die den Veranstaltungen zugeordnet sind. Dabei kann eine Veranstaltung keinen, einen oder mehrere Studiengänge "
			+ "zugeordnet haben. Die Studiengänge können auf Fragebögen angegeben werden, sie können bei der Berechnung von Vergleichsmittelwerten "
			+ "und auch bei Gesamtauswertungen genutzt werden.\n"
			+ "Wenn dieses Feature aktiv ist, haben " + Role.FEMALE_AND_MALE.termFor(product) + " in der Perspektive \"Stammdaten\" eine Sicht \"Studiengänge\", um diese zu verwalten. "
			+ "In der Sicht \"Veranstaltungen\" gibt es dann einen Reiter, um die Zuordnung vorzunehmen.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Nachgestellte Titel
	 */
	SUFFIX_TITLE(FeatureStatus.NORMAL, "Stammdaten: Nachgestellte Titel", "suffixTitle", 209, true,
		(product) -> "Personen haben ein weiteres Feld für nachgestellte Titel (z.B. M.A. oder PhD). "
			+ "Diese werden dann überall dort berücksichtigt, wo auch die vorangestellten Titel benutzt werden.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Built through the full constructor with enabled false, so isOptional is false. Its only
	 * required entry is the EVALUATION_PRODUCTS group, which isAvailableIn expands through
	 * SurveyType2.unizensusOnly. The empty excluded list makes isForcedIn false for every product.
	 */
	PREFILLED_ONLINE_QUESTIONS(FeatureStatus.NORMAL, "Online-Erhebung: Vorausgefüllte Fragen im Onlinefragebogen", "prefilledQuestions", 210, false,
		(product) -> "Beim Aufruf des Online-Fragebogens aus einem Drittsystem können Antworten  im Onlinebogen bereits vorausgefüllt sein; beispielsweise individuell passend zur befragten Person.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Same shape as the constant above, with id 211. The key is compared with case-sensitive
	 * String.equals in isValidValue, so a stored key must match "vaCompScope" exactly, including
	 * the capital letters.
	 */
	VA_COMPARISON_SCOPE(FeatureStatus.NORMAL, "Auswertung: Vergleichsmittelwert pro Veranstaltung", "vaCompScope", 211, false,
		(product) -> "Pro Veranstaltung ist wählbar, wie der Vergleichsmittelwert bei dieser Veranstaltung berechnet werden soll.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * Tokens online generieren (fuer andere Online Umfrage Portale)
	 */
	TOKEN_WEBSERVICE(FeatureStatus.KUNDENSPEZIFISCH, "Online-Erhebung: Webservice zum Generieren von Tokens", "tokenWebService", 212, false,
		(product) -> "Über einen Webservice (REST-API) kann man Tokens für eine bestimmte Veranstaltung abrufen und diese dann in einem Drittsystem nutzen, "
			+ "um von dort aus direkt Zugang zum Fragebogen bereitzustellen.", List.of(SurveyType2.EVALUATION_PRODUCTS), List.of()),

	/**
	 * BP Import aus dem HIS LSF
	 */
	LSF(FeatureStatus.NORMAL, "Kostenpflichtig: HIS-LSF-Import", "lsf", 171, false, (product) -> "Aus dem HIS-LSF-System lassen sich Stammdaten direkt in Zensus importieren.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Letzter Login abspeichern
	 */
	STORE_LAST_LOGIN_TIME(FeatureStatus.NORMAL, "Infrastruktur: Letzten Login bei jedem Konto speichern", "storeLastLoginTime", 189, true,
		(product) -> "Wenn Sie dieses Feature aktivieren, speichert das System bei jedem Konto, wann es "
			+ "zuletzt angemeldet war. Das ist hilfreich, um nicht mehr aktive Konten zu identifizieren.\n"
			+ "In der Koordination sehen Sie das letzte Login-Datum in der Perspektive \"Zugänge\" in der Sicht \"Konten\" in der Spalte \"Letztes Login\".\n"
			+ "\nDatenschutzhinweis: Wenn dieses Feature aktiviert ist, speichert das System ein weiteres personenbezogenes Datum der " + Role.FEMALE_AND_MALE.termFor(product) + ", "
			+ "nämlich das letzte Login-Datum.", List.of(SurveyType2.UNIZENSUS, SurveyType2.QUESTOR_PRO), List.of()),

	/** CampusNet */
	CAMPUS_NET(FeatureStatus.NORMAL, "Kostenpflichtig: CampusNet-Integration", "campusnet", 602, false,
		(product) -> "In CampusNet eingebettete Evaluation.\n"
			+ "Mit diesem Feature lassen sich die Veranstaltungsdaten direkt aus CampusNet abrufen. "
			+ "Die Teilnehmenden können dann mit einem direkten Link auf die Evaluation ihrer Veranstaltungen gelangen.\n"
			+ "Damit das klappt, muss auch auf CampusNet-Seite das passende Plugin installiert sein.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Einstellbare Logdaten fuer verschiedene Aktionen
	 */
	AUDIT_LOG(FeatureStatus.NORMAL, "Kostenpflichtig: Audit-Log", "auditlog", 608, false,
		(product) -> "Mit Hilfe des Audit-Logs lassen sich bestimmte Ereignisse im System protokollieren, zum Beispiel das An- und Abmelden von "
			+ Role.FEMALE_AND_MALE.termFor(product) + "n, das Erzeugen von Ergebnissen oder der Datenexport. "
			+ "Was genau festgehalten wird, kann die IT-Abteilung bei Ihnen steuern. Das heißt, Sie legen fest, welche Form der Datenverarbeitung Sie nachvollziehen können möchten. "
			+ "Im System gibt es dann zum Einsehen des Audit-Logs ein eigenes Konto. Bei Verdacht auf einen Verstoß gegen Datenschutzgesetze oder -richtlinien kann die "
			+ "verantwortliche Person entsprechende Maßnahmen ergreifen. "
			+ "Die " + Role.FEMALE_AND_MALE.termFor(product) + " haben ihrerseits die Möglichkeit nachzuvollziehen, dass das Audit-Log aktiv ist, also Ereignisse festgehalten werden, und was protokolliert wird. "
			+ "Dies geht im Menü bei \"Hilfe-Über die Software\". "
			+ "Dieses Feature ist vor allem für große Einrichtungen mit komplexen Strukturen und Anforderungen an den Datenschutz von Bedeutung.", List.of(SurveyType2.UNIZENSUS, SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Abschalten des Rohdatenexportes auf Wunsch der Teilbereichsadministration
	 */
	RAWDATA_EXPORT_DISALLOWED_PER_AREA(FeatureStatus.NORMAL, "Sonderfunktion: Rohdatenexport pro Teilbereich abschaltbar", "rawExpPerArea", 609, false,
		(product) -> "Für jeden Teilbereich kann die Koordination entscheiden, ob die " + Role.FEMALE_AND_MALE.termFor(product) + " neben den Standardauswertungen "
			+ "auch Zugriff auf die Rohdaten haben.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Stud.IP Schnittstelle / Konnektor
	 */
	STUD_IP(FeatureStatus.NORMAL, "Kostenpflichtig: StudIP-Integration", "studip", 135, false,
		(product) -> "Die Evaluation komfortabel über Stud.IP steuern.\n"
			+ "Mit diesem Feature können die Veranstaltungsdaten aus Stud.IP abgerufen werden. "
			+ "Außerdem erhalten die Teilnehmenden direkt aus Stud.IP Zugriff auf den Fragebogen "
			+ "und die Lehrenden auf ihre Auswertungen. "
			+ "Die Evaluationsverantwortlichen können auch Gesamtauswertungen direkt aus Stud.IP abrufen.\n"
			+ "Damit diese Funktionen möglich sind, muss auf Stud.IP-Seite das Zensus-Plugin installiert werden.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Moodle Block Schnittstelle / Konnektor
	 */
	MOODLE(FeatureStatus.NORMAL, "Kostenpflichtig: Moodle-Block-Integration", "moodle", 136, false,
		(product) -> "Teilnehmende direkt aus Moodle anmelden.\n"
			+ "Mit diesem Feature können zu den Veranstaltungen die Moodle-IDs hinterlegt werden, damit sich Teilnehmende direkt aus Moodle zur Evaluation anmelden können.\n"
			+ "Damit das möglich ist, muss in Moodle das Zensus-Plugin installiert werden.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 *  Profil & Ranking Auswertungen fuer alle Reiter
	 */
	RANKING_MULTI_EVAL_PROFILE(
		FeatureStatus.NORMAL,
		"Auswertung: Bereichs-Ranglisten-Längsschnitt", "rankMultiEvalProfile", 185, true,
		(product) -> "Evaluationen lassen sich in Bereiche unterteilen, um Längsschnitte zu erstellen.\n"
			+ "Wenn dieses Feature aktiviert ist, können " + Role.FEMALE_AND_MALE.termFor(product) + " beim Anlegen von Evaluationen und über die "
			+ "Perspektive \"Evaluationen\" festlegen, zu welchem Bereich diese gehören.\n"
			+ "In der Perspektive \"Längsschnitte\" können sie dann Auswertungen für Gruppen von Veranstaltungen erstellen, "
			+ "die aus Evaluationen desselben Bereichs stammen.\n"
			+ "Mehr Informationen erhalten Sie im Leitfaden \"Bereichs-Ranglisten-Längsschnitt\".", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * History Reporting (Evaluationshistorie anzeigen)
	 */
	HISTORY_REPORTING(FeatureStatus.NORMAL, "Auswertung: Längsschnitte", "historyResult", 190, true,
		(product) -> "Auswertungen über mehrere Evaluationen hinweg bilden.\n"
			+ "Mit diesem Feature können die " + Role.FEMALE_AND_MALE.termFor(product) + " in der Perspektive "
			+ "\"Längsschnitte\" Auswertungen über die Daten mehrerer Evaluationen erzeugen. "
			+ "Damit das möglich ist, ist einige Vorarbeit erforderlich, die in unseren Leitfäden genau erklärt wird.\n\n"
			+ "Mehr Informationen erhalten Sie in den Leitfäden \"Lehrenden-Indikator-Längsschnitt\", \"Lehrenden-Ranglisten-Längsschnitt\" und "
			+ "\"Veranstaltungs-Indikator-Längsschnitt\". ", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Anzeige von Veranstaltungsergebnissen im Portal // Detailansicht (summary) in Portal verfuegbar
	 */
	DETAIL_SUMMARY_IN_PORTAL(FeatureStatus.NORMAL, "Auswertung: Veranstaltungsdetails im Online-Portal abrufbar", "detailsummaryinportal", 802, true,
		(product) -> "Standardmäßig sind im Online-Portal nur die Lehrendenauswertungen abrufbar. "
			+ "Mit diesem Feature werden zusätzlich die Veranstaltungsdetails im Online-Portal zur Verfügung gestellt.\n"
			+ "Dies ist nur dann sinnvoll, wenn auch Lehrendenwahlfragen oder wiederholende Lehrendenblöcke zum Einsatz kommen.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Provision einer eigenen Seite fuer den Sitzung-Beenden-Link
	 */
	CUSTOM_LOGOUT_TARGET_URL(FeatureStatus.NORMAL, "Online-Erhebung: Eigene URL beim Sitzung-Beenden-Link", "customLogoutUrl", 807, true,
		(product) -> "Standardmäßig werden Teilnehmende nach Abgabe Ihrer Bewertung wieder auf die Startseite "
			+ "des Evaluationsportals geführt. Wenn Sie dieses Feature aktivieren, können " + Role.FEMALE_AND_MALE.termFor(product) + " für jede Evaluation "
			+ "festlegen, dass der Link \"Sitzung beenden\" auf eine andere URL verweisen soll.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Moodle-Aktivitäten-API
	 */
	MOODLE_ACTIVITY_WEB_API(FeatureStatus.NORMAL, "Kostenpflichtig: Moodle-Aktivitäten-API", "moodleActivityApi", 808,
		List.of(SurveyType2.UNIZENSUS), List.of()),

	// Pruefungen per Email versenden
	FRED_SEND_EXAM_VIA_EMAIL(FeatureStatus.NORMAL, "Prüfung per E-Mail senden", "emailExam", 187, List.of(SurveyType2.FRED), List.of()),

	// Pruefungs pdfs dürfen manuell editiert werden
	KLAUS_UNLOCKED_PDFS(FeatureStatus.NORMAL, "Bearbeitbare Prüfungs- und Auswertungs-PDFs", "klausEditablePdfs", 700, List.of(SurveyType2.KLAUS), List.of()),

	/**
	 * Uses the six-argument constructor, so enabled is false and describe returns null for any
	 * product. KLAUS is listed directly and no group constant is required, so isAvailableIn is
	 * true only when KLAUS itself is passed.
	 */
	KLAUS_ILIAS_IMPORT(FeatureStatus.NORMAL, "ILIAS-Import", "klausImportIlias", 1001, List.of(SurveyType2.KLAUS), List.of()),

	/** Erstanlegen von freien Metafragen */
	KLAUS_META_QUESTIONS(FeatureStatus.KUNDENSPEZIFISCH, "Kunde A: Metafragen", "klausmetaquestions", 1002, List.of(SurveyType2.KLAUS), List.of()),

	/**
	 * KUNDENSPEZIFISCH category, so its localized title goes through that category's formatLabel.
	 * As with the other six-argument constants, it has no description and is off by default. It is
	 * available only for FRED.
	 */
	FRED_PSAV_IMPORT(FeatureStatus.KUNDENSPEZIFISCH, "Kunde B: Aufgabenimport", "fredpsavimport", 1003, List.of(SurveyType2.FRED), List.of()),

	// Blaupause
	FRED_BLUEPRINT(FeatureStatus.NORMAL, "Blaupause", "fredblueprint", 1004, List.of(SurveyType2.FRED), List.of()),

	/**
	 * Another six-argument FRED constant with category KUNDENSPEZIFISCH. Its id 1005 lies in the
	 * same 1001–1006 block as the other exam-related constants, which keeps fromId results
	 * distinct.
	 */
	FRED_KAISEREXAM_IMPORT(FeatureStatus.KUNDENSPEZIFISCH, "KaiserExam-Aufgabenimport", "fredkaiserexamimport", 1005, List.of(SurveyType2.FRED), List.of()),

	/**
	 * Proctorio Kontrolle ermmoeglichen
	 */
	PROCTORIO(FeatureStatus.NORMAL, "Onlineprüfung überwachen mit Proctorio", "klausProctorio", 1006, List.of(SurveyType2.KLOPS), List.of()),

	/**
	 * Mehrsprachig befragen
	 */
	QUESTIONNAIRE_I18N(FeatureStatus.NORMAL, "Kostenpflichtig: Mehrsprachige Fragebögen", "i18n", 2006, false,
		(product) -> "Dieses Feature macht es möglich, in mehreren Sprachen zu befragen. Dabei bleibt bei der "
			+ "Auswertung die Vergleichbarkeit der Antworten erhalten. "
			+ Role.FEMALE_AND_MALE.termFor(product) + " können in einer zusätzlichen Sicht im Katalogdesigner "
			+ "weitere Sprachen für einen Fragenkatalog einstellen. "
			+ "Befragte können für den Onlinefragebogen eine der zur Verfügung gestellten Sprachen wählen. "
			+ "Standard ist die des verwendeten Web-Browsers. "
			+ "Bei Befragungen auf Papier wird pro Sprache ein Fragebogen erzeugt. "
			+ "Die Auswertungen lassen sich ebenfalls in allen zur Verfügung gestellten Sprachen erzeugen.", List.of(SurveyType2.SURVEY_PRODUCTS), List.of()),

	/**
	 * KLAUS appears in both lists. For KLAUS, isAvailableIn is true through requiresProduct and
	 * isForcedIn is true through excludesProduct. For UNIZENSUS it is available but not forced, so
	 * only that product still sees it as a switchable or paid feature.
	 */
	MAIL_LOG_FILES(FeatureStatus.NORMAL, "Infrastruktur: Versandprotokoll für Mails", "maillogfiles", 2009, true,
		(product) -> "Mit diesem Feature lässt sich leichter herausfinden, wer welchen Stand der Auswertungen bereits per E-Mail erhalten hat.\n"
			+ "Wenn dieses Feature aktiviert ist, schreibt das System für jede E-Mail, die es an Lehrende verschickt, ein Protokoll. "
			+ Role.FEMALE_AND_MALE.termFor(product)
			+ " können dieses Protokoll über die Perspektive \"Stammdaten\", Sicht \"Personen\" oder über die Perspektive \"Auswertungen\", Sicht \"Auswertung\", Reiter \"Lehrende\", einsehen. "
			+ "In letzterer Sicht können sie dann außerdem leicht feststellen, ob seit dem letzten Versand von Auswertungen an diese Person weitere Bewertungen eingegangen sind.\n"
			+ "\nDatenschutzhinweis: Wenn dieses Feature aktiviert ist, speichert das System zusätzliche personenbezogene Daten "
			+ "der Lehrenden, nämlich die Art der E-Mail und den Zeitpunkt des Versands. "
			+ "Sie müssen sicherstellen, dass Sie als verantwortliche Stelle Ihren Verpflichtungen nach EU-DSGVO nachkommen.\n"
			+ "\nMehr Informationen erhalten Sie im Leitfaden \"Versandprotokoll Für Mails\".", List.of(SurveyType2.UNIZENSUS, SurveyType2.KLAUS), List.of(SurveyType2.KLAUS)),

	/**
	 * Enabled by default, so isOptional returns true. QUESTOR_PRO is required directly with
	 * nothing excluded, so it is available only there and forced nowhere.
	 */
	REPLACE_KNOWN_PARTICIPANTS(FeatureStatus.NORMAL, "Befragtenverwaltung: Überschreibender Import", "replaceKnownParticipants", 2010, true,
		(product) -> "Zusätzlich zum regulären Befragtenimport steht in der Befragten-Perspektive eine neue Funktion "
			+ "namens \"Überschreibender Import\" zur Verfügung. "
			+ "Pseudonyme bereits bestehender Befragter bleiben erhalten. "
			+ "Alle übrigen Befragtendaten werden jedoch mit den Daten aus dem Import ersetzt. "
			+ "Neue Befragte werden dabei ggf. erzeugt. "
			+ "Bei den überzähligen bestehenden Befragten werden alle zuvor vorhandenen Angaben geleert.  "
			+ "Mit diesem Import spart man im Vergleich zum regulären Import den Schritt, vor einem Import die bestehenden Daten samt Pseudonymen "
			+ "löschen zu müssen.",
		List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Off by default and excluded from no product. For QUESTOR_PRO, isOptional and isForcedIn are
	 * therefore both false, and the feature stays neither optional nor built in.
	 */
	USER_DESIGNED_QUESTIONNAIRES(FeatureStatus.NORMAL, "Kostenpflichtig: Selbstgestaltete Fragebögen", "userDesignedQuestionnaires", 2011, false,
		(product) -> "Sie können mit Hilfe dieser Funktion einen Fragebogen, den Sie in Word, InDesign oder anderen Lösungen erstellt haben, in QuestorPro verwenden. "
			+ "Laden Sie ihn dafür mit allen grafischen Einstellungen als PDF-Datei hoch. "
			+ "Anschließend bereiten Sie den selbstgestalteten Fragebogen in QuestorPro für die computergestützte Datenerfassung vor, "
			+ "indem Sie die Ankreuz- und Antwortfelder an die gewünschte Position setzen. "
			+ "Die weiteren Schritte zum Drucken, Scannen und Erfassen sowie die Auswertung der Fragebögen sind unverändert. ",
		List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/** Impressum-Text per Teilbereich und sogar pro Projekt einstellen zu können */
	IMPRESSUM_PER_AREA_PROJECT(FeatureStatus.NORMAL, "Online-Erhebung: Impressum pro Teilbereich und Projekt einstellbar", "impressumPerAreaProject", 2014, true,
		(product) -> "Mit diesem Feature ist es möglich, ein Impressum für eine Befragung nicht nur zentral von der Koordination einzustellen, "
			+ "sondern auch ein eigenes pro Teilbereich und sogar pro Projekt. "
			+ "Das heißt, " + Role.FEMALE_AND_MALE.termFor(product)
			+ " können in diesem Fall ein Impressum festlegen, das im Teilbereich für alle Projekte gilt, oder ein eigenes für ein einzelnes Projekt.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Lists UNIZENSUS and QUESTOR_PRO directly rather than a group, so isAvailableIn matches them
	 * on its first requiresProduct check. The description opens with an empty literal before the
	 * role term, which leaves the rendered text unchanged.
	 */
	TOKEN_MAIL_LOG(FeatureStatus.NORMAL, "Online-Erhebung: E-Mail-Versand-Log", "tokenMailLog", 2019, true,
		(product) -> "Mit dem Versand-Log speichert das System die an die Befragten versendeten Zugangsdaten.\n"
			+ "" + Role.FEMALE_AND_MALE.termFor(product) + " behalten den Überblick über die bereits per E-Mail versendeten "
			+ "und die Zahl der benutzten Zugänge. "
			+ "Damit können sie gezielt Personen an das Ausfüllen des Fragebogens erinnern, die bisher noch nicht teilgenommen haben.\n"
			+ "\nHinweis: Dieses Feature muss hier aktiviert werden und dann noch einmal in jedem Teilbereich, "
			+ "der es benutzen darf, in der Perspektive \"Zugänge\".\n"
			+ "\nDatenschutzhinweis: Wenn dieses Feature aktiviert ist, speichert das System notwendigerweise personenbezogene Daten "
			+ "der Befragten, nämlich ihre E-Mail-Adressen. "
			+ "Beachten Sie bitte den Datenschutz.", List.of(SurveyType2.UNIZENSUS, SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Requires ALL_PRODUCTS, so isAvailableIn is true for any non-null product. KLOPS, KLAUS and
	 * QUESTOR_PRO are in the excluded list, so isForcedIn is true for those three and false for
	 * the rest. Example: isForcedIn(KLAUS) is true, while isForcedIn(FRED) is false.
	 */
	PDF_RECEIPT(FeatureStatus.NORMAL, "Online-Erhebung: Quittung als PDF abrufbar", "pdfReceipt", 2021, false,
		(product) -> "Nach Einsendung des Onlinebogens ist ein Link zu einer PDF-Quittung einblendbar. "
			+ "Die Einstellungen zu Form und Inhalt der Quittung sind in den Einstellungen zum Online-Bogen zu finden.", List.of(SurveyType2.ALL_PRODUCTS), List.of(SurveyType2.KLOPS, SurveyType2.KLAUS, SurveyType2.QUESTOR_PRO)),

	/**
	 * Enabled by default and required only for QUESTOR_PRO. The description inserts the role term
	 * once, so its wording follows whatever Role.FEMALE_AND_MALE returns for the given product.
	 */
	SIMPLE_CAPTCHA(FeatureStatus.NORMAL, "Online-Erhebung: SimpleCaptcha", "simplecaptcha", 2022, true,
		(product) -> "Um sicherzustellen, dass nur echte Personen an der Onlinebefragung teilnehmen, müssen die Befragten ein "
			+ "Captcha korrekt lösen, bevor sie den Fragebogen abgeben. "
			+ "Ob diese Prüfung erfolgen soll, können die " + Role.FEMALE_AND_MALE.termFor(product) + " für jedes Projekt einzeln festlegen, wenn Sie dieses Feature aktivieren.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Off by default, available for QUESTOR_PRO only and forced in none. isOptional is false, so
	 * this constant is never treated as a default-on option.
	 */
	BOARD_ELECTION(FeatureStatus.NORMAL, "Kostenpflichtig: Gremienwahl", "boardelection", 2023, false,
		(product) -> "Mit diesem Feature können Sie Wahlverfahren umsetzen, bei denen einzelne oder mehrere Kandidatinnen und Kandidaten gewählt werden können. "
			+ "Das geht mit Hilfe von Multiple-Choice-Fragen mit Einfach- oder Mehrfachauswahl. Das Wahlverfahren ist jeweils online, auf Papier oder in einer "
			+ "Kombination aus beidem, also hybrid, möglich. Stimmzettel werden bei der Abgabe auf ihre Gültigkeit geprüft. Wenn eine Stimme ungültig ist, "
			+ "dann kann ein Hinweis auf die ungültige Wahl angezeigt werden, zum Beispiel wenn zu viele Stimmen abgegeben wurden. "
			+ "Die oder der Wählende kann in diesem Fall die Auswahl berichtigen und eine gültige Wahl oder auf Wunsch und wissentlich auch eine ungültige Wahl treffen. ", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Requires ALL_PRODUCTS and excludes nothing. It is therefore available for every non-null
	 * product and forced in none. Passing null still makes isAvailableIn return false, because of
	 * the early null check.
	 */
	ONLINE_PORTAL(FeatureStatus.NORMAL, "Kostenpflichtig: Befragung im Online-Portal", "onlinePortal", 2025, false,
		(product) -> "Mit diesem Feature können Sie online befragen. Die " + Role.FEMALE_AND_MALE.termFor(product)
			+ " steuern dann die Zugänge für die Befragung sowie das jeweilige Aussehen "
			+ "und Verhalten der Fragebögen.", List.of(SurveyType2.ALL_PRODUCTS), List.of()),

	/**
	 * Enabled by default and only for QUESTOR_PRO. describe returns the text with the role term
	 * left out, since this lambda never calls Role.
	 */
	CONFIRM_EMAIL_ADDRESS_QUESTIONS(FeatureStatus.NORMAL, "Online-Erhebung: Teilnahmebestätigung automatisch verschicken", "confirmemailaddressquestions", 2027, true,
		(product) -> "Sie können mit diesem Feature sofort nach Abgabe eines Onlinefragebogens automatisch eine Teilnahmebestätigung in "
			+ "Form einer PDF-Datei per E-Mail an die  befragte Person versenden lassen. Diese Datei enthält alle Fragen "
			+ "und die gegebenen Antworten, standardmäßig ohne die Ankreuzfelder und die Angabe, ob es weitere Auswahlmöglichkeiten gab. "
			+ "Diese beiden Informationen lassen sich jedoch auf Wunsch ebenfalls anzeigen. ", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Off by default and only for QUESTOR_PRO. The lambda ignores its product argument, so
	 * describe returns the same text for every product passed.
	 */
	PARKED_PAPER(FeatureStatus.NORMAL, "Kostenpflichtig: Eingang von Papierfragebögen erfassen", "parkedpaper", 2030, false,
		(product) -> "Mit diesem Feature können Sie die Information speichern, dass Papierfragebögen bereits eingegangen sind, auch wenn sie noch nicht "
			+ "vollständig erfasst worden sind. Das heißt, Sie scannen und lesen diese wie gewohnt in QuestorPro ein, ohne jedoch den gesamten Vorgang des Erfassens zu "
			+ "durchlaufen. Das hat den Vorteil, dass Sie erstens den Rücklauf noch während der Befragung kontrollieren können. Außerdem umgehen Sie das Problem, unnötig "
			+ "solche Befragte zur Teilnahme zu erinnern, die ihren Fragebogen bereits eingesandt haben (dieser aber noch nicht vollständig erfasst ist). "
			+ "Zweitens lässt sich im Falle einer hybriden Befragung auf Papier und online ausschließen, dass neben einem Papierfragebogen ein "
			+ "Onlinefragebogen ausgefüllt werden kann.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO. The description ends in a line break, which callers
	 * receive as part of the string returned by describe.
	 */
	FREETEXT_CATEGORY_QUESTIONS(FeatureStatus.NORMAL, "Auswertung: Kategorisierung von Freitextfragen", "freetextcategorynumbers", 2031, true,
		(product) -> "Mit diesem Feature können Sie Antworten auf Freitextfragen in Kategorien einteilen. "
			+ "Jeder Antwort lassen sich ein bis vier Werte aus einer Liste von maximal 100 Kategorien "
			+ "zuweisen. Dadurch wird es möglich, Antworten auf Freitextfragen statistisch auszuwerten und in den Standardauswertungen in Häufigkeitsdiagrammen darzustellen.\n", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Off by default and only for QUESTOR_PRO. Like the other constants whose lambda never reads
	 * product, its text does not vary by caller.
	 */
	PARTI_VAR_QUEST(FeatureStatus.NORMAL, "Kostenpflichtig: Befragtenvariablen im Fragebogen", "partiVarQuest", 2034, false,
		(product) -> "Verwenden Sie bei bekannten Befragten die Daten im Fragebogen. "
			+ "Das können zum Beispiel der Name, die Adresse oder von Ihnen festgelegte Werte sein, "
			+ "die Sie in einer freien Spalte eingetragen haben. "
			+ "Möglich ist dies mittels Befragtenvariablen, die Sie stellvertretend für einen Wert im jeweiligen Fragetext eintragen können. "
			+ "Somit erhält jeder Befragte automatisch einen Fragebogen mit individuellen Angaben wie einer persönlichen Anrede. ", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Six-argument constructor with identical required and excluded lists. For QUESTOR_PRO and
	 * FRIDA, isAvailableIn and isForcedIn are therefore both true. It has no description, so
	 * describe returns null.
	 */
	FORMULA_QUESTION(FeatureStatus.NORMAL, "Formelfrage", "formulaQuestion", 2035, List.of(SurveyType2.QUESTOR_PRO, SurveyType2.FRIDA), List.of(SurveyType2.QUESTOR_PRO, SurveyType2.FRIDA)),

	/**
	 * Off by default, available for QUESTOR_PRO only. The description is a fixed text, because the
	 * product argument is unused.
	 */
	PLAUSI(FeatureStatus.NORMAL, "Kostenpflichtig: Datenplausibilisierung", "dataPlausi", 2036, false,
		(product) -> "Sichern und erhöhen Sie die Qualität der erhobenen Daten. Mit diesem Feature können Sie nachträglich die Antworten "
			+ "in jedem Datensatz ändern. Beispielsweise können Sie offensichtlich falsche Eingaben berichtigen oder sie von der "
			+ "Auswertung ausschließen.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO. The role term is spliced into the middle of the
	 * sentence, so its grammar depends on what termFor returns for the product.
	 */
	REANIMATE_QUESTIONNAIRE(FeatureStatus.NORMAL, "Online-Erhebung: Abgegebenen Onlinefragebogen wieder aktivieren", "reanimateQuest", 2037, true,
		(product) -> "Wenn eine Befragte oder ein Befragter einen Onlinefragebogen abgegeben hat, ist dieser "
			+ "standardmäßig nicht mehr zu bearbeiten, die Antworten sind in der QuestorPro-Datenbank erfasst. Mit diesem Feature "
			+ "können " + Role.FEMALE_AND_MALE.termFor(product) + " solche Fragebögen jedoch wieder aktivieren, also erneut zum Ausfüllen im "
			+ "Online-Portal freigeben. Diese lassen sich dann mit dem ursprünglichen Zugangskennwort wieder aufrufen, die "
			+ "bereits gegebenen Antworten sind dabei vorausgefüllt. Sie können jedoch geändert werden, sodass sich der "
			+ "Onlinefragebogen anschließend mit den gleichen und/oder anderen sowie weiteren Antworten erneut abgeben lässt.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Enabled by default and available only when UNIZENSUS itself is passed. No group is listed,
	 * so SURVEY_PRODUCTS membership of another product does not make it available.
	 */
	PKI(FeatureStatus.NORMAL, "Infrastruktur: E-Mail PKI", "pki", 2040, true,
		(product) -> "Mehr E-Mail-Sicherheit dank X.509-Zertifikaten.\n"
			+ "Pro Lehrperson können " + Role.FEMALE_AND_MALE.termFor(product) + " in der Personentabelle ein Zertifikat verwalten, "
			+ "das beim E-Mail-Versand an Lehrende zur Verschlüsselung verwendet wird. In den Mailservereinstellungs-Sichten lässt "
			+ "sich ein Zertifikat verwalten, das zur Authentifizierung genutzt wird.", List.of(SurveyType2.UNIZENSUS), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO. The description is fixed text that never reads the
	 * product argument.
	 */
	BARCODE_QUESTION(FeatureStatus.NORMAL, "Papier-Erhebung: Barkodefragen", "barkodeQuestion", 2041, true,
		(product) -> "Dieses Feature bietet die Möglichkeit, aus einer Freitextfrage eine Barkodefrage zu machen. "
			+ "Das heißt, dass QuestorPro dann auf dem Papierfragebogen im Textfeld für die Antwort einen Barkodeaufkleber erwartet. "
			+ "Beim Erfassen wird als Antwort der Wert des Barkodes gespeichert.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Same pattern as the formula-question constant: six-argument constructor, QUESTOR_PRO in both
	 * lists, so it is available and forced there, and describe returns null.
	 */
	GEO_LOCALIZATION_QUESTION(FeatureStatus.NORMAL, "Ortungsfrage", "geoLocalQuest", 2042, List.of(SurveyType2.QUESTOR_PRO), List.of(SurveyType2.QUESTOR_PRO)),

	/**
	 * Enabled by default for QUESTOR_PRO. In the description, the sentence ending "gesperrt ist."
	 * is joined to the next one without a space, and describe returns the string exactly as
	 * concatenated.
	 */
	QUESTOR_API(FeatureStatus.NORMAL, "Schnittstellen: Fernsteuerung per API", "questorApi", 2043, true,
		(product) -> "Über eine Web-Schnittstelle (REST-API) lässt sich QuestorPro von außen steuern und damit auch für externe Personen nutzen, die das Programm weder verwenden noch kennen.\n"
			+ "Neben dem Abruf von Daten zu einem Projekt kann man über diesen Weg auch Aktionen auslösen, zum Beispiel Befragte anlegen.\n"
			+ "Das funktioniert auch dann, wenn der Teilbereich durch das Verwaltungsprogramm gesperrt ist."
			+ "Hinweis: Nach Aktivierung des Features ist ein Neustart des Webservers notwendig.",
		List.of(SurveyType2.QUESTOR_PRO),
		List.of()),

	/**
	 * Six-argument constant, required and excluded for QUESTOR_PRO alike, so it is forced in that
	 * product and has no description.
	 */
	FIELD_STATISTICS(FeatureStatus.NORMAL, "Feldstatistik", "fieldStats", 2044, List.of(SurveyType2.QUESTOR_PRO), List.of(SurveyType2.QUESTOR_PRO)),

	/**
	 * Six-argument constant that lists QUESTOR_PRO only as required. It is therefore available
	 * there but not forced, is off by default and has a null description.
	 */
	TRANSFER_DB(FeatureStatus.NORMAL, "Sonderfunktion: Datenbank in Datei schreiben / aus Datei laden", "importExportDb", 2045,
		List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO, with a one-sentence fixed description.
	 */
	CHAR_RECO(FeatureStatus.NORMAL, "Papier-Erhebung: Buchstabenerkennung", "charReco", 2046, true,
		(product) -> "Mit der Buchstabenerkennung können Buchstaben in Platzhalterfragen erkannt werden.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Off by default and only for QUESTOR_PRO. isOptional returns false for it.
	 */
	APP_CONNECTOR(FeatureStatus.NORMAL, "Online-Erhebung: Zugang über App ermöglichen", "appConnector", 2047, false,
		(product) -> "Befragungen können in die Handy-App eingebunden werden.", List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO. The description text is fixed, since the lambda ignores
	 * product.
	 */
	API_V2(FeatureStatus.NORMAL, "Schnittstellen: Zugriff auf API per HMAC-MD5 möglich", "enableApiV2", 2048, true,
		(product) -> "Ermöglicht den Zugriff auf Endpunkte der API-Version 2. "
			+ "Zugriffe auf diese API-Version werden mit einer Prüfsumme gesichert, "
			+ "die mit dem Verfahren HMAC-MD5 errechnet wird. "
			+ "Dieses Verfahren gilt als veraltet.",
		List.of(SurveyType2.QUESTOR_PRO), List.of()),

	/**
	 * Description is an HTML fragment, and describe returns it unchanged, so any caller showing it
	 * must render HTML. ALL_PRODUCTS makes it available for every non-null product, with no
	 * product forcing it.
	 */
	ONLY_COOKIES(FeatureStatus.NORMAL, "Online-Erhebung: Online-Sitzung ausschließlich über Cookies erlauben", "sessForceCookies", 2049, true,
		(product) -> "<html><p>Ist diese Option aktiv, dann ist der Zugriff auf den Onlinebogen nur dann möglich, wenn der Browser Cookies erlaubt.</p>" +
			"<p>Ist die Option nicht aktiv, so ist auch dann eine Teilnahme möglich, wenn der Browser das Cookie ablehnt. In diesem Fall wird die Sitzung " +
			"über einen Session-Parameter am Ende der URL verwaltet. Im Browser sieht man dann die Sitzungsnummer explizit. Es besteht so die " +
			"Möglichkeit, die ganze Sitzung durch Kopieren der Browser-URL-Zeile einer dritten Person oder einem anderen Browser zu übergeben.</p>" +
			"<p>Standardwert ist inaktiv.<br>" +
			"Das führt dazu, dass beim ersten Zugriff auf einen Fragebogen die Sitzungs-ID in der Browserzeile erscheint, auch wenn der Browser das " +
			"Cookie akzeptiert. Erst im nächsten Schritt ist sie nicht mehr zu sehen und bleibt ausschließlich im Cookie gespeichert.<br>" +
			"Dieses Verhalten ist dem Zweck geschuldet, dass sowohl diejenigen, die Cookies akzeptieren, als auch die, die sie nicht akzeptieren, " +
			"teilnehmen können.</p>" +
			"<p>Hinweis: Das Ändern dieser Option wird erst wirksam, wenn der Webserver neu gestartet ist. Wenden Sie sich dazu bitte " +
			"an den Administrator des Webservers.</html>",
		List.of(SurveyType2.ALL_PRODUCTS), List.of()),

	/**
	 * Enabled by default for QUESTOR_PRO, with an HTML description. Like the other HTML texts, it
	 * contains spaces between paragraph tags that end up in the returned string.
	 */
	PARTICIPANT_LIMIT(FeatureStatus.NORMAL, "Befragungsprojekt: Teilnahme für anonyme Befragungen begrenzen", "participantLimit", 2050, true,
		(product) -> "<html><p>Ist diese Option aktiv, kann eine Teilnahmebegrenzung für die Welle oder Kategorie "
			+ "einer anonymen Befragung festgelegt werden. Dafür wird die vorgesehene Anzahl an Teilnehmenden als "
			+ "Merkmal der Welle oder Kategorie ergänzt.</p>"
			+ " <p>Haben so viele Befragte teilgenommen, wie angegeben, können keine Onlinebögen mehr eingereicht "
			+ "beziehungsweise keine weiteren Papierfragebögen hochgeladen werden.</p>"
			+ " <p>Die festgelegte Zahl lässt sich jederzeit erhöhen, um weitere Bögen zuzulassen. "
			+ "Tragen Sie 0 ein, so können unbegrenzt viele Befragte teilnehmen.</p>"
			+ " </html>",
		List.of(SurveyType2.QUESTOR_PRO),
		List.of()),

	/**
	 * Off by default for QUESTOR_PRO. Its HTML description is constant across products.
	 */
	MAX_ANSWERS(FeatureStatus.NORMAL, "Fragebogen: Maximale Antwortzahl bei Mehrfachantwortfragen", "maxAnswers", 2051, false,
		(product) -> "<html><p>Bei Fragen mit Mehrfachantworten kann die Zahl der erlaubten Antwortmöglichkeiten beschränkt werden.</p>"
			+ "<p>Die Beschränkung wird Online und auf Papier berücksichtigt.</p>"
			+ "<p>Wahlweise wird auf die Beschränkung nur hingewiesen oder sie wird als zwingend erachtet: Im zweiten Fall "
			+ "können nur Bögen abgegeben werden, wenn nicht mehr Antworten gewählt wurden, als vorgesehen.</p></html>",
		List.of(SurveyType2.QUESTOR_PRO),
		List.of()),

	/**
	 * Off by default, available only for QUESTOR_PRO, and forced in no product.
	 */
	PREVIEW_FOR_SELECTION(FeatureStatus.NORMAL, "Fragebogen: Frage- oder Blockweise Vorschau", "previewSelection", 2052, false,
		(product) -> "<html><p>Im Katalogdesigner kann eine Vorschau für markierte Fragen angezeigt werden. "
			+ "Diese Funktion steht für Papierfragebögen und Online-Fragebögen zur Verfügung."
			+ " Ausgewählt werden können mehrere Fragen (oder auch Frageblöcke), welche dann "
			+ "in einer Vorschau geprüft werden können. Die Filterführung wird dabei ignoriert: "
			+ "Alle Fragen und Frageblöcke werden angezeigt.</p></html>",
		List.of(SurveyType2.QUESTOR_PRO),
		List.of()),

	/**
	 * Last constant; the semicolon after it ends the constant list. Its id 2056 gives checkSum
	 * 803, since 2056 × 2056 = 4227136 and 4227136 % 2141 = 802.
	 */
	RAWDATA_IMPORT(FeatureStatus.NORMAL, "Rohdaten: Import von Rohdaten", "rawdataImport", 2056, true,
		(product) -> "<html><p>Ermöglicht den Import von extern erhobenen Rohdaten mittels eines CSV-Imports.</p></html>",
		List.of(SurveyType2.QUESTOR_PRO),
		List.of());

	/**
	 * Labels Texte
	 */
	private String localizedTitle;

	/**
	 * Buzzword
	 */
	private final String title;

	/**
	 * Feature default enabled
	 */
	private boolean enabled;

	/**
	 * Setting Key
	 */
	private String featureKey;

	/**
	 * Numeric identity that fromId matches against and that isValidValue feeds into checkSum. It
	 * is distinct from the ordinal, so reordering constants does not change stored values.
	 */
	private int id;

	/**
	 * Null for constants built through the six- or seven-argument constructor. describe checks for
	 * that and returns null instead of applying the function.
	 */
	private Function<SurveyType2, String> descriptionFunction;

	/**
	 * FeatureStatus passed first to every constructor. Besides being stored, it is used once at
	 * construction to derive localizedTitle.
	 */
	private FeatureStatus category;

	/**
	 * Lookup enum feature by id
	 *
	 * @param featureId feature id
	 *
	 * @return enum, or null if no feature has this id
	 */
	public static Feature fromId(int featureId) {
		// Linear scan over values(), which builds a new array on each call. The cost grows with
		// the number of constants, and the declaration order only decides which match comes first.
		for (Feature feature : Feature.values()) {
			// Returns at the first constant whose id equals featureId. With the distinct ids
			// shown, that is also the only match.
			if (feature.id == featureId) return feature;
		}
		// No constant carries the id, for example 0 or 999. Callers get null and must check before
		// dereferencing.
		return null;		
	}

	/**
	 * Exposes the id used by fromId and checkSum; the value is set once in the constructor.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Shortest constructor, for constants with no default flag and no description. It delegates
	 * with enabled false.
	 */
	Feature(FeatureStatus category, String title, @NonNls String featureKey, int id, List<SurveyType2> requiredProducts, List<SurveyType2> excludedProducts) {
		// Fixes enabled to false, so every six-argument constant has isEnabled and isOptional
		// false.
		this(category, title, featureKey, id, false, requiredProducts, excludedProducts);
	}

    /**
	 * Feature-Konstruktor für einen Feature-Enum
	 * @param category die Edition
	 * @param title der Name des Features fuer die Administrationsoberflaeche
	 * @param featureKey der technische String, anhand dessen das Feature intern identifiziert wird
	 * @param id die ID des Features
	 * @param enabled ob das Feature default enabled ist
	 */
	Feature(FeatureStatus category, String title, @NonNls String featureKey, int id, boolean enabled, List<SurveyType2> requiredProducts, List<SurveyType2> excludedProducts) {
		// Supplies a null description function. describe then returns null for any product.
		this(category, title, featureKey, id, enabled, null, requiredProducts, excludedProducts);
	}

	/**
	 * Feature-Konstruktor für einen Feature-Enum
	 *
	 * @param category                die Edition
	 * @param title                   der Name des Features für die Administrationsoberfläche
	 * @param featureKey              der technische String, anhand dessen das Feature intern identifiziert wird
	 * @param id                      die ID des Features
	 * @param enabled                 ob das Feature default enabled ist
	 * @param descriptionFunction     Beschreibungstext
	 */
	Feature(FeatureStatus category, String title, @NonNls String featureKey, int id, boolean enabled,
			@Nullable Function<SurveyType2, String> descriptionFunction, List<SurveyType2> requiredProducts, List<SurveyType2> excludedProducts) {
		// The full constructor is where all the others end up, so every field is assigned exactly
		// here.
		this.category = category;
		// The formatted title is computed once per constant while the enum initializes and is
		// cached. Later calls to getLocalizedTitle do not consult the category again.
		this.localizedTitle = category.formatLabel(title);
		// Keeps the raw title alongside the formatted one, so callers can choose either form.
		this.title = title;
		// Stores the default flag that isEnabled and isOptional both return. Nothing else assigns
		// it.
		this.enabled = enabled;
		// Key string later compared with String.equals in isValidValue and returned by getKey.
		this.featureKey = featureKey;
		this.id = id;
		// May be null; describe guards against that.
		this.descriptionFunction = descriptionFunction;
		// A fresh EnumSet per constant, so constants never share a product set.
		this.requiredProducts = EnumSet.noneOf(SurveyType2.class);
		// Copies the list's elements into the EnumSet. An empty list leaves the set empty, and a
		// null element would throw, since EnumSet rejects null.
		this.requiredProducts.addAll(requiredProducts);
		// A separate empty set for exclusions, filled the same way as the required set.
		this.excludedProducts = EnumSet.noneOf(SurveyType2.class);
		// After this copy, the sets do not depend on the List.of arguments. Lookups then use
		// EnumSet.contains.
		this.excludedProducts.addAll(excludedProducts);
	}


	/**
	 * Returns the title as formatted by the category at construction, unlike getTitle, which
	 * returns the raw title.
	 */
	public String getLocalizedTitle() {
		return this.localizedTitle;
	}

	/**
	 * Raw title exactly as passed to the constructor, without the category formatting.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the default flag fixed at construction; true only for constants passed enabled true.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Renders the description for one product; the same constant can yield different strings per
	 * product through the Role terms.
	 */
	public String describe(SurveyType2 product) {
		// Applies the function only when one was given, and otherwise yields null. A null product
		// is passed straight to the lambda and on to Role.termFor.
		return (descriptionFunction!=null)?descriptionFunction.apply(product):null;
	}

	/**
	 * Derives the value expected for a feature id: the square modulo 2141, plus 1. For example, id
	 * 108 gives 108 × 108 = 11664, 11664 % 2141 = 959, so the result is 960. The result lies in
	 * 1..2141 as long as the square fits in an int, that is for ids up to 46340 in magnitude. Ids
	 * x and 2141 − x give the same value.
	 */
	public static int checkSum(int featureId) {
		// Prüfsumme zur Feature-ID
		return ((featureId * featureId) % 2141) + 1;
	}

	/**
	 * Checks a stored number against checkSum for an id; it is used by isValidValue after a key
	 * lookup.
	 */
	public static boolean isValidChecksum(int featureId, int fromDb) {
		// Plain int equality, so only the exact derived value passes. Example: for id 108, 960
		// passes and 959 does not.
		return (fromDb == Feature.checkSum(featureId));
	}

	/**
	 * Products for which the feature is listed, possibly as group constants. They are filled in
	 * the constructor and read by requiresProduct.
	 */
	private EnumSet<SurveyType2> requiredProducts;
	/**
	 * Products in which the feature is built in. They are filled in the constructor and read by
	 * excludesProduct and isForcedIn.
	 */
	private EnumSet<SurveyType2> excludedProducts;

	/**
	 * Direct set membership only. A product covered by a listed group returns false here, because
	 * the group expansion happens in isAvailableIn.
	 */
	public boolean requiresProduct(SurveyType2 product) {
		// EnumSet.contains returns false for null, so a null product gives false instead of
		// throwing.
		return requiredProducts.contains(product);
	}

	/**
	 * Direct membership in the exclusion set; isForcedIn builds on it.
	 */
	public boolean excludesProduct(SurveyType2 product) {
		// Like requiresProduct, null yields false here.
		return excludedProducts.contains(product);
	}

	/**
	 * The technical key, as used in the licence and in the property affirmative.device.KEY.
	 */
	public String getKey() {
		// Returns the same string that isValidValue matches, set once in the constructor.
		return featureKey;
	}

	/**
	 * An optional feature is one that is on by default (see {@link #isEnabled()}): the customer
	 * switches it in the feature options, no licence is needed for it.
	 */
	public boolean isOptional() {
		// Delegates to isEnabled, so the two always agree. Changing the default flag of a constant
		// changes both answers.
		return isEnabled();
	}

	/**
	 * The products of the second list have the feature as a standard part, so it needs no
	 * licence there; see {@link #excludesProduct(SurveyType2)}, which keeps it out of the list of
	 * paid features for them.
	 */
	public boolean isForcedIn(@Nullable SurveyType2 product) {
		// A null product short-circuits to false; otherwise the answer is membership in the
		// exclusion set. Example: PDF_RECEIPT with KLAUS gives true.
		return product != null && excludesProduct(product);
	}

	/**
	 * Whether the feature exists in the product, from the first list: the product itself, or one
	 * of the groups ALL_PRODUCTS, SURVEY_PRODUCTS (UniZensus and QuestorPro) or
	 * EVALUATION_PRODUCTS (UniZensus).
	 */
	public boolean isAvailableIn(@Nullable SurveyType2 product) {
		// Null product: no feature is available, whatever its lists say.
		if (product == null) {
			// Returns before any set lookup, so a null never reaches requiresProduct.
			return false;
		}
		// Tries four routes in order: direct listing, the ALL_PRODUCTS group, then the
		// SURVEY_PRODUCTS and EVALUATION_PRODUCTS groups. Each group route applies only if the
		// product is in the matching array from SurveyType2. Example: a constant requiring only
		// EVALUATION_PRODUCTS is available for a product exactly when that product is in
		// unizensusOnly. The arrays are wrapped with Arrays.asList on each call.
		return requiresProduct(product)
				|| requiresProduct(SurveyType2.ALL_PRODUCTS)
				|| (requiresProduct(SurveyType2.SURVEY_PRODUCTS) && Arrays.asList(SurveyType2.unizensusAndQuestorPro).contains(product))
				|| (requiresProduct(SurveyType2.EVALUATION_PRODUCTS) && Arrays.asList(SurveyType2.unizensusOnly).contains(product));
	}

	/**
	 * Whether a value of the property affirmative.device.KEY unlocks the feature with that key:
	 * it must be the feature's check value, see {@link #checkSum(int)}.
	 */
	public static boolean isValidValue(String featureKey, int value) {
		// Scans the constants for the one whose key equals the argument. The shown keys are
		// distinct, so at most one can match.
		for (Feature feature : Feature.values()) {
			// The constant's key is the receiver of equals, so a null featureKey argument never
			// matches and is not dereferenced.
			if (feature.featureKey.equals(featureKey)) {
				// Returns on the first key match, with the result of checking value against that
				// feature's id. Example: key "tombola" with value 960 is valid, since its id is
				// 108.
				return isValidChecksum(feature.id, value);
			}
		}
		// An unknown key, or a null one, gives false whatever the value.
		return false;
	}
	
}
