/*
 * Result of a mail job. It records failed and sent addresses plus an optional note, serializes
 * itself to JSON as its message, and renders the address lists as HTML. The no-argument
 * constructor leaves both lists null and lets jsonbeans create instances when reading, as
 * describeLog does.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StringEscapeUtils;

public class MailResult extends MailJobResult
{
	private List<String> failed;
	private List<String> sent;
	private String note;

	public MailResult()
	{
	}

	public MailResult(Collection<String> failed, Collection<String> sent)
	{
		// Both lists are copied, so later changes to the caller's collections do not affect this
		// result.
		this.failed = new ArrayList<>(failed);
		this.sent = new ArrayList<>(sent);
	}

	public MailResult(MailAction job)
	{
		// Failed addresses are the key set of the job's failure map.
		this(job.getFailedRecipients().keySet(), job.getSentRecipients());
	}

	@Override
	public JobState getReport()
	{
		// ERROR if any address failed, even when others were sent; a result with nothing failed is
		// OK.
		return failed.isEmpty() ? JobState.OK : JobState.ERROR;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	@Override
	public String getMessage()
	{
		// The whole object, note included, is written as JSON.
		return new Json(OutputType.json).toJson(this, MailResult.class);
	}

	public List<String> getFailed()
	{
		return failed;
	}

	public List<String> getSent()
	{
		return sent;
	}

	public void appendFailures(StringBuilder builder)
	{
		appendList(builder, "Fehler beim Versand an:", getFailed());
	}

	public void appendSuccesses(StringBuilder builder)
	{
		appendList(builder, "Erfolgreich versendet an:", getSent());
	}

	private static void appendList(StringBuilder builder, String description, List<String> addresses)
	{
		// An empty list adds no heading at all.
		if (addresses.isEmpty())
			return;

		builder.append(HtmlTags.wrapParagraph(HtmlTags.wrapBold(description)));
		builder.append("<ul>");
		// Each address is XML-escaped before being wrapped as a list item, so characters such as <
		// do not break the HTML.
		builder.append(StreamEx.of(addresses).map(StringEscapeUtils::escapeXml11).map(HtmlTags::wrapListItem).joining());
		builder.append("</ul>");
	}

	public void appendNote(StringBuilder builder)
	{
		// A blank note appends nothing; any other note is appended as is, without escaping.
		if (Stuff.isBlank(note))
			return;

		builder.append(note);
	}
}
