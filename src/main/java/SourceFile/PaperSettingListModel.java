/*
 * Keeps its own list of settings and fires the matching list model events on each change, so an
 * attached JList stays in step. The whole list can be replaced, directly with setSettings or from
 * the data source with reload. Single calls add, remove or replace entries, and getSettings
 * returns a read-only view.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The paper settings of a {@link PaperSettingListController}'s list.
 */
public class PaperSettingListModel extends AbstractListModel<PaperSettings2> {

	private final List<PaperSettings2> settings = new ArrayList<PaperSettings2>();

	private PaperSettingListData data;

	/**
	 * Sets where {@link #reload()} reads the settings from.
	 */
	public void setData(final PaperSettingListData data) {
		this.data = data;
	}

	/**
	 * Reads the settings anew from the data; without data the list stays as it is.
	 */
	public void reload() {
		if (data != null) {
			setSettings(data.loadSettings());
		}
	}

	public void setSettings(final List<PaperSettings2> newSettings) {
		// The old size is taken before clearing, because the removal event must cover the rows the
		// view still shows.
		int oldSize = settings.size();
		settings.clear();
		// No event is fired for an empty list, since an interval from 0 to -1 has no rows.
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		settings.addAll(newSettings);
		if (!settings.isEmpty()) {
			fireIntervalAdded(this, 0, settings.size() - 1);
		}
	}

	public List<PaperSettings2> getSettings() {
		// A read-only view of the live list: it reflects later changes, but callers cannot change
		// the model through it without events firing.
		return Collections.unmodifiableList(settings);
	}

	public void addSetting(final PaperSettings2 setting) {
		settings.add(setting);
		// The new row is the last one; after the add, a list of 4 reports the interval 3 to 3.
		fireIntervalAdded(this, settings.size() - 1, settings.size() - 1);
	}

	public void removeSettings(final List<PaperSettings2> removed) {
		for (PaperSettings2 setting : removed) {
			// indexOf matches by equals, so an equal setting is removed in the listed one's place,
			// and settings not listed are skipped. Each removal fires at once with the index it
			// had at that moment.
			int index = settings.indexOf(setting);
			if (index >= 0) {
				settings.remove(index);
				fireIntervalRemoved(this, index, index);
			}
		}
	}

	/**
	 * Puts each given setting in the place of the listed one with the same id, or appends it when
	 * none is listed.
	 */
	public void replaceAll(final List<PaperSettings2> replacements) {
		for (PaperSettings2 setting : replacements) {
			int index = settings.indexOf(setting);
			// A match is replaced in its own row, keeping the list order. A setting with no match
			// goes to the end through addSetting, which fires the add event.
			if (index >= 0) {
				settings.set(index, setting);
				fireContentsChanged(this, index, index);
			} else {
				addSetting(setting);
			}
		}
	}

	/**
	 * Redraws all rows, e.g. after a name or the default of a setting changed.
	 */
	public void refresh() {
		if (!settings.isEmpty()) {
			fireContentsChanged(this, 0, settings.size() - 1);
		}
	}

	@Override
	public int getSize() {
		return settings.size();
	}

	@Override
	public PaperSettings2 getElementAt(final int index) {
		return settings.get(index);
	}
}
