/*
 * Gives no cancel message, so a cancelled preview shows no info.
 */
package SourceFile;

class PreviewMessages implements PreviewMessageSource {
	
	@Override
	public String getCancelMessage() {
		return null;
	}
	
	@Override
	public String getErrorMessage() {
		return Messages.getString("paperview.er.couldnotcreatepreviewnofile");
	}
	
}
