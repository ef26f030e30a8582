/*
 * Action that loads the raw participation records of every course in the current database, with
 * progress shown in a delayed dialog, and passes them to the owning raw data page. After setting
 * the rows it removes unused columns, reloads the page and finally runs the page's inherited
 * refresh, in that order.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class RefreshDataAction extends ParameterizedAction {
    final RawDataPage2 owner;

    RefreshDataAction(RawDataPage2 page) {
        this.owner = page;
    }

    @Override
    public void execute() {
        ProgressSlice slice = new ProgressSlice(this);

        // Loading reports its progress through a slice of this action's progress.
        Map<Integer, SurveyParticipation> raw = VoteRepository.loadVoteMapWithProgress(VoteRepository.findAllRawIds(Application.getDatabase().getCourses()), slice);

        List<SurveyParticipation> values = new ArrayList<>(raw.values());
        // The page's model must already exist when this runs, or this call fails.
        owner.model.setItems(values);
        owner.removeUnusedColumns();
        owner.reload2();
        // Goes through refreshBase because the page's own refresh throws.
        RawDataPage2.refreshBase(owner);
    }

    @Override
    public String getName() {
        return "Daten aktualisieren";
    }

    @Override
    public String getImageIconName() {
        return "tb_refresh";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getDescription() {
        return "Aktualisiert alle Fragebögen inklusive aller Bewertungen und aufgerufenen Fragebögen aus dem Online-Portal.";
    }

    @Nullable
    public String checkSelection(List<SurveyParticipation> answerRecords) {
        // No selection is required, so every selection passes.
        return null;
    }

    @Override
    public @Nullable String check(Object o) {
        return checkSelection((List<SurveyParticipation>) o);
    }
}
