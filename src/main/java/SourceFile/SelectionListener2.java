/*
 * A callback for an item being checked or unchecked, passing the ExamCourse and its new state.
 */
package SourceFile;

public interface SelectionListener2
{
	public void onItemChecked(ExamCourse pointsInterval, boolean checked);
}
