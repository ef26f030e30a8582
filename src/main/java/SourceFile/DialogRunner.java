/*
 * Hands dialogs to a dedicated worker thread: each instance starts its own named thread at
 * construction and passes itself and a VisibilityTask to an ActionDialogRunner. The dialog and
 * actionDialog fields are shared with that thread and are read and written only while holding
 * lock. setDialog and setActionDialog fill the empty slot and then call notifyAll, so any thread
 * waiting on lock wakes up.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class DialogRunner
{
    static final Logger log=Logger.getLogger(DialogRunner.class.getName());
    final Object lock=new Object();
    /**
     * This counter is static and shared by all instances; each constructor takes the next value,
     * so the threads are named DialogRunner0, DialogRunner1 and so on.
     */
    private static int threadCounter=0;
    AbstractDialog dialog;
    ActionDialog actionDialog;
    @NonNls
    private String threadName;

    public DialogRunner()
    {
        threadName="DialogRunner"+threadCounter++;
        VisibilityTask visibilityTask=new VisibilityTask(this);

        new Thread(new ActionDialogRunner(this, visibilityTask), threadName).
            start();
    }

    public boolean isFree()
    {
        try
        {
            log.log(Level.FINER, "Entering LOCK 3");
            synchronized(lock)
            {log.log(Level.FINER, "Entered LOCK 3");

                return dialog==null;
            }
        }
        finally {log.log(Level.FINER, "Left LOCK 3");}
    }

    public void setDialog(AbstractDialog dialog2){
        log.log(Level.FINER, "Entering LOCK 4");
        synchronized(lock)
        {log.log(Level.FINER, "Entered LOCK 4");

            // A runner holds one dialog at a time, and setting a second while the slot is filled
            // throws IllegalStateException; isFree reports whether the slot is empty.
            if (dialog!=null)
            {
                throw new IllegalStateException();
            }
            dialog=dialog2;
            // Clearing actionDialog marks the held dialog as a plain one, whereas setActionDialog
            // stores the same object in both fields.
            actionDialog=null;
            lock.notifyAll();
        }
        log.log(Level.FINER, "Left LOCK 4");
    }

    public void setActionDialog(ActionDialog actionDialog2){
        log.log(Level.FINER, "Entering LOCK 5");
        synchronized(lock)
        {log.log(Level.FINER, "Entered LOCK 5");

            if (dialog!=null)
            {
                throw new IllegalStateException();
            }
            dialog=actionDialog2;
            actionDialog=actionDialog2;
            lock.notifyAll();
        }
        log.log(Level.FINER, "Left LOCK 5");
    }

    public String getThreadName()
    {
        return threadName;
    }
}
