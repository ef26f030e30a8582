/*
 * Parses each "result:position" answer with Stuff.split, raises the result by one through
 * increment, and places it in a slot indexed by position.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Converts "result:position" ranking answers into a list of 1-based results ordered by position.
 */
public class RankingAnswerDecoder {

    public static List<String> decodeRankingAnswers(List<String> answers) {

        if (answers == null || answers.isEmpty()) {
            return List.of();
        }

        // A lone "-99" answer is passed through as is, without parsing or incrementing.
        if (answers.size() == 1 && "-99".equals(answers.get(0))) {
            return List.of("-99");
        }

        // Positions index a fixed 20-slot array, so a position outside 0 to 19 throws
        // ArrayIndexOutOfBoundsException. Two answers with the same position leave only the later
        // one.
        final String[] arrayAnswers = new String[20];

        for (String answer : answers) {
            String[] rr = Stuff.split(answer, ":");

            if (rr == null || rr.length != 2) {
                throw new IllegalStateException("bad ranking answer: " + answer);
            }

            int pos = Integer.parseInt(rr[1]);
            int resultPos = Integer.parseInt(rr[0]);

            // For example, "2:0" stores "3" in slot 0, and a non-numeric part throws
            // NumberFormatException.
            arrayAnswers[pos] = String.valueOf(increment(resultPos));
        }

        // Empty slots are dropped, so gaps in the positions close up in the returned list.
        return StreamEx.of(arrayAnswers).nonNull().toList();
    }


    public static int increment(int pos) {
        return pos + 1;
    }
    
    
    public static int decrement(int pos) {
        return pos - 1;
    }

    
    
}
