package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.DoubleRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List entry for one question; enabled elements are primary and the others secondary, each keyed
 * by index in insertion order.
 */
public class QuestionListItem implements BoundsHolder, NumberedItem {

    /**
     * ID der Frage.
     */
    private int questionId;

    /**
     * Position des Elements in der Liste.
     */
    private int position = 1;

    /**
     * Fragetext.
     */
    private String text;

    /**
     * Art der Frage.
     */
    private QuestionType type;

    private Map<Integer, AnswerItem> primaryElements;

    private Map<Integer, AnswerItem> secondaryElements;

    private DoubleRectangle bounds;

    /**
     * Constructor.
     *
     * @param questionId ID der Frage.
     * @param type Art der Frage.
     * @param language Sprache, in der der Fragetext geladen wird.
     */
    public QuestionListItem(int questionId, QuestionType type, Language language) {

        this.questionId = questionId;
        this.type = type;

        this.primaryElements = new LinkedHashMap<>();
        this.secondaryElements = new LinkedHashMap<>();

        // Loads the question from the database on construction, so creating an item has that cost.
        Frage f = Frage.loadFromDB2(questionId);

        String questionText = f.getLabel(language);
        if (Stuff.isEmpty(questionText, true)) {
            questionText = Messages.getString("dquestion.noquestiontext");
        }

        ItemOrder dualMarker = f.getDualMarker();

        if (dualMarker != null) {
            String scaleDescription = f.getScale().getText(language);
            if (Stuff.isEmpty(scaleDescription, true)) {
                // Without a scale text, the label falls back to the scale number taken from the
                // dual marker.
                scaleDescription = (dualMarker == ItemOrder.FIRST ? 1 : 2) + ". Skala";
            }

            questionText = questionText + " (" + scaleDescription + ")";
        }

        this.text = questionText;

    }

    /**
     * Fügt zur Frage ein Bereich hinzu.
     *
     * @param element Das Bereich, das zur Frage hinzugefügt werden soll.
     */
    public void addElement(AnswerItem element) {

        if (element.isEnabled()) {
            addPrimary(element);
        } else {
            addSecondary(element);
        }

    }

    private void addPrimary(AnswerItem element) {

        // An element with an index already present replaces the earlier one.
        this.primaryElements.put(element.getIndex(), element);
    }

    private void addSecondary(AnswerItem element) {

        this.secondaryElements.put(element.getIndex(), element);
    }

    /**
     * Live key view: changes to the map show through.
     */
    public Set<Integer> getPrimaryIds() {

        return this.primaryElements.keySet();
    }

    /**
     * Liefert die Elemente zurück, die zu dieser Frage gehören.
     *
     * @return die AnswerItems dieser Frage.
     */
    public Collection<AnswerItem> getPrimaryElements() {

        return this.primaryElements.values();
    }

    /**
     * Liefert das AnswerItem mit der übergebenen ID oder {@code null}, wenn
     * keines mit dieser ID existiert.
     *
     * @param id Die ID des gesuchten Elements.
     * @return Das Element mit der angegebenen ID.
     */
    public AnswerItem getPrimaryElement(int id) {

        return this.primaryElements.get(id);
    }

    public Set<Integer> getSecondaryIds() {

        return this.secondaryElements.keySet();
    }

    public Collection<AnswerItem> getSecondaryElements() {

        return this.secondaryElements.values();
    }

    public AnswerItem getSecondaryElement(int id) {

        return this.secondaryElements.get(id);
    }

    @Override
    public void setBounds(DoubleRectangle bounds) {

        this.bounds = bounds;
    }

    @Override
    public DoubleRectangle getBounds() {

        return this.bounds;
    }

    /**
     * Displayable only with own bounds and a first element that has bounds; primary elements take
     * precedence over secondary ones.
     */
    public boolean isDisplayable() {

        if (getBounds() == null) {
            return false;
        }
        if (!this.primaryElements.isEmpty()) {
            return this.primaryElements.values().iterator().next().hasBounds();
        } else if (!this.secondaryElements.isEmpty()) {
            return this.secondaryElements.values().iterator().next().hasBounds();
        }
        return false;

    }

    /**
     * Returns null when not displayable; otherwise a copy grown by padding on every side, e.g.
     * padding 2 turns w 10 into 14.
     */
    public DoubleRectangle getPaddedBounds(float padding) {

        if (!isDisplayable()) {
            return null;
        }
        DoubleRectangle result = new DoubleRectangle(this.bounds);
        result.x -= padding;
        result.y -= padding;
        result.w += 2f * padding;
        result.h += 2f * padding;
        return result;
    }

    /** Same as {@link #isDisplayable()}. */
    public boolean isDrawable() {

        return isDisplayable();
    }

    /** Same as {@link #getPaddedBounds(float)}. */
    public DoubleRectangle getOuterBounds(float padding) {

        return getPaddedBounds(padding);
    }

    /** Same as {@link #getPrimaryElements()}. */
    public Collection<AnswerItem> getAnswers() {

        return getPrimaryElements();
    }

    /** Same as {@link #getSecondaryElements()}. */
    public Collection<AnswerItem> getAdditionalAnswers() {

        return getSecondaryElements();
    }

    /**
     * Fresh list with primary elements first, then secondary ones.
     */
    public List<AnswerItem> getAllElements() {

        List<AnswerItem> result = new ArrayList<>();
        result.addAll(getPrimaryElements());
        result.addAll(getSecondaryElements());
        return result;
    }

    /**
     * Liefert die Art der Frage zurück.
     *
     * @return die Art der Frage.
     */
    public QuestionType getQuestionType() {

        return this.type;
    }

    @Override
    public int getPosition() {

        return this.position;
    }

    @Override
    public void setPosition(int position) {

        this.position = position;
    }

    /**
     * Berechnet die Dimension des Rechtecks neu, in dem sich alle
     * Elemente der Frage befinden.
     */
    public void recomputeBounds() {

        double left = Double.MAX_VALUE;
        double upper = Double.MAX_VALUE;
        // Right and bottom start at 0, so the result assumes non-negative coordinates.
        double right = 0d;
        double bottom = 0d;
        boolean flag = true;

        for (AnswerItem a : getAllElements()) {
            DoubleRectangle b = a.getBounds();
            if (b != null) {
                left = Math.min(b.x, left);
                upper = Math.min(b.y, upper);
                right = Math.max(b.x + b.w, right);
                bottom = Math.max(b.y + b.h, bottom);
                flag = false;
            }
        }
        // If no element has bounds, the previous bounds are kept.
        if (!flag) {
            this.bounds = new DoubleRectangle(left, upper, right - left, bottom - upper);
        }
    }

    @Override
    public String toString() {

        if (Stuff.isNullOrEmpty(this.text)) {
            return Messages.getString("dquestion.noquestiontext");
        }
        return this.text;
    }
}
