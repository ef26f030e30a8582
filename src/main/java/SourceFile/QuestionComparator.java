/*
 * Orders questions with nulls first. Questions from different catalogs follow the catalogs' own
 * ordering, and questions in the same catalog follow their index within it.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Comparator;

public class QuestionComparator implements Comparator{
    public int compareQuestions(Frage a, Frage b){
        if(a==b) return 0;
        if(a==null){
            if(b==null)
                return 0;
            return -1;
        }
        if(b==null) return 1;
        FragenkatalogQuestionCatalog catalogA = a.getCatalog(),
            catalogB = b.getCatalog();
        // Catalogs are matched with equals, so equal but distinct catalog objects fall through to
        // the index comparison.
        if(!catalogA.equals(catalogB))
            return catalogA.compareWith(catalogB);
        return catalogA.indexOfQuestion(a) - catalogA.indexOfQuestion(b);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareQuestions((Frage) o1, (Frage) o2);
    }
}
