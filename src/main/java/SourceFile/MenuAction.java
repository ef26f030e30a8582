/*
 * Menu items whose constructors each attach one click handler, chosen by the argument type. The
 * handler either opens a dialog, queues a task, queues a parameterized action with a fixed value,
 * runs a plain listener, or sets a fixed value on a ValueAccessor. The item is fully wired in its
 * constructor, so no further setup call is needed. T only ties a value to the action or accessor
 * that receives it.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

/******************************************************************************
*                                                                             *
*                             M E N U   A C T I O N                           *
*                                                                             *
******************************************************************************/

public class MenuAction<T> extends JMenuItem
{
public MenuAction(String title, ZensusDialog dialog)
   {
   // The dialog and ValueAccessor variants pass the title through appendEllipsis, while the other
   // variants use it unchanged.
   super(SwingHelpers.appendEllipsis(title));

   addActionListener(l -> ActionRunner.execute(dialog));
   }

/***************************************/

public MenuAction(@NonNls String title, ActionTask actionTask)
   {
   super(title);

   addActionListener(l -> ActionRunner.enqueueAction(actionTask));
   }

/***************************************/

public MenuAction(String title, ActionDialog dialog)
   {
   super(SwingHelpers.appendEllipsis(title));

   addActionListener((ActionEvent e) -> ActionRunner.execute(dialog));
   }

/***************************************/

public MenuAction(String title, ParameterizedAction<T> action, T value)
   {
   super(title);

   // The value is captured when the item is built, so every click passes that same value.
   addActionListener(e -> ActionRunner.enqueueWithValue(action,value));
   }

/***************************************/

public MenuAction(String title, ActionListener execution)
   {
   super(title);

   addActionListener(execution);
   }

/***************************************/

public MenuAction(String title, ValueAccessor<T> object, T value)
   {
   super(SwingHelpers.appendEllipsis(title));

   addActionListener(e -> object.setValue(value));
   }
}
