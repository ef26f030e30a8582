/*
 * Converts between answer selections held as boolean arrays and their text form, and fills
 * selections from answer counts. parseSelection reads comma-separated labels or ranges into an
 * array, and formatSelection writes an array back as labels with ranges. fillSelection splits the
 * answers that have counts around the question's median into one or two selections.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Arrays;
import java.util.List;

public abstract class SelectionUtils {

    /**
     * Returns an array as long as labels, or an empty array for empty input. Each comma item is a
     * label or abbreviation, or a pair from view.splitKey that marks a range. Items that match no
     * label are skipped, and the end of a range is only searched after its start.
     */
    public static boolean[] parseSelection(String s, List<String> labels, QuestionPanel3 view) {
        if (Stuff.isEmpty(s, true))
            return new boolean[0];

        List<String> abbreviations = Stuff.abbreviations(labels.size());
        boolean[] array = new boolean[labels.size()];
        Arrays.fill(array, false);

        for (String str : s.split(",")) {
            String[] parts = view.splitKey(str.trim());
            int start = -1;

            // There is no break, so if several labels match, the last one wins.
            for (int i = 0; i < labels.size(); i++) {
                if (matchesItem(parts[0].trim(), labels, abbreviations, i))
                    start = i;
            }

            if (start == -1)
                continue;
            if (parts.length == 1)
                array[start] = true;
            else {
                int end = -1;
                for (int i = start + 1; i < labels.size(); i++) {
                    if (matchesItem(parts[1].trim(), labels, abbreviations, i))
                        end = i;
                }

                if (end == -1)
                    continue;
                for (int i = start; i <= end; i++)
                    array[i] = true;
            }
        }
        return array;
    }

    protected static boolean matchesItem(String section, List<String> labels, List<String> abbreviations, int i) {
        return Messages.equalsCollated(section, labels.get(i)) || Messages.equalsCollated(section, abbreviations.get(i));
    }

    /**
     * Each selected index found outside a range starts a new comma item with its label. The method
     * then tracks the last selected index until an unselected index marked in ranges, or the last
     * index, closes the range and appends "-label" for it. Example: data [T,T,T,F] with all ranges
     * true and labels a,b,c,d gives "a-c"; a lone selected b gives "b".
     */
    public static String formatSelection(boolean[] data, List<String> labels, boolean[] ranges) {
        StringBuilder result = new StringBuilder();
        boolean isRange = false;
        int start = -1;

        for (int i = 0; i < data.length; i++) {
            if (!isRange) {
                if (data[i]) {
                    isRange = true;
                    if (result.length() > 0)
                        result.append(",");
                    result.append(labels.get(i));
                }
            } else {
                if (data[i])
                    start = i;
                if ((!data[i] && ranges[i]) || i >= data.length - 1) {
                    if (start > 0) {
                        result.append("-");
                        result.append(labels.get(start));
                    }
                    isRange = false;
                    start = -1;
                }
            }
        }
        return result.toString();
    }

    /**
     * Marks every answer whose count is above zero. Without a median, all of them go to the first
     * selection. Otherwise answers before the median go to the first selection, answers after it
     * go to the second if one exists, and the median answer goes to neither. With a single
     * selection the method returns at the first answer after the median.
     */
    public static void fillSelection(List<boolean[]> selections, Question2 question, Questionnaire2 info) {
        ResultAggregator context = info.getEvaluator();

        boolean[] selection1 = selections.get(0);
        boolean[] selection2 = null;

        List<Integer> counts = context.countAnswers(question, false);
        Object median = context.getStatistic(question);
        if (median == null) {
            for (int i = 0; i < question.getAnswerCount(); i++)
                selection1[i] = (counts.get(i) > 0);
        } else {
            List<String> answers = question.getAnswers();
            if (selections.size() > 1)
                selection2 = selections.get(1);
            boolean second = false;
            for (int i = 0; i < question.getAnswerCount(); i++) {
                if (second) {
                    if (selection2 != null)
                        selection2[i] = (counts.get(i) > 0);
                    else
                        return;
                } else if (answers.get(i).equals(median))
                    second = true;
                else
                    selection1[i] = (counts.get(i) > 0);
            }
        }
    }
}
