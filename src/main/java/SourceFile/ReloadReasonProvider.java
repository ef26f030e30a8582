package SourceFile;

import java.util.Collection;

/**
 * Enabler rule for the same handler, so the reason checked matches what the click would run.
 */
class ReloadReasonProvider implements EnablerRule {
    final ProjectView view;

    ReloadReasonProvider(ProjectView projectView) {
        view = projectView;
    }

    /**
     * Ignores the passed collection; the reason comes from the range model's current selection,
     * with the handler's context set first.
     */
    @Override
    public String reasonNotApplicableFor(Collection<? extends Item<?>> collection) {
        Collection selection = view.answerRangeModel.getSelection();
        view.actionHandler.setContext(view.answerRangeModel.getContext());
        return view.actionHandler.reasonNotApplicable(selection);
    }
}
