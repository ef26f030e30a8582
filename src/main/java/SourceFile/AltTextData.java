/*
 * Collects rows of language, type id and text into three parallel lists, one entry per row, which
 * AnswerRangeAltTexts.loadData reads back by a shared index.
 */
package SourceFile;

import java.util.ArrayList;

public class AltTextData implements RowCollector{

    public ArrayList<String> languages = new ArrayList<>();
    public ArrayList<Integer> types = new ArrayList<>();
    public ArrayList<String> texts = new ArrayList<>();

    @Override
    public void clear() {
        languages.clear();
        types.clear();
        texts.clear();
    }

    @Override
    public void addRow(ResultSetWrapper r){
        languages.add(r.getString("lang"));
        types.add(r.getInt("type"));
        texts.add(r.getString("text"));
    }

}
