/*
 * Holds the rows of one question's result table and renders them as string arrays. The protected
 * constructor builds one TableRow per answer from countAnswers and the question's labels. The copy
 * constructor shares the rows of an existing table. setCount and setCounts overwrite the row
 * counts that toRows then prints.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;

/**
 * Eine Ergebnis-Tabelle für eine Frage.
 */
public class Table2 {
    List<TableRow> rows;
    boolean hideEmpty;
    boolean showAbbrev;

    /**
     * Shares the rows list of base instead of copying it, so changes made through either table
     * show in both.
     */
    public Table2(ResultAggregator aggregator, Table2 base) {

        this.rows = base.rows;
        this.showAbbrev = base.showAbbrev;
        this.hideEmpty = base.hideEmpty;
    }

    protected Table2(ResultAggregator aggregator, Question2 question) {

        List<String> ans = question.getAnswers();
        int n2 = question.getAnswerCount();
        Optional minl = question.getMinLabel();
        Optional maxl = question.getMaxLabel();
        List<String> names = question.getLabels();
        int n1 = names.size();
        String ph = question.getPattern();
        List<Integer> actual = aggregator.countAnswers(question, false);
        // For scaled questions with a numeric answer, the first row takes the min label and the
        // row at the last label index takes the max label. Other rows are blanked when both labels
        // exist or the answer equals its label, and a missing min or max label keeps the number.
        boolean num = question.isScaled();
        this.rows = new ArrayList<>();
        for (int i = 0; i < n2; i++) {

            String abbrev = ans.get(i);
            String text = names.get(i);
            if (num && StringUtils.isNumeric(abbrev)) {
                if (i == 0) {
                    abbrev = (String) minl.orElse(abbrev);
                } else if (i == n1 - 1) {
                    abbrev = (String) maxl.orElse(abbrev);
                } else if ((minl.isPresent() && maxl.isPresent()) || abbrev.equals(text)) {
                    abbrev = "";
                }
            }

            // A non-empty pattern is filled into both the label and the answer text.
            if (!Stuff.isNullOrEmpty(ph)) {
                text = Strings.fillHashes(text, ph);
                abbrev = Strings.fillHashes(abbrev, ph);
            }
            // The label becomes the row's name and the answer-based value its text.
            this.rows.add(new TableRow(aggregator, text, abbrev, actual.get(i)));
        }
        // Range-type tables hide rows without answers and omit the abbreviation column.
        hideEmpty = question.isRangeType();
        showAbbrev = !question.isRangeType();
    }

    public void setCount(int question, int count) {
        rows.get(question).count = count;
    }

    public void setCounts(int question, int first, int second) {
        TableRow eintrag = rows.get(question);
        eintrag.setFirstCount(first);
        eintrag.setSecondCount(second);
    }

    public String[][] toRows(ColumnMode columns, boolean isHTML) {
        List<String[]> str = new ArrayList<>();

        // Spaltenlabels
        List<String> labels = new ArrayList<>();
        if (showAbbrev)
            labels.add("Abk.");
        labels.add("Antwort");

        switch (columns) {
            case NONE:
                break;
            case ONE_COLUMN:
                labels.add("Anzahl");
                break;
            case TWO_COLUMNS:
                labels.add("Blau");
                labels.add("Orange");
                break;
        }
        str.add(labels.toArray(new String[0]));

        // rows
        Predicate<TableRow> filter = row -> !hideEmpty || row.count != 0 && (columns != ColumnMode.TWO_COLUMNS
                || row.firstCount + row.secondCount != 0);
        // The header row always comes first. With hideEmpty, a row is kept only if its count is
        // non-zero and, in two-column mode, its two group counts are not both zero.
        str.addAll(StreamEx.of(rows).filter(filter).map(row -> row.toStrings(isHTML, showAbbrev, columns)).toList());
        return str.toArray(new String[str.size()][]);
    }

    /**
     * Compares only the first row's name with the first label; an empty table always matches.
     */
    protected boolean matchesQuestion(Question2 question) {
        return rows.isEmpty() || rows.get(0).name.equals(question.getLabels().get(0));
    }

    /**
     * Expects the question to have at least as many labels as the table has rows.
     */
    protected void updateLabels(Question2 question) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).name = question.getLabels().get(i);
        }
    }

    public String getLabel(int i) {
        return rows.get(i).htmlText;
    }

    public String getCount(int i) {
        return String.valueOf(rows.get(i).count);
    }

    public String getColumnCount(int i, int grp) {
        if (grp == 0) {
            return String.valueOf(rows.get(i).firstCount);
        } else
            return String.valueOf(rows.get(i).secondCount);
    }

    /**
     * Index 0 of toRows is the header row, so this returns the column labels only.
     */
    public String[] toRow(ColumnMode columns) {
        return this.toRows(columns, true)[0];
    }
}
