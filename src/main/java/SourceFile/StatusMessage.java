/*
 * Holds status text with a level and its creation time. HTML text is normalised and its line
 * breaks removed. The error constructor adds a reason label and the exception's message. equals
 * compares only the texts, using collation. describe formats the time, level and text on one line.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

import org.jetbrains.annotations.NonNls;

/**
 * A timestamped status message with a level.
 */
public class StatusMessage
{
	/**
	 * Message that switches the tooltip off.
	 */
	@NonNls
	public static final StatusMessage NONE = new StatusMessage(MessageKind.TOOLTIP_OFF,"off");

	private String message;

	public boolean hasText()
	{
		// Whether there is text is decided by Stuff.isEmpty with its second flag set to true.
		return !Stuff.isEmpty(message, true);
	}

	public String getText()
	{
		return message;
	}

	public MessageKind getLevel()
	{
		return level;
	}

	private MessageKind level;
	private long timestamp;

	public StatusMessage(String message)
	{
		this(MessageKind.INFO,message);
	}
	
	public StatusMessage(MessageKind level, String message)
	{
		this.level = level;
		
		/* Strip line breaks from HTML messages. */
		if(message!=null&&Stuff.getContentType(message).equals("text/html"))
		{
			this.message = Stuff.normalizeHtml(message).replaceAll("\n","");
		}
		else
			this.message = message;
		
		// The time of creation, which describe shows.
		this.timestamp = System.currentTimeMillis();
	}

	public StatusMessage(String messageText, Throwable ex)
	{
		level = MessageKind.ERROR;
		if(messageText!=null&&Stuff.getContentType(messageText).equals("text/html"))
		{
			messageText = Stuff.normalizeHtml(messageText).replaceAll("\n","");
		}

		// Result: the text, " \n", the reason label, a newline and the exception message. A null
		// text becomes "null", and ex must not be null.
		message = messageText+" \n"+Messages.getString("actionrunner.in.statusmsg.reason")+"\n"+ex.getMessage();

		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object other)
	{
		if(other==null)
			return false;
		if(!other.getClass().equals(this.getClass()))
			return false;
		// Level and timestamp are ignored, so two messages with the same text are equal.
		return Messages.equalsCollated(this.message,((StatusMessage) other).getText());
	}

	public String describe()
	{
		// Example: the formatted date and time, then " [ERROR] | ", then the text.
		return Stuff.formatDateTime(new Date(timestamp))+" ["+this.getLevel()+"] | "+this.getText();
	}

}
