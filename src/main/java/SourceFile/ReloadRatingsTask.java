/*
 * Action that reloads all ratings from the current database, shown with the refresh-data toolbar
 * icon and a delayed progress dialog.
 */
package SourceFile;

import java.util.List;

public class ReloadRatingsTask extends ParameterizedAction {

    @Override
    public void execute() {
        Application.getDatabase().reloadRatings();
    }

    @Override
    public String getName() {
        return "Bewertungen neu laden";
    }

    @Override
    public String getImageIconName() {
        return "tb_refresh_data";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getDescription() {
        return "Bewertungen neu laden";
    }

    @SuppressWarnings("unused")
    public String validateRatings(List<Course> value) {
        return null;
    }
    
	@Override
	public String check(Object value) {
		return validateRatings((List<Course>)value);
	}
}
