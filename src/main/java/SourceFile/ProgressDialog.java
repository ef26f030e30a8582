/*
 * Shows a modal, undecorated dialog with the task's name and a progress bar, an extra bar for the
 * task's secondary action in DOUBLE mode, and a cancel button if the task is cancelable. The
 * constructor puts a please-wait message on the owner frame and on every blocked dialog, and
 * hiding the dialog clears those messages and disposes it. Progress events from the task reach the
 * bars through listeners and are applied on the Swing event thread.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ProgressDialog extends JDialog implements Attachable
{
	private ScrollablePanel content;
	private JProgressBar progressBar = new JProgressBar();
	private JProgressBar secondaryProgressBar;
	private Color barColor;
	private List<JDialog> blockedDialogs;

	/**
	 * Set from the task in buildContent. INDETERM keeps the main bar indeterminate and makes
	 * updateBar ignore percentages; DOUBLE adds the secondary bar.
	 */
	private DuplexMode levelType;

	public ProgressDialog(ActionTask task, List<JDialog> blockedDialogs)
	{
		this(AppFrame.getFrame(), task, blockedDialogs);
	}

	private ProgressDialog(JFrame owner, ActionTask task, List<JDialog> blockedDialogs)
	{
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(owner, task.getName(), true);
		this.blockedDialogs = blockedDialogs;
		for (JDialog dialog : blockedDialogs)
		{
			Stuff.setWaitMessage(dialog, Messages.getString("generic.please.wait"));
		}
		Stuff.setWaitMessage(owner, Messages.getString("generic.please.wait"));
		setUndecorated(true);
		buildContent(task);
		setLayout(new MigLayout(new LC().align("center", "center").fill()));
		add(content);
		// Window-close requests are ignored, which leaves setVisible(false) as the way to close
		// the dialog and clear the wait messages.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		SwingHelpers.centerWindow(this);
	}

	private void buildContent(ActionTask task)
	{
		content = new ScrollablePanel(new LC().wrapAfter(1).width(String.valueOf(500)).fill()
				, new AC(), new AC().align("top"));
		content.setBackground(Color.WHITE);
		content.setOpaque(true);
		progressBar.setValue(0);
		progressBar.setString(Messages.getString("progress.generic.start"));
		progressBar.setStringPainted(true);
		if (barColor != null)
		{
			progressBar.setForeground(barColor);
		}

		// Task events may arrive on any thread; updateBar moves the bar changes onto the event
		// thread.
		task.setProgressListener(event -> updateBar(event, progressBar));
		JLabel label = new JLabel(task.getName());
		label.setFont(SwingHelpers.BOLD_FONT);
		content.add(label);
		content.add(progressBar, new CC().growX().height("30"));
		levelType = task.progressDialogLevel();
		if (levelType == DuplexMode.INDETERM)
		{
			progressBar.setIndeterminate((true));
		}
		if (levelType == DuplexMode.DOUBLE)
		{
			secondaryProgressBar = new JProgressBar();
			secondaryProgressBar.setValue(0);
			secondaryProgressBar.setString("");
			if (barColor != null)
			{
				secondaryProgressBar.setForeground(barColor);
			}

			secondaryProgressBar.setStringPainted(true);
			content.add(secondaryProgressBar, new CC().growX().height("30"));
			task.getSecondaryAction().setProgressListener(event -> updateBar(event, secondaryProgressBar));

		}
		if (task.cancelable())
		{
			JButton cancelButton = new JButton(Messages.getString("dia.bt.cancel"));
			// The button is disabled after the first click, so it requests cancel only once.
			cancelButton.addActionListener(e ->
			{
				task.cancel();
				cancelButton.setEnabled(false);
			});
			content.add(cancelButton, new CC().alignX("right"));
		}
		content.setBorder(new LineBorder(Color.BLACK, 1, false));
	}

	/**
	 * A percent of -1 turns the bar indeterminate and leaves its value alone. A value of 0 or more
	 * sets the value and turns indeterminate off. Any other negative only turns indeterminate off.
	 * The message text is set in every mode.
	 */
	private void updateBar(ProgressMessage event, JProgressBar localProgressBar)
	{
		EventQueue.invokeLater(() ->
		{
			if (levelType != DuplexMode.INDETERM)
			{
				int value = event.getPercent();
				localProgressBar.setIndeterminate(value == -1);
				if (value >= 0)
				{
					localProgressBar.setValue(value);
				}
			}
			localProgressBar.setString(event.getMessage());
		});

	}

	/**
	 * Routes outside events to the main bar by the same path as the task listener.
	 */
	@Override
	public void attach(ProgressMessage event)
	{
		updateBar(event, progressBar);
	}

	@Override
	public void setEnabledFlag(boolean enabled)
	{

	}

	@Override
	public boolean isEnabledFlag()
	{
		return true;
	}

	/**
	 * Recolors only the main progress bar; the secondary bar keeps its color.
	 */
	public void setBarColor(Color barColor)
	{
		this.barColor = barColor;
		if (barColor != null)
		{
			progressBar.setForeground(barColor);
		}

	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		// The wait messages are cleared on the same blocked dialogs and on the frame returned by
		// AppFrame.getFrame, and then the dialog is disposed.
		if (!b)
		{
			for(JDialog dialog: blockedDialogs)
			{
				Stuff.setWaitMessage((RootPaneContainer) dialog, (String) null);
			}
			Stuff.setWaitMessage((RootPaneContainer) AppFrame.getFrame(), (String) null);
			dispose();
		}
	}
}
