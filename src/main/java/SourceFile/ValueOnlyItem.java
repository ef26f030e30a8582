/*
 * Writes a term variable named by Course.getTermName(), declared with the format from
 * getColumnSpec and given no code-book entry. Per-course values are the course name. The per-row
 * cell comes from computeCellValue, which reads the survey's codeplan prefix, and valueFor refuses
 * single participations.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

/**
 * Term column.
 */
public class ValueOnlyItem extends ExportColumn {

    protected ValueOnlyItem(TextFormatter formatter, String prefix, String suffix) {
        super(formatter, prefix, suffix);
    }

    @Override
    protected String describeQuestion() {
        return null; // no code-book entry for this column
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
        buffer.append(getVariableName() + " " + getColumnSpec() + " ");
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
        buffer.newLine();
        buffer.append("format " + getVariableName() + "(" + getColumnSpec() + ") .");
        buffer.newLine();
    }

    @Override
    public String getVariableName() {
        return Course.getTermName();
    }

    @Override
    public String resolveValue(BaseEvalData va, Course c, ModelHolder context) {
        return c.getName();
    }

    @Override
    protected String getNote() {
        return getVariableName();
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

    @Override
    public String computeCellValue(Map<String, SurveyParticipation> upm, DataSourceType source,
                                   ModelHolder context) {
        // The value comes from whichever participation the map's iterator yields first. An empty
        // map makes next() throw NoSuchElementException.
        String s = upm.values().iterator().next().getSurvey().getCodeplanPrefixOrDefault();
        // A null prefix becomes an empty cell.
        return s == null ? "" : s;
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        // Rows must go through computeCellValue, so a call with a single participation throws.
        throw new UnsupportedOperationException();
    }

}
