/*
 * Extends the base permutation handling so that each question reference also records its ANSWERS
 * list as integers in choiceMap, keyed by the reference's ID. endPermutation in the base class
 * later copies choiceMap into the group spec it builds.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Extends OqfImportHandler to also store the answer indices of each pair in the choice map.
 */
public class MatrixOqfImportHandler extends OqfImportHandler {
    public MatrixOqfImportHandler(QuestionnaireImportTask importContext) {
        super(importContext);
    }

    @Override
    protected void startQuestRef(Attributes attributes){
        // The base call comes first so the ID and number lists grow exactly as they do without
        // answer indices.
        super.startQuestRef(attributes);
        String questionId = attributes.getValue("ID");
        List<Integer> choiceMapList = parseAnswerIndices(attributes.getValue("ANSWERS"));
        choiceMap.put(questionId, choiceMapList);
    }

    /**
     * Splits on commas only, for example "1,3,4" gives [1, 3, 4]; tokens are not trimmed, so "1,
     * 3" throws NumberFormatException, and an empty string gives an empty list.
     */
    private static List<Integer> parseAnswerIndices(String ansIndeces) {
        List<Integer> result = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(ansIndeces, ",");

        while (st.hasMoreTokens()) {
            int number = Integer.parseInt(st.nextToken());
            result.add(number);
        }
        return result;

    }

}
