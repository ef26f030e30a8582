/*
 * Performs the switch to another evaluation. It logs the close, replaces the window's current
 * evaluation, handles area locks for roles that use them, then logs and announces the opening.
 * Finally it loads courses, and once that is done it refreshes perspectives, notifies extensions
 * and reloads data.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class SwitchEvalAction extends ActionTask
{
   final Evaluation evalNeu;

   final EvaluationWindow owner;

   SwitchEvalAction(EvaluationWindow appWindow, Evaluation eval)
   {
      owner= appWindow;
      evalNeu= eval;
   }

   @Override
   public void execute()
   {
      User u= Application.getUser();
      Area2 p= evalNeu.getArea();

      AuditLog.logEvent(AuditEventType.CLOSE_EVAL, "");

      // Kept so that refreshEvaluation can tell whether the area changed.
      Evaluation old= owner.currentEval;

      owner.currentEval= evalNeu;

      if (u.getRole().usesLocks())
      {
         // Called with the user, this client's id and the new area's number, before the lock
         // thread is ensured.
         LockDao.deleteOtherAreaLocks(u, Initializer.getClientId(), p.getNumber());

         Application.ensureDbLockThread();
      }

      AuditLog.logEvent(AuditEventType.OPEN_EVAL, "");
      MessageBus.dispatch(new StatusMessage("Zu Evaluation " + owner.currentEval.getDisplayName() + " gewechselt."));

      // The callback reads currentEval when it runs, so it sees whatever the field holds at that
      // time.
      Course.turboLoad(owner.currentEval, () ->

      {
         owner.refreshPerspectives();

         Initializer.getExtensions().evaluationOpened(owner.currentEval);

         owner.refreshEvaluation(old);
      });
   }

   @Override
   public String getName()
   {
      return null;
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      return DuplexMode.NONE;
   }
}
