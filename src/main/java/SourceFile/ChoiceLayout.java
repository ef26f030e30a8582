/*
 * Picks a display layout from the number of choices and the lengths of their texts with markup
 * stripped. More than 50 choices give VERY_MANY. Above 20, the pair of results becomes CODED_MANY
 * and MANY, and the character budget rises from 50 to 125. A text over 90 characters, more than
 * two texts over 20, or over-full columns choose the coded variant; otherwise the plain variant is
 * returned.
 */
package SourceFile;

import java.util.List;

public enum ChoiceLayout{
    NORMAL, CODED, CODED_MANY, MANY, VERY_MANY;

    public static ChoiceLayout chooseLayout(List<String> choices){
        int count = choices.size();
        if(count > 50)
            return VERY_MANY;
        ChoiceLayout betterAlt=CODED, normAlt=NORMAL;
        int maxPerQuestion = 50;
        if(count > 20){
            maxPerQuestion += 75;
            betterAlt = CODED_MANY;
            normAlt = MANY;
        }
        int longAnswers=0;
        for(String text : choices){
            String plain = MarkupFormatter.stripAllMarkup(text);
            if(plain.length() > 90)
                return betterAlt;
            if(plain.length() > 20)
                if(++longAnswers > 2)
                    return betterAlt;
        }
        if(count>3){
            // choices are laid out in three columns
            int maxCol = 2*(maxPerQuestion/(int)Math.ceil(count*1.0f/3.0f)-1);
            int maxLastRow = 2+3*maxCol/4;
            // Column startIndex holds the choices at startIndex, startIndex+3, and so on.
            for(int startIndex=0; startIndex<3; startIndex++){
                int sumCol=0;
                int prevLen=0;
                for(int index=startIndex; index<count; index+=3){
                    String text = choices.get(index);
                    int len = MarkupFormatter.stripAllMarkup(text).length();
                    // Limits the combined length of two texts stacked one above the other in the
                    // same column.
                    if(prevLen+len >= maxCol)
                        return betterAlt;
                    // A tighter limit applies to the second text of the first column and to the
                    // last choice when it falls in the third column.
                    if((startIndex==0&&index==3)||startIndex==2&&index==count-1){
                        if(prevLen+len >= maxLastRow)
                            return betterAlt;
                    }
                    // Each text counts one extra character toward the column total.
                    sumCol+=1+len;
                    prevLen = len;
                }
                if(sumCol>maxPerQuestion)
                    return betterAlt;
            }
        }
        return normAlt;
    }
}
