/*
 * The exam program's start page; it adds nothing to StartPage and only passes the controller on.
 */
package SourceFile;

/**
 * The exam program's start page, as {@link KlausApplication} creates and keeps it: the
 * {@link StartPage} of that program.
 */
public class ExamStartPageTabs extends StartPage
{
	public ExamStartPageTabs(KlausApplication controller)
	{
		super(controller);
	}
}
