package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Encapsulates the management of question catalog permutations.
 */
public class PermutationManager {
    private FragenkatalogQuestionCatalog catalog;

    /**
     * @param catalog the catalog to process
     */
    public PermutationManager(FragenkatalogQuestionCatalog catalog) {
        this.catalog = catalog;
    }

    /**
     * add a known permutation to the catalog
     */
    void addPermutation(PairSpec pair) {
        // extend
        String str = catalog.getAttribute(CatalogSetting.NUM_PERMUTATIONS);
        String np;

        if (str == null) {
            np = "1";
        } else {
            np = "" + (Integer.parseInt(str) + 1);
        }

        String perm = joinNumbers(pair.getFirstGroup());
        String pnums = joinNumbers(pair.getSecondGroup());
        // Permutations are numbered from 1; every part is stored under its own key with that
        // suffix, e.g. "perm.3".
        catalog.setAttribute("pcre." + np, pair.getLabel());
        catalog.setAttribute("perm." + np, perm);
        catalog.setAttribute("pnums." + np, pnums);
        catalog.setAttribute("pnam." + np, pair.getName());
        catalog.setAttribute("panswers." + np, formatAnswers(pair.getAnswerMap()));
        // The count is written last so it only grows once the entries it points to are set.
        catalog.setAttribute(CatalogSetting.NUM_PERMUTATIONS, np);
    }

    /**
     * Format the answer mapping
     *
     * @param answerMap external-ID => [ neueIndexes ]
     * @return a string representation of this mapping
     */
    private static String formatAnswers(Map<String, List<Integer>> answerMap) {
        // An empty or null map is stored as "", which parseAnswers reads back as an empty map.
        if (answerMap == null || answerMap.isEmpty()) {
            return "";
        }
        // Format "id[2,0,1] id2[1,0]": each key followed by its bracketed list, entries separated
        // by one space.
        StringBuilder buffer = new StringBuilder();
        List<String> keys = new ArrayList<String>(answerMap.keySet());
        for (int i = 0; i < keys.size(); i++) {
            buffer.append(keys.get(i));
            buffer.append("[");
            List<Integer> pos = answerMap.get(keys.get(i));
            for (int j = 0; j < pos.size(); j++) {
                buffer.append(pos.get(j));
                if (j < pos.size() - 1) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
            if (i < keys.size() - 1) {
                buffer.append(" ");
            }
        }

        return buffer.toString();
    }

    /**
     * Reverses formatAnswers; tokens without "[" are glued to the next token, so a key containing
     * spaces survives.
     */
    private static Map<String, List<Integer>> parseAnswers(String s) {
        Map<String, List<Integer>> out = new HashMap<String, List<Integer>>();
        if (s != null) {
            StringTokenizer tknzr = new StringTokenizer(s, " ");
            String next = "";
            while (tknzr.hasMoreTokens()) {
                List<Integer> pos = new ArrayList<Integer>();
                String token = next + tknzr.nextToken();
                int bPos = token.indexOf("[");
                if (bPos > -1) {
                    String key = token.substring(0, bPos);
                    // Drops the trailing "]"; assumes each complete entry ends with it.
                    String num = token.substring(bPos + 1, token.length() - 1);
                    StringTokenizer tknzr2 = new StringTokenizer(num, ",");
                    while (tknzr2.hasMoreTokens()) {
                        // Throws NumberFormatException on a non-numeric index.
                        pos.add(Integer.parseInt(tknzr2.nextToken()));
                    }
                    out.put(key, pos);
                    next = "";
                } else {
                    next = token + " ";
                }
            }
        }
        return out;
    }

    /**
     * @param l question numbers
     * @return a string in which the numbers are delimited by "," instead of the list
     */
    private static String joinNumbers(List<String> l) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            String anL = l.get(i);
            if (i > 0) {
                out.append(",");
            }
            out.append(anL);
        }
        return out.toString();
    }

    /**
     * @return total count of permutations
     */
    int getPermutationCount() {
        String np = catalog.getAttribute(CatalogSetting.NUM_PERMUTATIONS);
        // An absent count means no permutations; a malformed one throws NumberFormatException.
        return (np == null) ? 0 : Integer.parseInt(np);
    }

    /**
     * Permutation indices of a permutation
     *
     * @param permutation number of the permutation to analyze
     * @return resulting indices for the questions
     */
    String[] getPermutation(int permutation) {
        // Index is zero-based; stored keys start at 1.
        String temp = catalog.getStoredAttribute("perm." + (permutation + 1));
        return Stuff.split(temp, ",");
    }

    /**
     * Permuted question numbers
     *
     * @param permutation number of the permutation to analyze
     * @return resulting numbers of the questions
     */
    String[] getNumbering(int permutation) {
        String out = catalog.getStoredAttribute("pnums." + (permutation + 1));
        // Without stored numbers, numbered questions get 1, 2, 3… and unnumbered ones an empty
        // string.
        if (out == null) {
            // number the numbered questions consecutively
            List<Frage> allQ = catalog.loadQuestionsForBlock(permutation);
            String[] num = new String[allQ.size()];
            int j = 1;
            for (int i = 1; i <= num.length; i++) {
                if (QuestionNumbering.isNumbered(allQ.get(i - 1))) {
                    num[i - 1] = j++ + "";
                } else {
                    num[i - 1] = "";
                }
            }
            return num;
        } else {
            return Stuff.split(out, ",");
        }
    }

    /**
     * @return true if there is exactly one permutation and that one has explicit permutations of questions on the top level
     */
    public boolean hasCustomNumbering() {
        return getPermutationCount() == 1 && Boolean.parseBoolean(catalog.getAttribute(CatalogSetting.HAS_CUSTOM_NUMBERING));
    }

    /**
     * @param index of the permutation
     * @return name of a permutation
     */
    public String getName(int index) {
        return catalog.getStoredAttribute("pnam." + (index + 1));
    }

    /**
     * @param index of the permutation
     * @return pattern of a permutation
     */
    public String getPattern(int index) {
        return catalog.getStoredAttribute("pcre." + (index + 1));
    }

    /**
     * @param i    index of permutation
     * @param name of the permutation
     */
    public void setName(int i, String name) {
        // Unlike getName, i is used as the stored one-based suffix directly.
        catalog.setAttribute("pnam." + i, name);
    }

    /**
     * Removes the last permutation
     */
    public void removeLastPermutation() {
        int perm_count = getPermutationCount();
        // Null values mark the keys for deletion on save.
        catalog.setAttribute("pcre." + perm_count, (String) null);
        catalog.setAttribute("perm." + perm_count, (String) null);
        catalog.setAttribute("pnums." + perm_count, (String) null);
        catalog.setAttribute("pnam." + perm_count, (String) null);
        catalog.setAttribute("panswers." + perm_count, (String) null);

        // Removing the last one drops the count key entirely, so getPermutationCount returns 0.
        if (perm_count == 1) {
            catalog.removeAttribute(CatalogSetting.NUM_PERMUTATIONS);
        } else {
            catalog.setAttribute(CatalogSetting.NUM_PERMUTATIONS, "" + (perm_count - 1));
        }

        // Saved on every call, so each removal is persisted on its own.
        catalog.saveAttributes();
    }

    /**
     * Creates a new permutation, using the pattern and the names.
     *
     * @param patterns    for pattern analysis
     * @param catalog   the question catalog ti anlyze
     *
     * @return the newly created permutation
     */
    public static List<PairSpec> createPermutations(String[] patterns, FragenkatalogQuestionCatalog catalog) {
        return createPermutations(patterns, catalog, true, false, false, PermutationPlacement.TOP);
    }

    /**
     * Creates a new permutation, using the pattern and the names.
     *
     * @param patterns    for pattern analysis
     * @param catalog   the question catalog ti anlyze
     * @param randomize_questions set to &lt;code&gt;true&lt;/code&gt; if the questions are to be randomized
     * @return the newly created permutation
     */
    public static List<PairSpec> createPermutations(String[] patterns, FragenkatalogQuestionCatalog catalog, boolean randomize_questions, boolean allow_moving_blocks, boolean shuffle_opaque_block_content, PermutationPlacement answers_placement) {
        List<PairSpec> temp = new LinkedList<PairSpec>();
        for (String pattern : patterns) {
            // get block children, top-level questions are stored as block entries as well.
            List<QuestionBlockChild> children = catalog.getTopBlock().getChildren();
            // Top-level children are never shuffled here; only block contents may be.
            List<Frage> allQ = collectQuestions(children, false, randomize_questions, allow_moving_blocks);
            boolean multi_block = children.size() > 1;

            List<String> q_ids = new ArrayList<String>(allQ.size());
            List<String> q_nums = new ArrayList<String>();
            Map<String, List<Integer>> permitted_answers = new HashMap<String, List<Integer>>(allQ.size());

            int last_num = 0;
            int last_block = 1;
            for (Frage aQ : allQ) {
                q_ids.add(aQ.getExternalId());
                if (QuestionNumbering.isNumbered(aQ)) {
                    // neuer block ?
                    int atBlock = QuestionNumbering.getGroupIndex(aQ);
                    // Numbering restarts at 1 whenever the group index changes, e.g. 1.1, 1.2, 2.1
                    // in multi-block catalogs.
                    if (atBlock != last_block) {
                        last_block = atBlock;
                        last_num = 1;
                    } else {
                        last_num++;
                    }

                    // format
                    if (multi_block) {
                        q_nums.add((last_block + ".") + last_num);
                    } else {
                        q_nums.add(String.valueOf(last_num));
                    }
                } else {
                    q_nums.add("");
                }

                if (shuffle_opaque_block_content && aQ.isMcChoice() && !aQ.isInLicensedBlock()) {

                    List<Integer> my_order = new LinkedList<Integer>();
                    List<Integer> my_ue_order = new LinkedList<Integer>();
                    // K-Prime answers are counted in pairs, so only half of getAnswerCount indices
                    // are permuted.
                    if (aQ.isKPrim() || answers_placement == PermutationPlacement.PERMUTE || !catalog.isShuffleEnabled()) {
                        int max = aQ.getAnswerCount();

                        if (aQ.isKPrim()) {
                            max /= 2;
                        }

                        for (int j = 0; j < max; j++) {
                            my_order.add(j);
                        }
                    } else {
                        List<String> answers = aQ.getValues(Language.getDefaultLanguage());
                        for (int br = 0; br < answers.size(); br++) {
                            // Neutral answers are kept out of the shuffle and placed together at
                            // top or bottom.
                            if (aQ.getAnswerIndex(answers.get(br)) == AnswerState.NEUTRAL.getCode()) {
                                my_ue_order.add(br);
                            } else {
                                my_order.add(br);
                            }
                        }
                    }

                    // Only the non-neutral answers are shuffled; neutral ones keep their order.
                    Collections.shuffle(my_order); //randomize

                    if (my_ue_order.isEmpty()) {
                        permitted_answers.put(aQ.getExternalId(), my_order);
                    } else {
                        if (answers_placement == PermutationPlacement.TOP) {
                            my_ue_order.addAll(my_order);
                            permitted_answers.put(aQ.getExternalId(), my_ue_order);
                        } else {
                            my_order.addAll(my_ue_order);
                            permitted_answers.put(aQ.getExternalId(), my_order);
                        }
                    }
                }
            }

            //Put it together
            PairSpec perm = new PairSpec(pattern, q_ids, q_nums, permitted_answers, "");
            temp.add(perm);
        }
        return temp;
    }

    /**
     * Flattens the block tree into question order; subheadings come first, the first explanation
     * at the top and a later one at the end.
     */
    private static List<Frage> collectQuestions(List<QuestionBlockChild> children, boolean shuffle, boolean randomize_blocks, boolean allow_moving_blocks) {
        List<QuestionBlockChild> our_children = new ArrayList<QuestionBlockChild>(children.size());
        List<Frage> allQ = new ArrayList<Frage>();
        our_children.addAll(children);
        if (shuffle) {
            Collections.shuffle(our_children);
        }

        for (QuestionBlockChild child : our_children) {
            QuestionBlock3 block = child.getBlock();

            if (block == null) {
                allQ.add(child.getQuestion());
            } else if (block.isExamPart()) {
                List<QuestionBlockChild> my_children = new LinkedList<QuestionBlockChild>();
                Frage exp = null;
                boolean haveExp = false;
                for (QuestionBlockChild subChild : block.getChildren()) {
                    if (subChild.getQuestion() != null) {
                        if (subChild.getQuestion().isSubHeading()) {
                            allQ.add(subChild.getQuestion());
                            // Subheadings stay in place and are never shuffled.
                            continue;
                        } else if (subChild.getQuestion().isExplanation()) {
                            // explanation is supposed to be the top element, the others
                            // are supposed to be at the end
                            if (!haveExp) {
                                allQ.add(subChild.getQuestion());
                                haveExp = true;
                            } else {
                                // Only the last explanation after the first is kept; earlier extra
                                // ones are dropped.
                                exp = subChild.getQuestion();
                            }
                            continue;
                        }
                    }

                    my_children.add(subChild);
                }

                // Meta-question blocks are never randomized.
                if (randomize_blocks && !block.isMetaQuestions()) {
                    allQ.addAll(collectQuestions(my_children, true, true, allow_moving_blocks));
                } else {
                    for (QuestionBlockChild child1 : my_children) {
                        // Each child is handled alone with shuffle off, so nested blocks keep
                        // their order.
                        allQ.addAll(collectQuestions(Collections.singletonList(child1), false, false, allow_moving_blocks));
                    }
                }

                if (exp != null) {
                    allQ.add(exp);
                }
            } else {
                List<QuestionBlockChild> my_children = new LinkedList<QuestionBlockChild>();
                List<Frage> subQ = new LinkedList<Frage>();
                boolean haveExp = false;
                Frage im_q = null;
                Frage exp = null;

                for (QuestionBlockChild subChild : block.getChildren()) {
                    Frage f = subChild.getQuestion();

                    if (f != null ) {
                        if (f.isSubHeading()) {
                            allQ.add(f);
                            continue;
                        } else if (f.isExplanation()) {
                            // explanation is supposed to be the top element, the others
                            // are supposed to be at the end
                            if (!haveExp) {
                                allQ.add(f);
                                haveExp = true;
                            } else {
                                exp = f;
                            }
                            continue;
                        } else if ( f.isImage()) {
                            // Only the last image question is kept; it is added before the other
                            // questions.
                            im_q = f;
                            continue;
                        }
                    }

                    if (allow_moving_blocks) {
                        my_children.add(subChild);
                    } else if (f != null) {
                        subQ.add(f);
                    } else {
                        subQ.addAll(collectQuestions(Collections.singletonList(subChild), false, randomize_blocks, allow_moving_blocks));
                    }
                }

                // image should be second / explanation last
                if (im_q != null) {
                    allQ.add(im_q);
                }

                if (allow_moving_blocks) {
                    // With moving blocks allowed, the block's children are always shuffled.
                    allQ.addAll(collectQuestions(my_children, true, randomize_blocks, true));
                } else {
                    allQ.addAll(subQ);
                }

                if (exp != null) {
                    allQ.add(exp);
                }
            }
        }

        return allQ;
    }

    /**
     * Removes all permutations by repeatedly removing the last one.
     */
    public void removeAllPermutations() {
        // The count is read once; each call removes and saves the current last one.
        for (int i = 0, l = getPermutationCount(); i < l; i++) {
            removeLastPermutation();
        }
    }

    /**
     * @return true, if there are permutations, otherwise false
     */
    public boolean hasPermutations() {
        return getPermutationCount() > 0;
    }

    /**
     * Retrieves the basic answer-constraints.
     *
     * @param no the number of the permutation to use.
     * @return an empty map if there are no constraints, otherwise the permitted answers
     */
    public Map<String, List<Integer>> getAnswers(Integer no) {
        // Unlike the other getters, no is used as the stored suffix directly.
        return parseAnswers(catalog.getStoredAttribute("panswers." + no));
    }
}
