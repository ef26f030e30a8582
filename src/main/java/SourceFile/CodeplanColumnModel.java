/*
 * Table model for editing the codeplan values of questions. It starts with an empty item list and
 * passes the savable flag to its parent. The column array is built once, on first request, and
 * then cached; the pro edition adds a second-scale column after the question, type and codeplan
 * value columns.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Collections;

public class CodeplanColumnModel extends QuestionTableModel2 {

    private TableColumn2<?>[] columns;

    public CodeplanColumnModel(boolean savable) {
        super(Collections.emptyList(), savable);
    }

    @Override
    protected String getConfigName() {
        // A fixed string that does not follow this class's name, so renaming the class leaves it
        // unchanged.
        return "de.talvano.zensus.gui.views.CodeplanQCQuestionTableModel";
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        // The edition is checked only on the first call; later calls return the same array.
        if (this.columns == null) {
            if (Initializer.isProEdition()) {
                this.columns = new TableColumn2[]{new QuestionColumn3(this), new QuestionTypeColumn(this),
                        new CodeplanValueColumn3(this), new CodeplanSecondScaleColumn(this)};
            } else {
                this.columns = new TableColumn2[]{new QuestionColumn3(this), new QuestionTypeColumn(this),
                        new CodeplanValueColumn3(this)};
            }
        }
        return this.columns;
    }

}
