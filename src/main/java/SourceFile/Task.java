/*
 * Abstract action task whose result is exposed as a target Evaluation.
 */
package SourceFile;

/**
 * Task, dessen Ziel eine Evaluation ist.
 */
public abstract class Task extends ActionTask
{
	public abstract Evaluation getTarget();
}
