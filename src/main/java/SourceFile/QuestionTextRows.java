/*
 * Gathers fragei18n result rows into four parallel lists with one entry per row, so index i of
 * langs, textReps, notes and noteLabels describes the same row; QuestionTextI18n.loadData reads
 * them back by index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class QuestionTextRows implements RowCollector {
    List<String> langs = new ArrayList<String>();
    List<String> textReps = new ArrayList<String>();
    List<String> notes = new ArrayList<String>();
    List<String> noteLabels = new ArrayList<String>();
    protected QuestionTextRows() {
    }

    @Override
    public void clear() {
        langs.clear();
        textReps.clear();
        notes.clear();
        noteLabels.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        langs.add(rs.getString("lang")); //$NON-NLS-1$
        textReps.add(rs.getString("textrep")); //$NON-NLS-1$
        notes.add(rs.getString("note")); //$NON-NLS-1$
        noteLabels.add(rs.getString("notelabel")); //$NON-NLS-1$
    }
    
}
