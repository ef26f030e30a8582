package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Item for an image with per-language texts and files, a required flag, a sort order and points.
 * It is read-only, never complete and not printable.
 */
public class Stamp extends Item<Stamp>
{
	private final Text texts;

	private long sortOrder;
	private long points;
	private boolean required;
	private HashMap<Language, File> files = new HashMap<>();
	private boolean languageSpecificFiles;
	private String note;

	public Stamp(Language language, String text, boolean required, File file, int sortOrder, int points, CatalogType catalog)
	{
		super(null, language, catalog);
		texts = new Text(language, text, true);
		this.required = required;
		files.put(language, file);
		this.sortOrder = sortOrder;
		this.points = points;
	}

	public Stamp(Language language, Text texts, boolean required, HashMap<Language, File> files, long sortOrder, long points, CatalogType catalog, String note)
	{
		super(null, language, catalog);
		// A null text is replaced by an empty text in the given language, so the text getters
		// never dereference null. The files map is stored as passed, not copied.
		this.texts = texts==null?new Text(language, "", true):texts;
		this.required = required;
		this.files = files;
		this.sortOrder = sortOrder;
		this.points = points;
		this.note = note;
	}

	/** Konstruiere Stamp aus alter Frage */
	public Stamp(Frage elt, Language language, Collection<Language> languages)
	{
		super(elt.getRecordId(), language, elt.getOnlineSpace());
		this.texts = new Text(language, elt.getLabel(Language.CANONICAL_LANGUAGE), true);
		required = elt.isTutor();
		files = new HashMap<>(languages.size() + 1);
		// The file for the item's own language always comes from the canonical language. If files
		// are per language and the languages include that language, the loop below overwrites it.
		files.put(language, elt.getImageFile(Language.CANONICAL_LANGUAGE));
		languageSpecificFiles = elt.isImagePerLanguage();
		for(Language lang: languages)
		{
			if(languageSpecificFiles)
				files.put(lang, elt.getImageFile(lang));
			// A language without text is stored as null.
			texts.setText(lang, elt.getText(lang)==null?null:elt.getText(lang).first());
		}
		// The model's min value holds the image width and its max value the image height, both in
		// tenths of a centimetre (see QuestionRenderer); writeToFrage writes them back the same way.
		sortOrder = elt.getMinValue();
		points = elt.getMaxValue();
		note = elt.getNotesText();

		flags = elt.getMediaTypes();
	}

	@Override
	public boolean isReadOnly() { return true; }

	@Override
	public String toString()
	{
		return getText2();
	}

	@Override
	public boolean isComplete() { return false; }

	@Override
    public boolean matches(Object anObj, boolean includeID)
    {
	    if (this == anObj) return true;
		if (anObj == null || getClass() != anObj.getClass()) return false;
		if(!super.matches(anObj, includeID))
			return false;
		Stamp stamp = (Stamp) anObj;
		if(points != stamp.points)
			return false;
		if(required != stamp.required)
			return false;
		if(sortOrder != stamp.sortOrder)
			return false;
		if(languageSpecificFiles != stamp.languageSpecificFiles)
			return false;
		// A null entry left by removeFile counts as different from an absent key.
		if(!files.equals(stamp.files))
			return false;
		if(!Messages.equalsCollated(note, stamp.note))
			return false;
		return texts != null ? texts.equals(stamp.texts) : stamp.texts == null;
    }

	public Stamp duplicate(String namePattern, QuestionBlock<?> parent)
	{
		namePattern = Stuff.copyText(namePattern, getText2(), 30000);
		@SuppressWarnings("unchecked")
		Stamp dup = new Stamp(getLanguage(),
				texts.copyWithText(namePattern), getRequired(),
				new HashMap<Language, File>(files), getSortOrder(),
				getPoints(),
				kind, note);
		// The flags are copied so the duplicate does not share the set with this item.
		dup.flags = EnumSet.copyOf(flags);
		dup.attachTo(parent);

		dup.setLanguageSpecificFiles(languageSpecificFiles);
		return dup;
	}

	@Override
    protected void adoptParent(QuestionBlock newParent)
    {
	    super.adoptParent(newParent);
	    // This runs on every reparenting. A plain parent block sets required to false, which
	    // overwrites any earlier value.
	    setRequired(newParent.isRequiredByDefault());
    }

	public void setFile(File file)
	{
		setFileFor(getLanguage(), file);
	}

	public void setFileFor(Language language, File file)
	{
		files.put(language, file);
		markChanged();
	}

	public void removeFile(Language language)
	{
		// The file of the item's own language cannot be removed. Other languages keep their key
		// with a null value.
		if(language.equals(getLanguage())) return;
		files.put(language, null);
		markChanged();
	}

	public File getFile()
	{
		return getFileFor(getLanguage());
	}

	public File getFileFor(Language language)
	{
		return files.get(language);
	}

	/**
	 * Whether an image file is set for the language.
	 */
	public boolean hasLanguageImage(Language language)
	{
		return getFileFor(language) != null;
	}

	public void setText(String tx)
	{
		setTextFor(getLanguage(), tx);
	}

	public void setTextFor(Language language, String tx)
	{
		texts.setText(language, tx);
		markChanged();
	}

    public String getText2() { return getTextFor(getLanguage()); }

	public String getTextFor(Language language) { return texts.getText(language); }

	public long getPoints()
	{
		return points;
	}

	public void setPoints(int pts)
	{
		points = pts;
		markChanged();
	}

	public long getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
		markChanged();
	}

	/**
	 * The image width in tenths of a centimetre (millimetres), as the image editor's size slider
	 * takes it.
	 */
	public long getScale()
	{
		return sortOrder;
	}

	/**
	 * @param width the image width in tenths of a centimetre
	 */
	public void setWidth(int width)
	{
		setSortOrder(width);
	}

	/**
	 * @param height the image height in tenths of a centimetre
	 */
	public void setHeight(int height)
	{
		setPoints(height);
	}

	/**
	 * Whether there is an image whose size can be set.
	 */
	public boolean isScalable()
	{
		return getFile() != null;
	}

	public void setNote(String note)
	{
		this.note = note;
		markChanged();
	}

	public String getNote()
	{
		return note;
	}

	/** liefere alte Frage */
	@Override
	public Frage createFrage(QuestionBlock3 teil, int imgID)
	{
		// The model only gets the file of the current language, stored under the canonical
		// language.
		Map<Language, File> files = new HashMap<>();
		files.put(Language.CANONICAL_LANGUAGE, getFileFor(getLanguage()));
		Frage frage = Frage.createImageWithFiles(getText2(), teil, imgID, files, getSortOrder(), getPoints(), getRequired());
		writeToFrage(teil, frage, imgID);
		return frage;
	}

	/**
	 * belege alte Frage
	 * @return 0
	 */
	@Override
	public int writeToFrage(QuestionBlock3 teil, Frage frage, int position)
	{
		frage.setOrder(position);
		// A non-detached item only has its order written. The method returns 0 either way.
		if(!isDetached())
			return 0;
		frage.setTextRep(getText2());
		frage.setImageFile(Language.CANONICAL_LANGUAGE, getFileFor(getLanguage()));
		frage.setImagePerLanguage(languageSpecificFiles);
		for(Language lang: getLanguages())
		{
			// Without per-language files, every per-language image in the model is cleared to
			// null.
			frage.setImageFile(lang, languageSpecificFiles ? getFileFor(lang) : null);
			frage.setText(lang, new StringTriple(getTextFor(lang)));
		}
		frage.setTutor(getRequired());
		frage.setMinValue(sortOrder);
		frage.setMaxValue(points);
		frage.setNotesText(note);
		frage.setOnlineSpace(getKind());
		frage.setHtmlUnescaped(isLocked());
		frage.setMediaTypes(getFlags());
		frage.setQuestionBlock(teil);
		return 0;
	}

	/**
	 * Drops the cached question record, so that it is read again, as {@link LayoutMarker#refresh()} does.
	 */
	@Override
	public void refresh()
	{
		if(getDbId() != null && Frage.existsId(getDbId()))
		{
			Frage.loadFromDB(getDbId()).refresh();
		}
	}

	@Override
	public void delete()
	{
		// Without a database id nothing was stored, so there is nothing to delete.
		if(getDbId() != null)
		{
			super.delete();
		}
	}

	public boolean getRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
		markChanged();
	}

	/**
	 * An image on exercises (Übungsgruppen) is one for the tutors, the flag stored as
	 * {@link #getRequired()}.
	 */
	public boolean isFilled()
	{
		return required;
	}

	/**
	 * Same as {@link #setRequired(boolean)}: marks the image as one on exercises.
	 */
	public void setExerciseFlag(boolean exercise)
	{
		setRequired(exercise);
	}

	/**
	 * The spacing of the image, see {@link Item#kind}.
	 */
	public CatalogType getSpacePadding()
	{
		return kind;
	}

	public void setSpacePadding(CatalogType padding)
	{
		this.kind = padding;
		markChanged();
	}

	@Override
	public QuestionType2 getType()
	{
		return QuestionType2.IMAGE;
	}

	@Override
	public String getTitle()
	{
		return toString();
	}

	@Override
	public boolean isVisibleFor(int code)
	{
		// True for 0 and for any code with bit 8 clear. For example, 4 gives true and 12 gives
		// false.
		return code == 0 || (code & 8) == 0;
	}

	@Override
	public Stamp getImageInfo() { return this; }

	@Override
	public boolean isDateLike() { return true; }

	@Override
	public boolean isPrintable() { return false; }

	public void setLanguageSpecificFiles(boolean value)
	{
		languageSpecificFiles = value;
		markChanged();
	}

	public boolean getLanguageSpecificFiles()
	{
		return languageSpecificFiles;
	}

	@Override
	public boolean isEmptyIn(Language language)
	{
		// The item is empty if the base class says so, if the text is missing, or if per-language
		// files are on and this language has no file.
		return super.isEmptyIn(language)
				|| texts.isMissing(language)
				|| languageSpecificFiles && getFileFor(language) == null;
	}
}
