/*
 * Reorders the children of catalog-backed question blocks and rebuilds their page-break levels and
 * paper distances so each break stays beside the same question. Which rule applies is chosen per
 * block: skipped catalogs are emptied, a catalog with an entry in categoryIndices follows that
 * category's external-id list, and vignette or exam-part blocks get special questions moved first.
 * applyOrder, getLevels and getCountMap make the same choice, so the maps they return line up with
 * the reordered children. setCategoryIndices resets the answer texts that applyOrder records and
 * getAnswerText later reads, so answer texts reflect only orderings applied since the last reset.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Question filter that reorders the children of question blocks, either by a per-catalog
 * ordering of external ids or by moving special questions (subheading, explanation, image)
 * to the front, and relocates page breaks and paper distances accordingly.
 */
public class ReorderingFilter extends QuestionnaireRule {
    private final static Logger LOG = Logger.getLogger(ReorderingFilter.class.getName());

    /**
     * Filled by applyOrder with the answer text listed at the same position as each placed
     * question; getAnswerText treats an empty map as "no category ordering applied yet".
     */
    protected Map<Frage, String> answerTexts = new HashMap<>();
    /**
     * Maps a catalog to the category whose external-id list and answer-text list drive its
     * ordering; while null, only the vignette or exam-part rule or the superclass applies.
     */
    protected Map<FragenkatalogQuestionCatalog, Integer> categoryIndices;
    /**
     * May be null; when set and it reports a catalog as skipped, that catalog's block loses all
     * children, page breaks and paper distances.
     */
    private  final KlausPaperRenderer exclusion;

    /**
     * create filter
     */
    public ReorderingFilter(KlausPaperRenderer exclusion) {
        super(true);
        this.exclusion = exclusion;
    }

    public void setCategoryIndices(Map<FragenkatalogQuestionCatalog, Integer> categoryIndices) {
        // Cleared together with the new indices so texts recorded under an earlier category choice
        // cannot be returned for questions placed under the new one.
        answerTexts.clear();
        this.categoryIndices = categoryIndices;
    }

    /**
     * check if question is visible
     * @param q question to check
     * @param p person
     * @return return true if this question shall be taken
     */
    @Override
    public boolean isVisible(Frage q, Person p) {
        // An explanation whose default-language label is blank is hidden before the superclass
        // rule is consulted.
        if (q.isExplanation() && Stuff.isBlank(q.getLabel(Language.getDefaultLanguage()), true)) {
            return false;
        }
        return super.isVisible(q, p);
    }

    /**
     * Reorders the given children in place; blocks without a catalog, and catalogs that are
     * neither skipped, listed in categoryIndices, nor vignette or exam-part blocks, keep their
     * children unchanged.
     */
    @Override
    public void applyOrder(QuestionBlock3 block, List<QuestionBlockChild> children, Integer blockId) {
        FragenkatalogQuestionCatalog catalog = block.getCatalog();
        if (catalog == null) return;

        // Skipped catalogs lose all children; getLevels and getCountMap likewise return
        // empty maps for them.
        if (exclusion!=null && exclusion.shouldSkip(catalog)) {
            children.clear();
        }
        else if (categoryIndices != null) {
            // reorder children
            Integer category = categoryIndices.get(catalog);
            if (category == null) {
                return;
            }
            // The list is rebuilt only from the category's ids, so children not named there are
            // dropped, and questions found in nested blocks become direct children.
            children.clear();
            Map<String, Frage> questionsById = getQuestionsByExternalId(block);
            String[] questionIds = catalog.getExternalIds(category);
            String [] answerTexts =catalog.getAnswerTexts(category);
            // The external-id array and the answer-text array are read at the same index, so the
            // answer texts must have at least as many entries; an unknown id is logged and neither
            // its question nor its text is stored.
            for (int i = 0; i < questionIds.length; i++) {
                String questionId = questionIds[i];
                Frage question = questionsById.get(questionId);
                if (question == null) {
                    LOG.log(Level.SEVERE, "unknown externalid " + questionId + " in cat " + catalog.getRecordId());
                } else {
                    children.add(new QuestionBlockChild(question));
                    this.answerTexts.put(question, answerTexts[i]);
                }
            }
        }
        else if (block.isVignette() || block.isExamPart()) {
            // reorder children
            moveSpecialQuestionsFirst(children);
        }
    }

    /**
     * Works in place on a mutable list: the first subheading, first explanation and first image go
     * to the front, all other children keep their relative order, and the second explanation goes
     * last. For example [Q1, ExplA, Sub, Img, ExplB, ExplC, Q2] becomes [Sub, ExplA, Img, Q1,
     * ExplC, Q2, ExplB]; children without a question count as ordinary entries.
     */
    public static void moveSpecialQuestionsFirst(List<QuestionBlockChild> children) {
        QuestionBlockChild explanation=null;
        QuestionBlockChild secondExplanation=null;
        QuestionBlockChild subtitle=null;
        QuestionBlockChild image=null;
        List<QuestionBlockChild> floaters=new LinkedList<>();
        // reorder children
        for (QuestionBlockChild child : children) {
            if (child.getQuestion()!=null) {
                Frage question = child.getQuestion();
                if (question.isSubHeading() && subtitle==null) subtitle=child;
                else if (question.isExplanation()) {
                    if (explanation==null) explanation=child;
                    else if (secondExplanation==null) secondExplanation=child;
                    else  floaters.add(child);
                }
                else if (question.isImage() && image==null) image=child;
                else  floaters.add(child);
            }
            else floaters.add(child);
        }
        children.clear();
        if (subtitle!=null) children.add(subtitle);
        if (explanation!=null) children.add(explanation);
        if (image!=null) children.add(image);
        if (!floaters.isEmpty()) children.addAll(floaters);
        if (secondExplanation!=null) children.add(secondExplanation);
    }


    /**
     * Breaks are returned only for the questionnaire scope; keys are one-based positions in a
     * sequence where questions and break markers each take a slot.
     */
    @Override
    public SortedMap<Integer, Set<Language>> getLevels(QuestionBlock3 block, PageBreakScope kind) {
        FragenkatalogQuestionCatalog catalog = block.getCatalog();
        if (catalog == null) return new TreeMap<>();

        if (kind != PageBreakScope.QUESTIONNAIRE) return new TreeMap<>();
        if (exclusion!=null && exclusion.shouldSkip(catalog)) return new TreeMap<>();

        if (categoryIndices != null) {
            Integer category = categoryIndices.get(catalog);
            if (category == null) {
                return super.getLevels(block, kind);
            }

            // Each label is [externalId] or [externalId, "before" or "after"], collected from the
            // catalog's entries in their special-questions-first order.
            SortedMap<Integer, Set<Language>> breaks = new TreeMap<>();
            List<List<String>> labels = new ArrayList<>();
            collectLabels(catalog.getEntries(), labels);
            String[] questionIds = catalog.getExternalIds(category);
            List<List<String>> orderedLabels = new ArrayList<>();
            // For each id in category order the first label whose id compares equal under
            // collation is kept; ids with no matching label add nothing and take no slot.
            for (String questionId : questionIds) {

                for (List<String> label : labels) {
                    if (label.isEmpty())
                        continue;

                    if (Messages.equalsCollated(label.get(0), questionId)) {
                        orderedLabels.add(label);
                        break;
                    }
                }
            }
            // A question takes one slot and each break one more. For labels [A], [B, "after"], [C,
            // "before"] A takes 1, B takes 2, B's break is 3, C's break is 4 and C takes 5, giving
            // keys {3, 4}.
            int targetIndex = 1;
            for (List<String> label : orderedLabels) {
                if (label.size() > 1) {
                    if (label.get(1).equals("before")) {
                        breaks.put(targetIndex++, Set.of(Language.CANONICAL_LANGUAGE));
                    }
                    targetIndex++;
                    if (label.get(1).equals("after")) {
                        breaks.put(targetIndex++, Set.of(Language.CANONICAL_LANGUAGE));
                    }
                } else {
                    targetIndex++;
                }

            }
            return breaks;
        } else if (block.isVignette() || block.isExamPart()) {
            // move page breaks along with the reordered children
            List<QuestionBlockChild> oldChildren = block.getChildren();
            List<QuestionBlockChild> newChildren = new ArrayList<>(oldChildren);
            moveSpecialQuestionsFirst(newChildren);
            List<Integer> oldBreaks = sortedLevelKeys(block, kind);
            SortedMap<Integer, Set<Language>> newBreaks = new TreeMap<>();
            int lastQuestion = oldChildren.size() + oldBreaks.size();
            int index = 0;
            int newIndex = 2;
            while (index < oldBreaks.size()) {
                Integer oldBreak = oldBreaks.get(index);
                // Breaks at key 1 or beyond the total slot count are not mapped, but newIndex
                // still advances so later breaks keep the right offset.
                if (oldBreak > 1 && oldBreak <= lastQuestion) {
                    QuestionBlockChild oldQuestion = oldChildren.get(oldBreak - newIndex);
                    int oldIndex = newChildren.indexOf(oldQuestion);
                    if (oldIndex >= 0)
                        newBreaks.put(oldIndex + newIndex, Set.of(Language.CANONICAL_LANGUAGE));
                    else
                        LOG.log(Level.SEVERE, "Could not find new index for " + oldQuestion);
                }
                index++;
                newIndex++;
            }
            return newBreaks;
        }
        return super.getLevels(block, kind);
    }

    private static List<Integer> sortedLevelKeys(QuestionBlock3 block, PageBreakScope kind) {
        // Ascending order is what lets the callers treat the list position as the count of earlier
        // breaks.
        final List<Integer> levels = new ArrayList<>(block.getCounts(kind).keySet());
        Collections.sort(levels);
        return levels;

    }

    /**
     * Mirrors getLevels but carries each break's paper distance as the value instead of a language
     * set.
     */
    @Override
    public HashMap<Integer, Integer> getCountMap(QuestionBlock3 block) {
        FragenkatalogQuestionCatalog catalog = block.getCatalog();
        if (catalog == null) return new HashMap<>();

        if(exclusion!=null && exclusion.shouldSkip(catalog)){
            return new HashMap<>();
        }

        if (categoryIndices != null) {
            Integer category = categoryIndices.get(catalog);
            if (category == null) {
                // A catalog without a listed category keeps the block's own distances unchanged.
                return block.getPaperDistances();
            }

            List<List<String>> labels = new ArrayList<>();
            // Here a marked label is [externalId, "before" or "after", distance], so the distance
            // sits at index 2 and is parsed back to an integer below.
            collectLabelsWithPositions(catalog.getEntries(), labels);
            String[] questionIds = catalog.getExternalIds(category);
            List<List<String>> orderedLabels = new ArrayList<>();
            for (String questionId : questionIds) {
                for (List<String> label : labels) {
                    if (label.isEmpty())
                        continue;

                    if (Messages.equalsCollated(label.get(0), questionId)) {
                        orderedLabels.add(label);
                        break;
                    }
                }
            }
            HashMap<Integer, Integer> breaks = new HashMap<>();
            int targetIndex = 1;
            for (List<String> label : orderedLabels) {
                if (label.size() > 1) {
                    if (label.get(1).equals("before")) {
                        breaks.put(targetIndex++, Integer.valueOf(label.get(2)));
                    }
                    targetIndex++;
                    if (label.get(1).equals("after")) {
                        breaks.put(targetIndex++, Integer.valueOf(label.get(2)));
                    }
                } else {
                    targetIndex++;
                }

            }
            return breaks;
        } else if (block.isVignette() || block.isExamPart()) {
            // move paper distances along with the reordered children
            List<QuestionBlockChild> oldChildren = block.getChildren();
            List<QuestionBlockChild> newChildren = new ArrayList<>(oldChildren);
            moveSpecialQuestionsFirst(newChildren);

            HashMap<Integer, Integer> oldBreaks = block.getPaperDistances();
            HashMap<Integer, Integer> newBreaks = new HashMap<>();

            int lastQuestion = oldChildren.size() + oldBreaks.size();
            int index = 0;
            int newIndex = 2;
            // Keys are taken in ascending order, so the per-break offset in
            // newIndex follows position order.
            Iterator<Integer> iter = new TreeMap<>(oldBreaks).keySet().iterator();
            while (index < oldBreaks.size()) {
                Integer oldBreak = iter.next();
                if (oldBreak > 1 && oldBreak <= lastQuestion) {
                    // breaks up to position 4 are offset by one additional position
                    QuestionBlockChild oldQuestion;
                    // Above key 4 the child is looked up with the same offset as in getLevels; for
                    // keys up to 4 it is read one index earlier, e.g. a first break at key 3 reads
                    // child 0.
                    if (oldBreak>4) {
                        oldQuestion = oldChildren.get(oldBreak - newIndex);
                    }
                    else oldQuestion = oldChildren.get(oldBreak - newIndex-1);
                    int oldIndex = newChildren.indexOf(oldQuestion);
                    if (oldIndex >= 0)
                        newBreaks.put(oldIndex + newIndex, oldBreaks.get(oldBreak));
                    else
                        LOG.log(Level.SEVERE, "Could not find new index for " + oldQuestion);
                }
                index++;
                newIndex++;
            }
            return newBreaks;
        }
        return block.getPaperDistances();
    }

    /**
     * Appends one label per question with a non-empty external id, in special-questions-first
     * order and recursing into nested blocks. Break keys are matched against child.getIndex() + 1,
     * the child's stored index, not its reordered position.
     */
    private static void collectLabels(QuestionBlock3 block, List<List<String>> labels) {
        List<Integer> breaks = sortedLevelKeys(block, PageBreakScope.QUESTIONNAIRE);

        List<QuestionBlockChild> newChildren = new ArrayList<>(block.getChildren());
        moveSpecialQuestionsFirst(newChildren);
        // At the top level a break is attached as "before" to the next label added by the
        // following child; if that child adds nothing, the pending mark is dropped.
        boolean after = false;
        for (QuestionBlockChild child : newChildren) {
            int oldSize = labels.size();
            Frage question = child.getQuestion();
            if (question != null) {
                String label = question.getExternalId();
                if (!Stuff.isEmpty(label)) {
                    List<String> list = new ArrayList<>();
                    list.add(label);
                    labels.add(list);
                }
            } else {
                collectLabels(child.getBlock(), labels);
            }
            // has anything been added?
            if (after) {
                after = false;
                if (labels.size() > oldSize) {
                    labels.get(oldSize).add("before");
                }
            }

            if (breaks.contains(Integer.valueOf(child.getIndex() + 1))) {
                if (block.getParent() == null) {
                    after = true;
                }
                else {
                    // In nested blocks the break is attached as "after" to the most recent label.
                    labels.get(labels.size() - 1).add("after");
                }
            }
        }
    }

    /**
     * Same walk as collectLabels, but every "before" or "after" mark is followed by the break's
     * paper distance as a string.
     */
    private static void collectLabelsWithPositions(QuestionBlock3 block, @NonNls List<List<String>> labels) {
        Map<Integer, Integer> breaks = block.getPaperDistances();

        List<QuestionBlockChild> newChildren = new ArrayList<>(block.getChildren());
        moveSpecialQuestionsFirst(newChildren);
        // Holds the pending top-level distance; null means no break is waiting for the next label.
        Integer after = null;
        for (QuestionBlockChild child : newChildren) {
            int oldSize = labels.size();
            Frage question = child.getQuestion();
            if (question != null) {
                String label = question.getExternalId();
                if (!Stuff.isEmpty(label)) {
                    List<String> list = new ArrayList<>();
                    list.add(label);
                    labels.add(list);
                }
            } else {
                collectLabelsWithPositions(child.getBlock(), labels);
            }
            // has anything been added?
            if (after != null) {
                if (labels.size() > oldSize) {
                    List<String> last = labels.get(oldSize);
                    last.add("before");
                    last.add(String.valueOf(after));
                }
                after = null;
            }

            Integer fromChild = child.getIndex();
            if (breaks.containsKey(fromChild + 1)) {
                Integer pos = breaks.get(fromChild + 1);
                if (block.getParent() == null) {
                    after = pos;
                } else {
                    List<String> last = labels.get(labels.size() - 1);
                    last.add("after");
                    last.add(String.valueOf(pos));
                }
            }
        }
    }

    public String getAnswerText(Frage frage) {
        // Questions whose form is not the exam model get null.
        if(!frage.getForm().equals(KlausApplication.getExamModel()))
            return null;

        // An empty map falls back to the numbering label; otherwise questions not placed by a
        // category ordering get null.
        if (answerTexts.isEmpty()) {
            return QuestionNumbering.getNumberLabel(frage);
        }
        return answerTexts.get(frage);
    }

    /**
     * Flattens the block and its nested blocks into one id-to-question map; when ids repeat, the
     * entry added last wins, including entries merged from nested blocks.
     */
    public static Map<String, Frage> getQuestionsByExternalId(QuestionBlock3 block) {
        List<QuestionBlockChild> children = block.getChildren();
        Map<String, Frage> questionsByExternalId = new HashMap<>();
        for (QuestionBlockChild child : children) {
            Frage question = child.getQuestion();
            if (question != null) {
                questionsByExternalId.put(question.getExternalId(), question);
            } else {
                questionsByExternalId.putAll(getQuestionsByExternalId(child.getBlock()));
            }
        }
        return questionsByExternalId;
    }

    /**
     * is the filter hidden?
     * @return is the filter hidden?
     */
    @Override
    public boolean isHidden() {
        // this filter is never hidden
        return false;
    }

    /**
     * is this filter separate?
     * @return is this filter separate?
     */
    @Override
    public boolean isSeparate() {
        // this filter is never separate
        return false;
    }


    /**
     * get list of questions to be shown
     * @param fkCat fragenkatalog to show
     * @return list of questions
     */
    @Override
    public ArrayList<Frage> getQuestions(FragenkatalogQuestionCatalog fkCat) {
        // Every call throws, so questions can only be obtained through the block-based methods.
        throw new UnsupportedOperationException("not supported anymore, use reorderBlock with a QuestionnaireModel");
    }
}
