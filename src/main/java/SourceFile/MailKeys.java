/*
 * Map keys that TestMailForm uses both to write and to read a test mail job's config string.
 */
package SourceFile;

public class MailKeys
{
	public static String subjectKey = "subject";
	public static String recipientKey = "recipient";
}
