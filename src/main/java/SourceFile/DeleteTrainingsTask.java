/*
 * Deletes every evaluation of each given section, then the section itself, and then the given
 * accounts. Progress counts evaluations plus accounts. Sections that could not be handled are
 * collected in failedSections, which DeleteTrainingsDialog reads once the task has finished.
 */
package SourceFile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Deletes the given training sections with their evaluations and the given accounts.
 */
class DeleteTrainingsTask extends ActionTask
{
        private List<Area2> sections;
        private List<User> accounts;
        private DeleteEvaluationJob deleter = new DeleteEvaluationJob();
        /**
         * Filled during execute and read by the dialog's finished listener.
         */
        List<Area2> failedSections = new LinkedList<Area2>();

        public DeleteTrainingsTask(List<Area2> sections, List<User> accounts)
        {
                super();
                this.sections = sections;
                this.accounts = accounts;
        }

        @Override
        public void execute()
        {
                int evalCount = 0;
                // evaluations of each section, also used to compute the total progress
                Map<Area2, Vector<Evaluation>> evaltorun = new HashMap<Area2, Vector<Evaluation>>();
                for (Area2 a : sections)
                {
                        Vector<Evaluation> eval = Evaluation.findByArea(a);
                        evalCount += eval.size();
                        evaltorun.put(a, eval);
                }
                // For two sections with 3 and 1 evaluations plus 2 accounts, the total is 6 steps.
                final int allEntries = evalCount + accounts.size();
                int processed = 0;
                for (Map.Entry<Area2, Vector<Evaluation>> entry : evaltorun.entrySet())
                {
                        boolean success = true;
                        Area2 a = entry.getKey();
                        for (Evaluation eval : entry.getValue())
                        {
                                // processed is increased after the call, so the first report is
                                // step 0 of the total.
                                fireProgress(processed++, allEntries, "Lösche Schulungszugang", "Lösche Schulungszugang");
                                // One deleter is reused, with its parameter set again for each
                                // evaluation.
                                deleter.setParameter(eval);
                                try
                                {
                                        deleter.execute();
                                }
                                catch (DataException e)
                                {
                                        // The failure is logged, the section is marked as failed,
                                        // and the loop goes on with that section's next
                                        // evaluation.
                                        InternalErrorLogger.getInstance().handle("While deleting evaluation " + eval.getDisplayName(), e, false, getClass(),
                                                        this);
                                        DeleteTrainingsDialog.logger32.log(Level.SEVERE, "", e);
                                        failedSections.add(a);
                                        success = false;
                                }
                        }
                        // A section with a failed evaluation is left as it is and not deleted.
                        if (success)
                        {
                                // isLocked asks whether the section can be deleted and refreshLock
                                // deletes it; one that still cannot be deleted is reported as failed.
                                if (!a.isLocked())
                                {
                                        failedSections.add(a);
                                }
                                a.refreshLock();
                        }
                }

                for (User u : accounts)
                {
                        fireProgress(processed++, allEntries, "Lösche Schulungszugang", "Lösche Schulungszugang");
                        // Accounts are deleted whether or not any section failed.
                        u.delete();
                }
        }

        @Override
        public String getName()
        {
                return "Schulungszugänge löschen";
        }

        @Override
        public DuplexMode progressDialogLevel()
        {
                return DuplexMode.SINGLE;
        }
}
