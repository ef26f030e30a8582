/*
 * Models a geo-localization question with a placement style and a map mode, and writes both to the
 * stored Frage record. The Frage constructor reads only the placement back. The map mode starts at
 * GeoMode.getDefault() and changes only through setMapSettings or setGeoMode. createFrage builds
 * the record and hands it to writeToFrage, which writes both values only when the question is
 * writable.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GeoQuestion extends AbstractQuestion<GeoQuestion> {

    private ChoiceStyle layout;
    private GeoMode mapSettings = GeoMode.getDefault();

    public GeoQuestion(@NotNull Language newLanguage, @NotNull String questionText, boolean multipleAnswer) {
        super(newLanguage, questionText, multipleAnswer);
    }

    protected GeoQuestion(Language language, Text questionText, boolean isMultipleAnswer, Text editText, Text contextText, CatalogType padding) {
        super(language, questionText, isMultipleAnswer, editText, contextText, padding);
    }

    public GeoQuestion(Frage f, Language language, Collection<Language> otherLanguages) {
        super(f, language, otherLanguages);

        // The map mode is not read from the record, so it keeps the default from its declaration.
        layout = f.getOwnFreetextPlacement();
    }

	@Override public QuestionType2 getType() {
		return QuestionType2.GEO;
	}

	/** A geo-localization question is complete once it has a question text. */
	@Override public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	/**
	 * Copies the text derived from namePattern with a 30000 limit, plus the required flag, title,
	 * description and kind, then calls copyFrom and sets the placement; the map mode is not set
	 * here.
	 */
	public GeoQuestion duplicate(String namePattern, QuestionBlock<?> newData) {
		String newQuestionText = Stuff.copyText(namePattern, this.getQuestionText(), 30000);

		GeoQuestion result = new GeoQuestion(this.getLanguage(), this.text.copyWithText(newQuestionText), isRequired(), title.copy(), description.copy(), kind);
		result.attachTo(newData);
		result.copyFrom(this);
		result.setLayout(layout);

		return result;
	}

	@Override public Frage createFrage(QuestionBlock3 block, int pos) {
		Frage newFrage = Frage.createGeoLocalization(getQuestionText(), block, pos, false, false);
		writeToFrage(block, newFrage, pos);
		return newFrage;
	}

	@Override public int writeToFrage(QuestionBlock3 block, Frage newFrage, int pos) {
		int count = super.writeToFrage(block, newFrage, pos);

		// A question that is not writable returns the superclass count and leaves placement and
		// map mode in the record unchanged.
		if (!isWritable()) return count;

		newFrage.setPaperquestPlacement(layout);
		// A null map mode is written as GeoMode.getDefault().
		newFrage.setGeoMode(Objects.requireNonNullElse(mapSettings, GeoMode.getDefault()));

		return count;
	}

	@Override public AnswerRangeType getAnswerRangeType() {
		return null;
	}

	public ChoiceStyle getLayout() {
        return layout;
    }

    public void setLayout(ChoiceStyle layout) {
        this.layout = layout;
        markChanged();
    }

    public GeoMode getMapSettings() {
        return mapSettings;
    }

    public void setMapSettings(GeoMode mapSettings) {
        // Does not call markChanged.
        this.mapSettings = mapSettings;
    }

    /** The localization mode read from the stored question, see {@link #setMapSettings(GeoMode)}. */
    public void setGeoMode(GeoMode mode) {
        setMapSettings(mode);
    }

	/**
	 * Returns RIGHT when the effective placement is BESIDE, meaning the own placement or, when
	 * none is set, the parent block's default.
	 */
	@Override public TextAlignment getDataSource() {
		ChoiceStyle s = buildDefaultPlanValue();
		if (s == ChoiceStyle.BESIDE) return TextAlignment.RIGHT;

		return super.getDataSource();
	}

	@Override public String getTypeName() {
		return "geo";
	}

	private ChoiceStyle buildDefaultPlanValue() {
		if (layout != null) return layout;
		return getDefaultLayout();
	}

	public ChoiceStyle getDefaultLayout() {
		return getParentBlock().getDefaultChoiceStyle();
	}
}
