/*
 * Flags users for the users list's removal check: a user matches when it holds the parent of the
 * area the view currently shows, and describe gives the message for such users.
 */
package SourceFile;

class AreaUserSelectionFilter extends CollectionPredicate<User> {
	final AreaView area;
	final AreaUsersTab tab;

	AreaUserSelectionFilter(AreaUsersTab tabt, AreaView area2) {
		tab = tabt;
		area = area2;
	}
	@Override
	public boolean matches(User user) {
		// Read anew on each call through the tab's view, so the check follows the current
		// selection; without one nothing matches.
		Area2 filterArea = (Area2) tab.area.isVisibleOnEnter();
		if(filterArea == null) {
			return false;
		}
		Area2 parent = filterArea.getParent();
		if(parent == null || parent.equals(Area2.getRoot())) {
			return false;
		}
		return user.hasFach(parent);
	}
	@Override
	public String describe(User obj) {
		Area2 filterArea = (Area2) tab.area.isVisibleOnEnter();
		if(filterArea == null) {
			return null;
		}
		Area2 parent = filterArea.getParent();
		if(parent == null || parent.equals(Area2.getRoot())) {
			return null;
		}
		if(obj.hasFach(parent)) {
			return Messages.getString("areaview.usertab.err.noremove", new Object[0]);
		} else {
			return null;
		}
	}
}
