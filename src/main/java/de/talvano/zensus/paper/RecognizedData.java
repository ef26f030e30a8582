package de.talvano.zensus.paper;

import SourceFile.Course;
import SourceFile.NumberQuestionLayout;
import SourceFile.SupplementalMark;

import de.talvano.common.Language;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Speichert (vorläufige) Ergebnisse der Erkennung einer Seite.
 */
@Deprecated
public class RecognizedData implements Serializable{

	/**
	 * Fixed serial id; changing field types or removing fields breaks reading of previously
	 * serialized instances.
	 */
	private static final long serialVersionUID = 3178441181866873905L;
	
	/**
	 * -1 marks a value not yet set; the same holds for the scale factors, vano and pageno below.
	 */
	int tiffWidth = -1;
	int tiffHeight = -1;
	
	
	//Umrechnung um von den PDF-Koordinaten auf unsere Einteilung zu kommen:
	double scaleFactorLarge = -1;
	/**
	 * Both scale factors stay -1 until recognition sets them, so using them earlier gives negative
	 * coordinates.
	 */
	double scaleFactorSmall = -1;
	
	int vano = -1;
	int pageno = -1;
	
	int totalPages;
	
	int blackValue;
	
	String tiffFileName;
	/**
	 * Boxed Boolean, so null is possible in addition to true and false.
	 */
	Boolean rotated;
	
	//reine Barcode-Infos (für dynamische Fragen im Headerblatt)
	String barcode128;
	
	boolean matrikelVisited;
	
	//Zuordnung von PDF-Kordinaten auf Tiffkoordinaten;
	// jede Koordinate hat: 0=x, 1=y, 2=in TIFF rot?
	double[] coordCoefficients;

	
	//diese Positionen kommen von der Erkennung:
	DoublePoint pdfRefTL;
	/**
	 * Marker positions as found by recognition, in PDF coordinates; the tiff and backup groups
	 * below hold the same four corners in their own systems.
	 */
	DoublePoint pdfRefTR;
	DoublePoint pdfRefBL;
	DoublePoint pdfRefBR;
	
	//die im scannerfehlerfall verschobenen Markerpositionen
	DoublePoint[] ptTL;
	/**
	 * Arrays of shifted marker positions, one list per corner.
	 */
	DoublePoint[] ptTR;
	DoublePoint[] ptBL;
	DoublePoint[] ptBR;
	
	//Zusatzmarker, die nicht zur Erkennung
	//herangezogen wurden, sondern nur auf der Seite eingezeichnet waren
	ArrayList<SupplementalMark> supplementalMarks;
	
	DoublePoint tiffTL;
	DoublePoint tiffTR;
	DoublePoint tiffBL;
	DoublePoint tiffBR;
	
	DoublePoint backupTL;
	DoublePoint backupTR;
	DoublePoint backupBL;
	DoublePoint backupBR;
   
	/**
	 * Outer key is a question id, inner key an index within that question.
	 */
	Map<String, Map<Integer, DoubleRectangle>> checkboxQuestions;
	
	Map<String, Map<Integer, DoubleRectangle>> enterOtherAreas;
	
	//Einträge bei denen der Reco mehr als 1 Kreuz erkannt hat und sich nicht entscheiden kann
	Map<String, List<Integer>> clearDecisions;
	
	//Einträge die manuell korrigiert werden müssen
	Map<String, List<Integer>> needCorrection;
	
	Map<String, Map<Integer, double[]>> grayValues;
	
	Map<String, String> barcodeValues;
	
	List<String> correctableQIds;
	
	Map<String, DoubleRectangle> freeQuestions;
	
	Map<String, DoubleRectangle> barcodeQuestions;
	
	Map<String, Map<Integer, DoubleRectangle>> numberRecoQuestions;
	
	//automatisch erkannte Werte und manuelle korrektuen
	Map<String, Map<Integer, VerifyDigitMarkValue>> numberRecoQuestionMarkedState;

	//Bildet die Ziffern auf ihre Klasse ab
	Map<String, Map<Integer, RecoDigitClass>> numberRecoQuestionDigitClass;
	
	//Enthält für jede Ranking-Frage eine Liste von Ankreuzpositionen
	HashMap<String,  HashMap<String, HashMap<Integer, DoubleRectangle>>> rankingQuestions;
	
	/**
	 * The only map created with the object; every other collection field starts as null until
	 * assigned.
	 */
	Map<String, Boolean> freeQWasMarked = new HashMap<String, Boolean>();
	
	Course va;
	
	Language language;  
	
	Map<String, Map<Integer, Rectangle>> calcAreas;
	/**
	 * Member für die genormten Fragetypen
	 */
	HashMap<String, String> numberRecoOverrideValue;
	HashMap<String, String> numQFormats;
	HashMap<String, Integer[]> numQBounds;
	HashMap<String, NumberQuestionLayout> numQLayouts;
	
	List<String> allQIds;
	List<String> checkboxQIds;
	List<String> freeQIds;
	Map<String,  BarcodeType> barcodeQIds;
	List<String> numberQRecoIds;
	Vector<String> rankingQuestionIds;
	
}
