package SourceFile;

import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Logger;

/**
 * Statistik aus einem Indikatormodell, also ein Wert mit unterer und oberer
 * Grenze und einem Referenzwert.
 */
public class ModelStatistics extends DataSet {
    private static final Logger LOGGER = Logger.getLogger(ModelStatistics.class.getName());

    /***
     * Erstellt ein leeres Modell
     */
    protected ModelStatistics() {
    }

    /**
     * Berechnet aus einem Indikator zum Beispiel das Interval.
     *
     * @param model  Getter für die Rohdatenwerte
     * @param course Fragebogen auf dessen Basis der Filter gesetzt wird
     * @param teacher Dozent
     * @param date    Datum an dem es berechnet werden soll
     * @throws ComputationException Es konnte aus den gegebenen Daten keine
     *                              Informationen ermittelt werden
     */
    private ModelStatistics(IndicatorGroup model, Course course,
                            Person teacher, Timestamp date) throws ComputationException {
        this.model = model;
        // The lower and upper values both come from the indicator that belongs to the course, on
        // the scale of the model.
        lowerValue = model.getIndicator(course).calculateValue(course, teacher,
                date, model.getScale());
        upperValue = model.getIndicator(course).calculateAltValue(course,
                teacher, date, model.getScale());
    }

    /**
     * Berechnet aus einem Indikator zum Beispiel das Interval.
     *
     * @param model       Getter für die Rohdatenwerte
     * @param courses Fragebögen auf dessen Basis der Filter gesetzt wird
     * @throws ComputationException Es konnte aus den gegebenen Daten keine
     *                              Informationen ermittelt werden
     */
    private ModelStatistics(IndicatorGroup model, List<Course> courses)
            throws ComputationException {
        this.model = model;
        // With a list of courses the category computes the values with no teacher.
        lowerValue = model.getCategory().calculateValue(model, courses,
                (Person) null);
        upperValue = model.getCategory().calculateAltValue(model, courses,
                (Person) null);
    }

    /**
     * Berechnet aus einem Indikator zum Beispiel das Interval.
     *
     * @param group       Getter für die Rohdatenwerte
     * @param courses Fragebögen auf dessen Basis der Filter gesetzt wird
     * @param options       Filteroptionen
     */
    private ModelStatistics(IndicatorGroup group, List<Course> courses,
                            EventScope options) {
        this.model = group;
        lowerValue = group.evaluateForElements(courses, options);
        upperValue = group.evaluateForElementsAlt(courses, options);
    }

    /**
     * Berechnet aus einem Indikator zum Beispiel das Interval.
     *
     * @param group            Getter für die Rohdatenwerte
     * @param key              Dozentenkey mit dem gestartet wird
     * @param options          Filteroptionen
     * @param showStudentScale Schalter für die Berechnung von unterer und oberer Grenze
     */
    private ModelStatistics(IndicatorGroup group, TeacherCourseKey key,
                            EventScope options,  boolean showStudentScale) {
        this.model = group;
        // The third value is always computed with the student scale switched off, so it is a
        // reference that does not depend on the switch.
        lowerValue = group.evaluateForElement(key,  options, showStudentScale);
        upperValue = group.evaluateForElementAlt(key, options, showStudentScale);
        thirdValue = group.evaluateForElement(key, options, false);
    }

    /**
     * Werte sind manuell übergeben
     *
     * @param group Algorithmusmodell zum aktuellen Fragebogen
     * @param min Mindestwert des Intervalls
     * @param reference Referenzwert
     * @param max Höchstwert des Intervalls
     */
    private ModelStatistics(IndicatorGroup group, double min, double reference, double max){
        this.model = group;
        this.lowerValue = min;
        this.thirdValue = reference;
        this.upperValue = max;
    }

    /**
     * Erzeugt aus einem Datenbank-Modell eine neue Statistik
     * <ul>
     * <li><code>null</code> falls kein Gruppenmodell angegeben ist</li>
     * <li><code>null</code> falls kein Indikator fuer die Lehrveranstaltung
     * fuer das gewaehlte Arbeitsmodell verwendet wird</li>
     * </ul>
     *
     * @param group   Algorithmisches Modell zum Fragebogen
     * @param course Fragebögen auf deren Basis der Filter gesetzt wird
     * @param teacher Dozent
     * @param date    Datum an dem es berechnet werden soll
     * @return <ul><li>Obere und untere Intervallgrenze</li><li>Sonst <code>null</code></li></ul>
     */
    public static ModelStatistics createAtDate(IndicatorGroup group,
                                               Course course, Person teacher,
                                               Timestamp date) {
        // The indicator is checked up front because the constructor calls it without checking for
        // null.
        if (group == null || group.getIndicator(course) == null) {
            return null;
        }
        try {
            return new ModelStatistics(group, course, teacher, date);
        } catch (ComputationException e) {
            // A failed calculation gives null instead of an exception.
            return null;
        }
    }

    /**
     * Erzeugt aus einem Datenbank-Modell eine neue Statistik
     * <ul>
     * <li><code>null</code> falls kein Gruppenmodell angegeben ist</li>
     * <li><code>null</code> falls die Berechnung fehlschlägt</li>
     * </ul>
     *
     * @param group       Getter für die Rohdatenwerte
     * @param courses Fragebögen auf deren Basis der Filter gesetzt wird
     * @return <ul><li>Obere und untere Intervallgrenze</li><li>Sonst <code>null</code></li></ul>
     */
    public static ModelStatistics createFromList(IndicatorGroup group,
                                                 List<Course> courses) {
        if (group == null) {
            return null;
        }
        try {
            return new ModelStatistics(group, courses);
        } catch (ComputationException e) {
            return null;
        }
    }

    /**
     * Erstellt ein Modell basierend auf einer Liste von Fragebögen
     *
     * @param model       Gruppier- und Indikatormodell
     * @param courses Gewählte Fragebögen
     * @param settings       Rahmenbedingungen der Berechnung
     * @return Statistik auf den Fragebögen mit den gegebenen Methoden und
     * Optionen
     */
    public static ModelStatistics createFromListWithOptions(IndicatorGroup model, List<Course> courses,
                                                            EventScope settings) {
        if (model == null) {
            return null;
        }
        // This path has no ComputationException to catch, so it never returns null for a non-null
        // model.
        return new ModelStatistics(model, courses, settings);
    }

    /**
     * Erstellt ein Modell basierend auf einem Dozentenschlüssel
     *
     * @param model            Gruppier- und Indikatormodell
     * @param course            Dozentenschlüssel
     * @param settings          Rahmenbedingungen der Berechnung
     * @param showStudentScale Schalter für die Berechnung von unterer und oberer Grenze
     * @return Statistik auf den Fragebögen mit den gegebenen Methoden und
     * Optionen
     */
    public static ModelStatistics createFromKey(IndicatorGroup model,
                                                TeacherCourseKey course,
                                                EventScope settings,
                                                boolean showStudentScale) {
        // The indicator is looked up by the course of the key.
        if (model == null || model.getIndicator(course.course) == null) {
            return null;
        }
        return new ModelStatistics(model, course, settings, showStudentScale);
    }

    /**
     * Direktes anlegen eines Modells
     *
     * @param model Algorithmusmodell zum aktuellen Fragebogen
     * @param min Mindestwert des Intervalls
     * @param reference Referenzwert
     * @param max Höchstwert des Intervalls
     * @return Neue Statistik
     */
    public static ModelStatistics createFromValues(IndicatorGroup model, final double min, final double reference, final double max) {
        // No null check here, so a null model only fails later, when the index or scale getters
        // are called.
        return new ModelStatistics(model, min, reference, max);
    }
    @Override
    public int getMinIndex() {
        return model.getMinScale();
    }

    @Override
    public int getMaxIndex() {
        return model.getMaxScale();
    }

    /**
     * Berechnetes Interval zum gewählten Fragebögen
     *
     * @return Untere Grenze
     */
    @Override
    public double getMin() {
        return lowerValue;
    }

    /**
     * Liefert einen dritten Wert fuer die Statistik
     *
     * @return Referenzwert
     */
    public double getThirdValue() {
        return thirdValue;
    }

    /**
     * Anzahl der Antworten des ersten Indikators
     *
     * @return Anzahl der Antworten
     */
    @Override
    public int getScale() {
        return model.getFirstIndicator().getAnswerCount();
    }

    /**
     * Berechnetes Interval zum gewählten Fragebögen
     *
     * @return Obere Grenze
     */
    @Override
    public double getMax() {
        return upperValue;
    }

    /**
     * Prüft, ob für die Lehrveranstaltung ein Indikator mit gesetztem Merkmal vorliegt.
     *
     * @param course Zur Berechunung durchsuchte Lehrveranstaltung
     * @return <code>true</code> falls ein Indikator vorhanden ist und das Merkmal gesetzt ist
     */
    public boolean hasValueFor(Course course) {
        Indicator i = model.getIndicator(course);
        return i != null && i.hasQuestionWithFlag();
    }

    public int indexOf(double value) {
        // Values are placed on the scale relative to the lower bound.
        return model.toScaleIndex(getMin(), value);
    }

    public double interpolate(double value) {
        return model.convertValue(getMin(), value);
    }

    @Override
    public List<String> getItems() {
        // This statistic has no item, integer or number lists; all three return null, not an empty
        // list.
        return null;
    }
    
    @Override
    public List<Integer> getIntegers() {
        return null;
    }

    @Override
    public List<Integer> getNumbers() {
        return null;
    }

    @Override
    public double[] getStats() {
        // Only the lower and upper bounds are returned; the third value is not part of the stats.
        return new double[]{getMin(),  getMax()};
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public double getMean() {
        return 1;
    }

    private IndicatorGroup model;
    private double lowerValue;
    private double thirdValue;
    private double upperValue;

    /**
     * Der berechnete Indikatorwert (Mittelwert)
     *
     * @return Mittelwert
     */
    public double getMeanValue() {
        return lowerValue;
    }

    /**
     * Die zum Indikatorwert berechnete Standardabweichung
     *
     * @return Standardabweichung
     */
    public double getDeviation() {
        return upperValue;
    }

    /**
     * With explicit labels each label gets its own column; otherwise only the lower, middle and
     * upper value are labelled, the inner one spanning two columns.
     */
    public boolean isCompactLayout() {
        return getLabels() != null;
    }

    public int getStartIndex() {
        return model.getScale().getStart();
    }

    public int getEndIndex () {
        return  model.getScale().getEnd();
    }

    public boolean isSpecial() {
        return false;
    }
}
