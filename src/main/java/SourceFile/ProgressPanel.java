/*
 * Shows a task's progress as a centered white box with one or two progress bars and an optional
 * cancel button, over an overlay that darkens the component while the box is visible. The
 * constructor builds the box from the task and registers listeners, so each progress message goes
 * through updateBar. updateBar applies the message on the Swing event thread. The box starts
 * hidden: setEnabledFlag shows or hides it, a message with status 2 or 4 hides it, and
 * paintComponent reads the same visibility to pick the overlay color.
 */
package SourceFile;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ProgressPanel extends JComponent implements Attachable
  {
  private static final Logger LOGGER=
    Logger.getLogger(ProgressPanel.class.getName());

  /**
   * Fill used while the box is hidden, so the panel draws nothing of its own.
   */
  private static final Color TRANSPARENT=new Color(0,0,0,0);
  /**
   * Black at 20% opacity, which dims what lies beneath while the box is visible.
   */
  private static final Color SHADE=new Color(0f,0f,0f,.2f);

  ScrollablePanel dialog;
  private JProgressBar progressBar=new JProgressBar();
  private JProgressBar secondaryProgressBar;
  private Color foreground;
  JButton cancelButton;
  int state;
  long lastUpdate;
  /** The progress level of displayed progress
   * (DOUBLE for two bars) */
  private DuplexMode level;

  /**
   * With a null task only the overlay, listeners and layout are set up.
   */
  public ProgressPanel(ActionTask actionTask)
    {
    super();
    setOpaque(false);
    addMouseListener(new ProgressMouseListener(this));
    // this key listener is also added to the cancel button
    EscapeKeyListener2 keyListener=new EscapeKeyListener2(this);
    addKeyListener(keyListener);
    // will center the progress pane
    setLayout(new MigLayout(new LC().align("center","center")));
    if (actionTask!=null)
      {
      initDialog(actionTask,keyListener);
      add(dialog);
      }
    }

  private void initDialog(ActionTask task, KeyListener listener)
    {
    // Single-column layout 500 pixels wide. Each add starts a new row: title, bar, optional second
    // bar, optional cancel button.
    dialog=new ScrollablePanel(new LC().wrapAfter(1).width(String.valueOf(500)).fill(),new AC(),new AC().align("top"));
    dialog.setBackground(Color.WHITE);
    dialog.setOpaque(true);
    progressBar.setBackground(Color.GRAY.brighter());
    progressBar.setUI(new SelectionColorProgressBarUI());
    progressBar.setValue(0);
    progressBar.setString(Messages.getString("progress.generic.start"));
    progressBar.setStringPainted(true);
    if (foreground!=null)
      progressBar.setForeground(foreground);
    // Every message from the task updates the primary bar.
    task.setProgressListener(pm ->
      updateBar(pm,progressBar));

    JLabel title=new JLabel(task.getName());
    title.setFont(SwingHelpers.BOLD_FONT);
    dialog.add(title);
    dialog.add(progressBar,new CC().growX().height("30"));

    level=task.progressDialogLevel();
    // In INDETERM mode the bar stays indeterminate for the whole run, and updateBar changes only
    // its text.
    if (level==DuplexMode.INDETERM)
      {
      progressBar.setIndeterminate(true);
      }
    if (level==DuplexMode.DOUBLE)
      {
      secondaryProgressBar=new JProgressBar();
      secondaryProgressBar.setBackground(Color.GRAY.brighter());
      secondaryProgressBar.setUI(new SelectionColorProgressBarUI());
      secondaryProgressBar.setValue(0);
      secondaryProgressBar.setString(""); //$NON-NLS-1$
      if (foreground!=null)
        secondaryProgressBar.setForeground(foreground);
      secondaryProgressBar.setStringPainted(true);
      dialog.add(secondaryProgressBar,new CC().growX().height("30"));
      // The secondary action's progress drives the second bar. getSecondaryAction is dereferenced
      // here, so a DOUBLE task must provide one.
      task.getSecondaryAction().setProgressListener(pm ->
        updateBar(pm,secondaryProgressBar));
      }

    if (task.cancelable())
      {
      cancelButton=new JButton(Messages.getString("dia.bt.cancel"));
      cancelButton.addActionListener(e ->
        {
        // The button is disabled right after cancel is requested, so further clicks do nothing.
        task.cancel();
        cancelButton.setEnabled(false);
        });
      dialog.add(cancelButton,new CC().alignX("right"));
      cancelButton.addFocusListener(new FocusReturnListener(this));
      cancelButton.addKeyListener(listener);
      }
    else
      {
      cancelButton=null;
      // Without a cancel button, focus handling attaches to the box itself.
      dialog.addFocusListener(new FocusRestorer(this));
      }
    dialog.setBorder(new LineBorder(Color.BLACK,1,false));
    // The box starts hidden and appears only after setEnabledFlag(true).
    setEnabledFlag(false);
    }

  private void updateBar(final ProgressMessage pm, final JProgressBar bar)
    {
      // Changes are queued with invokeLater so the Swing components are touched only on the event
      // dispatch thread.
      EventQueue.invokeLater(() ->
        {
        if (level!=DuplexMode.INDETERM)
          {
          int percent=pm.getPercent();
          // A percent of -1 makes the bar indeterminate, and 0 or more sets it determinate with
          // that value; for example, 40 fills 40% of the default 0 to 100 range. Any other
          // negative value makes the bar determinate but keeps its old value.
          if (percent==-1)
            {
            bar.setIndeterminate(true);
            }
          else
            {
            bar.setIndeterminate(false);
            }
          if (percent>=0)
            {
            bar.setValue(percent);
            }
          }
        bar.setString(pm.getMessage());
        // A status of 2 or 4 hides the box, but only while the panel is on screen.
        if (pm.getStatus()==4
          || pm.getStatus()==2)
          {
          // close dialog
          if (isShowing())
            {
            setEnabledFlag(false);
            }
          }
        });
    }

  @Override
  public void attach(final ProgressMessage pm)
    {
    // Messages attached from outside update only the primary bar.
    updateBar(pm,progressBar);
    }

  @Override
  protected void paintComponent(Graphics g)
    {
    if (isEnabledFlag())
      {
      g.setColor(SHADE);
      }
    else
      {
      g.setColor(TRANSPARENT);
      }
    // Fills the whole area on every paint. Because the component is not opaque, the transparent
    // fill leaves what lies beneath visible.
    g.fillRect(0,0,getWidth(),getHeight());
    super.paintComponent(g);
    }

  /**
   * Changes the
   * visibility status of this dialog.
   * Sets focus to the cancel button, if present,
   * or to the dialog itself otherwise.
   *
   * @see Attachable#setEnabledFlag(boolean)
   */
  @Override
  public void setEnabledFlag(boolean enabled)
    {
    // Does nothing when no box was built.
    if (dialog!=null)
      {
      dialog.setVisible(enabled);
      if (enabled)
        {
        if (cancelButton==null)
          dialog.requestFocusInWindow();
        else
          cancelButton.requestFocusInWindow();
        }
      // Repainting lets paintComponent switch between the shade and the transparent fill.
      repaint();
      }
    }

  /**
   * Returns false if the panel was built without a task, because dialog is then null.
   */
  @Override
  public boolean isEnabledFlag()
    {
      return dialog!=null && dialog.isVisible();
    }

  /**
   * The color is stored and applied to whichever bars exist; null leaves the current colors
   * unchanged.
   */
  public void setForegroundColor(Color fg)
    {
    this.foreground=fg;
    if (fg!=null)
      {
      progressBar.setForeground(fg);
      if (secondaryProgressBar!=null)
        {
        secondaryProgressBar.setForeground(fg);
        }
      }
    }

  @Override
  public void setVisible(boolean visible)
    {
    super.setVisible(visible) ;
    }
  }
