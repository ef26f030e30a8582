/*
 * Represents one answer range (a row of table antwortrange) together with two child stores: the
 * per-language option texts and the translated min/max/title labels. Instances come from a shared
 * cache keyed by id and are filled lazily: most accessors call load(), which ends in fillFromRow,
 * and each setter marks the instance modified so that getSaveStatement can write the canonical
 * fields back. New ranges are created by inserting the main row through the factory and then the
 * child rows under the returned id. The static part bulk-loads ranges with progress reporting and
 * gives questions their own copy of a range that several question sets share.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnswerRange extends DbEntity implements Deletable
{
	/**
	 * Shared by the save statement, by the child inserts in create and by the connection used in
	 * loadSharedRanges.
	 */
	static Database database = Initializer.getDbmsConfig();

	/**
	 * All field values live here; equals and hashCode compare only this object.
	 */
	AnswerRange2 data = new AnswerRange2();

	//------- get -------------------------------------------------------------

	private static RecordInserter<AnswerRange,AnswerRange2> factory = new AnswerRangeFactory();
	/**
	 * find returns the one shared instance per id, built by the factory's get, so changes made
	 * through one reference are seen by every caller holding that id.
	 */
	static KeyedEntityStore<Integer,AnswerRange> cache = CacheFactory.create(factory);

	/**
	 * fillFromRow reads both stores, so their contents must be available when the main row is
	 * read.
	 */
	AnswerRangeAltTexts valueTexts = new AnswerRangeAltTexts(this);
	AnswerRangeI18nStore titleTexts = new AnswerRangeI18nStore(this);
	/** The values of the last distribution counted over this range, see {@link #setValues(List)}. */
	private List<Integer> distributionValues;
	/**
	 * Order of deletion in deleteDependentRows: option texts first, then translated labels.
	 */
	private List<? extends LoadableEntity<AnswerRange, ?>> children = Arrays.asList(valueTexts, titleTexts);

	AnswerRange()
	{
	}

	@Override
	protected List<? extends LoadableEntity<AnswerRange, ?>> getPrimaryChildren()
	{
		return children;
	}

	public static AnswerRange getById(int id)
	{
		// May return an instance that is not loaded yet; its fields are read on the first accessor
		// call.
		return cache.find(id);
	}

	public static AnswerRange create(@NotNull Integer id, @NotNull AnswerRangeType type, @NotNull Language canonicalLanguage, String min, String max, String title, Integer steps, Integer paperWidth,
									 Integer onlineWidth, AnswerRangeOptimum optimum, Map<ScaleAnswer, String> optionMap)
	{
		// Only the canonical texts are given here; the translation maps in the created record stay
		// whatever the AnswerRange2 constructor sets.
		return create(new AnswerRange2(id, type, canonicalLanguage, min, max, title, steps, paperWidth, onlineWidth, optimum, optionMap));
	}

	public static AnswerRange create(@NotNull Integer id, @NotNull AnswerRangeType type, @NotNull Language canonicalLanguage, String min, String max, String title, Map<Language,RangeLabels> translatedTitles, Integer steps, Integer paperWidth,
									 Integer onlineWidth, AnswerRangeOptimum optimum, Map<ScaleAnswer, String> optionMap, Map<Language,Map<ScaleAnswer,String>> translatedOptionMap)
	{
		return create(new AnswerRange2(id, type, canonicalLanguage, min, max, title, translatedTitles, steps, paperWidth, onlineWidth, optimum, optionMap, translatedOptionMap));
	}

	/**
	 * A group that already carries an id is not inserted: the cached range with that id is
	 * returned and the other fields of the group are ignored.
	 */
	public static AnswerRange create(AnswerRange2 group)
	{
		if (group.getId()!=null)
			return getById(group.getId());

		// The canonical language is stored in the main row, so the same language in the
		// translation maps would write a second, conflicting set of texts.
		if (group.i18nLabels.containsKey(group.canonicalLanguage) || group.altTexts.containsKey(group.canonicalLanguage))
			throw new IllegalArgumentException("canonical language cannot be in translations.");

		// The main row is inserted first because the label and option rows below need its
		// generated id.
		int id = factory.insert(group);
		AnswerRange range=getById(id);

		AnswerRangeI18nStore.insertLabels(database, group, id);
		AnswerRangeAltTexts.insertAltTexts(database, group, id);
		return range;
	}

	public static AnswerRange create(@NotNull Integer id, @NotNull AnswerRangeType type, @NotNull Language canonicalLanguage, String min, String max, String title, Integer steps, Integer onlineWidth,
									 AnswerRangeOptimum optimum, Map<ScaleAnswer, String> optionMap)
	{
		// The single width is passed for both the paper and the online refuse width.
		return create(new AnswerRange2(id, type, canonicalLanguage, min, max, title, steps, onlineWidth, onlineWidth, optimum, optionMap));
	}

	//------- save ------------------------------------------------------------

	@Override
	protected AbstractQuery getSaveStatement()
	{
		// Only the canonical texts go into the main row; translated texts are held by the child
		// stores that the setters pass to data.
		StringBuilder sb=new StringBuilder("UPDATE antwortrange SET ");
		sb.append("title=?,\"min\"=?,\"max\"=?,refusewidthpaper=?,refusewidthonline=?,optimum=?,steps=?,lang=?");

		sb.append(" WHERE id=?");

		AbstractQuery q=database.createQuery(sb.toString());
		q.setStringParam(1, data.getTitle(Language.CANONICAL_LANGUAGE));
		q.setStringParam(2, data.getMin(Language.CANONICAL_LANGUAGE));
		q.setStringParam(3, data.getMax(Language.CANONICAL_LANGUAGE));
		q.setIntParam(4, data.getPaperRefuseWidth());		
		q.setIntParam(5, data.getOnlineRefuseWidth());
		q.setIntParam(6, data.getOptimum().getId());		
		// The steps column is filled from the position field.
		q.setIntParam(7, data.getPosition());
		q.setString(8, data.getCanonicalLanguage().getTwoLetterCode());
		q.setIntParam(9, data.getId().intValue());

		return q;
	}

	@Override
	protected String getTableName()
	{
		return "antwortrange";
	}

	public Integer getId()
	{
		return data.id;
	}

	@Override
	protected void onNotFound()
	{
		// Leaves the range without an id, so getId and getRangeId return null afterwards.
		data.id=null;
	}

	/**
	 * After the range was deleted: the cached instance goes back to not loaded, so that a later
	 * lookup reads the database again, see {@link #close()}.
	 */
	public void removeFromCache()
	{
		close();
	}

	/**
	 * After the range was deleted: the range has no id any more and counts as unsaved.
	 */
	public void resetSaveState()
	{
		onNotFound();
	}
	
	/**
	 * Builds the record from the row and the two child stores, then pads both text maps to the
	 * same set of languages.
	 */
	@Override
	protected void fillFromRow(ResultSetWrapper rs)
	{
		//load text fields
		data.i18nLabels = new HashMap<Language,RangeLabels>();
		data.i18nLabels.putAll(titleTexts.getLabels());
		// Put after putAll, so the row's canonical texts replace any canonical entry the label
		// store held.
		data.i18nLabels.put(Language.CANONICAL_LANGUAGE, new RangeLabels(rs.getString("min"), rs.getString("max"), rs.getString("title")));
		data.type=AnswerRangeType.fromId(rs.getInt("typ"));
		// The steps column becomes the position field, which getSteps returns.
		data.position=rs.getInt("steps");
		data.paperRefuseWidth=rs.getInt("refusewidthpaper");
		data.onlineRefuseWidth=rs.getInt("refusewidthonline");
		data.localId=rs.getInt("fragenkatalogid");
		data.optimum=AnswerRangeOptimum.fromId(rs.getInt("optimum"));
        data.altTexts=valueTexts.getTexts();
		data.canonicalLanguage=Language.getLanguage(rs.getString("lang"));

        // Every language found in either map gets an entry in both. Example: option texts for DE,
        // labels for EN and the canonical language: DE gets empty labels ("", "", ""), EN and the
        // canonical language get an empty option map, so per-language getters find an entry for
        // all three.
        HashSet<Language> allLanguages=new HashSet<Language>();
		allLanguages.addAll(data.altTexts.keySet());
		allLanguages.addAll(data.i18nLabels.keySet());		
        
		for (Language lang : allLanguages)
		{
            if (!data.altTexts.containsKey(lang))
				data.altTexts.put(lang, new HashMap<ScaleAnswer,String>(1));

			if (!data.i18nLabels.containsKey(lang))
				data.i18nLabels.put(lang, new RangeLabels("", "", ""));
		}
	}

	public Integer getRangeId()
	{
		return data.id;
	}
	
	public Integer getFragenkatalogId()
	{
		// Unlike getId, this loads first because the catalog id comes from the row.
		load();
		return data.localId;
	}

	public AnswerRangeType getRangeType()
	{
		load();
		return data.type;
	}

	/**
	 *
	 * @return null if {@link #hasTranslations()} is true
	 */
	public Map<Language,String> getMinMaxTexts()
	{
		load();
		if (data.hasScaleTexts())
			return null;

		Map<Language,String> texts=new HashMap<Language, String>();
		for (Language lang : data.getAllLanguages())
			texts.put(lang, data.getMin(lang));
		return texts;
	}

	public String getMinText(Language lang)
	{
		load();
		return data.getMin(lang);
	}

	public void setMinText(Language lang, String text)
	{
		load();
		data.setMin(lang, text, titleTexts);
		setModified2();
	}
	
	/**
	 *
	 * @return null if {@link #hasTranslations()} is true
	 */
	public Map<Language,String> getTitles()
	{
		load();
		if (data.hasScaleTexts())
			return null;

		Map<Language,String> texts=new HashMap<Language, String>();
		for (Language lang : data.getAllLanguages())
			texts.put(lang, data.getMax(lang));
		return texts;
	}

	public String getMaxText(Language lang)
	{
		load();
		return data.getMax(lang);
	}
	
	public void setMaxText(Language lang, String text)
	{
		load();
		data.setMax(lang, text, titleTexts);
		setModified2();
	}
	
	public boolean hasCanonicalValues()
	{
		load();
		// Checks the canonical title, not the range's own canonical language.
		return !Stuff.isEmpty(getTitle(Language.CANONICAL_LANGUAGE),true);
	}

	/**
	 * @return null if {@link #hasCanonicalValues()} is false
	 */
	public Map<Language,String> getValues()
	{
		if (!hasCanonicalValues())
			return null;
		
		load();		
		Map<Language,String> texts=new HashMap<Language, String>();
		for (Language lang : data.getAllLanguages())
			texts.put(lang, data.getTitle(lang));
		return texts;
	}

	/**
	 * Keeps the answer values that a {@link QuestionDistribution} of this range counts, one per
	 * step from 1 upwards.
	 */
	public void setValues(List<Integer> values)
	{
		// Only kept in memory: no load, no modified flag, so the list is never written by save.
		this.distributionValues = values;
	}
	
	public String getTitle(Language lang)
	{
		load();
		return data.getTitle(lang);
	}

	public void setTitle(Language lang, String text)
	{
		load();
		data.setTitle(lang, text, titleTexts);
		setModified2();
	}

	/**
	 *
	 * @return number of «Antwortstufen».
	 */
	public int getSteps()
	{
		load();
		return data.getPosition();
	}

	public void setPosition(int position)
	{
		load();
		data.setPosition(position);
		setModified2();
	}

	public Integer getRefuseWidthPaper()
	{
		load();
		return data.getPaperRefuseWidth();
	}

	public Integer getRefuseWidthOnline()
	{
		load();
		return data.getOnlineRefuseWidth();
	}

	public AnswerRangeOptimum getOptimum()
	{
		load();
		return data.getOptimum();
	}

	public void setPaperRefuseWidth(Integer width)
	{
		load();
		data.setPaperRefuseWidth(width);
		setModified2();
	}
	
	public void setOnlineRefuseWidth(Integer width)
	{
		load();
		data.setOnlineRefuseWidth(width);
		setModified2();
	}

	/** Same as {@link #setPaperRefuseWidth(Integer)}. */
	public void setRefuseWidthPaper(int width)
	{
		setPaperRefuseWidth(width);
	}

	/** Same as {@link #setOnlineRefuseWidth(Integer)}. */
	public void setRefuseWidthOnline(int width)
	{
		setOnlineRefuseWidth(width);
	}

	/** Same as {@link #setPosition(int)}: the position field holds the number of steps. */
	public void setSteps(int steps)
	{
		setPosition(steps);
	}

	/** Same as {@link #getSteps()}. */
	public int getSize()
	{
		return getSteps();
	}

	/** The stored record of this range, see {@link #getData()}. */
	public AnswerRange2 getAnswerRange()
	{
		return getData();
	}

	/** The title of the range in a language, see {@link #getTitle(Language)}. */
	public String getText(Language lang)
	{
		return getTitle(lang);
	}

	/** The text of the refuse option, see {@link #getLabel(Language)}. */
	public String getRefuseText(Language lang)
	{
		return getLabel(lang);
	}

	/** The label of the refuse ("other") option that follows the steps, see {@link #getLabel(Language)}. */
	public String getOtherLabel(Language lang)
	{
		return getLabel(lang);
	}

	/** Same as {@link #hasLabels()}. */
	public boolean hasRefuseText()
	{
		return hasLabels();
	}

	/** The texts of the options, see {@link #getOptionMap(Language)}. */
	public @Nullable Map<ScaleAnswer, String> getAnswerTexts(Language lang)
	{
		return getOptionMap(lang);
	}

	/** One text per step, see {@link #buildOptionValues(Language, boolean)}. */
	public List<String> getDisplayValues(Language language, boolean fillEmpty)
	{
		return buildOptionValues(language, fillEmpty);
	}

	/**
	 * Deletes the rows of the option texts and the translated titles of this range, so that the
	 * range row itself can be deleted.
	 */
	public void deleteDependentRows(Connection conn) throws SQLException
	{
		// Children are deleted before the parent row because their rows point to the range id.
		for (LoadableEntity<AnswerRange, ?> child : children)
		{
			child.deleteRows(conn);
		}
	}
	
	public void setOptimum(AnswerRangeOptimum newOptimum)
	{
		load();
		data.setOptimum(newOptimum);
		setModified2();
	}

	public Language getLanguage()
	{
		load();
		return data.canonicalLanguage;
	}

	public void setLanguage(Language lang)
	{
		load();
		data.canonicalLanguage=lang;
		setModified2();
	}

	/**
	 * Returns null without scale texts; otherwise one list per language with exactly position
	 * entries. Example: position 3 and a map holding only the text "a" for the step at index 0
	 * gives ["a", "", ""]; a language whose map is null gives three empty strings.
	 */
	public Map<Language, List<String>> getOptionLists()
	{
		load();
		if (!data.hasScaleTexts())
			return null;

		Map<Language, List<String>> langMap=new HashMap<Language, List<String>>();
		for (Language lang : data.getAllLanguages())
		{
			List<String> tmpList=new ArrayList<String>();
			Map<ScaleAnswer, String> optionMap=data.getAltTexts(lang);
			// Index x is turned into its key with ScaleAnswer.fromScaleIndex, so the list order
			// follows the step order, not the map's order.
			for(int x=0; x<data.position; x++)
				tmpList.add(Stuff.nullToEmpty(optionMap==null ? null : optionMap.get(ScaleAnswer.fromScaleIndex(x))));

			langMap.put(lang, tmpList);
		}

		return langMap;
	}

	public @Nullable Map<ScaleAnswer, String> getOptionMap(Language lang)
	{
		load();
		return data.getAltTexts(lang);
	}
	
	public void setOptionMap(Language lang, Map<ScaleAnswer, String> newMap)
	{
		load();
		data.setAltTexts(lang, newMap, valueTexts);
		setModified2();
	}

    /**
     * Returns null when no refuse text exists; otherwise the refuse text for each language.
     */
    public Map<Language, String> getLabels()
    {
        if (!hasLabels())
            return null;

        Map<Language, String> texts=new HashMap<Language, String>();
		for (Language lang : data.getAllLanguages())
			texts.put(lang, data.getRefuseText(lang));
        return texts;
    }

    public String getLabel(Language lang)
    {
        load();
        return data.getRefuseText(lang);
    }

    public boolean hasLabels()
    {
        load();
        return data.hasRefuseText();
    }

    /**
     * One-line summary of the canonical min text, step count, max text, optimum and number of
     * canonical options (0 when the map is null).
     */
    @Override
	public String toString()
	{
		final StringBuilder sb=new StringBuilder();
		sb.append(getMinText(Language.CANONICAL_LANGUAGE));
		sb.append(" | ");
		sb.append(getSteps());
		sb.append(" Stufen | ");
		sb.append(getMaxText(Language.CANONICAL_LANGUAGE));
		sb.append(" | ");
		sb.append(getOptimum().getDisplayName());
		sb.append(" ist Optimum | AA: ");
		final Map<ScaleAnswer, String> map = getOptionMap(Language.CANONICAL_LANGUAGE);
		sb.append(map != null ? map.size() : 0);
		return sb.toString();
	}	
	
	/**
	 * Two distinct instances with equal data are equal, independent of which one the cache holds.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof AnswerRange)) return false;

		AnswerRange that = (AnswerRange) o;

		if (data != null ? !data.equals(that.data) : that.data != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return data != null ? data.hashCode() : 0;
	}

	//--- locking ---

	private ChangeTracker lock=new ChangeTracker(new AnswerRangeDeleter(this));

	@Override
	public boolean canDelete()
	{
		// Decided by the ChangeTracker, which was built with a deleter for this range.
		return lock.canDelete();
	}

	@Override
	public void delete()
	{
		lock.delete();
	}

	/**
	 * Whether no question refers to this range any more, see {@link #canDelete()}.
	 */
	public boolean isLocked()
	{
		return canDelete();
	}

	/**
	 * Deletes the range when nothing refers to it any more.
	 */
	public void unlock()
	{
		// Deletes only when isLocked, which returns canDelete, is true; otherwise nothing happens.
		if (isLocked())
			delete();
	}

	/**
	 * Deletes all answer ranges of the given catalog together with their alternatives and translations.
	 */
	public static void deleteByRangeSet(Connection c, Integer fragenkatalogId) throws SQLException
	{
		if (fragenkatalogId==null)
			return;

		Statement st=c.createStatement();

		st.executeUpdate("DELETE FROM antwortalt WHERE antwortrangeid IN (SELECT id FROM antwortrange WHERE fragenkatalogid="+fragenkatalogId+")");
		st.executeUpdate("DELETE FROM antwortrangei18n WHERE antwortrangeid IN (SELECT id FROM antwortrange WHERE fragenkatalogid="+fragenkatalogId+")");
		st.executeUpdate("DELETE FROM antwortrange WHERE fragenkatalogid="+fragenkatalogId);
	}

    public AnswerRange2 getData()
    {
        load();
        return data;
    }

    public boolean hasTranslations()
    {
        load();
        return data.hasScaleTexts();
    }

    public List<String> getOptionValues(Language language)
    {
        return buildOptionValues(language,false);
    }

    /**
     * Returns an empty list when there are no scale texts and fillEmpty is false; otherwise one
     * string per step. Example without scale texts, fillEmpty true, 4 steps, min "low", max
     * "high": ["low", "2", "3", "high"]. With scale texts an empty option becomes its 1-based step
     * number, because min and max are only used when there are no options.
     */
    public List<String> buildOptionValues(Language language, boolean fillEmpty)
    {
        boolean hasOptions=hasTranslations();
        if (!hasOptions && !fillEmpty)
            return Collections.emptyList();

        List<String> keys=new ArrayList<>();

        Map<ScaleAnswer,String> options=null;
        if (hasOptions)
            options=getOptionMap(language);

        // getSteps is called on every pass and again inside; each call goes through load().
        for (int i = 0; i < getSteps(); i++)
        {
            String value="";
            if (options!=null)
                value=Stuff.defaultIfNull(options.get(ScaleAnswer.fromScaleIndex(i)),"");

            if (fillEmpty)
            {
                if (Stuff.isEmpty(value,true))
                {
                    String title="";
                    if (!hasOptions)
                    {
                        // Only the first and the last step take the min and max texts; steps
                        // between them fall back to their number.
                        if (i==0)
                            title=getMinText(language);
                        else if (i==(getSteps()-1))
                            title=getMaxText(language);
                    }

                    if (!Stuff.isNullOrEmpty(title))
                        value=title;
                    else
                        value=String.valueOf(i+1);
                }
            }

            keys.add(value);
        }
        return keys;
    }

    /**
     * The coded flag is stored as an option text under OPTION_CODED_HISTOGRAM_ANSWERS;
     * Boolean.parseBoolean gives true only for "true" in any case, and false for null or anything
     * else.
     */
    public ChoiceLayout getCodingType(Language language)
    {
        String codedString=null;
        Map<ScaleAnswer, String> options= getOptionMap(language);
        if (options!=null)
            codedString= options.get(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS);

        boolean coded=Boolean.parseBoolean(codedString);
        if (coded)
            return ChoiceLayout.CODED;

        // Without scale texts this list is empty, so chooseLayout receives no values.
        List<String> values=getOptionValues(language);
        return ChoiceLayout.chooseLayout(values);
    }

    public void reverseOrder(List<Integer> values)
    {
        reverseByOptimum(values, getOptimum());
    }

    /** Same as {@link #reverseOrder(List)}. */
    public void reorder(List<Integer> values)
    {
        reverseOrder(values);
    }

    /** Same as {@link #reverseByOptimum(List, AnswerRangeOptimum)}. */
    public static void sortByOptimum(List<Integer> values, AnswerRangeOptimum optimum)
    {
        reverseByOptimum(values, optimum);
    }

    /**
     * Changes the list in place, so it must support set. RIGHT leaves it unchanged, LEFT reverses
     * it, anything else (including null) copies the first half onto the second: [1,2,3,4,5]
     * becomes [1,2,3,2,1] and [1,2,3,4] becomes [1,2,2,1]; a middle element stays.
     */
    public static void reverseByOptimum(List<Integer> values, AnswerRangeOptimum optimum)
    {
        if (optimum==AnswerRangeOptimum.RIGHT)
        {
            // optimum on the right
            // do nothing.
        }
        else if (optimum== AnswerRangeOptimum.LEFT)
        {
            // optimum on the left
            // reverse everything
            Collections.reverse(values);
        }
        else
        {
            // optimum in the middle
            // mirror the first half onto the second half.
            int j=values.size()-1;
            // i and j meet in the middle, so each position of the second half is written once from
            // its mirror position.
            for (int i = 0; i < j; i++,j--)
            {
                values.set(j,values.get(i));
            }
        }
    }

    /**
     * Maps a 1-based step to its distance-based rank from the optimum. LEFT with 5 steps maps step
     * 2 to 4. For a middle optimum, mid is steps/2 rounded up: with 5 steps mid is 3 and step 4
     * maps to 2; with 4 steps mid is 2 and step 3 maps to 2. A null step1 throws
     * NullPointerException on unboxing.
     */
    public Integer mirrorStep(Integer step1)
    {
        AnswerRangeOptimum optimum = getOptimum();
        if (optimum==AnswerRangeOptimum.RIGHT)
            return step1;

        Integer steps = getSteps();
        if (optimum==AnswerRangeOptimum.LEFT)
            return steps - step1 + 1;
        else
        {
            int mid = (int)Math.ceil(((double)steps)/2.0);
            if (step1<=mid)
                return step1;
            else
                return steps - step1 + 1;
        }
    }

    /**
     * The weight of an answer: its 1-based step counted from the optimum, see
     * {@link #mirrorStep(Integer)}.
     */
    public Integer valueAt(Integer step1)
    {
        return mirrorStep(step1);
    }

    /**
     * Writes the changed range to the database, so that the stored row holds what the shared
     * instance of the cache holds, see {@link #save()}.
     */
    public void refreshCache()
    {
        save();
    }

    /**
     * Same as {@link #toJson(String)}: the range as a code plan entry.
     */
    public QuestionDefinition toCodePlan(String frageId)
    {
        return toJson(frageId);
    }

    /**
     * The description of the scale's start, same as {@link #getMinText(Language)}.
     */
    public String getDescription(@NotNull Language lang)
    {
        return getMinText(lang);
    }

    /**
     * Same as {@link #setMinText(Language, String)}.
     */
    public void setDescription(Language lang, @NotNull String text)
    {
        setMinText(lang, text);
    }

    /**
     * The description of the scale's end, same as {@link #getMaxText(Language)}.
     */
    public String getReverseDescription(@NotNull Language lang)
    {
        return getMaxText(lang);
    }

    /**
     * Same as {@link #setMaxText(Language, String)}.
     */
    public void setReverseDescription(Language lang, @NotNull String text)
    {
        setMaxText(lang, text);
    }

    /**
     * The texts of the single levels, same as {@link #getOptionMap(Language)}.
     */
    public @Nullable Map<ScaleAnswer, String> getLevelDescriptions(@NotNull Language lang)
    {
        return getOptionMap(lang);
    }

    /**
     * Same as {@link #setOptionMap(Language, Map)}.
     */
    public void setLevelDescriptions(Language lang, Map<ScaleAnswer, String> texts)
    {
        setOptionMap(lang, texts);
    }

    public Set<Language> getLanguages()
    {
        load();
        return data.getTranslationLanguages();
    }

    public QuestionDefinition toJson(String frageId)
    {
        String coded=null;
        // The coded flag is read from the options of the range's own canonical language.
        Map<ScaleAnswer, String> options= getOptionMap(getLanguage());
        if (options!=null)
            coded=options.get(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS);

        // Boolean.valueOf(null) is false. Several arguments may be null: min/max texts and titles
        // when scale texts exist, option lists when they do not, labels and values when those are
        // empty.
        return new QuestionDefinition(Boolean.valueOf(coded), frageId, getMinMaxTexts(),
                getTitles(), getOptionLists(), getOptimum().getDisplayName(), getLabels(), getRefuseWidthPaper(), getRefuseWidthOnline(), getValues(), getSteps(), getRangeType().getLabel());
    }

    /**
     * SneakyThrows rethrows checked exceptions from the loaders without declaring them.
     */
    @SneakyThrows
    public static void loadRanges(Collection<Integer> ranges, ProgressReporter2 reporter, int min1, int max1, int min2, int max2)
	{
        // Splits the progress span min1..max1 into three parts: option texts, labels, then the
        // main rows. Example min1=0, max1=90: m=0.9, max1_1=29 (29.7 truncated), max1_2=59 (59.4
        // truncated), so the parts are 0-29, 29-59 and 59-90.
        double m=(max1-min1)/100.0;
        int max1_1 = (int) (min1+(33*m));
        int max1_2 = (int) (min1+(66*m));
        AnswerRangeAltTexts.loadAll(ranges,new AltTextLoader(),reporter,min1,max1_1, min2,max2,"Lade Antwortbereich {0} von {1}");
        AnswerRangeI18nStore.loadAll(ranges,new I18nLabelLoader(),reporter,max1_1,max1_2, min2,max2,"Lade Antwortbereich {0} von {1}");
        loadIds(cache, "antwortrange", "id",ranges,reporter,max1_2,max1, min2,max2,"Lade Antwortbereich {0} von {1}");
	}


	/**
	 * Gives questions their own copy of a range that is also used elsewhere in the catalog, so
	 * that later edits to one question's range no longer affect the others. Three queries collect
	 * the usages, then copyRange creates the copies, and one commit covers all of them.
	 */
	public static void loadSharedRanges(int fragenkatalogId)
	{
		Set<Integer> frageIds=new HashSet<Integer>();
		Map<Integer,List<Integer>> simpleRangeMap = new HashMap<Integer,List<Integer>>();
		// map of range ids to the first questions of dual ranges
		Map<Integer,List<Integer>> firstDualFrageMap = new HashMap<Integer,List<Integer>>();
		// map of range ids to the dual range id _pairs_ they participate in
		Map<Integer,Set<RangePair>> composeRangeMap = new HashMap<Integer,Set<RangePair>>();
		// Keyed by (range of the first question, range of the second question); the lists hold the
		// first and the second question ids of every dual pair using that combination.
		Map<RangePair,List<Integer>> firstDualRangeMap = new HashMap<RangePair,List<Integer>>();
		Map<RangePair,List<Integer>> secondDualRangeMap = new HashMap<RangePair,List<Integer>>();

		Connection c=null;
		SQLException ex=null;

		SqlDialect dbms=Initializer.getDbmsSettings();

		try
		{
			c=database.getConnection(AnswerRange.class);

			//simple ranges
            try (PreparedStatement ps=c.prepareStatement("SELECT f.id, f.antwortrangeid " +
						"FROM frage f, antwortrange r " +
						"WHERE f.antwortrangeid=r.id " +
						"AND r.fragenkatalogid=? " +
						"AND f.typ=" + QuestionType3.SCALED.getCode() + " " +
						"AND f.id NOT IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.POLARITY_PROFILE.getAttId() + "' AND att='t' OR attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "')"))
            {
                ps.setInt(1, fragenkatalogId);
                try (ResultSet rs=ps.executeQuery()) {
                    while (rs.next()) {
                        int frageId = rs.getInt(1);
                        int rangeId = rs.getInt(2);

                        if (simpleRangeMap.get(rangeId) == null)
                            simpleRangeMap.put(rangeId, new ArrayList<Integer>());

                        simpleRangeMap.get(rangeId).add(frageId);
                    }
                }
            }

			//first question of dual ranges
            try (PreparedStatement ps=c.prepareStatement("SELECT f.id, f.antwortrangeid " +
						"FROM frage f, antwortrange r " +
						"WHERE f.antwortrangeid=r.id " +
						"AND r.fragenkatalogid=? " +
						"AND f.typ=" + QuestionType3.SCALED.getCode() + " " +
						"AND f.id NOT IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.POLARITY_PROFILE.getAttId() + "' AND att='t') " +
						"AND f.id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.FIRST.getCode() + "')"))
            {
                ps.setInt(1, fragenkatalogId);
                try (ResultSet rs=ps.executeQuery()) {
                    while (rs.next()) {
                        int frageId = rs.getInt(1);
                        int rangeId = rs.getInt(2);

                        if (firstDualFrageMap.get(rangeId) == null)
                            firstDualFrageMap.put(rangeId, new ArrayList<Integer>());

                        firstDualFrageMap.get(rangeId).add(frageId);
                    }
                }
            }

			//second question of dual ranges
            try (PreparedStatement ps=c.prepareStatement("SELECT id, antwortrangeid " +
						"FROM frage " +
						" WHERE questionblockid=(SELECT questionblockid FROM frage WHERE id=?) " +
						"AND reihenfolge=(SELECT reihenfolge+1 FROM frage WHERE id=?) " +
						"AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.SECOND.getCode() + "')"))
            {
                for (Integer firstId : firstDualFrageMap.keySet()) {
                    for (Integer firstFrageId : firstDualFrageMap.get(firstId)) {
                        ps.setInt(1, firstFrageId);
                        ps.setInt(2, firstFrageId);


                        int secondFrageId;
                        int secondId;
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                secondFrageId = rs.getInt(1);
                                secondId = rs.getInt(2);
                            } else
                                throw new IllegalStateException("secondary range not found for frage ID=" + firstFrageId);
                        }

                        RangePair id = new RangePair(firstId, secondId);
                        if (firstDualRangeMap.get(id) == null)
                            firstDualRangeMap.put(id, new ArrayList<Integer>());

                        firstDualRangeMap.get(id).add(firstFrageId);


                        if (secondDualRangeMap.get(id) == null)
                            secondDualRangeMap.put(id, new ArrayList<Integer>());

                        secondDualRangeMap.get(id).add(secondFrageId);

                        // Each pair is recorded under both of its range ids, so a range used as
                        // first in one pair and second in another collects both pairs.
                        if (composeRangeMap.get(firstId) == null)
                            composeRangeMap.put(firstId, new HashSet<RangePair>());

                        composeRangeMap.get(firstId).add(id);

                        if (composeRangeMap.get(secondId) == null)
                            composeRangeMap.put(secondId, new HashSet<RangePair>());

                        composeRangeMap.get(secondId).add(id);
                    }
                }
            }


			// A range used by simple questions is copied only when it is also used by a dual pair;
			// the simple questions then move to the copy and the dual pairs keep the original.
			for (Integer rangeId : simpleRangeMap.keySet())
			{
				if (composeRangeMap.get(rangeId)==null)
					continue;
					
				copyRange(c, dbms, rangeId, simpleRangeMap.get(rangeId));

				frageIds.addAll(simpleRangeMap.get(rangeId));
			}


			// A range in exactly one pair of two different ids needs no copy. Otherwise the first
			// pair with two different ids met while iterating the HashSet keeps the original, and
			// every other pair gets a copy for each side where this range occurs. Example: range 7
			// in pairs (7,8) and (7,9): one pair keeps range 7 and the first questions of the
			// other move to a new copy of 7.
			for (Integer rangeId : composeRangeMap.keySet())
			{
				//only one relation
				if (composeRangeMap.get(rangeId).size()==1)
				{
					RangePair id = composeRangeMap.get(rangeId).iterator().next();
					if(!id.first.equals(id.second))
						continue;
				}
				
				boolean hasFirst=false;
				for (RangePair id : composeRangeMap.get(rangeId))
				{
					//the first pair of two different range IDs keeps the original range
					if (!hasFirst && !id.first.equals(id.second))
					{
						hasFirst=true;
						continue;
					}
					//first range multi was referenced
					if (id.first.equals(rangeId))
					{
						copyRange(c, dbms, rangeId, firstDualRangeMap.get(id));

						frageIds.addAll(firstDualRangeMap.get(id));

						firstDualRangeMap.remove(id);
					}
					//second range multi was referenced
					if (id.second.equals(rangeId))
					{
						copyRange(c, dbms, rangeId, secondDualRangeMap.get(id));

						frageIds.addAll(secondDualRangeMap.get(id));

						secondDualRangeMap.remove(id);
					}
				}
			}

			// Reached only when every copy succeeded; on SQLException the error is reported and
			// closeConnection receives it.
			c.commit();
		}
		catch (SQLException e)
		{
			ErrorReporter.report(e);
			ex = e;
		}
		finally
		{
			database.closeConnection(c, ex);
		}

		// Runs after the connection is closed, for each question moved so far, so cached questions
		// read their new range id again.
		for (Integer frage : frageIds)
			Frage.loadFromDB2(frage).invalidate();
	}

	/**
	 * Copies the range row under a new id from sequence antwortrangeseq, copies all its option and
	 * label rows to that id, then points the given questions at the copy; the original rows are
	 * left unchanged. getInt returns 0 for SQL NULL, so a NULL integer column becomes 0 in the
	 * copy.
	 */
	private static void copyRange(Connection c, SqlDialect dbms, int rangeId, List<Integer> frageIds) throws SQLException
	{
		try (PreparedStatement psSelRange=c.prepareStatement("SELECT steps, \"min\", \"max\", title, optimum, lang, refusewidthpaper, refusewidthonline, fragenkatalogid, typ FROM antwortrange WHERE id=?");
			 PreparedStatement psInsertRange=c.prepareStatement("INSERT INTO antwortrange (id, steps, \"min\", \"max\", title, optimum, lang, refusewidthpaper, refusewidthonline, fragenkatalogid, typ) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
			 PreparedStatement psSelAlts=c.prepareStatement("SELECT * FROM antwortalt WHERE antwortrangeid=?");
			 PreparedStatement psInsertAlts=c.prepareStatement("INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)");
			 PreparedStatement psSelLabels=c.prepareStatement("SELECT * FROM antwortrangei18n WHERE antwortrangeid=?");
			 PreparedStatement psInsertLabels=c.prepareStatement("INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)");
			 PreparedStatement psUpdateFrage=c.prepareStatement("UPDATE frage SET antwortrangeid=? WHERE id=?"))
		{
			//select old range
			psSelRange.setInt(1, rangeId);
			int newRangeId;
            try (ResultSet rs=psSelRange.executeQuery()) {
                // A missing source range throws before anything is inserted.
                if (rs.next()) {
                    //get new ID
                    newRangeId = dbms.nextSequenceValueOn(c, "antwortrangeseq");

                    //insert new range
                    psInsertRange.setInt(1, newRangeId);
                    psInsertRange.setInt(2, rs.getInt("steps"));
                    psInsertRange.setString(3, rs.getString("min"));
                    psInsertRange.setString(4, rs.getString("max"));
                    psInsertRange.setString(5, rs.getString("title"));
                    psInsertRange.setInt(6, rs.getInt("optimum"));
                    psInsertRange.setString(7, rs.getString("lang"));
                    psInsertRange.setInt(8, rs.getInt("refusewidthpaper"));
                    psInsertRange.setInt(9, rs.getInt("refusewidthonline"));
                    psInsertRange.setInt(10, rs.getInt("fragenkatalogid"));
                    psInsertRange.setInt(11, rs.getInt("typ"));
                } else
                    throw new IllegalStateException("range not found ID=" + rangeId);
            }
			// The insert runs after the select's result set is closed; its parameters were already
			// set inside the block.
			psInsertRange.executeUpdate();

			//select old alternatives
			psSelAlts.setInt(1,rangeId);
            try (ResultSet rs=psSelAlts.executeQuery()) {
                while (rs.next()) {
                    //insert alternative
                    psInsertAlts.setInt(1, newRangeId);
                    psInsertAlts.setString(2, rs.getString("lang"));
                    psInsertAlts.setString(3, rs.getString("text"));
                    psInsertAlts.setInt(4, rs.getInt("type"));
                    psInsertAlts.executeUpdate();
                }
            }

			//select old labels
			psSelLabels.setInt(1,rangeId);
            try (ResultSet rs=psSelLabels.executeQuery()) {
                while (rs.next()) {
                    //insert label
                    psInsertLabels.setInt(1, newRangeId);
                    psInsertLabels.setString(2, rs.getString("lang"));
                    psInsertLabels.setString(3, rs.getString("title"));
                    psInsertLabels.setString(4, rs.getString("min"));
                    psInsertLabels.setString(5, rs.getString("max"));
                    psInsertLabels.executeUpdate();
                }
            }

			//notify questions to use the new range
			for (int frage : frageIds)
			{
				psUpdateFrage.setInt(1, newRangeId);
				psUpdateFrage.setInt(2, frage);
				psUpdateFrage.executeUpdate();
			}
		}
	}

    @Override
    public Integer getKey()
    {
        // The cache uses the range id as key.
        return getId();
    }
}
