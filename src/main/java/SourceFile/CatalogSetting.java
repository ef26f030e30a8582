/*
 * Lists the catalog settings. Each has a storage key of at most 20 characters, an optional meta
 * key, a description, a persistent flag and a global flag. The static helpers build fresh lists in
 * declaration order by filtering on persistence or on a meta key, and fromKey maps a stored key
 * back to its constant. Of the 28 constants, 21 are persistent, and the 5 global ones are all
 * persistent.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum CatalogSetting {
    /**
     * The arguments are key, meta key, description, persistent and global.
     */
    NUM_PERMUTATIONS("perms.no", null, "", false, false),
    USE_EXTID_IN_RAWDATA("extid_in_raw", null, "", false, false),
    QUESTION_ALIGNMENT_STRATEGY("qalign", "METAKEY_QUESTION_ALIGNMENT", "", true, false),
    ITERATE_BY_QUESTION_SUFFIX("itByQSuff", "METAKEY_ITERATE_BY_QUESTION_SUFFIX", "", true, true),
    ITERATE_BY_QUESTION_NO_DD_SUFFIX("itByQSuffNoDD", "METAKEY_ITERATE_BY_QUESTION_NO_DD_SUFFIX", "", true, true),
    NUMBER_QUESTION_LAYOUT("num_quest.layout", "METAKEY_NUMBER_QUESTION_LAYOUT", "", true, false),
    GLOBAL_EXPORT_QUESTIONS("globalExportQuests", "METAKEY_QUESTS_FOR_GLOBAL_EXPORT", "", true, false),
    RESULT_LEVEL("resultLevel", "METAKEY_RESULT_LEVEL", "", true, false),
    RECYCLE_BIN("wastebin", null, "", false, false),
    POINTS_INTERVAL("exam_points", "POINTS_INTERVAL", "", true, false),
    COMPLETELY_TRANSLATED("complTranslated", "METAKEY_COMPLETELY_TRANSLATED", "", true, true),
    BLOCK_VALIDATION_VALID("block.val.valid", "METAKEY_VALIDATION_VALID", "", true, true),
    MARKING_SIZE("marking.size", "METAKEY_MARKING_SIZE", "Ankreuzfeldgröße", true, false),
    /**
     * The three scoring settings are persistent but have a null meta key, so they appear in the
     * persistent list but not in the meta key list.
     */
    SINGLE_SELECTION_SCORING_ALGORITHM("scoring.single", null, "", true, false),
    MULTI_SELECTION_SCORING_ALGORITHM("scoring.muldi", null, "", true, false),
    KPRIM_SCORING_ALGORITHM("scoring.kprim", null, "", true, false),
    MC_OTYPE_MULTI_SEL("mc.otype.ms", "MC_OTYPE_MULTI_SEL", "", true, false),
    MC_OTYPE_SINGLE_SEL("mc.otype.ss", "MC_OTYPE_SINGLE_SEL", "", true, false),
    FREETEXT_PAPERQUEST_PLACEMENT("ft.pq.placement", "METAKEY_FREETEXT_PAPERQUEST_PLACEMENT", "", true, false),
    MC_PAPER_TRANSPOSE("mc.pq.transpose", "METAKEY_MC_PAPER_TRANSPOSE", "", true, false),
    NEUTRAL_ANSWERS_ALLOWED("allow.neut.answers", "METAKEY_NEUTRAL_ANSWERS_ALLOWED", "", true, false),
    FIRST_EXAM_PART_ALWAYS("fst.exp.show.alw", "METAKEY_FIRST_EXAM_PART_ALWAYS", "", true, false),
    RANKING_QUESTION_TEXT("rankingQuestionText", "METAKEY_RANKING_QUESTION_TEXT", "", true, true),
    HAS_CUSTOM_NUMBERING("has.cust.numbers", "", "", false , false),
    MC_WEB_LAYOUT_STRATEGY_DEFAULT("mc.def.web.layout", "METAKEY_MC_WEB_LAYOUT_DEFAULT", "", true , false),
    CONTAINS_PARTICIPANT_OR_SURVEY_VARS("contains.parti.vars", null, "", false , false),
    CONTAINS_RANDOMIZED_ANSWERS("cont.randomized.ans", null, "", false, false),

    /**
     * Like the six non-persistent settings above it, this one is left out of the persistent and
     * importable lists.
     */
    IS_PREVIEW("is.preview", null, "", false, false);

    @NonNls
    private String key;
    private String metaKey;
    private String description;
    private boolean persistent;
    private boolean global;


    CatalogSetting(@NonNls String key, @NonNls String metaKey,String description, boolean persistent, boolean global) {
        // A key over 20 characters throws while the enum is being initialized, and then the class
        // cannot load; "rankingQuestionText" has 19 characters and passes.
        if (key.length() > 20)
            throw new IllegalArgumentException("Key too long: " + key);
        this.key = key;
        this.metaKey = metaKey;
        this.description = description;
	    this.persistent = persistent;
	    this.global = global;
    }

    public String getKey() {
        return key;
    }

    public String getMetaKey() {
        return metaKey;
    }

    public boolean isPersistent() {
	    return persistent;
    }

    /**
     * True for the five settings that hold a value per language, such as COMPLETELY_TRANSLATED.
     */
    public boolean isGlobal() {
        return global;
    }

    /**
     * Same as {@link #isGlobal()}: the setting holds a value per language.
     */
    public boolean isTranslatable() {
        return isGlobal();
    }

    /**
     * Same result as getPersistentSettings.
     */
    public static List<CatalogSetting> listPersistent() {
        return getPersistentSettings();
    }

    /**
     * The settings an imported questionnaire file may set: the persistent ones.
     */
    public static List<CatalogSetting> importableSettings() {
        return getPersistentSettings();
    }

    /**
     * Same result as getSettingsWithMetaKey.
     */
    public static List<CatalogSetting> listWithMetaKey() {
        return getSettingsWithMetaKey();
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting other callers.
     */
    public static List<CatalogSetting> getPersistentSettings() {
	    List<CatalogSetting> r = new ArrayList<>();
	    for (CatalogSetting s : CatalogSetting.values())
		    if (s.isPersistent())
			    r.add(s);
	    return r;
    }

	public static List<CatalogSetting> getSettingsWithMetaKey() {
		List<CatalogSetting> r = new ArrayList<>();
		for (CatalogSetting s : CatalogSetting.values())
			if (!Stuff.isEmpty(s.getMetaKey()))
				r.add(s);
		return r;
	}

    /**
     * Scans every constant in order; an unknown key or a null key returns null.
     */
    public static CatalogSetting fromKey(@NonNls String k) {
        for (CatalogSetting s : CatalogSetting.values())
            if (s.getKey().equals(k))
                return s;
        return null;
    }

}
