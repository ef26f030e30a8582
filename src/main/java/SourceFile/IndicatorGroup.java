package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Groups indicators of several courses that are scored together; at most one indicator per course,
 * with the group's label, category, reference value and maximum deviation.
 */
public class IndicatorGroup
{
    private final static Logger log = Logger.getLogger(IndicatorGroup.class.getName());

    /**
     * Course to indicator; a later indicator for the same course replaces the earlier one here,
     * while indicatorElements keeps both.
     */
    private HashMap<Course, Indicator> elementIndicators;
    private HashMap<Indicator, Set<Course>> indicatorElements;
    /**
     * The first indicator ever added; all evaluate and convert methods delegate to it, so they
     * fail on a group that never received one.
     */
    private Indicator firstIndicator;

    private HashMap<Language, String> labels = new HashMap<>();
    private IndicatorType category;
    // normierter Referenzwert
    private Double referenceValue;
    // null, wenn keine max. Abweichung festgelegt wurde
    private Double maxDeviation;

    private EvaluationContext scale;

    private IndicatorGroup(IndicatorType category, EvaluationContext scale)
    {
        this.category = category;
        this.scale = scale;

        this.elementIndicators = new HashMap<>();
        this.indicatorElements = new HashMap<>();
    }

    public EvaluationContext getScale()
    {
        return scale;
    }

    // setzt das einzige Label; leere Labels werden nicht gespeichert
    public void setLabel(Language lang, String label)
    {
        // älteres Label löschen
        labels.clear();

        if (! Stuff.isEmpty(label))
        {
            labels.put(lang, label);
        }
    }

    /**
     * Labels already present win: the first indicator that supplies a language fixes its label,
     * and later indicators only fill in missing languages.
     */
    private void addIndicator(Course course, Indicator indicator)
    {
        elementIndicators.put(course, indicator);

        if (firstIndicator == null)
        {
            firstIndicator = indicator;
        }

        indicatorElements.computeIfAbsent(indicator, k -> new HashSet<>()).add(course);

        Language indLang = indicator.getLanguage();

        // Labels hinzufügen, falls in der betr. Sprache nicht vorhanden
        for (Map.Entry<Language, String> nameEntry : indicator.getNames().entrySet())
        {
            Language lang = nameEntry.getKey();

            // The canonical-language name is filed under the indicator's own language, so it can't
            // block or duplicate a real language entry.
            if (lang == Language.CANONICAL_LANGUAGE)
            {
                // Labels in der Sprache des Indikators speichern;
                // wichtig ist der richtige Sprachen-Schlüssel innerhalb der Labels
                lang = indLang;
            }

            if (! labels.containsKey(lang))
            {
                String label2 = nameEntry.getValue();

                if (! Stuff.isEmpty(label2))
                {
                    labels.put(lang, label2);
                }
            }
        }
    }

    /**
     * Counts the groups buildGroupsByKey would form when no key has to be replaced by an ID;
     * indicators with point value 0 are not counted, and category and reference value are ignored.
     */
    public static int countDistinctKeys(List<Indicator> indikatoren)
    {
        Set<String> keys = new HashSet<>();

        for (Indicator indikator : indikatoren)
        {
            // Kriterien ohne Punktwert übergehen
            if (indikator.getPointValue() == 0)
            {
                continue;
            }

            String key = buildKey(indikator, false); // automatisch gebildeter Gruppierungsschlüssel oder normalisierter manueller
            keys.add(key);
        }

        return keys.size();
    }

    /**
     * With grouping keys, indicators sharing a key and category are merged across courses; without
     * them, each indicator gets its own group.
     */
    public static List<IndicatorGroup> buildGroups(boolean useGroupingKeys, boolean useRefAndMax,
                                                   boolean removeGroupsWithoutRefValue, List<Indicator> indikatoren,
                                                   Collection<Course> allCourses, EvaluationContext scale)
    {

        List<IndicatorGroup> indicatorGroups;

        if (useGroupingKeys)
        {
            indicatorGroups = buildGroupsByKey(indikatoren, allCourses, scale, useRefAndMax,
                    removeGroupsWithoutRefValue, false);
        }
        else
        {
            indicatorGroups = buildGroupsByIndicator(indikatoren, allCourses, scale, useRefAndMax,
                    removeGroupsWithoutRefValue);
        }

        return indicatorGroups;
    }

    /**
     * In restrictMode, conflicting reference values or maximum deviations are collected and end in
     * a GroupingConflictException; otherwise the conflicting indicator moves to its own ID-based
     * group.
     */
    private static List<IndicatorGroup> buildGroupsByKey(List<Indicator> indikatoren, Collection<Course> allCourses,
                        EvaluationContext scale, boolean useRefAndMax, boolean removeGroupsWithoutRefValue,
                        boolean restrictMode)
    {
        // Groups are looked up by category first, so equal keys in different categories never
        // merge.
        HashMap<IndicatorType, HashMap<String, IndicatorGroup>> map = new HashMap<>();
        List<IndicatorGroup> ret = new ArrayList<>(indikatoren.size());

        // im Konfliktfall die betroffenen Indikatoren mit Fehlerbeschreibung speichern;
        // Schlüssel ist jeweils der Gruppierungsschlüssel
        SortedMap<String, List<Indicator>> conflictIndicators = new TreeMap<>(Messages.getCollator());

        for (Course course : allCourses)
        {
            for (FragenkatalogQuestionCatalog catalog : course.getAllGroups())
            {
                // A set removes duplicate placements within a catalog and gives no fixed iteration
                // order, so the group order is only fixed by the final sort.
                Set<Indicator> groupIndicators = new HashSet<>(catalog.getPlacements()); // alle Indikatoren in diesem Fragenkatalog
                groupIndicators.retainAll(indikatoren); // die passenden auswählen

                for (Indicator indicator : groupIndicators)
                {
                    // Kriterien ohne Punktwert übergehen
                    if (indicator.getPointValue() == 0)
                    {
                        continue;
                    }

                    IndicatorType category = indicator.getType();
                    HashMap<String, IndicatorGroup> categoryMap
                            = map.computeIfAbsent(category, (t) -> new HashMap<>());

                    Double refValue = indicator.getRefValue();
                    Double maxDiff = indicator.getMaxDiff();
                    String key = buildKey(indicator, false);

                    IndicatorGroup indicatorGroup = categoryMap.get(key);
                    boolean refAdopted = false;

                    // Checks only apply to an existing group; a new group simply takes refValue
                    // and maxDiff below.
                    if (useRefAndMax && indicatorGroup != null)
                    {
                        // den Referenzwert prüfen
                        if (refValue != null) // hat der Indikator einen Referenzwert...?
                        {
                            // ... dann hat die Gruppe den Referenzwert vom ersten Indikator und der gleiche Referenzwert gilt für alle Indikatoren...
                            if (indicatorGroup.referenceValue == null)
                            {
                                // => dann hat die Gruppe den Referenzwert des ersten Indikators
                                indicatorGroup.referenceValue = refValue;
                                refAdopted = true;
                            }
                            else if (! Indicator.approxEquals(refValue, indicatorGroup.referenceValue))
                            {
                                // ... andernfalls stimmt der Referenzwert dieses Indikators nicht mit dem der
                                // bisherigen Indikatoren innerhalb der Gruppe überein; diese Indikatoren
                                // können nicht innerhalb einer Gruppe verwaltet werden

                                if (restrictMode)
                                {
                                    // The first conflict on a key also records the indicators
                                    // already in the group, so the message shows both sides of the
                                    // clash.
                                    List<Indicator> indicators = conflictIndicators.get(key);

                                    if (indicators == null)
                                    {
                                        indicators = new ArrayList<>();
                                        // erst beim ersten Auftreten eines Fehlers einstellen
                                        conflictIndicators.put(key, indicators);
                                        // die Indikatoren mit konkurrierendem Eintrag in der Map
                                        indicators.addAll(indicatorGroup.getIndicators());
                                    }

                                    // aktuelle Indikator einstellen, wenn noch nicht in der Liste
                                    if (! indicators.contains(indicator))
                                    {
                                        indicators.add(indicator);
                                    }

                                    // A conflicting indicator joins no group; grouping continues
                                    // only so that all conflicts can be reported.
                                    continue;
                                }
                                else
                                {
                                    // der Gruppierungsschlüssel wird durch einen ID-basierten ersetzt,
                                    // so dass der Indikator in einer eigenen Gruppe landet
                                    key = buildKey(indicator, true);
                                    indicatorGroup = categoryMap.get(key);
                                }
                            }
                            else
                            {
                                // der Indikator konvergiert mit den bisherigen Indikatoren in der
                                // Gruppe, enthält aber einen Referenzwert; wenn bereits ein Konflikt
                                // mit diesem Schlüssel gemeldet wurde, muss der Indikator in der
                                // Konfliktliste eingestellt werden

                                List<Indicator> indicators = conflictIndicators.get(key);

                                if (indicators != null)
                                {
                                    // aktuelle Indikator einstellen, wenn noch nicht in der Liste
                                    if (! indicators.contains(indicator))
                                    {
                                        indicators.add(indicator);
                                    }
                                }
                            }
                        }

                        // indicatorGroup may be null here after switching to an ID-based key; then
                        // the maximum deviation check is skipped and the new group takes maxDiff.
                        if (indicatorGroup != null && maxDiff != null)
                        {
                            if (indicatorGroup.maxDeviation == null)
                            {
                                indicatorGroup.maxDeviation = maxDiff;
                            }
                            else if (! Indicator.approxEquals(
                                    maxDiff, indicatorGroup.maxDeviation))
                            {
                                if (restrictMode)
                                {
                                    List<Indicator> indicators = conflictIndicators.get(key);

                                    if (indicators == null)
                                    {
                                        indicators = new ArrayList<>();
                                        // erst beim ersten Auftreten eines Fehlers einstellen
                                        conflictIndicators.put(key, indicators);
                                        indicators.addAll(indicatorGroup.getIndicators());
                                    }

                                    // Unlike the reference value branch, this may add an indicator
                                    // that is already in the list.
                                    indicators.add(indicator);

                                    continue;
                                }
                                else
                                {
                                    if (refAdopted)
                                    {
                                        indicatorGroup.referenceValue = null;
                                    }

                                    // The key may already be ID-based from the reference value
                                    // branch; building it again gives the same key.
                                    key = buildKey(indicator, true);
                                    indicatorGroup = categoryMap.get(key);
                                }
                            }
                            else
                            {
                                // der Indikator konvergiert mit den bisherigen Indikatoren in der
                                // Gruppe, enthält aber eine max. Abweichung; wenn bereits ein Konflikt
                                // mit diesem Schlüssel gemeldet wurde, muss der Indikator in der
                                // Konfliktliste eingestellt werden

                                List<Indicator> indicators = conflictIndicators.get(key);

                                if (indicators != null)
                                {
                                    indicators.add(indicator);
                                }
                            }
                        }
                    } // if (useRefAndMax && indicatorGroup != null)

                    // refValue/maxDiff are used only when useRefAndMax; without it the group keeps
                    // null for both.
                    if (indicatorGroup == null)
                    {
                        indicatorGroup = new IndicatorGroup(category, scale);

                        if (useRefAndMax)
                        {
                            // Referenzwert und max. Abweichung nur übernehmen,
                            // wenn sie berücksichtigt werden
                            indicatorGroup.referenceValue = refValue;
                            indicatorGroup.maxDeviation = maxDiff;
                        }

                        categoryMap.put(key, indicatorGroup);
                        ret.add(indicatorGroup);
                    }

                    indicatorGroup.addIndicator(course, indicator);
                } // for (Indicator indicator : groupIndicators)
            } // for (Catalog2 catalog : course.getAllGroups())
        } // for (Course course : allCourses)

        // Gruppen ohne Referenzwert entfernen, aber nur wenn Referenz- und Maximalwerte verwendet werden
        if (useRefAndMax && removeGroupsWithoutRefValue)
        {
            // Runs before the conflict check, so conflicts in removed groups are still reported.
            ret.removeIf(gr -> gr.getReferenceValue() == null);
        }

        // Any conflict aborts the whole grouping; no partial result is returned.
        if (! conflictIndicators.isEmpty())
        {
            StringBuilder errBuilder = new StringBuilder("<html>");
            errBuilder.append(HtmlTags.wrapParagraph("Es sind Gruppierungsschlüssel gewählt, mit denen Indikatoren gruppiert werden, " +
                    "die ungleiche Referenzwerte oder maximale Abweichungen haben."));
            errBuilder.append(HtmlTags.wrapParagraph("Um diese Gruppierungsschlüssel in die Auswertung einbeziehen zu können, müssen Sie " +
                    "die Werte angleichen. Alternativ können Sie die betroffenen Gruppierungsschlüssel abwählen."));
            errBuilder.append(HtmlTags.wrapParagraph("Folgende Gruppierungsschlüssel sind betroffen:\n"));

            // Liste der Indikatoren mit Fehlern generieren;
            // die Liste ist nach Schlüssel sortiert (TreeMap mit Kollator)
            errBuilder.append("<br/>");
            NumberFormat nf = DecimalFormat.getInstance();

            for (Map.Entry<String, List<Indicator>> keyAndIndicators : conflictIndicators.entrySet())
            {
                errBuilder.append(HtmlTags.wrapBold(keyAndIndicators.getKey()));
                errBuilder.append("<ul>");

                for (Indicator indicator : keyAndIndicators.getValue())
                {
                    FragenkatalogQuestionCatalog catalog = indicator.getQuestionnaire();
                    Evaluation eval = catalog.getEvaluation();

                    int minEval = scale.getScaleMin();
                    int maxEval = scale.getScaleMax();

                    // Stored values are normalized to 0 to 1 and are shown on the context scale,
                    // e.g. 0.5 on a scale from 1 to 5 gives 3 if denormalize maps linearly.
                    Double refValue = indicator.getRefValue(); // Skala: 0 <= n <= 1
                    Double maxDiff = indicator.getMaxDiff(); // Skala: 0 <= n <= 1
                    // Skala dieser Evaluation
                    refValue = Indicator.denormalize(refValue, minEval, maxEval);
                    maxDiff = Indicator.scaleLength(maxDiff, minEval, maxEval);

                    errBuilder.append("<li>");
                    errBuilder.append(indicator.getName8(Language.CANONICAL_LANGUAGE));
                    // refValue may be null for an indicator that only conflicts in its maximum
                    // deviation.
                    errBuilder.append("; RW: ").append(nf.format(refValue));
                    errBuilder.append(", MA: ").append(maxDiff == null ? "&ndash;" : nf.format(maxDiff));
                    errBuilder.append(" (Skala: ").append(minEval).append(" bis ").append(maxEval).append(")");
                    errBuilder.append("<br/>");
                    errBuilder.append("Fragenkatalog: ").append(catalog.getName7());
                    errBuilder.append("; Evaluation: ").append(eval.getDisplayName()).append("</li>");
                }

                errBuilder.append("</ul>");
            }

            // an dieser Stelle sollen die Gruppen keine Verwendung mehr finden
            throw new GroupingConflictException(errBuilder.toString());
        }

        // nach dem ersten Vorkommen in der Indikator-Liste sortieren
        ret.sort(new GroupOrderComparator(indikatoren));

        return ret;
    }

    /**
     * Liefert den Gruppierungsschlüssel bzw. Namen des Indikators in der Oberfläche;
     * entspricht der Logik in {@link #getIndicatorKey(Indicator)}
     * @param context fragebogenseitige Frage aus dem Auswertungsdokument
     * @return Gruppierungsschlüssel bzw. Namen des Indikators in der Oberfläche
     */
    public static String getUiKey(Context2 context)
    {
        String key = context.getLabel(); // manueller Gruppierungsschlüssel (aus den Metadaten) oder null
        // A manual key is only trimmed; a text-based key is stripped of markup, has whitespace
        // collapsed and is lowercased.
        return Stuff.isEmpty(key, true) ? sanitizeKey(context.getText()) : key.trim();
    }

    public static String sanitizeKey(String key)
    {
        return normalizeKey(MarkupFormatter.stripAllMarkup(key).trim().replaceAll("\\s+", " "));
    }

    public static String getIndicatorKey(Indicator indicator)
    {
        return buildKey(indicator, false);
    }

    /**
     * The name of the indicator in the user interface, its grouping key, see
     * {@link #getIndicatorKey(Indicator)}.
     */
    public static String getIndicatorName(Indicator indicator)
    {
        return getIndicatorKey(indicator);
    }

    /**
     * The grouping key of the group, that of its first indicator.
     */
    public String getKey()
    {
        return getIndicatorKey(getFirstIndicator());
    }

    /**
     * useId gives a key unique per indicator, used to split off an indicator whose values conflict
     * with its group.
     */
    private static String buildKey(Indicator indicator, boolean useId)
    {
        if (useId)
        {
            // Variante 1: über die ID des Indikators
            return "automaticuserid_" + indicator.getIdOrNull();
        }
        else
        {
            // Variante 2: explizit angegebener manueller Gruppierungsschlüssel (Feld userId=manuelle ID)
            String userId = indicator.getUserId();

            // Blank (whitespace-only) manual keys fall back to the indicator text.
            if (Stuff.isEmpty(userId, true))
            {
                // Variante 3: Text des Indikators in der kanonischen Sprache verwenden
                return sanitizeKey(indicator.getName8(Language.CANONICAL_LANGUAGE));
            }
            else
            {
                // manuelle ID auf Kleinbuchstaben normalisieren
                return normalizeKey(userId);
            }
        }
    }

    /**
     * key must not be null.
     */
    @NotNull
    public static String normalizeKey(String key)
    {
        return Messages.toLowerCaseLocale(key.trim());
    }

    /**
     * @param useRefAndMax Referenzwerte und max. Abweichungen berücksichtigen
     * @param scale Bewertungsskala, Skala des Evaluationskontexts
     * @param allCourses alle Course-Objekte
     * @param removeGroupsWithoutRefValue Gruppen ohne Referenzwert entfernen
     * @return Liste der Gruppen, je eine pro Indikator
     */
    private static List<IndicatorGroup> buildGroupsByIndicator(List<Indicator> indikatoren,
        Collection<Course> allCourses, EvaluationContext scale, boolean useRefAndMax,
        boolean removeGroupsWithoutRefValue)
    {
        // One group per indicator object, shared by all courses in which it appears.
        HashMap<Indicator, IndicatorGroup> map = new HashMap<>();
        List<IndicatorGroup> ret = new ArrayList<>(indikatoren.size());

        for (Course course : allCourses)
        {
            for (FragenkatalogQuestionCatalog catalog : course.getAllGroups())
            {
                Set<Indicator> groupIndicators = new HashSet<>(catalog.getPlacements()); // alle Indikatoren in diesem Fragenkatalog
                groupIndicators.retainAll(indikatoren); // die passenden auswählen

                for (Indicator indicator : groupIndicators)
                {
                    // Kriterien ohne Punktwert übergehen
                    if (indicator.getPointValue() == 0)
                    {
                        continue;
                    }

                    IndicatorType category = indicator.getType();
                    IndicatorGroup indicatorGroup = map.get(indicator);

                    if (indicatorGroup == null)
                    {
                        indicatorGroup = new IndicatorGroup(category, scale);

                        if (useRefAndMax)
                        {
                            indicatorGroup.referenceValue = indicator.getRefValue();
                            indicatorGroup.maxDeviation = indicator.getMaxDiff();
                        }

                        map.put(indicator, indicatorGroup);
                        ret.add(indicatorGroup);
                    }

                    indicatorGroup.addIndicator(course, indicator);
                }
            }
        }

        // Gruppen ohne Referenzwert entfernen, aber nur wenn Referenz- und Maximalwerte verwendet werden
        if (useRefAndMax && removeGroupsWithoutRefValue)
        {
            ret.removeIf(gr -> gr.getReferenceValue() == null);
        }

        // nach dem ersten Vorkommen in der Indikator-Liste sortieren
        ret.sort(new GroupOrderComparatorAlt(indikatoren));

        return ret;
    }

    public Indicator getIndicator(Course course)
    {
        return elementIndicators.get(course);
    }

    // keine Labels => leerer String
    public String getLabel(Language lang)
    {
        if (labels.isEmpty())
        {
            return "";
        } // if (labels.isEmpty())

        String ret = labels.get(lang);

        if (ret != null)
        {
            return ret;
        }

        ret = labels.get(Language.getDefaultLanguage());

        if (ret != null)
        {
            return ret;
        }

        // HashMap order, so which label is chosen here is not fixed.
        return labels.values().iterator().next();
    }

    public IndicatorType getCategory()
    {
        return category;
    }

    /**
     * Lowest position of any of this group's indicators in indicatorList; indexOf gives -1 for an
     * indicator missing from the list, which then sorts first.
     */
    int minIndexIn(List<Indicator> indicatorList)
    {
        int ret = Integer.MAX_VALUE;

        for (Map.Entry<Course, Indicator> entry : elementIndicators.entrySet())
        {
            ret = Math.min(indicatorList.indexOf(entry.getValue()), ret);
        }

        return ret;
    }

    public List<Indicator> getIndicators()
    {
        return new ArrayList<>(indicatorElements.keySet());
    }

    public Indicator getFirstIndicator()
    {
        return firstIndicator;
    }

    /**
     * Reference value and maximum deviation are kept only with useRefAndMax.
     */
    public static IndicatorGroup fromSingle(Course course, @NotNull Indicator indicator, EvaluationContext scale, boolean useRefAndMax)
    {
        IndicatorGroup result = new IndicatorGroup(indicator.getType(), scale);
        result.addIndicator(course, indicator);

        if (useRefAndMax)
        {
            result.referenceValue = indicator.getRefValue();
            result.maxDeviation = indicator.getMaxDiff();
        }

        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("UI[");
        builder.append(getLabel(Language.CANONICAL_LANGUAGE));
        builder.append(": ");

        for (Map.Entry<Course, Indicator> entry : elementIndicators.entrySet())
        {
            builder.append("'");
            builder.append(entry.getKey().getName15());
            builder.append("'->'");
            builder.append(entry.getValue().getName8(Language.CANONICAL_LANGUAGE));
            builder.append("';");
        }

        // Removes the trailing ';'; with no entries it removes the ':' ... wait, it removes the
        // space after ':' instead.
        builder.setLength(builder.length() - 1);
        builder.append("]");

        return builder.toString();
    }

    public double evaluateForElement(TeacherCourseKey coursePerson, EventScope eventScope, boolean isSingleIndicator)
    {
        return firstIndicator.getType().computeGroupValue(this, coursePerson, eventScope, isSingleIndicator);
    }

    public double evaluateForSet(Set<TeacherCourseKey> set, TeacherCourseKey coursePerson)
    {
        return firstIndicator.getType().computeSetValue(this, set, coursePerson);
    }

    public double evaluateForElements(List<Course> sortedElements, EventScope eventScope)
    {
        return firstIndicator.getType().computeGroupSum(this, sortedElements, eventScope);
    }

    public double evaluateForElementsAlt(List<Course> sortedElements, EventScope eventScope)
    {
        return firstIndicator.getType().computeGroupAltSum(this, sortedElements, eventScope);
    }

    public double evaluateForSetAlt(Set<TeacherCourseKey> set, TeacherCourseKey coursePerson)
    {
        return firstIndicator.getType().computeSetAlt(this, set, coursePerson);
    }

    public double evaluateForElementAlt(TeacherCourseKey coursePerson, EventScope eventScope, boolean isSingleIndicator)
    {
        return firstIndicator.getType().computeGroupAlt(this, coursePerson, eventScope, isSingleIndicator);
    }

    public int getMinScale()
    {
        return scale.getScaleMin(); // stmin
    }

    public int getMaxScale()
    {
        return scale.getScaleMax(); // stmax
    }

    /**
     * Berechnet über den ersten Indikator der Gruppe den Punktwert einer Bewertung.
     *
     * @param value Bewertung innerhalb des von der Bewertungsskala vorgegebenen Bereichs
     */
    public double convertValue(double value, double maxPoints)
    {
        return firstIndicator.score(value, maxPoints, scale, referenceValue, maxDeviation);
    }

    /**
     * Konvertiert den Punktwert einer Indikatorgruppe in eine Ganzzahl, die einer Rangstufe entspricht.
     *
     * @param value Bewertung innerhalb des von der Bewertungsskala vorgegebenen Bereichs
     */
    public int toScaleIndex(double value, double maxPoints)
    {
        return firstIndicator.rank(value, maxPoints, scale, referenceValue, maxDeviation);
    }

    /**
     * @return den Referenzwert auf der Skala des Evaluationskontexts; null, wenn kein Referenzwert festgelegt wurde
     */
    public Double getReferenceValue()
    {
        // Denormalized on each call; null if no reference value is set.
        return Indicator.denormalize(referenceValue, getMinScale(), getMaxScale());
    }

    /**
     * Erzeugt eine neue Gruppe aus dem ersten Course-Objekt und Indikator dieser Gruppe, ohne Referenzwerte.
     *
     * @param defaultLang Sprache für das Label
     * @return neue Gruppe, null, wenn keine Elemente in der untersuchten Gruppe
     */
    public IndicatorGroup withLabel(Language defaultLang, String label)
    {
        if (elementIndicators.isEmpty())
        {
            return null;
        }

        // HashMap order: the course picked is not fixed when the group has several.
        Map.Entry<Course, Indicator> firstEntry = elementIndicators.entrySet().iterator().next();
        // false drops the reference value and maximum deviation from the copy.
        IndicatorGroup result = fromSingle(firstEntry.getKey(), firstEntry.getValue(), this.scale, false);
        result.setLabel(defaultLang, label);

        return result;
    }

    /**
     * Testet, ob einer der Indikatoren der Gruppe {@link Indicator#hasQuestionWithFlag()} erfüllt.
     *
     * @return true, wenn mindestens ein Indikator der Gruppe die Bedingung erfüllt
     */
    public boolean anyIndicatorMatches()
    {
        return getIndicators().stream().anyMatch(Indicator::hasQuestionWithFlag);
    }
}
