/*
 * Collects rows of indikatori18n into four parallel lists, one element per row in each, which
 * IndikatorI18n.loadData reads back by index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class IndikatorI18nData implements RowCollector {

    List<String> langs = new ArrayList<String>();
    List<String> names = new ArrayList<String>();
    List<String> templateTexts = new ArrayList<String>();
    List<String> fixedTexts = new ArrayList<String>();

    protected IndikatorI18nData(){

    }

    @Override
    public void clear(){
        // All four lists are cleared together so their indices stay aligned.
        langs.clear();
        names.clear();
        templateTexts.clear();
        fixedTexts.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs){

        langs.add(rs.getString("lang"));
        names.add(rs.getString("name"));
        templateTexts.add(rs.getString("templatetext"));
        fixedTexts.add(rs.getString("fixedtext"));
    }
}
