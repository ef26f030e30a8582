/*
 * Supplies solution-sample texts for both cases, so cancelling a file selection shows an info
 * message.
 */
package SourceFile;

class SolutionSampleMessages implements PreviewMessageSource {
	
	@Override
	public String getCancelMessage() {
		return Messages.getString("klausurview.solutionsampleaction.in.creation.canceled");
	}
	
	@Override
	public String getErrorMessage() {
		return Messages.getString("paperview.er.couldnotcreatesampsolnofile");
	}
	
}
