/*
 * An enum lists each kind of element a catalog can hold. Each constant carries a numeric index, a
 * display label, the Item subclass that implements it, an icon, whether it is a section type, a
 * bit mask of channel flags and an optional list of editions. isAvailableFor and valuesFor combine
 * the running edition with the flag mask to decide which types editors offer. getCode and fromCode
 * map to and from stored question codes by matching constant names with QuestionType3.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NonNls;

public enum QuestionType2 {
    /**
     * Arguments run index, label, element class, icon name, section flag, channel flags, then
     * editions; a constant without editions counts for every edition. Building the constants calls
     * Messages and Application.getConfig(), so both must be ready before this enum is first
     * touched.
     */
    MCHOICE(0, Messages.getString("questiontype.mcquestion"), MultipleChoiceQuestion.class, Application.getConfig().getIconName(QuestionType3.MCHOICE), false, 0),
    FREETEXT(1, Messages.getString("questiontype.freetext"), FreeTextQuestion.class, Application.getConfig().getIconName(QuestionType3.FREETEXT), false, 0),
    NUMBER(2, Messages.getString("questiontype.number"), NumberItem.class, Application.getConfig().getIconName(QuestionType3.NUMBER), false, 0),
    SCALED(3, Messages.getString("questiontype.scaled"), Question.class, Application.getConfig().getIconName(QuestionType3.SCALED), false, 0),
    SUB_HEADING(4, Messages.getString("questiontype.subheading"), SubHeadingQuestion.class, Application.getConfig().getIconName(QuestionType3.SUB_HEADING), true, 0),
    EXPLANATION(5, Messages.getString("questiontype.explanation"), ExplanationElement.class, Application.getConfig().getIconName(QuestionType3.EXPLANATION), true, 0),
    IMAGE(6, Messages.getString("questiontype.image"), Stamp.class, Application.getConfig().getIconName(QuestionType3.IMAGE), true, 0),
    QUESTION_BLOCK(7, Messages.getString("dquestionblockelements.questionblock"), QuestionBlock2.class, Application.getConfig().getQuestionBlockIconName(), false, 0),
    QUESTION_CATALOG(8, Messages.getString("dquestionblockelements.questioncatalog"), Survey.class, Application.getConfig().getCatalogIconName(), true, 0),
    INDICATOR(9, Messages.getString("dquestionblockelements.indicator"), Context2.class, "tb_indicator_overview", true,
            1032),
    PERSON_CODE(10, Messages.getString("questiontype.personcode"), PersonCodeItem.class, "tb_personcode", false, 0),
    PAPER_DISTANCE(11, "Abstand", DistanceItem.class, "distance", true,
            4),
    ANSWERRANGE(12, "Antwortbereich", DAnswerRange.class, "qbe_answerrange", true,
            1024),
    VIGNETTE(13, Messages.getString("questionblocktype.vignette"),
            Vignette.class, "tree_vignette", false, 0, SurveyType2.KLAUS),
    EXAMPART(14, Messages.getString("questionblocktype.exampart"),
            ExamPart.class, "tree_part_of_exam", true, 0, SurveyType2.KLAUS),
    PAPER_PAGE_BREAK(15, "Seitenumbruch", PageBreakItem.class, "pagebreak", true,
            4),
    POLARITY_PROFILE(16, "Polaritätsprofil", PolarityItem.class, "tb_polarity_profile", false,
            0, SurveyType2.QUESTOR_PRO),
    RANKING(17, "Rangordnung", RankingQuestion.class, "tb_ranking", false, 0, SurveyType2.QUESTOR_PRO),
    DATE(18, Messages.getString("questiontype.date"), DateQuestion2.class, Application.getConfig().getIconName(QuestionType3.DATE), false, 0),
    WILDCARD(19, "Platzhalterfrage", QuestionTextElement.class, Application.getConfig().getIconName(QuestionType3.WILDCARD), false, 0),
    BATTERY(20, Messages.getString("questiontype.mcbattery"), Overlay.class, "tb_multiple_choice_battery", false, 0),
    FORMULA(21, "Formelfrage", FormulaQuestion.class, "tb_formula", true, 0),
    GEO(22, "Ortungsfrage", GeoQuestion.class, "tb_locating", false, 0),
    IMAGE_QUESTION(23, "Hochlademöglichkeit", ImageQuestion.class, "tb_picture_question", false, 0, SurveyType2.QUESTOR_PRO);

    /**
     * A fixed subset kept in this order; unlike valuesFor, it is not filtered by edition or
     * channels.
     */
    public final static QuestionType2[] DEFAULT_TYPES = {MCHOICE, FREETEXT, SUB_HEADING, EXPLANATION, IMAGE, QUESTION_CATALOG, PAPER_DISTANCE, VIGNETTE, EXAMPART};

    /**
     * Every type, in declaration order; editors still filter them with isAvailableFor.
     */
    public final static QuestionType2[] ALL_TYPES = values();

    private int index;

    private String label;

    private Class<? extends Item> elementClass;

    /**
     * Null means the type belongs to every edition; otherwise only the listed editions may use it.
     */
    private SurveyType2[] editions;
    private ImageIcon icon;
    private boolean isSection;

    /**
     * Zero makes the type available on any channel; a nonzero mask must share at least one bit
     * with the channels passed to isAvailableFor.
     */
    private int flags;

    QuestionType2(int index, @NonNls String label, Class<? extends Item> elementClass, @NonNls String icon, boolean isSection, int flags, SurveyType2... editions) {
        this.label = label;
        this.index = index;
        this.elementClass = elementClass;
        // An empty varargs array leaves editions null, so a type declared without editions stays
        // open to every edition rather than to none.
        if (editions != null && editions.length > 0)
            this.editions = editions;
        // icons are only loaded for types available in the running edition
        if (icon != null && (this.editions == null || Arrays.asList(this.editions).contains(Initializer.getDistributionType())))
            this.icon = ImageLoader.loadIconSized(icon, SwingHelpers.TINY_ICON_SIZE);
        this.isSection = isSection;
        this.flags = flags;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Same as {@link #getLabel()}: the name editors show for the type.
     */
    public String getTypeName() {
        return label;
    }

    public Class<? extends Item> getElementClass() {
        return elementClass;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Null for a type tied to editions other than the running one, because the constructor skips
     * loading its icon; callers such as Item.getTypeIcon pass that null on.
     */
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * The question type code stored in frage.typ, which is the code of the QuestionType3 of the same
     * name. Types that are no question have no such code and throw IllegalArgumentException.
     */
    public int getCode() {
        return QuestionType3.valueOf(name()).getCode();
    }

    /**
     * The type of a frage.typ code; an unknown code throws IllegalArgumentException.
     */
    public static QuestionType2 fromCode(int code) {
        return valueOf(QuestionType3.fromCode(code).name());
    }

    public boolean isSectionType() {
        return isSection;
    }

    /**
     * The result keeps declaration order and can be empty when no type matches the running edition
     * and the given channels.
     */
    public static QuestionType2[] valuesFor(int channels) {
        List<QuestionType2> values = new ArrayList<QuestionType2>();
        for (QuestionType2 value : values()) {
            if (value.isAvailableFor(channels))
                values.add(value);
        }
        return values.toArray(new QuestionType2[values.size()]);
    }

    public boolean isAvailableFor(int channels) {
        // For example, flags 4 with channels 4 gives 4 & 4 = 4, so the type is available; with
        // channels 1 the result is 0, so it is not. The edition check comes first, so a type from
        // another edition is rejected whatever its flags.
        return supportsEdition(Initializer.getDistributionType()) && (flags == 0 || (flags & channels) > 0);
    }

    public boolean supportsEdition(SurveyType2 edition) {
        // A null editions array means the type is available in every edition, including a null
        // edition argument; otherwise the given edition must appear in the array.
        return editions == null || Arrays.asList(editions).contains(edition);
    }
}
