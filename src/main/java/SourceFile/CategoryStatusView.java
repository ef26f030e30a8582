/*
 * Adds no behaviour to RawDataView; it only supplies three message-bundle texts and an icon name.
 */
package SourceFile;

/**
 * Status der Freitextkategorisierung.
 *
 *
 */
public class CategoryStatusView extends RawDataView {

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("questorpro.categorystatusview.ti");
	}
	
	@Override
	public String getFinishError() {
		return Messages.getString("questorpro.categorystatusview.cat.ti");
	}
	
	@Override
	public String getAction() {
		return Messages.getString("questorpro.categorystatusview.tt");
	}
	
	@Override
	public String getIconName() {
		return "category_status";
	}
}
