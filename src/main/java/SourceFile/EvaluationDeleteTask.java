package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base task for deleting the evaluations of a participant
 */
public abstract class EvaluationDeleteTask extends ActionTask {


    public EvaluationDeleteTask() {
    }


    /**
     * Delete all evaluations stored by given participant
     * @param teilnehmer participant whose evaluations are deleted
     */
    public void deleteEvaluations(@NotNull Participant teilnehmer) {

        // Drives progress in the 40 to 70 range, going up once per deleted vote.
        int cnt = 0;

        // Votes are deleted one at a time by raw id; an empty list deletes nothing and fires no
        // progress.
        List<Integer> rawIds = VoteRepository.findRawIdsByParticipant(teilnehmer);
        for (Integer rawId : rawIds) {
            fireProgress(cnt, rawIds.size(), 40, 70, "", "L\u00f6sche Bewertung");
            VoteRepository.deleteVote(rawId);
            cnt++;
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

}
