/*
 * Table column that shows each root question's per-answer scores as one text separated by dashes,
 * with each score divided by the question's points and formatted to one decimal place. Non-root
 * questions, and questions without any score or without answer keys, get a placeholder text
 * instead.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class AnswerWeightColumn extends TableColumn2 {
    final WeightRankingTableModel owner;

    AnswerWeightColumn(WeightRankingTableModel weightRankingTableModel) {
        super();
        owner = weightRankingTableModel;
    }

    @Override
    public int getDefaultWidth() {
        return 150;
    }

    public String formatWeights(int i) {
        AbstractQuestion<?> e = owner.getItemAt(i);
        // Only root questions are treated as multiple choice; any other question shows "not
        // available".
        if (!e.isRoot()) return "<nicht verfügbar>";
        MultipleChoiceQuestion question = e.self();
        if (!question.hasAnyScore()) return "<nicht vergeben>";
        List<String> keys = question.getValues();
        if (keys.isEmpty()) return "<nicht vergeben>";
        double factor = question.getPoints();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Example: score 3 with points 2 gives 1.5 before formatting to one decimal place.
            sb.append(Stuff.formatDecimal(question.getScore(key) / factor, 1));
            sb.append(" – ");
        }
        // Removes the trailing three-character separator (space, dash, space); keys is non-empty
        // here, so at least one separator was appended.
        sb.setLength(sb.length() - 3);
        return sb.toString();
    }

    @Override
    public String getName3() {
        return "Antwortgewichte";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int i) {
        return formatWeights(i);
    }
}
