/*
 * Empties every cached answer code in AnswerNumbering when it is cleared.
 */
package SourceFile;

public class NumberCacheClearer implements Clearable {
    NumberCacheClearer() {
    }

    @Override
    public void clear(){
        AnswerNumbering.cache.clear();
    }
}
