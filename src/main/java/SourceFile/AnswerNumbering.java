/*
 * Gives each answer of a question a numeric code as a string, caching the codes in a static map
 * keyed either by a question id (for Frage) or by a MultipleChoiceQuestion object. Number
 * questions map their special and none answers to -98 and -99 and pass every other answer through
 * unchanged. Other questions give -99 to the none answer. Any other answer gets its 1-based
 * position, with other answers numbered after the regular ones, unless range values, notes or
 * earlier answers' codes already use that number, in which case the smallest free positive number
 * is taken.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnswerNumbering {
    /**
     * Each value maps an answer text to its code. Only answers that come before a requested one
     * are stored, never the requested answer itself.
     */
    static final Map<Object, Map<String, String>> cache = new HashMap<>();

    static{
        // Registering when the class loads lets the registry empty the whole map through
        // NumberCacheClearer.
        ClearableRegistry.register(new NumberCacheClearer());
    }

    public static void clearCache(Integer questionId){
        cache.remove(questionId);
    }

    public static void clearCache(MultipleChoiceQuestion choice){
        cache.remove(choice);
    }

    public static void clearAll(){
        // Only MultipleChoiceQuestion keys are dropped, so Integer-keyed Frage entries stay until
        // clearCache(Integer) or the registered clearer removes them.
        cache.entrySet().removeIf(next -> next.getKey() instanceof MultipleChoiceQuestion);
    }

    public static String numberFor(Frage quest, String answer){
        if(quest.isNumberQuestion()){
            // Compares against the element at index 1 of the canonical special answers, so that
            // list must hold at least two entries.
            if(quest.hasSpecialAnswer()&&Messages.equalsCollated(quest.getSpecialAnswers(Language.CANONICAL_LANGUAGE).get(1), answer)){
                return "-98";
            }else if(quest.hasNoneAnswer()&&Messages.equalsCollated(quest.getNoneAnswer(Language.CANONICAL_LANGUAGE), answer)){
                return "-99";
            }
            return String.valueOf(answer);
        }
        Integer id = quest.getId();
        // Keyed by id rather than by the object, so clearCache(Integer) can find the entry.
        Map<String, String> forQuestion = cache.computeIfAbsent(id, i -> new HashMap<>());
        return computeNumber(quest, null, answer, quest.getAnswers(Language.CANONICAL_LANGUAGE), quest.getNoneAnswer(Language.CANONICAL_LANGUAGE), quest.getOtherAnswers(Language.CANONICAL_LANGUAGE),
                quest.getRanges().values(), quest.getNotes(), forQuestion);
    }

    public static String numberFor(MultipleChoiceQuestion quest, String answer){
        Map<String, String> forQuestion = cache.computeIfAbsent(quest, i -> new HashMap<>());
        return computeNumber(null, quest, answer, quest.getAnswers(), quest.getRefuseAnswer(), quest.getAlternatives(), quest.getNotes().values(),
                quest.getNotes(), forQuestion);
    }

    private static String computeNumber(Frage quest, MultipleChoiceQuestion choice, String answer, List<String> answerList, String noneAnswer, List<String> otherAnswers,
                                        Collection<String> ranges, Map<String, String> notes, Map<String, String> forQuestion){
        if(quest!=null&&quest.isNumberQuestion())
            throw new IllegalArgumentException("this method may not be called for number questions!");
        if(Messages.equalsCollated(answer, noneAnswer))
            return "-99";
        int index;
        if(otherAnswers.contains(answer)){
            // Example: with 4 regular answers, the second other answer gets 4+1+1=6. An answer
            // found in neither list gets -1+1=0.
            index = answerList.size()+otherAnswers.indexOf(answer)+1;
        }else index = answerList.indexOf(answer)+1;
        String attribute;
        if(quest==null) attribute = choice.getHint(answer);
        else attribute = quest.getAttribute(answer);
        String chosenNumber;
        // The answer's own attribute or hint is kept only when it equals the positional number.
        // Otherwise it is ignored here, and the collision check below decides.
        if(Messages.equalsCollated(String.valueOf(index), attribute))
            chosenNumber = attribute;
        else{
            // Range values and note values are seeded in, so no computed code can reuse them.
            Set<String> previousNumbers = new HashSet<>(ranges);
            if(notes!=null)
                previousNumbers.addAll(notes.values());
            // Walks the regular answers before the requested one. For an other answer, or one
            // missing from the list, it walks the whole list.
            for(String element : answerList){
                if(Messages.equalsCollated(element, answer))
                    break;
                String number = forQuestion.get(element);
                if(number==null){
                    if(quest==null) number=choice.getHint(element);
                    else number = quest.getAttribute(element);
                    if(number==null){
                        // With no stored code and no attribute, the earlier element is numbered
                        // recursively, and that call fills the cache for the elements before it.
                        number = computeNumber(quest, choice, element, answerList, noneAnswer, otherAnswers, ranges, notes, forQuestion);
                    }
                    forQuestion.put(element, number);
                }
                previousNumbers.add(number);
            }
            // Example: a position of 3 with {1,2,3} already taken yields 4. The scan restarts at
            // 1, so {3} taken yields 1.
            if(previousNumbers.contains(String.valueOf(index))){
                index = 1;
                while(previousNumbers.contains(String.valueOf(index)))
                    index++;
            }
            chosenNumber = String.valueOf(index);
        }
        return chosenNumber;
    }
}
