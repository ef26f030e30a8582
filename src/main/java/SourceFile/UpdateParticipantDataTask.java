package SourceFile;

import java.util.List;

/**
 * Updates all Participants with matching old key.
 *
 *
 */
class UpdateParticipantDataTask extends ActionTask
{
        private Evaluation evaluation;
        private String oldKey;
        private String newKey;
        private int columnIndex;
        final CategoryEditDialog dialog;

        /**
         * Constructs the task to update all {@link Participant participants} with the given parameters. <br>
         * In particular, all participants with the the given old key get a new key.
         *
         * @param evaluation the Evaluation.
         * @param freeIndex the index.
         * @param oldKey the old key.
         * @param newKey the new key.
         */
        UpdateParticipantDataTask(CategoryEditDialog dialog, Evaluation evaluation, int freeIndex, String oldKey, String newKey)
        {
                super();
                this.dialog = dialog;
                this.evaluation = evaluation;
                this.oldKey = oldKey;
                this.newKey = newKey;
                // The free-field index is turned into the evaluation's column index through the
                // column name.
                this.columnIndex = evaluation.getColumnIndex(evaluation.getFreeColumnName(freeIndex));
        }

        @Override
        public void execute()
        {

                // Participants are looked up when the task runs, so the list reflects the data at
                // execution time.
                List<Participant> l = this.dialog.findParticipantsWithKey(this.evaluation, this.oldKey);

                int size = l.size();
                int counter = 0;
                for (Participant p : l)
                {
                        // counter has already been incremented in the call, so the text shows the
                        // 1-based position, e.g. "1 von 5" for the first participant.
                        fireProgress(counter++, size, "", "Befragtendaten aktualisieren: " + counter + " von " + size);
                        p.replaceCategory(this.oldKey, this.newKey);
                        p.save();
                }
                // Caches are only cleared after all participants are saved.
                this.evaluation.invalidateCaches();
        }

        @Override
        public String getName()
        {
                return "Befragtendaten aktualisieren";
        }

        @Override
        public DuplexMode progressDialogLevel()
        {
                return DuplexMode.SINGLE;
        }
}
