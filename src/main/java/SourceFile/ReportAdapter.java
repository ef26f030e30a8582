/*
 * Exposes an indicator table's data source and evaluation as an EvaluationContext, with the
 * table's colorScheme serving as the evaluation data.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

class ReportAdapter extends EvaluationContext {

    final AbstractIndicatorTable owner;

    ReportAdapter(AbstractIndicatorTable owner) {

        this.owner = owner;
    }

    @Override
    @NotNull
    protected EvaluationDataSource getSource() {
        return owner.getDataSource();
    }

    @Override
    @NotNull
    protected Evaluation getEvaluation() {
        return owner.getEvaluation();
    }

    @Override
    @NotNull
    public BaseEvalData getEvalData() {
        return owner.colorScheme;
    }
}
