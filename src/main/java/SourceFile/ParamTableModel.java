/*
 * Table model of settings filtered from parameter groups for one evaluation; load fills the rows,
 * and the column objects read them by index from the items array.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Tabellenmodell der Datenbankparameter eines Fachs.
 */
public class ParamTableModel extends AbstractDataTableModel {

	/**
	 * Built once by getColumns and reused afterwards.
	 */
	protected TableColumn2<?>[] columns;
	protected ParamGroup2[] sections;
	protected Setting2[] items;
	Area2 group;

	public void load(Area2 group, Evaluation source,
			@Nullable InhibitionPredicate inhibition, ParamGroup2[] params) {
		// A null group falls back to the current project.
		if (group == null) this.group = Application.getProject();
			else this.group = group;
		List<Setting2> params2 = new ArrayList<>();
		List<ParamGroup2> associated = new ArrayList<>();
		
		for (ParamGroup2 section : params) {
			for (Setting2 p : section.getParams()) {
				// A setting is kept only if it is applicable, does not match its condition for the
				// evaluation, and is not inhibited; a null inhibition inhibits nothing.
				if (p.isApplicable() && !p.matchesCondition(source) && (inhibition == null || !inhibition.isInhibited(p, source))) {
					params2.add(p);
					associated.add(section);
				}
			}
		}
		// With the default null comparator the rows keep group order; subclasses may return one to
		// sort them.
		Comparator<? super Setting2> order = getSortComparator();
		if (order != null) {
			params2.sort(order);
		}
		items = params2.toArray(new Setting2[0]);
		sections = associated.toArray(new ParamGroup2[0]);
	}
	
	protected Comparator<? super Setting2> getSortComparator() {
		return null;
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelDbParamForFach";
	}

	@Override
	public synchronized TableColumn2<?>[] getColumns() {
		if (columns == null) {
			List<TableColumn2<?>> result = new ArrayList<>();
			result.add(new NameColumn5(this));
			result.add(new DefaultValueColumn(this));
			result.add(new CurrentValueColumn(this));
			// The built-in default column appears only when the current project is the default
			// area.
			if (Application.getProject().equals(Area2.getDefault())) {
				result.add(new BuiltInDefaultColumn(this));
			}
			columns = result.toArray(new TableColumn2<?>[0]);
		}
		return columns;
	}

	public Setting2 getItem(int row) {
		return items[row];
	}

	@Override
	public int getRowCount() {
		// Before the first load there are no rows.
		if (items == null) return 0;
		return items.length;
	}

	@Override
	public Object getRowObject(int row) {
		return getItem(row);
	}
}
