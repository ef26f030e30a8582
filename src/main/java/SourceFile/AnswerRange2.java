package SourceFile;

import de.talvano.common.Language;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnswerRange2 {

    /**
     * id is null until the range is saved. localId identifies it before that and is what deep
     * matching compares.
     */
    Integer id;
    Integer localId;
    AnswerRangeType type;
    int position;
    Language canonicalLanguage;
    int paperRefuseWidth;
    int onlineRefuseWidth;
    AnswerRangeOptimum optimum;
    /**
     * Language to field texts. The default language is always stored under CANONICAL_LANGUAGE; see
     * resolveLanguage.
     */
    Map<Language, Map<ScaleAnswer, String>> altTexts =new HashMap<>(5);
    Map<Language, RangeLabels> i18nLabels =new HashMap<>(5);

    AnswerRange2(){
    }

    public AnswerRange2(@NotNull Integer id, @NotNull AnswerRangeType type,
                        @NotNull Language defaultLang, String min, String max, String title,
                        Integer position, Integer refuseIcon, AnswerRangeOptimum optimum,
                        Map<ScaleAnswer, String> defaultAltTexts){
        // The same refuse width is used for both paper and online.
        this(id,type,defaultLang,min,max,title,null,position,refuseIcon, refuseIcon,optimum,defaultAltTexts,null);
    }

    public AnswerRange2(@NotNull Integer id, @NotNull AnswerRangeType type,
                        @NotNull Language defaultLang, String min, String max, String title,
                        Integer position, Integer paperRefuseIcon, Integer onlineRefuseIcon,
                        AnswerRangeOptimum optimum, Map<ScaleAnswer, String> defaultAltTexts){
        this(id,type,defaultLang,min,max,title,null,position,paperRefuseIcon,onlineRefuseIcon,optimum,defaultAltTexts,null);
    }

    public AnswerRange2(@NotNull Integer id, @NotNull AnswerRangeType type,
                        @NotNull Language defaultLang,
                        String min, String max, String title, Map<Language, RangeLabels> i18nLabels,
                        Integer position, Integer paperRefuseIcon, Integer onlineRefuseIcon,
                        AnswerRangeOptimum optimum,
                        Map<ScaleAnswer, String> defaultAltTexts, Map<Language, Map<ScaleAnswer, String>> altTexts){
        // The constructor argument becomes localId. id stays null until setId is called.
        this.localId=id;
        this.type=type;
        this.canonicalLanguage =defaultLang;
        Set<Language> allKeys=new HashSet<>();
        if (i18nLabels!=null){
            allKeys.addAll(i18nLabels.keySet());
        }
        if (altTexts!=null){
            allKeys.addAll(altTexts.keySet());
        }
        // Every language that appears in either map gets placeholders for both alt texts and
        // labels, so the two maps share their language keys.
        for (Language key: allKeys){
            this.altTexts.put(key,new HashMap<>(1)); //will be overwritten by altTexts if they exist
            // When the canonical min is null, translated min and max placeholders are null as
            // well. Otherwise they are empty strings.
            String disabledText = (min==null) ? null : "";
            this.i18nLabels.put(key, new RangeLabels(disabledText,disabledText,""));
        }
        //store default altText map
        this.altTexts.put(Language.CANONICAL_LANGUAGE, Collections.unmodifiableMap(defaultAltTexts));
        //overwrite existing keys and store new language keys
        if (altTexts!=null && !altTexts.isEmpty()){
            for (Map.Entry<Language,Map<ScaleAnswer, String>> entry : altTexts.entrySet()){
                Map<ScaleAnswer, String> langMap = entry.getValue();
                this.altTexts.put(entry.getKey(), Collections.unmodifiableMap(langMap));
            }
        }

        //finish language merging with default language
        this.i18nLabels.put(Language.CANONICAL_LANGUAGE, new RangeLabels(min,max,title));
        if (i18nLabels!=null && !i18nLabels.isEmpty()){
            this.i18nLabels.putAll(i18nLabels);
        }

        // position and both refuse icons are unboxed here, so passing null throws
        // NullPointerException.
        this.position=position;
        this.paperRefuseWidth =paperRefuseIcon;
        this.onlineRefuseWidth =onlineRefuseIcon;
        this.optimum=optimum;
    }


    public AnswerRangeType getType(){
        return type;
    }

    public Integer getId(){
        return id;
    }

    public void setId(Integer id){
        this.id=id;
    }

    public void setLocalId(Integer id){
        localId=id;
    }

    /**
     * Same as {@link #setLocalId(Integer)}: the id of the catalog the range belongs to.
     */
    public void setCatalogId(Integer catalogId){
        setLocalId(catalogId);
    }

    /** Same as {@link #getMin(Language)}. */
    public String getMinText(Language language){
        return getMin(language);
    }

    /** Same as {@link #getMax(Language)}. */
    public String getMaxText(Language language){
        return getMax(language);
    }

    /** Same as {@link #getTitle(Language)}. */
    public String getScaleTitle(Language language){
        return getTitle(language);
    }

    /** The number of steps, see {@link #getPosition()}. */
    public int getSteps(){
        return getPosition();
    }

    /** Same as {@link #getPaperRefuseWidth()}. */
    public int getRefuseWidth(){
        return getPaperRefuseWidth();
    }

    /** Same as {@link #getOnlineRefuseWidth()}. */
    public int getRefuseWidthOnline(){
        return getOnlineRefuseWidth();
    }

    /**
     * Clears the saved id so the range is treated as new, under the given localId.
     */
    public void markUnsaved(Integer newId) {
        this.id=null;
        localId=newId;
    }

    //TYPE ATTRIBUTES

    /**
     * Only used when type.isScaled().
     */
    public String getMin(Language language){
        // Non-scaled types always return null, regardless of the stored labels.
        if (!type.isScaled()){ return null; }
        language = resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            return null;
        } else {
            return l.getMin();
        }
    }

    /**
     * Only set when type.isScaled().
     */
    public void setMin(Language language, String text, AnswerRangeI18nStore store) {
        // Canonical changes stay only in this object. Translations are also forwarded to the store
        // so they get persisted.
        if (!type.isScaled()){
            throw new IllegalStateException("this answer range type does not support min/max labels");
        }
        language =resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            i18nLabels.put(language, new RangeLabels(text, "", ""));
        } else {
            l.setMin(text);
        }
        // The store takes the resolved language, so the default language never reaches it.
        if (!language.equals(Language.CANONICAL_LANGUAGE)){
            store.setMin(language, text);
        }
    }

    /**
     * Only used when type.isScaled().
     */
    public String getMax(Language language){
        // Non-scaled types always return null, regardless of the stored labels.
        if (!type.isScaled()){ return null; }
        language = resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            return null;
        } else {
            return l.getMax();
        }
    }

    /**
     * Only set when type.isScaled().
     */
    public void setMax(Language language, String text, AnswerRangeI18nStore store) {
        if (!type.isScaled()){
            throw new IllegalStateException("this answer range type does not support min/max labels");
        }
        language =resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            i18nLabels.put(language, new RangeLabels("", text, ""));
        } else {
            l.setMax(text);
        }
        // Only translations are forwarded to the store, never the canonical language.
        if (!language.equals(Language.CANONICAL_LANGUAGE)){
            store.setMax(language, text);
        }
    }

    /**
     * Only used when type.isRateable().
     */
    public String getTitle(Language language){
        // Only rateable types have a title. All others return null.
        if (!type.isRateable()){ return null; }
        language = resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            return null;
        } else {
            return l.getTitle();
        }
    }

    /**
     * Only set when type.isRateable().
     */
    public void setTitle(Language language, String text, AnswerRangeI18nStore store) {
        if (!type.isRateable()){
            throw new IllegalStateException("this answer range type does not support text above scale");
        }
        language =resolveLanguage(language);
        RangeLabels l =i18nLabels.get(language);
        if(l==null){
            i18nLabels.put(language, new RangeLabels("", "", text));
        } else {
            l.setTitle(text);
        }
        // Only translations are forwarded to the store, never the canonical language.
        if (!language.equals(Language.CANONICAL_LANGUAGE)){
            store.setTitle(language, text);
        }
    }



    public int getPosition(){
        return position;
    }

    public void setPosition(int position){
        this.position =position;
    }

    //TYPE ATTRIBUTES

    public int getPaperRefuseWidth(){
        // Non-countable types report 0 and reject the setter.
        if (!type.isCountable()){ return 0; }
        return paperRefuseWidth;
    }

    public void setPaperRefuseWidth(int paperRefuseWidth) {
        if (!type.isCountable()){
            throw new IllegalStateException("this answer range type does not support refuse answer width for paper");
        }
        this.paperRefuseWidth =paperRefuseWidth;
    }

    public int getOnlineRefuseWidth(){
        if (!type.isCountable()){ return 0; }
        return onlineRefuseWidth;
    }

    public void setOnlineRefuseWidth(int onlineRefuseWidth) {
        if (!type.isCountable()){
            throw new IllegalStateException("this answer range type does not support refuse answer width for online");
        }
        this.onlineRefuseWidth =onlineRefuseWidth;
    }

    public AnswerRangeOptimum getOptimum(){
        // Non-paired types always report LEFT, whatever value is stored.
        if (!type.isPaired()){ return AnswerRangeOptimum.LEFT; }
        return optimum;
    }

    public void setOptimum(AnswerRangeOptimum optimum) {
        if (!type.isPaired()){
            throw new IllegalStateException("this answer range type does not support optimum");
        }
        this.optimum=optimum;
    }

    @Nullable public Map<ScaleAnswer, String> getAltTexts(Language language){
        Map<ScaleAnswer, String> altTexts =this.altTexts.get(resolveLanguage(language));
        if (altTexts==null){return null;}
        // Returns a mutable copy, because the stored maps may be unmodifiable.
        return new HashMap<>(altTexts);
    }

    public void setAltTexts(Language language, Map<ScaleAnswer, String> texts, AnswerRangeAltTexts store){
        language =resolveLanguage(language);
        // The same map instance is stored both here and in the store, without copying.
        this.altTexts.put(language, texts);
        store.setTexts(language, texts);
    }

    private Language resolveLanguage(Language language){
        // Requests for the default language are mapped to the canonical key. Example: if the
        // range's default is German, getMin(German) reads the CANONICAL_LANGUAGE entry.
        if (canonicalLanguage.equals(language)){
            return Language.CANONICAL_LANGUAGE; //the default language is stored under the canonical key
        }
        return language;
    }


    /**
     * Returns whether altTexts contains values for the default/canonical
     * language labels for ints 0 through 11.
     */
    public boolean hasScaleTexts(){
        // Types that are not scaled count as satisfied and return true.
        if(!type.isScaled()){
            return true;
        }
        Map<ScaleAnswer, String> map = getAltTexts(Language.CANONICAL_LANGUAGE);
        if (map!=null){
            // Checks scale indexes 0 through 11, that is 12 labels. One present key is enough.
            for (int i=0; i<12; i++){
                if (map.containsKey(ScaleAnswer.fromScaleIndex(i))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether the default/canonical language refuse text is filled.
     */
    public boolean hasRefuseText(){
        if (!type.isCountable()){
            return false;
        }
        Map<ScaleAnswer, String> map = getAltTexts(Language.CANONICAL_LANGUAGE);
        // The key must be present with a non-null value. An empty string still counts as filled.
        return map!=null && map.get(ScaleAnswer.REFUSE)!=null;
    }

    /**
     * Returns the language refuse text or null if none exists.
     */
    public String getRefuseText(Language language){
        if (!type.isCountable()){ return null; }
        Map<ScaleAnswer, String> map = getAltTexts(language);
        if(map!=null){
            return map.get(ScaleAnswer.REFUSE);
        }
        return null;
    }

    public Language getCanonicalLanguage(){
        return canonicalLanguage;
    }

    /**
     * Returns a copy of all used languages besides the canonical language.
     */
    public Set<Language> getTranslationLanguages(){
        // getAllLanguages builds a new set, so removing from it leaves the maps untouched.
        Set<Language> ret =getAllLanguages();
        ret.remove(Language.CANONICAL_LANGUAGE);
        return ret;
    }


    protected SortedSet<Language> getAllLanguages(){
        // Sorted, so iteration order and insert order are deterministic.
        SortedSet<Language> ret =new TreeSet<>();
        ret.addAll(altTexts.keySet());
        ret.addAll(i18nLabels.keySet());
        return ret;
    }

    @Override
    public boolean equals(Object other){
        return matches(other, false);
    }

    /**
     * Helper function for matching deeply
     * @param deep If deep, or if this range has no ID yet, the attributes are compared.
     *             Otherwise only the IDs are compared.
     * @return Whether this AnswerRange2 is equal to the other one.
     */
    public boolean matches(Object other, boolean deep) {
        if (this==other){return true;}
        if (!(other instanceof AnswerRange2)){return false;}
        AnswerRange2 that=(AnswerRange2)other;
        // A saved range with shallow matching compares only ids. Otherwise localId and all
        // attributes are compared. localId must not be null on this path.
        if (deep || id==null){
            if (!localId.equals(that.localId)){return false;}
        } else {
            return id.equals(that.id);
        }
        if (type!=that.type){return false;}
        if (position!=that.position){return false;}
        // onlineRefuseWidth is not compared.
        if (paperRefuseWidth !=that.paperRefuseWidth){return false;}
        if (!optimum.equals(that.optimum)){return false;}
        if (!canonicalLanguage.equals(that.canonicalLanguage)){return false;}
        if (!getTranslationLanguages().equals(that.getTranslationLanguages())){return false;}
        for (Language lang: getAllLanguages()){
            RangeLabels thisLabels =i18nLabels.get(lang);
            RangeLabels thatLabels=that.i18nLabels.get(lang);
            if (thisLabels == null ){
                if (thatLabels==null){}
                    //do nothing
                else{return false;}
            } else {
                if (!thisLabels.equals(thatLabels)){return false;}
            }
            Map<ScaleAnswer, String> thisAlt = altTexts.get(lang);
            Map<ScaleAnswer, String> thatAlt = that.altTexts.get(lang);
            if (thisAlt == null ){
                if (thatAlt==null){}
                //do nothing
                else{return false;}
            } else {
                if (!thisAlt.equals(thatAlt)){return false;}
            }

        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals only for saved ranges. Unsaved ranges all hash to 0.
        return id!=null ? id.hashCode() : 0;
    }
}
