/*
 * Dialog that shows error status messages received on the message bus, together with the location
 * of the log directory. It registers with MessageBus on construction, and handle() queues each
 * message that has text and ERROR level. Each onShow drains that queue and appends its
 * descriptions to the text area, so earlier content stays and each message appears once.
 * createContent must have run before onShow, because onShow writes to errorArea.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ErrorHistoryDialog extends ZensusDialog implements Listener
{
	/**
	 * Used as both the preferred and the minimum size of the scroll pane, so the text area keeps
	 * its size even when empty.
	 */
	private static final Dimension previewSize = new Dimension(500,300);
	private final LinkedList<StatusMessage> errors = new LinkedList<>();
	JTextArea errorArea;
	
	public ErrorHistoryDialog()
	{
		super(Messages.getString("mainscreen.errorhistory"));
		MessageBus.addListener(this);
	}

	@Override
	public String createTitle()
	{
		return Messages.getString("mainscreen.errorhistory");
	}

	@Override
	public boolean validateInput()
	{
		return true;
	}
	
	@Override
	public boolean isCancelable()
	{
		return false;
	}

	@Override
	public JComponent createContent()
	{
		this.errorArea = new JTextArea();
		errorArea.setEditable(false);
		errorArea.setWrapStyleWord(true);
		errorArea.setLineWrap(true);
		JScrollPane c = GuiFactory.createScrollPane(errorArea);
		c.setPreferredSize(previewSize);
		c.setMinimumSize(previewSize);
		c.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		c.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		ScrollablePanel root = new ScrollablePanel(new LC().fill().wrapAfter(1));
		root.add(c, new CC().grow().push());
		
		File logDirectory = LogUtil.getLogDirectory();
		
		if(logDirectory != null)
		{
			String logDirPath = logDirectory.getAbsolutePath();
			ActionButton b = GuiFactory.createButton(Messages.getString("history.open.logdir"));
			b.addActionListener(ev -> Stuff.openFile(logDirPath));
			
			// Shortened form of the path for the read-only field; the full path is set as tooltip
			// only when shortening removed characters.
			String cut = Stuff.shortenPath(logDirPath, 100, File.separator);
			JLabel l = GuiFactory.createLabel2(Messages.getString("history.logfile", ""));
			JTextField field = GuiFactory.createTextField(cut, 0);
			field.setEditable(false);
			field.setBorder(null);
			field.setOpaque(false);
			
			if(logDirPath.length() > cut.length())
			{
				field.setToolTipText(logDirPath);
			}
			
			// split(3) puts label, path field and button into one cell, with the button tagged to
			// the right.
			root.add(l, new CC().split(3));
			root.add(field);
			root.add(b, new CC().tag("right"));
		}
		else
		{
			root.add(new JLabel("Konnte keine Logdatei finden."));
		}
		
		return root;
	}
	
	@Override
	public void onShow()
	{
		StringBuilder b = new StringBuilder();
		for(StatusMessage msg : errors)
		{
			b.append(msg.describe());
			b.append("\n");
		}
		
		// Clearing after copying keeps messages from being appended again on a later show.
		errors.clear();
		errorArea.append(b.toString());
	}

	@Override
	public void handle(StatusMessage _msg)
	{
		// Messages without text are ignored, and only ERROR-level ones are kept until the next
		// show.
		if(!_msg.hasText())
		{
			return;
		}
		
		if(_msg.getLevel() == MessageKind.ERROR)
		{
			errors.add(_msg);
		}
	}

}
