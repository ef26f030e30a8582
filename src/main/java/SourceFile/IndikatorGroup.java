/*
 * Represents indicators that IndikatorGroupCollector treats as one: the group keeps the first
 * indicator, the set of its question record ids and a map from scale to indicator id. Most getters
 * delegate to that first indicator, and groups order by its place.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndikatorGroup implements Comparable{

    private Set<Integer> frageIds;
    /**
     * Filled by IndikatorGroupCollector.collect with each indicator's scale and its id, which is
     * null for unsaved indicators.
     */
    private HashMap<ReportType2,Integer> counts = new HashMap<ReportType2,Integer>();

    private Indicator indikator;

    public IndikatorGroup(Indicator indicator, HashSet<Integer> frageIds){
        this.indikator = indicator;
        this.frageIds = frageIds;
    }

    public int compareWith(IndikatorGroup group){

        // Difference of places; for places 3 and 5 the result is -2, so the lower place sorts
        // first.
        return getPlace() - group.getPlace();

    }

    public String getUserId(){
        return indikator.getUserId();
    }

    public IndicatorType getType(){
        return indikator.getType();
    }

    public Set<Integer> getFrageIds(){
        return frageIds;
    }

    /**
     * Same as {@link #getFrageIds()}.
     */
    public Set<Integer> getQuestionIds(){
        return getFrageIds();
    }

    /**
     * The first indicator of the group, which supplies its data.
     */
    public Indicator getIndicator(){
        return indikator;
    }

    public int getPlace(){
        return indikator.getPlace();
    }

    public HashMap<ReportType2,Integer> getCounts(){
        return counts;
    }

    public Map<Language,String> getNames(){
        return indikator.getNames();
    }

    public Map<Language,IndikatorTranslation> getTranslationMap(){
        return indikator.getTranslationMap();
    }

    public Double getRefValue() {
        return indikator.getRefValue();
    }

    public Double getMaxDiff(){
        return indikator.getMaxDiff();
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not an IndikatorGroup.
        return compareWith((IndikatorGroup)o);
    }
}
