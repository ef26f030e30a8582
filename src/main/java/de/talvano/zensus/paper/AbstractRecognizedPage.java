package de.talvano.zensus.paper;

import SourceFile.Application;
import SourceFile.AnnotatedPageView;
import SourceFile.BarcodeChecker;
import SourceFile.BarcodeUtil;
import SourceFile.CornerFinder;
import SourceFile.DataException;
import SourceFile.JobConfigJson;
import SourceFile.MarkTransformer;
import SourceFile.Messages;
import SourceFile.Participant;
import SourceFile.PageTransform;
import SourceFile.PointCluster;
import SourceFile.HomographyTransform;
import SourceFile.ProcessingStage;
import SourceFile.ProgressListener2;
import SourceFile.LoadedImage;
import SourceFile.RecFile;
import SourceFile.SupplementalMark;
import SourceFile.UnitConverter;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.decider.CharDecider;
import de.talvano.zensus.paper.decider.DigitDecider;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;
import de.talvano.zensus.paper.image.LoadedImageUsingBitSets;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Gemeinsame Infrastruktur für RecoPageData und RecoCalibrationData.
 */
public abstract class AbstractRecognizedPage implements JsonSerializable {
	/**
	 * Loggt, was gerade geschieht
	 */
	private static final Logger logger = Logger.getLogger(AbstractRecognizedPage.class.getName());

	/**
	 * Labels the migration phases relative to reading the fields.
	 */
	enum PrePost {
		/**
		 * Vor dem Einlesen der Felder
		 */
		PRE_READ_FIELDS("pre"),
		/**
		 * Nach dem Einlesen der Felder
		 */
		POST_READ_FIELDS("post");
		public String prefix;

		PrePost(String prefix) {
			this.prefix = prefix;
		}
	}

	/**
	 * Holds the file version during reading. After read it is always 8.
	 */
	private Integer version = 8;
	/**
	 * Carries the found and required file versions for the message.
	 */
	public static class VersionException extends RuntimeException {

		private final int foundVersion;
		private final int requiredVersion;

		public VersionException(int foundVersion, int requiredVersion) {
			this.foundVersion = foundVersion;
			this.requiredVersion = requiredVersion;
		}
		@Override
		public String getMessage() {
			return "Falsche Dateiversion. Erwartet: "+requiredVersion
					+ "; Gefunden: "+foundVersion;
		}
	}

	/**
	 * <code>INVALID_ID</code> wird als <code>veranstaltungsId</code> verwendet, falls die Id für
	 * ungültig erklärt wurde.
	 *
	 */
	public static final int INVALID_ID = -1;
	/**
	 * This string stands in for barcode128 once the code has been declared invalid.
	 */
	@NonNls
	public static final String INVALID_BARCODE128 = "Invalid barcode 128";

	/**
	 * Erkennungslogik
	 */
	protected RecoStateDecider recoStateDecider;

	protected NeedsCorrectionDecider needsCorrectionDecider;
	/**
	 * Decider für die Ziffernfelder
	 */
	protected transient DigitDecider digitDecider;
	/**
	 * Decider für die Zeichenfelder
	 */
	protected transient CharDecider charDecider;

	/**
	 * Informationen über die Seite
	 */
	public AbstractRecognizedPage.PageMetaInformation metaInformation;

	/**
	 * Macht wildcards in Druckbuchstaben-Bögen.
	 */
	private boolean wildcardHandlingInReco = true;
	/**
	 * Behandelt Verweigerung zusammen mit regulärer Antwort als Fehler.
	 */
	private boolean mcRefuseAndRegularHandlingAsError = true;
	/**
	 * These flags are written and read with the other fields through writeFields and readFields.
	 */
	private boolean needsRecoStateDecision;
	private boolean isIgnored;
	private boolean isParked;
	private boolean isClustered;

	// Submission
	/**
	 * Markiert Seiten, die unabhängig von der Seitenzahl eine ganze Einsendung bilden.
	 */
	private boolean isForcedSinglePage = false;


	@Override
	public void write(Json json) {
		// Version muss immer an Stelle 0 sein
		json.writeValue("version", 8);
		json.writeFields(this);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		Integer fileVersion = json.readValue("version", Integer.class, jsonData);
		// The version entry is removed before readFields so that the field copy cannot overwrite
		// the version handled here. The field is set explicitly on the next line instead.
		jsonData.remove("version");
		// A file without a version entry counts as version 2, so the oldest files run every
		// migration step.
		this.version = Objects.requireNonNullElse(fileVersion, 2);

		// The cases fall through on purpose. A file of version N runs every pre-read step from N
		// up to the current version, oldest first. A new step must go in at its own version and
		// keep the break-free chain.
		switch (version) {
		case 2:
			preReadFieldsUpdateV2toV3(json, jsonData);
		// fall-through!
		case 3:
			preReadFieldsUpdateV3toV4(json, jsonData);
			// fall-through!
		case 4:
			// fall-through!
		case 5:
			preReadFieldsUpdateV5toV6(json, jsonData);
			// fall-through!
		case 6:
			// fall-through!
		case 7:
			// fall-through!
		case 8:
			// nothing to do now
			// fall-through!
		}

		// The pre-read steps rewrite the raw JSON, so they must run before this call. The
		// post-read steps work on the filled fields, so they must run after it.
		json.readFields(this, jsonData);

		// Same fall-through rule as above, here for migrations that need the deserialized fields.
		// For example, a version 4 file runs both postReadFieldsUpdateV4toV5 and
		// postReadFieldsUpdateV5toV6.
		switch (version) {
		case 2:
			// fall-through!
		case 3:
			// fall-through!
		case 4:
			postReadFieldsUpdateV4toV5();
			// fall-through!
		case 5:
			postReadFieldsUpdateV5toV6();
			// fall-through!
		case 6:
			// fall-through!
		case 7:
			// nothing to do now
			// fall-through!
		case 8:
			// nothing to do now
			// fall-through!
		}

		// Once migrated, the object counts as current, so writing it again produces a version 8
		// file.
		version = 8;
	}


	protected void preReadFieldsUpdateV5toV6(Json json, JsonValue jsonData) {
		JobConfigJson.removeEntry("metaInformation", "ptBL", jsonData);
		JobConfigJson.removeEntry("metaInformation", "ptBR", jsonData);
		JobConfigJson.removeEntry("metaInformation", "ptTL", jsonData);
		JobConfigJson.removeEntry("metaInformation", "ptTR", jsonData);
	}

	protected void postReadFieldsUpdateV5toV6() {
		changeOuterToInnerCorners();
	}

	/**
	 * Turns stored corner positions into points moved inward by toMove on the page. The new image
	 * corners and their matching pdfRef points are written back, and the backups are emptied
	 * afterwards.
	 */
	protected void changeOuterToInnerCorners() {
		// Zunächst Hilfspunkte sammeln
		DoublePoint ptBL = metaInformation.imageBL;
		DoublePoint ptBR = metaInformation.imageBR;
		DoublePoint ptTL = metaInformation.imageTL;
		DoublePoint ptTR = metaInformation.imageTR;
		DoublePoint ptBackupBL = metaInformation.backupBL;
		DoublePoint ptBackupBR = metaInformation.backupBR;
		DoublePoint ptBackupTL = metaInformation.backupTL;
		DoublePoint ptBackupTR = metaInformation.backupTR;
		boolean isRotated = metaInformation.rotated;

		// Fehlende Ecken durch die Backups ersetzen
		ptBL = ptBL == null || ptBL.isNull() ? ptBackupBL : ptBL;
		ptBR = ptBR == null || ptBR.isNull() ? ptBackupBR : ptBR;
		ptTL = ptTL == null || ptTL.isNull() ? ptBackupTL : ptTL;
		ptTR = ptTR == null || ptTR.isNull() ? ptBackupTR : ptTR;
		// Counts the corners that are usable. Null references are replaced by null-marked points
		// so that the isNull() checks further down cannot throw.
		int count = 0;
		if (ptBL != null && !ptBL.isNull()) {
			count++;
		} else if (ptBL == null) {
			ptBL = new DoublePoint(null);
		}
		if (ptBR != null && !ptBR.isNull()) {
			count++;
		} else if (ptBR == null) {
			ptBR = new DoublePoint(null);
		}
		if (ptTL != null && !ptTL.isNull()) {
			count++;
		} else if (ptTL == null) {
			ptTL = new DoublePoint(null);
		}
		if (ptTR != null && !ptTR.isNull()) {
			count++;
		} else if (ptTR == null) {
			ptTR = new DoublePoint(null);
		}
		// With fewer than three corners no transform is built, and metaInformation is left exactly
		// as it was, backups included.
		if (count < 3) {
			return;
		}
		float toMove = UnitConverter.convert(7.0F);
		DoublePoint realBL = new DoublePoint(0.476_527_75, 0.476_527_75);
		DoublePoint realBR = new DoublePoint(19.890_278, 0.476_527_75);
		DoublePoint realTL = new DoublePoint(0.476_527_75, 28.603_89);
		DoublePoint realTR = new DoublePoint(19.890_278, 28.603_89);
		HomographyTransform ct;
		// The transform maps the image corners to fixed page positions. On a rotated page each
		// image corner matches the diagonally opposite page corner, so the target order is
		// reversed.
		if (!isRotated) {
			ct = new HomographyTransform(ptTL.toAwtPoint(), ptTR.toAwtPoint(), ptBL.toAwtPoint(), ptBR.toAwtPoint(),
					realTL, realTR, realBL, realBR);
		} else {
			ct = new HomographyTransform(ptTL.toAwtPoint(), ptTR.toAwtPoint(), ptBL.toAwtPoint(), ptBR.toAwtPoint(),
					realBR, realBL, realTR, realTL);
		}
		DoublePoint pdfTL = new DoublePoint();
		pdfTL.setLocation(realTL);
		// Each reference point moves toMove toward the page interior. The left corners move +x and
		// the right corners −x. The top corners move −y and the bottom corners +y, so y grows
		// toward the top on this page.
		pdfTL.x = pdfTL.x + toMove;
		pdfTL.y = pdfTL.y - toMove;
		Point p = null;
		// Only corners that are present get a transformed image point. A missing corner keeps p
		// null and ends up as new DoublePoint(null).
		if (!ptTL.isNull()) {
			p = new Point();
			ct.transform(pdfTL, p);
		}
		DoublePoint pdfTR = new DoublePoint();
		pdfTR.setLocation(realTR);
		pdfTR.x = pdfTR.x - toMove;
		pdfTR.y = pdfTR.y - toMove;
		Point p2 = null;
		if (!ptTR.isNull()) {
			p2 = new Point();
			ct.transform(pdfTR, p2);
		}

		DoublePoint pdfBL = new DoublePoint();
		pdfBL.setLocation(realBL);
		pdfBL.x = pdfBL.x + toMove;
		pdfBL.y = pdfBL.y + toMove;
		Point p3 = null;
		if (!ptBL.isNull()) {
			p3 = new Point();
			ct.transform(pdfBL, p3);
		}

		DoublePoint pdfBR = new DoublePoint();
		pdfBR.setLocation(realBR);
		pdfBR.x = pdfBR.x - toMove;
		pdfBR.y = pdfBR.y + toMove;
		Point p4 = null;
		if (!ptBR.isNull()) {
			p4 = new Point();
			ct.transform(pdfBR, p4);
		}

		if (!metaInformation.rotated) {
			metaInformation.imageTL = new DoublePoint(p);
			metaInformation.imageTR = new DoublePoint(p2);
			metaInformation.imageBL = new DoublePoint(p3);
			metaInformation.imageBR = new DoublePoint(p4);
			metaInformation.pdfRefTL = pdfTL;
			metaInformation.pdfRefTR = pdfTR;
			metaInformation.pdfRefBL = pdfBL;
			metaInformation.pdfRefBR = pdfBR;
		} else {
			metaInformation.imageTL = new DoublePoint(p4);
			metaInformation.imageTR = new DoublePoint(p3);
			metaInformation.imageBL = new DoublePoint(p2);
			metaInformation.imageBR = new DoublePoint(p);
			metaInformation.pdfRefTL = pdfBR;
			metaInformation.pdfRefTR = pdfBL;
			metaInformation.pdfRefBL = pdfTR;
			metaInformation.pdfRefBR = pdfTL;
		}
		// The backups have now been used, so they are reset to null-marked points so they are not
		// applied a second time.
		metaInformation.backupTL = new DoublePoint(null);
		metaInformation.backupTR = new DoublePoint(null);
		metaInformation.backupBL = new DoublePoint(null);
		metaInformation.backupBR = new DoublePoint(null);
	}

	protected void postReadFieldsUpdateV4toV5() {
	}

	protected void preReadFieldsUpdateV3toV4(Json json, JsonValue jsonData) {
	}

	protected void preReadFieldsUpdateV2toV3(Json json, JsonValue jsonData) {
		JobConfigJson.renameEntry("metaInformation", "tiffBL", "imageBL", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffBR", "imageBR", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffTL", "imageTL", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffTR", "imageTR", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffWidth", "imageWidth", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffHeight", "imageHeight", jsonData);
		JobConfigJson.renameEntry("metaInformation", "tiffFileName", "imageFileName", jsonData);
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public boolean getWildcardHandlingInReco() {
		return wildcardHandlingInReco;
	}

	public boolean getMcRefuseAndRegularHandlingAsError() {
		return mcRefuseAndRegularHandlingAsError;
	}


	public boolean isIgnored() {
		return isIgnored;
	}

	public void setIgnored(boolean isIgnored) {
		this.isIgnored = isIgnored;
	}

	/**
	 * Setzt, dass diese Seite immer eigenständig ist, also nicht mehr mit Vorgänger oder Nachfolger zusammengeheftet wird.
	 *
	 * @param isForcedSinglePage Das Flag
	 */
	public void setForcedSinglePage(boolean isForcedSinglePage) {
		this.isForcedSinglePage = isForcedSinglePage;
	}

	/**
	 * Gibt an, ob diese Seite als immer eigenständig markiert ist, also nicht mehr mit Vorgänger oder Nachfolger zusammengeheftet wird.
	 *
	 * @return <code>true</code>, wenn isForcedSinglePage true ist
	 */
	public boolean isForcedSinglePage() {
		return isForcedSinglePage;
	}

	/**
	 * Gibt die Fläche der Checkbox zurück (bzw. null, wenn es dieses Feld nicht gibt).
	 *
	 * @param frage Frage dieses Feldes
	 * @param antwort Antwort über dieses Feld
	 * @return Das Kästchen als Rechteck in PDF-Koordinaten
	 */
	public abstract DoubleRectangle getCheckboxArea(String frage, int antwort);

	public abstract Rectangle getCheckboxCalcArea(String frage, int antwort);

	public abstract Iterator<Integer> getCheckboxAreasIterator(String frage);

	public abstract double getGrayRating(String stringFrage, int currentAntwort);

	public abstract double getInnerWhiteValue(String frage, int antwort);

	public void setIsClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	public boolean getIsClustered() {
		return isClustered;
	}

	public abstract NeedsCorrectionReason getPageNeedsCorrectionReason();

	/**
	 * Gibt an, ob die Seite grundsätzlich prüfbedürftig ist
	 *
	 * @return <code>true</code> bei Prüfbedarf
	 */
	public abstract boolean needsCorrection();

	public abstract int getNotIgnoredNeedsCorrectionCount();


	/**
	 * Gibt an, ob es für diese Frage Korrekturbedarf gibt
	 *
	 * @param frageData Die Frage, auf die sich bezogen wird
	 * @return <code>true</code>, wenn es für diese Frage Korrekturbedarf gibt, sonst <code>false</code>
	 */
	public abstract boolean needsCorrection(RecoQuestionData frageData);

	/**
	 * Gibt an, ob es für diese Fragengruppe Korrekturbedarf gibt
	 *
	 * @param blockData Die Fragengruppe, auf die sich bezogen wird
	 * @param withQuestions Sollen die Fragen geprüft werden
	 * @return <code>true</code>, wenn es für diese Fragengruppe Korrekturbedarf gibt, sonst <code>false</code>
	 */
	public abstract boolean needsCorrection(RecoQuestionBlockData blockData, boolean withQuestions);

	/**
	 * Gibt die Bedarfe für eine Frage zurück.
	 *
	 * @param frage Die Frage, für die der Bedarf gesucht wird
	 * @return Set der Korrekturgründe
	 */
	public abstract Set<NeedsCorrectionReason> getNeedsCorrectionReasons(String frage);

	/**
	 * Gibt die Bedarfe für eine Fragengruppe zurück.
	 *
	 * @param blockId Die Fragengruppe, für die der Bedarf gesucht wird
	 * @return Set der Korrekturgründe
	 */
	public abstract Set<NeedsCorrectionReason> getBlockNeedsCorrectionReasons(String blockId);

	/**
	 * Gibt die ID einer Frage mit Korrekturbedarf zurück.
	 *
	 * @return ID der Frage
	 */
	public abstract String getFirstNeedsCorrectionQuestionId();

	/**
	 * Gibt die ID einer Fragengruppe mit Korrekturbedarf zurück.
	 *
	 * @return ID der Fragengruppe
	 */
	public abstract String getFirstNeedsCorrectionQuestionBlockId();


	/**
	 * Gibt die IDs der Fragen dieser Seite zurück
	 *
	 * @param includeIgnored Sollen ignorierte Fragen enthalten sein?
	 * @return die Fragen-IDs
	 */
	public abstract Collection<String> getQuestionIds(boolean includeIgnored);

	/**
	 * Gibt die IDs der Fragen dieser Seite mit bestimmtem Fragetyp zurück
	 *
	 * @param questionType der gesuchte Fragetyp
	 * @param includeIgnored Sollen ignorierte Fragen enthalten sein?
	 * @return die Fragen-IDs
	 */
	public abstract Collection<String> getQuestionIds(QuestionType questionType, boolean includeIgnored);

	/**
	 * Gibt die Koordinaten des Textfeldes zurück.
	 *
	 * @param stringFrage Frage dieses Feldes
	 * @return Das Textfeld als Rechteck
	 */
	public abstract DoubleRectangle getTextFieldArea(String stringFrage);

	/**
	 * Gibt die Koordinaten des Textfeldes zurück.
	 *
	 * @param stringFrage Frage dieses Feldes
	 * @param antwort Antwort über dieses Feld
	 * @return Das Textfeld als Rechteck
	 */
	public abstract DoubleRectangle getTextFieldArea(String stringFrage, int antwort);

	/**
	 * Gibt an, ob das Kästchen angekreuzt war
	 *
	 * @param stringFrage ID der Frage, deren Kästchen gesucht wird
	 * @param intAntwort Antwortnummer des Kästchens
	 * @return Ergebnis des Erkennungsvorgangs für dieses Kästchen
	 */
	public abstract RecoState getCheckboxState(String stringFrage, int intAntwort);

	public abstract RecoState getRecognizedCheckboxState(String fragenID, int antwortNummer);

	/**
	 * Gibt an, ob das Textfeld beschriftet war
	 *
	 * @param stringFrage ID der Frage, deren Textfeld gesucht wird
	 * @param intAntwort Antwortnummer des Textfeldes
	 * @return Ergebnis des Erkennungsvorgangs für dieses Textfeld
	 */
	public abstract RecoState getTextFieldState(String stringFrage, int intAntwort);

	/**
	 * Gibt die Nummern der Antworten zurück, die
	 * erkannt worden sind.
	 *
	 * @param stringFrage ID der Frage, deren Antworten gesucht werden
	 * @return Liste mit den Antwortnummern, die als ausgefüllt
	 * erkannt worden sind.
	 */
	public abstract List<Integer> getMarkedAnswerIds(String stringFrage);

	/**
	 * Gibt die Anzahl der Fragen zurück (einschließlich der ignorierten).
	 *
	 * @return Fragenanzahl
	 */
	public final int getQuestionCount() {
		return getQuestionCount(true);
	}

	/**
	 * Gibt die Anzahl der Fragen zurück.
	 *
	 * @param includeIgnored Sollen ignorierte Fragen mitgezählt werden?
	 * @return Fragenanzahl
	 */
	public abstract int getQuestionCount(boolean includeIgnored);

	public final int getQuestionCount(QuestionType questionType) {
		return getQuestionCount(questionType, true);
	}

	public abstract int getQuestionCount(QuestionType questionType, boolean includeIgnored);

	/**
	 * Gibt die ID einer Frage zurück
	 *
	 * @param index [0..getQuestionCount() - 1]
	 * @return ID
	 */
	public abstract String getQuestionIdAt(int index);

	/**
	 * Gibt die ID einer Frage zurück
	 *
	 * @param index [0..getQuestionCount() - 1]
	 * @param questionType Nur hiernach soll gefiltert werden
	 * @return ID
	 */
	public abstract String getQuestionIdAt(int index, QuestionType questionType);

	/**
	 * Zählt die Checkboxantworten in einer MultipleChoice-Frage
	 *
	 * @param frage ID der fragen
	 * @return Anzahl der angekreuzten Antworten
	 */
	public abstract int countCheckboxAnswers(String frage);

	public abstract Map<String, Boolean> getFreeQWasMarked();

	@Nullable
	public abstract RecoQuestionData getQuestion(String frage);

	/**
	 * Fügt eine Frage hinzu.
	 *
	 * @param questionId ID der Frage (nicht null)
	 * @param type Frage-Typ der Frage (nicht null)
	 * @return generierte Frage-Daten
	 */
	public abstract RecoQuestionData addQuestion(String questionId, QuestionType type);

	/**
	 * Fügt ein leeres Fragengruppendatenobjekt für den OID questionId ein.
	 *
	 * @param questionId ID der Fragengruppe (nicht null)
	 * @return generierte Fragengruppen-Daten
	 */
	public abstract RecoQuestionBlockData addQuestionBlock(String questionId);

	/**
	 * Fügt eine Checkbox-Antwort für eine Frage hinzu.
	 *
	 * @param frage ID der Frage (nicht null)
	 * @param antwort Antwortnummer
	 * @param area das Rechteck, in dem die Antwort zu finden ist
	 * @return generierte Antwort-Daten
	 */
	public abstract RecoAnswerData addCheckboxAnswer(String frage, Integer antwort, DoubleRectangle area);

	/**
	 * Prüft, ob diese Seite eine Frage mit der angegebenen ID besitzt
	 *
	 * @param frage die zu testende Frage-ID
	 * @return <code>true</code>, wenn eine Frage mit solcher ID existiert
	 */
	public abstract boolean hasQuestion(String frage);


	/**
	 * Teilt mit, ob dies ein Leerbogen ist
	 *
	 * @return ja/nein?
	 */
	public boolean isEmptyPage() {
		return false;
	}

	/**
	 * Teilt mit, ob dies eine Kalibrationsseite ist, ohne dass eine Downcast nötig wäre
	 *
	 * @return ja/nein?
	 * @see RecoCalibrationData
	 */
	public boolean isCalibrationPage() {
		return false;
	}

	/**
	 * Downcast auf RecoCalibrationData.
	 *
	 * @return das Calibrationsdatenobjekt, wenn diese CalibrationPage ist, sonst <code>null</code>
	 * @see #isCalibrationPage()
	 * @see RecoCalibrationData
	 */
	public RecoCalibrationData getCalibrationPage() {
		return null;
	}

	/**
	 * Teilt mit, ob dies eine Erkennungsseite ist, ohne dass eine Downcast nötig wäre
	 *
	 * @return ja/nein?
	 * @see RecoPageData
	 */
	public boolean isRecoPageData() {
		return false;
	}

	/**
	 * Downcast auf RecoPageData.
	 *
	 * @return das Datenobjekt, wenn diese RecoPageData ist, sonst <code>null</code>
	 * @see #isRecoPageData()
	 * @see RecoPageData
	 */
	public RecoPageData getRecoPageData() {
		return null;
	}

	/**
	 * Die Entscheidung, ob angekreuzt ist, wird an den Decider delegiert.
	 *
	 * @param info ProgressListener zur Anzeige des Fortschritts
	 */
	@SneakyThrows
	public void handleRecoStateDecision(ProgressListener2 info, int totalPages, double gbzThreshold) {
		// DataException is thrown through SneakyThrows without being declared, and the same holds
		// for the other decider methods.
		if (recoStateDecider == null) {
			throw new DataException("No reco state decider set");
		}
		recoStateDecider.handleDecision(this, info, totalPages, gbzThreshold);
	}

	/**
	 * Die Entscheidung, welche Ziffer angekreuzt ist, wird an den Decider delegiert.
	 *
	 * @param info ProgressListener zur Anzeige des Fortschritts
	 * @param imageDir Bildverzeichnis
	 */
	@SneakyThrows
	public void handleNumberRecognition(ProgressListener2 info, int totalPages, double gbzThreshold, File imageDir) {
		// Recognition refuses to run unless the digit verification stage is supported, even when a
		// decider is set.
		if (!Application.isVerificationSupported(ProcessingStage.DIGIT_VERIFICATION)) {
			throw new DataException("Number recognition not enabled");
		}
		if (digitDecider == null) {
			throw new DataException("No digit decider set");
		}
		digitDecider.handleDecision(this, info, totalPages, gbzThreshold, imageDir, getImageFileName());
	}

	/**
	 * Erzeugt die Ziffernbilder.
	 *
	 * @param info ProgressListener zur Anzeige des Fortschritts
	 * @param inputImageDir Basisverzeichnis für alle Bilder
	 * @param gbzThreshold Schwellwert
	 */
	@SneakyThrows
	public void createDigitImages(ProgressListener2 info, File inputImageDir, int totalPages, double gbzThreshold) {
		if (!Application.isVerificationSupported(ProcessingStage.DIGIT_VERIFICATION)) {
			throw new DataException("Number recognition not enabled");
		}
		if (digitDecider == null) {
			throw new DataException("No digit decider set");
		}
		digitDecider.extractImages(this, info, totalPages, gbzThreshold, inputImageDir);
	}

	/**
	 * Die Entscheidung, welches Zeichen angekreuzt ist, wird an den Decider delegiert.
	 *
	 * @param info ProgressListener zur Anzeige des Fortschritts
	 */
	@SneakyThrows
	public void handleCharRecognition(ProgressListener2 info, int totalPages, double gbzThreshold, File imageDir) {
		if (!Application.isVerificationSupported(ProcessingStage.CHAR_VERIFICATION)) {
			throw new DataException("Character recognition not enabled");
		}
		if (charDecider == null) {
			throw new DataException("No char decider set");
		}
		charDecider.handleDecision(this, info, totalPages, gbzThreshold, imageDir, getImageFileName());
	}

	/**
	 * Erzeugt die Zeichenbilder.
	 *
	 * @param info ProgressListener zur Anzeige des Fortschritts
	 * @param inputImageDir Basisverzeichnis für alle Bilder
	 * @param gbzThreshold Schwellwert
	 */
	@SneakyThrows
	public void createCharImages(ProgressListener2 info, File inputImageDir, int totalPages, double gbzThreshold) {
		if (!Application.isVerificationSupported(ProcessingStage.CHAR_VERIFICATION)) {
			throw new DataException("Character recognition not enabled");
		}
		if (charDecider == null) {
			throw new DataException("No char decider set");
		}
		charDecider.extractImages(this, info, totalPages, gbzThreshold, inputImageDir);
	}

	/**
	 * Teilt mit, ob die Ecken verschoben worden sind
	 *
	 * @return ja/nein
	 */
	public boolean hasNonCommittedTempCorners() {
		return metaInformation.tempImageTL != null
				|| metaInformation.tempImageTR != null
				|| metaInformation.tempImageBL != null
				|| metaInformation.tempImageBR != null;
	}

	/**
	 * Übernimmt die temporären Ecken in die Bildecken.
	 */
	public void commitTempCorners() {
		if (metaInformation.tempImageBL != null) {
			// The temp location is copied into the existing corner object, and the temp is
			// cleared. This makes hasNonCommittedTempCorners false afterwards.
			metaInformation.imageBL.setLocation(metaInformation.tempImageBL);
			metaInformation.tempImageBL = null;
		}
		if (metaInformation.tempImageBR != null) {
			metaInformation.imageBR.setLocation(metaInformation.tempImageBR);
			metaInformation.tempImageBR = null;
		}
		if (metaInformation.tempImageTL != null) {
			metaInformation.imageTL.setLocation(metaInformation.tempImageTL);
			metaInformation.tempImageTL = null;
		}
		if (metaInformation.tempImageTR != null) {
			metaInformation.imageTR.setLocation(metaInformation.tempImageTR);
			metaInformation.tempImageTR = null;
		}
	}

	/**
	 * Sichert die Ecken in die Backups, macht sie ungültig und setzt die ID zurück.
	 */
	public void invalidateCorners() {
		// Ecken in die Backups umspeichern
		if (metaInformation.imageTL != null) {
			// The location is copied into the existing backup before the corner is null-marked.
			// The order matters, because null-marking first would copy the null state.
			metaInformation.backupTL.setLocation(metaInformation.imageTL);
			metaInformation.imageTL.setNull();
		}
		if (metaInformation.imageTR != null) {
			metaInformation.backupTR.setLocation(metaInformation.imageTR);
			metaInformation.imageTR.setNull();
		}
		if (metaInformation.imageBL != null) {
			metaInformation.backupBL.setLocation(metaInformation.imageBL);
			metaInformation.imageBL.setNull();
		}
		if (metaInformation.imageBR != null) {
			metaInformation.backupBR.setLocation(metaInformation.imageBR);
			metaInformation.imageBR.setNull();
		}

		// This is the same value as INVALID_ID. After this call hasValidId returns false and
		// bogenIdProblem returns true.
		metaInformation.veranstaltungsId = INVALID_ID;

	}

	/**
	 * 'Verwirft' die temporären Ecken
	 */
	public void discardTempCorners() {
		metaInformation.tempImageBL = null;
		metaInformation.tempImageBR = null;
		metaInformation.tempImageTL = null;
		metaInformation.tempImageTR = null;
	}

	/**
	 * Stellt sicher, dass metaInformation nicht null ist.
	 */
	public void ensureValuesNotNull() {
		if (metaInformation == null) {
			metaInformation = new AbstractRecognizedPage.PageMetaInformation();
		}
	}

	/**
	 * Setzt es komplett zurück.
	 *
	 */
	public void clear() {
		metaInformation.clear();
		isForcedSinglePage = false;
	}

	/**
	 * Prüft, ob barcode128 nicht auf dieses paper passt.
	 *
	 * @param messung der zu prüfende Barcode
	 * @return true, wenn er nicht passt
	 */
	public boolean hasInvalidBarcode128(String messung) {
		// Returns true only if the measured code passes the first check and differs from the
		// stored code under collated comparison.
		return !Stuff.isNullOrBlank(messung, true) && !Messages.equalsCollated(messung, this.metaInformation.barcode128);
	}

	/**
	 * Prüft, ob die BogenID ungültig ist oder die Seitenzahl außerhalb des gültigen Bereichs liegt
	 *
	 * @return true, wenn dies der Fall ist
	 */
	public boolean bogenIdProblem() {
		// The default page of -1 and an id of -1 both count as a problem, as does any page above
		// totalPages.
		return metaInformation.veranstaltungsId == INVALID_ID
				|| metaInformation.page > metaInformation.totalPages
				|| metaInformation.page < 1;
	}

	/**
	 * Versucht, eine Testperson via Barcode128 zu ermitteln
	 *
	 * @return die geladene Testperson, oder null, wenn dabei nix rauskam
	 */
	public Participant getQuestorParticipant() {
		try {
			String barcode128 = getBarcode128();
			if (barcode128 == null) {
				return null;
			}
			BarcodeChecker matcher = BarcodeChecker.getInstance();
			if (!matcher.matches(barcode128)) {
				return null;
			}
			// IllegalArgumentException also covers a NumberFormatException from Integer.valueOf,
			// so an id that is not numeric yields null.
			return Participant.loadFromDB2(Integer.valueOf(BarcodeUtil.extractId(barcode128)));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Teilt mit, ob die BogenID gültig (größer 0) ist. Nicht geprüft wird,
	 * ob sie wirklich zu einem Eintrag in der Datenbank führt
	 *
	 * @return ja/nein
	 */
	public boolean hasValidId() {
		// Only strictly positive ids count as valid. Zero is invalid as well.
		return metaInformation.veranstaltungsId != INVALID_ID
				&& metaInformation.veranstaltungsId > 0;
	}

	/**
	 * Teilt mit, ob Backups für Ecken existieren
	 *
	 * @return ja/nein.
	 */
	public boolean hasBackups() {
		// Backups count only if at least one is not null-marked and at least one differs from a
		// default DoublePoint.
		DoublePoint defaultPoint = new DoublePoint();
		return (!metaInformation.backupBL.isNull()
				|| !metaInformation.backupBR.isNull()
				|| !metaInformation.backupTL.isNull()
				|| !metaInformation.backupTR.isNull())
				&& (
						!metaInformation.backupBL.equals(defaultPoint)
						|| !metaInformation.backupBR.equals(defaultPoint)
						|| !metaInformation.backupTL.equals(defaultPoint)
						|| !metaInformation.backupTR.equals(defaultPoint)
					);
	}

	/**
	 * Übernimmt alle vorhandenen Ecken-Backups in die Ecken-Attribute.
	 */
	public void acceptBackups() {
		// Each backup object itself becomes the image corner. A fresh null-marked point takes its
		// place, so that the corner and its backup never share one instance.
		if (!metaInformation.backupTL.isNull()) {
			metaInformation.imageTL = metaInformation.backupTL;
			metaInformation.backupTL = new DoublePoint();
			metaInformation.backupTL.setNull();
		}
		if (!metaInformation.backupTR.isNull()) {
			metaInformation.imageTR = metaInformation.backupTR;
			metaInformation.backupTR = new DoublePoint();
			metaInformation.backupTR.setNull();
		}
		if (!metaInformation.backupBL.isNull()) {
			metaInformation.imageBL = metaInformation.backupBL;
			metaInformation.backupBL = new DoublePoint();
			metaInformation.backupBL.setNull();
		}
		if (!metaInformation.backupBR.isNull()) {
			metaInformation.imageBR = metaInformation.backupBR;
			metaInformation.backupBR = new DoublePoint();
			metaInformation.backupBR.setNull();
		}
	}

	/**
	 * Prüft, ob dieses Datenobjekt inhaltlich gleich einem anderen ist (ID, Seitenzahl, Barcode 128).
	 *
	 * @param test Das zu testende Objekt
	 * @param allowedTypes wird nicht ausgewertet
	 * @return null, wenn die zwei gleich sind; ansonsten ein String, der den Fehler anzeigt
	 */
	@NonNls
	public String checkEquals(AbstractRecognizedPage test, Properties allowedTypes) {
		// Only id, page and barcode are compared. The barcode is compared only if this page has
		// one.
		if (test == null) {
			return "null ist kein gültiges RecognizedData";
		}
		if (metaInformation.veranstaltungsId != test.metaInformation.veranstaltungsId) {
			return "ID-Nummern stimmen nicht überein, expected: " + metaInformation.veranstaltungsId
					+ "; test: " + test.metaInformation.veranstaltungsId;
		}
		if (metaInformation.page != test.metaInformation.page) {
			return "Seitenzahlen stimmen nicht überein, expected: " + metaInformation.page
					+ "; test: " + test.metaInformation.page;
		}
		// If this barcode is null, any barcode in test is accepted.
		if (metaInformation.barcode128 != null && !Messages.equalsCollated(metaInformation.barcode128, test.metaInformation.barcode128)) {
			return "Barcode128 stimmt nicht überein, expected: " + metaInformation.barcode128
					+ "; test: " + test.metaInformation.barcode128;
		}
		return null;
	}

	public PageTransform createYourCoordTransformI() {
		// Without stored coefficients there is no transform, and the caller receives null.
		if (metaInformation.coordCoefficients == null) {
			return null;
		}
		// Exactly six coefficients select the homography. Any other length goes to
		// MarkTransformer, which also needs the corners, reference points and supplemental marks.
		if (metaInformation.coordCoefficients.length == 6) {
			return new HomographyTransform(metaInformation.coordCoefficients);
		}
		return new MarkTransformer(metaInformation.coordCoefficients, metaInformation.imageTL, metaInformation.imageTR, metaInformation.imageBL,
				metaInformation.imageBR, metaInformation.pdfRefTL, metaInformation.pdfRefTR, metaInformation.pdfRefBL, metaInformation.pdfRefBR,
				metaInformation.supplementalMarks);
	}

	/**
	 * Returns four fresh points, used as a reusable buffer for transformed corners.
	 */
	protected Point[] fourPoints() {
		Point[] rc = new Point[4];
		rc[0] = new Point();
		rc[1] = new Point();
		rc[2] = new Point();
		rc[3] = new Point();
		return rc;
	}

	/**
	 * A single answer may have both a checkbox and a text field, and then both ratings run.
	 */
	protected void calculateRating(LoadedImage theImage, RecoAnswerData currentAntwort, Point[] pc, PageTransform ctI,
			Map<OType, LoadedImageUsingBitSets> emptyCheckboxImages, boolean ignoreSpeckles) {
		if (currentAntwort.getCheckboxArea() != null) {
			rateCheckbox(theImage, currentAntwort, pc, ctI, emptyCheckboxImages);
		}
		if (currentAntwort.getTextFieldArea() != null) {
			rateTextField(theImage, currentAntwort, pc, ctI, ignoreSpeckles);
		}
	}

	private static void rateCheckbox(LoadedImage theImage, RecoAnswerData currentAntwort, Point[] pc, PageTransform ctI,
			Map<OType, LoadedImageUsingBitSets> emptyCheckboxImages) {
		LoadedImageUsingBitSets emptyCheckbox = null;
		// A missing template for this OType is only logged. The checkbox is then rated by the
		// plain area method.
		if (emptyCheckboxImages != null) {
			emptyCheckbox = emptyCheckboxImages.get(currentAntwort.getOType());
			if (emptyCheckbox == null) {
				logger.log(Level.SEVERE, "No empty image for " + currentAntwort.getOType());
			}

		}

		// Zugrundeliegendes Rechteck
		DoubleRectangle checkboxArea = currentAntwort.getCheckboxArea();

		// boundingRect ist das suchbereichsrechteck in Bildkoordinaten
		Rectangle boundingRect;

		ctI.transform(checkboxArea.getX(), checkboxArea.getY(), pc[0]);
		ctI.transform(checkboxArea.getX() + checkboxArea.getWidth(), checkboxArea.getY(), pc[1]);
		ctI.transform(checkboxArea.getX() + checkboxArea.getWidth(), checkboxArea.getY()
				+ checkboxArea.getHeight(), pc[2]);
		ctI.transform(checkboxArea.getX(), checkboxArea.getY() + checkboxArea.getHeight(), pc[3]);
		boundingRect = RecFile.boundingRect(pc, theImage);

		// Bestpos ist die bestpos innerhalb des boundingRects
		Point bestpos = null;

		// Wenn es ein emptyCheckbox gibt, suchen wir dort die Bestpos
		LoadedImageUsingBitSets restrictedImage = null;
		// restrictedRect ist das Rechteck um die beste Position, relativ zum Teilbild
		Rectangle restrictedRect = null;
		// Template matching runs only when a template exists. If no match position is found, the
		// plain area method is used as well.
		if (emptyCheckbox != null) {
			// Teilbild des Suchbereichs
			LoadedImageUsingBitSets restrictedRepImage = theImage.getSubimage(boundingRect, false);
			// Eigentliche Bestpossuche
			bestpos = CornerFinder.matchTemplate(restrictedRepImage, emptyCheckbox);
			if (bestpos != null) {
				restrictedImage = new LoadedImageUsingBitSets(restrictedRepImage, emptyCheckbox, bestpos);
				// This is the margin added on each side of the matched template: a fifth of the
				// free space in the search rectangle, never negative. For example, a search width
				// of 60 and a template width of 40 give an extra of 8, so the rectangle is 56
				// wide.
				float extraWidth = Math.max(0.0F, (boundingRect.width - emptyCheckbox.getWidth()) / 2.5F);
				float extraHeight = Math.max(0.0F, (boundingRect.height - emptyCheckbox.getHeight()) / 2.5F);
				restrictedRect = new Rectangle((int) (bestpos.x - extraWidth), (int) (bestpos.y - extraHeight),
						(int) (emptyCheckbox.getWidth() + 2.0F * extraWidth), (int) (emptyCheckbox.getHeight() + 2.0F * extraHeight));
				// This is the same rectangle as restrictedRect, shifted by the search rectangle
				// origin into whole-image coordinates.
				Rectangle calcArea = new Rectangle((int) (boundingRect.x + bestpos.x - extraWidth),
						(int) (boundingRect.y + bestpos.y - extraHeight), (int) (emptyCheckbox.getWidth() + 2.0F * extraWidth),
						(int) (emptyCheckbox.getHeight() + 2.0F * extraHeight));
				// Clamping to the far edge comes first and clamping to 0 second. If the image is
				// smaller than the rectangle, 0 wins.
				calcArea.x = Math.min(theImage.getWidth() - boundingRect.width, calcArea.x);
				calcArea.y = Math.min(theImage.getHeight() - boundingRect.height, calcArea.y);
				calcArea.x = Math.max(0, calcArea.x);
				calcArea.y = Math.max(0, calcArea.y);
				logSearchArea(theImage, calcArea, "Checkboxcalcarea");
				currentAntwort.setCheckboxCalcArea(calcArea);

			} else {
				logger.log(Level.SEVERE, "No best match pos found for " + theImage.getImageFile() + " -- " + currentAntwort);
			}
		}
		// restrictedImage is set only when a template match succeeded, and restrictedRect is
		// always set along with it.
		if (restrictedImage == null) {
			rateCheckboxArea(theImage, currentAntwort, boundingRect);
		} else {
			rateCheckboxFromBitSets(restrictedImage, currentAntwort, restrictedRect);
		}
	}

	private static void rateCheckboxFromBitSets(LoadedImageUsingBitSets restrictedImg, RecoAnswerData currentAntwort,
			Rectangle restrictedRect) {

		// In this template-based path the inner white value is marked to be ignored, while it is
		// still stored below.
		currentAntwort.setIgnoreInnerWhite(true);

		// Checken, ob es überhaupt noch schwarze Bereiche in der Checkbox gibt
		ArrayList<PointCluster> clusters = CornerFinder.labelBlobsSorted(restrictedRect, restrictedImg, currentAntwort, null);

		// Kleine Blobs entfernen; die Mindestgröße hängt von der Auflösung (bezogen auf 300 dpi) ab
		double resMod = restrictedImg.getResolution() / 300.0d;
		// The minimum blob size grows with the square of the resolution. At 300 dpi it is 8
		// pixels; at 600 dpi it is 32.
		CornerFinder.removeSmallBlobs(clusters, (int) (8.d * resMod * resMod));

		if (clusters.isEmpty()) {
			// With no blobs left, the gray rating is set to a small non-zero value, unlike the 0
			// used in rateCheckboxArea when no blobs are found.
			currentAntwort.setGrayRating(0.001);
			currentAntwort.setInnerWhite(0.d);
			return;
		}

		int totalCount = 0;
		for (PointCluster clu : clusters) {
			totalCount += clu.getCount();
		}

		// Share of black pixels from the remaining blobs over the whole restricted rectangle, in
		// the range 0 to 1.
		double frameAvg = totalCount / ((double) restrictedRect.width * restrictedRect.height);

		// Anteil der weißen Innenfläche messen
		int[] measureTopBlobs = CornerFinder.measureTopBlobs(restrictedRect, restrictedImg, currentAntwort);
		// measureTopBlobs returns the white area in index 0 and a component count in index 1.
		double innerWhite = measureTopBlobs[0] / ((double) restrictedRect.width * restrictedRect.height);

		currentAntwort.setGrayRating(frameAvg);
		currentAntwort.setInnerWhite(innerWhite);
		currentAntwort.setInnerWhiteCompCount(measureTopBlobs[1]);

	}

	private static void rateCheckboxArea(LoadedImage theImage, RecoAnswerData currentAntwort, Rectangle boundingRect) {

		// Das hier ist ohne emptyCheckbox-Unterstützung
		logSearchArea(theImage, boundingRect, "Checkboxarea");


		// Checken, ob es überhaupt noch schwarze Bereiche in der Checkbox gibt
		ArrayList<PointCluster> clusters = CornerFinder.labelBlobsSorted(boundingRect, theImage, currentAntwort, null);

		// An empty search area counts as fully white and unmarked, and the search rectangle itself
		// is stored as the calculation area.
		if (clusters.isEmpty()) {
			currentAntwort.setGrayRating(0.d);
			currentAntwort.setInnerWhite(1.d);
			currentAntwort.setCheckboxCalcArea(boundingRect);
			return;
		}
		// The last cluster in the sorted list decides where the calculation rectangle is placed.
		PointCluster c = clusters.get(clusters.size() - 1);
		// Suchrechteck anhand der Lage des letzten Clusters im Suchbereich verschieben
		int w_overflow = c.getMinX() + Math.abs(boundingRect.width - c.getMaxX());
		int h_overflow = c.getMinY() + Math.abs(boundingRect.height - c.getMaxY());
		Rectangle calcArea = new Rectangle(boundingRect.x + c.getMinX() - w_overflow / 2,
				boundingRect.y + c.getMinY() - h_overflow / 2,
				boundingRect.width, boundingRect.height);
		// The rectangle keeps the size of the search area. It is only moved back inside the image,
		// with 0 taking priority.
		calcArea.x = Math.min(theImage.getWidth() - boundingRect.width, calcArea.x);
		calcArea.y = Math.min(theImage.getHeight() - boundingRect.height, calcArea.y);
		calcArea.x = Math.max(0, calcArea.x);
		calcArea.y = Math.max(0, calcArea.y);
		logSearchArea(theImage, calcArea, "Checkboxcalcarea");
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "searchArea = " + boundingRect + "; c = " + c
					+ "; w_overflow = " + w_overflow
					+ "; h_overflow = " + h_overflow
					+ "; calcArea = " + calcArea);
		}

		double grayRating = RecFile.blackRatioInRect(calcArea, theImage);
		int[] measureTopBlobs = CornerFinder.measureTopBlobs(calcArea, theImage, currentAntwort);
		double innerWhite = measureTopBlobs[0] / ((double) calcArea.width * calcArea.height);
		currentAntwort.setGrayRating(grayRating);
		currentAntwort.setInnerWhite(innerWhite);
		currentAntwort.setInnerWhiteCompCount(measureTopBlobs[1]);
		currentAntwort.setCheckboxCalcArea(calcArea);
	}

	private static void logSearchArea(LoadedImage theImage, Rectangle searchArea, @NonNls String label) {
		// Returns before building the per-pixel picture, which costs width × height isBlack calls.
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		// Bereich als ASCII-Bild ausgeben
		StringBuilder b = new StringBuilder(label);
		b.append(":\n");
		for (int y = 0; y < searchArea.height; y++) {
			for (int x = 0; x < searchArea.width; x++) {
				if (theImage.isBlack(x + searchArea.x, y + searchArea.y)) {
					b.append("#");
				} else {
					b.append(" ");
				}
			}
			b.append("\n");
		}
		logger.log(Level.FINE, b.toString());
	}

	private static void rateTextField(LoadedImage theImage, RecoAnswerData currentAntwort, Point[] pc, PageTransform ctI,
			boolean ruleOutSpeckles) {
		double resolution = RecFile.measureOneCm(ctI);

		// The mark threshold scales with the square of pixels per centimetre. At 118 px/cm it is
		// 0.049 × 118 × 118, which gives 682 pixels.
		int pixel1_5 = (int) (0.049d * resolution * resolution);

		ctI.transformRect(RecFile.shrinkRectangle(currentAntwort.getTextFieldArea()), pc);

		Polygon polTextField = new Polygon();
		polTextField.addPoint(pc[0].x, pc[0].y);
		polTextField.addPoint(pc[1].x, pc[1].y);
		polTextField.addPoint(pc[2].x, pc[2].y);
		polTextField.addPoint(pc[3].x, pc[3].y);

		int left = AnnotatedPageView.minXOf(pc[0], pc[1], pc[2], pc[3]);
		int top = AnnotatedPageView.minYOf(pc[0], pc[1], pc[2], pc[3]);
		int right = AnnotatedPageView.maxXOf(pc[0], pc[1], pc[2], pc[3]);
		int bottom = AnnotatedPageView.maxYOf(pc[0], pc[1], pc[2], pc[3]);

		// The field area is taken as the product of two adjacent side lengths of the transformed
		// quadrilateral.
		double fieldArea = pc[0].distance(pc[1]) * pc[1].distance(pc[2]);
		// This is an alternative threshold of 0.3 % of the field area. The smaller of the two
		// thresholds is used, so that small fields can still reach it.
		int pixel1_5Threshold = (int) (0.003d * fieldArea);

		int pixelsForMark = Math.min(pixel1_5, pixel1_5Threshold);

		// Schwarze Pixel im Polygon des Textfeldes zählen
		int std3array = RecFile.countBlackPixelsInPolygon(left, right, top, bottom, theImage, polTextField, ruleOutSpeckles);
		currentAntwort.setBlackPixelsInTextField(std3array);

		currentAntwort.setBlackPixelsMarkThreshold(pixelsForMark, theImage.getResolution());

		if (logger.isLoggable(Level.FINE)) {
			int std0array = RecFile.countBlackPixelsInPolygon(left, right, top, bottom, theImage, polTextField, false);
			double pixelsRel = std0array * 1000.0 / fieldArea;
			// Converts the raw count to pixels per square centimetre by using the pixels per
			// centimetre squared over the field area.
			int pixelsPerCm2 = (int) (std0array * RecFile.measureOneCm(ctI) * RecFile.measureOneCm(ctI) / fieldArea);

			logger.log(Level.FINE, "pixels = " + std0array
					+ "; necessary = " + pixelsForMark
					+ "; area = " + fieldArea
					+ "; pixelsForMarkRel = " + pixel1_5Threshold
					+ "; pixelsRel = " + Stuff.formatFourDecimals(pixelsRel)
					+ " 0/000; pixels/Cm² = " + pixelsPerCm2);
		}
	}


	public DoublePoint getBackupBL() {
		return metaInformation.backupBL;
	}

	public DoublePoint getBackupBR() {
		return metaInformation.backupBR;
	}

	public DoublePoint getBackupTL() {
		return metaInformation.backupTL;
	}

	public DoublePoint getBackupTR() {
		return metaInformation.backupTR;
	}

	public void setBarcode128(String ean) {
		metaInformation.barcode128 = ean;
	}


	public String getBarcode128() {
		return metaInformation.barcode128;
	}

	public void setCtCoefficients(PageTransform ct) {
		metaInformation.coordCoefficients = ct.getMatrix();
	}

	public double[] getCtCoefficients() {
		return metaInformation.coordCoefficients;
	}

	public void setId(int id) {
		metaInformation.veranstaltungsId = id;
	}

	public int getId() {
		return metaInformation.veranstaltungsId;
	}

	public Language getLanguage() {
		return metaInformation.language;
	}

	public void setNeedsCorrectionDecider(NeedsCorrectionDecider needsCorrectionDecider) {
		this.needsCorrectionDecider = needsCorrectionDecider;
	}

	/**
	 * Aktiviert die Machung von wildcards in Druckbuchstaben-Bögen.
	 *
	 * @param wildcardHandlingInReco neuer Wert
	 */
	public void setWildcardHandlingInReco(boolean wildcardHandlingInReco) {
		this.wildcardHandlingInReco = wildcardHandlingInReco;
	}

	/**
	 * Behandelt Verweigerung zusammen mit regulärer Antwort als Fehler.
	 *
	 * @param mcRefuseAndRegularHandlingAsError neuer Wert
	 */
	public void setMcRefuseAndRegularHandlingAsError(boolean mcRefuseAndRegularHandlingAsError) {
		this.mcRefuseAndRegularHandlingAsError = mcRefuseAndRegularHandlingAsError;
	}

	public NeedsCorrectionDecider getNeedsCorrectionDecider() {
		return needsCorrectionDecider;
	}

	/**
	 * Setzt den Ziffernentscheider.
	 *
	 * @param digitDecider der Entscheider.
	 */
	public void setDigitDecider(DigitDecider digitDecider) {
		this.digitDecider = digitDecider;
	}

	/**
	 * Setzt den Zeichenentscheider.
	 *
	 * @param charDecider der Entscheider.
	 */
	public void setCharDecider(CharDecider charDecider) {
		this.charDecider = charDecider;
	}


	public void setNeedsRecoStateDecision(boolean needsRecoStateDecision) {
		this.needsRecoStateDecision = needsRecoStateDecision;
	}

	public boolean needsRecoStateDecision() {
		return needsRecoStateDecision;
	}

	public void setParked(boolean isParked) {
		this.isParked = isParked;
	}

	public boolean isParked() {
		return isParked;
	}

	public int getPage() {
		return metaInformation.page;
	}

	public DoublePoint getPdfRefBL() {
		return metaInformation.pdfRefBL;
	}

	public DoublePoint getPdfRefBR() {
		return metaInformation.pdfRefBR;
	}

	public DoublePoint getPdfRefTL() {
		return metaInformation.pdfRefTL;
	}

	public DoublePoint getPdfRefTR() {
		return metaInformation.pdfRefTR;
	}

	public void setRecoStateDecider(RecoStateDecider recoStateDecider) {
		this.recoStateDecider = recoStateDecider;
	}
	public RecoStateDecider getRecoStateDecider() {
		return recoStateDecider;
	}


	public boolean isRotated() {
		// Unboxes rotated. initDefaults and clear both set it to FALSE whenever it would be null.
		return metaInformation.rotated.booleanValue();
	}

	public List<SupplementalMark> getSupplementalMarks() {
		return metaInformation.supplementalMarks;
	}


	/**
	 * With isGetter false, a missing temp corner is created so the caller can set it. With true,
	 * null means no pending move.
	 */
	public DoublePoint getTempImageBL(boolean isGetter) {
		if (metaInformation.tempImageBL == null  && ! isGetter) {
			metaInformation.tempImageBL = new DoublePoint();
		}
		return metaInformation.tempImageBL;
	}

	public DoublePoint getTempImageBR(boolean isGetter) {
		if (metaInformation.tempImageBR == null && ! isGetter) {
			metaInformation.tempImageBR = new DoublePoint();
		}
		return metaInformation.tempImageBR;
	}

	public DoublePoint getTempImageTL(boolean isGetter) {
		if (metaInformation.tempImageTL == null && ! isGetter) {
			metaInformation.tempImageTL = new DoublePoint();
		}
		return metaInformation.tempImageTL;
	}

	public DoublePoint getTempImageTR(boolean isGetter) {
		if (metaInformation.tempImageTR == null && ! isGetter) {
			metaInformation.tempImageTR = new DoublePoint();
		}
		return metaInformation.tempImageTR;
	}

	public DoublePoint getImageBL() {
		return metaInformation.imageBL;
	}

	public DoublePoint getImageBR() {
		return metaInformation.imageBR;
	}

	public DoublePoint getImageTL() {
		return metaInformation.imageTL;
	}

	public DoublePoint getImageTR() {
		return metaInformation.imageTR;
	}
	public void setImageHeight(int height) {
		this.metaInformation.imageHeight = height;
	}

	public int getImageHeight() {
		return metaInformation.imageHeight;
	}

	public void setImageWidth(int width) {
		this.metaInformation.imageWidth = width;
	}

	public int getImageWidth() {
		return metaInformation.imageWidth;
	}

	public void setImageFileName(String name) {
		this.metaInformation.imageFileName = name;
	}

	public String getImageFileName() {
		return this.metaInformation.imageFileName;
	}

	public void setTotalPages(int totalPages) {
		this.metaInformation.totalPages = totalPages;
	}

	public int getTotalPages() {
		// Never returns less than 1, so the default of 0 after clear still gives 1.
		return Math.max(metaInformation.totalPages, 1);
	}

	public void setImageMd5(@Nullable String value) {
		metaInformation.imageMd5 = value;
	}
	public String getImageSha256() {
		return metaInformation.imageMd5;
	}

	/**
	 * @return OIDs der Fragenblöcke
	 */
	public abstract Collection<String> getQuestionBlockIds();

	/**
	 * @param questionBlockId OID des Fragenblocks
	 * @return Fragenblockdatenobjekt zum OID
	 */
	public abstract RecoQuestionBlockData getQuestionBlock(String questionBlockId);

	/**
	 * @param includingIgnored Sollen ignorierte Fragenblöcke mitgezählt werden?
	 * @return Anzahl der Fragenblöcke
	 */
	public abstract int getQuestionBlockCount(boolean includingIgnored);

	/**
	 * @param index Nummer des Fragenblocks
	 * @return Fragenblock unter Nummer index
	 */
	public abstract RecoQuestionBlockData getQuestionBlockAt(int index);

	/**
	 * Entfernt einen Fragenblock aus der Seite.
	 *
	 * @param block der Block
	 */
	public abstract void removeQuestionBlock(RecoQuestionBlockData block);

	public boolean coversImage(File image) {
		return true;
	}

	public abstract void resetQuestions();

	/**
	 * Zählt die nicht bewerteten Freitextantworten.
	 * @return Anzahl; hier immer 0
	 */
	public int countUnscoredFreetext() {return 0;}


	public static class PageMetaInformation {
		/**
		 * Sprache, in der die Seite gedruckt wurde
		 */
		public Language language;


		/**
		 * Zusätzliche Markierungen für die Koordinatentransformation
		 */
		public List<SupplementalMark> supplementalMarks;
		/**
		 * Höhe des Bildes
		 */
		public int imageHeight;
		/**
		 * Breite des Bildes, in dem die Seite liegt
		 */
		public int imageWidth;
		/**
		 * Ecken im Bild.
		 */
		public DoublePoint imageTL;
		public DoublePoint imageTR;
		public DoublePoint imageBL;
		public DoublePoint imageBR;
		/**
		 * Temporär verschobene Ecken, die noch nicht übernommen sind.
		 */
		public transient DoublePoint tempImageTL;
		public transient DoublePoint tempImageTR;
		public transient DoublePoint tempImageBL;
		public transient DoublePoint tempImageBR;
		/**
		 * Gesicherte Eckkoordinaten, z.B. nach dem Ungültigmachen der Ecken.
		 */
		public DoublePoint backupTL;
		public DoublePoint backupTR;
		public DoublePoint backupBL;
		public DoublePoint backupBR;
		/**
		 * true, falls page 180° rotiert ist
		 */
		public Boolean rotated;
		/**
		 * Dateiname des Bildes
		 */
		public String imageFileName;
		public String barcode128;
		/**
		 * -1 means the page number is unknown. bogenIdProblem treats it as invalid.
		 */
		public int page = -1;
		/**
		 * -1, falls die Veranstaltungsid nicht herausgefunden worden konnte
		 */
		public int veranstaltungsId = AbstractRecognizedPage.INVALID_ID;
		/**
		 * Gesamtzahl der Seiten
		 */
		public int totalPages;
		/**
		 * Referenzpunkte in PDF-Koordinaten, die den Bildecken entsprechen.
		 */

		public DoublePoint pdfRefTL;
		public DoublePoint pdfRefTR;
		public DoublePoint pdfRefBL;
		public DoublePoint pdfRefBR;
		/**
		 * Koeffizienten der Koordinatentransformation
		 */
		public double[] coordCoefficients;
		public String imageMd5;


		public PageMetaInformation() {
			initDefaults();
		}

		/**
		 * Corners are reset, backups are null-marked and temp corners dropped. This relies on
		 * initDefaults having created all corner and backup objects.
		 */
		void clear() {
			imageWidth = -1;
			imageHeight = -1;
			rotated = Boolean.FALSE;
			veranstaltungsId = AbstractRecognizedPage.INVALID_ID;
			barcode128 = null;
			this.page = -1;
			imageTL.reset();
			imageTR.reset();
			imageBL.reset();
			imageBR.reset();
			backupTL.setNull();
			backupTR.setNull();
			backupBL.setNull();
			backupBR.setNull();
			tempImageTL = null;
			tempImageTR = null;
			tempImageBL = null;
			tempImageBR = null;
			totalPages = 0;

			this.coordCoefficients = null;
			supplementalMarks.clear();
			imageMd5 = null;
		}


		/**
		 * Fills only fields that are still null. Backups start null-marked, while corners and
		 * reference points start as default points.
		 */
		private void initDefaults() {
			if (pdfRefTL == null) {
				pdfRefTL = new DoublePoint();
			}
			if (pdfRefTR == null) {
				pdfRefTR = new DoublePoint();
			}
			if (pdfRefBL == null) {
				pdfRefBL = new DoublePoint();
			}
			if (pdfRefBR == null) {
				pdfRefBR = new DoublePoint();
			}
			if (supplementalMarks == null) {
				supplementalMarks = new ArrayList<>();
			}

			if (imageTL == null) {
				imageTL = new DoublePoint();
			}
			if (imageTR == null) {
				imageTR = new DoublePoint();
			}
			if (imageBL == null) {
				imageBL = new DoublePoint();
			}
			if (imageBR == null) {
				imageBR = new DoublePoint();
			}
			if (backupTL == null) {
				backupTL = new DoublePoint();
				backupTL.setNull();
			}
			if (backupTR == null) {
				backupTR = new DoublePoint();
				backupTR.setNull();
			}
			if (backupBL == null) {
				backupBL = new DoublePoint();
				backupBL.setNull();
			}

			if (backupBR == null) {
				backupBR = new DoublePoint();
				backupBR.setNull();
			}
			if (rotated == null) {
				rotated = Boolean.FALSE;
			}

		}


		/**
		 * With four corners, the left/right order must agree between the top and bottom rows, and
		 * the above/below order must agree between the left and right columns. Three corners are
		 * accepted without any geometric check.
		 */
		public boolean checkCornerPlausibility() {
			// Ecken haben (0|0) in der oberen linken Ecke, (0|height) in der unteren
			//Fehlende und null-Werte werden ignoriert, solange es mindestens 3 Ecken dann gibt
			int count = 0;
			// Missing corners get sentinel values, -1 or Double.MAX_VALUE. These only matter in
			// the four-corner comparison, which never sees them.
			double itlx = -1;
			double itly = -1;
			if (!imageTL.isNull()) {
				itlx = imageTL.x;
				itly = imageTL.y;
				count++;
			}
			double itrx = Double.MAX_VALUE;
			double itry = -1;
			if (!imageTR.isNull()) {
				itrx = imageTR.x;
				itry = imageTR.y;
				count++;
			}
			double iblx = -1;
			double ibly = Double.MAX_VALUE;
			if (!imageBL.isNull()) {
				iblx = imageBL.x;
				ibly = imageBL.y;
				count++;
			}
			double ibrx = Double.MAX_VALUE;
			double ibry = Double.MAX_VALUE;
			if (!imageBR.isNull()) {
				ibrx = imageBR.x;
				ibry = imageBR.y;
				count++;
			}

			if (count == 4) {
				return (itlx < itrx) == (iblx < ibrx)
						&& (itly < ibly) == (itry < ibry);
			}
			// Fehlt nur eine Ecke, gilt die Lage noch als plausibel.
			return count > 2;
		}


		/**
		 * Markiert den Barcode als ungültig.
		 */
		public void invalidateBarcode128() {
			// Sets the shared marker string, so comparisons against a measured code then fail
			// through the normal path.
			barcode128 = AbstractRecognizedPage.INVALID_BARCODE128;
		}
	}



}
