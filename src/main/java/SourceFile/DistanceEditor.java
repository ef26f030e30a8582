/*
 * Edits a paper distance block whose only own field is an integer distance in millimetres, shown
 * after an "Abstand" row label with an "mm" suffix. setItem loads the item's distance with change
 * notifications suppressed, showItem writes the field back into the item and binds its value, and
 * newItem builds a fresh item from the field. Values outside 1 to 150 produce a format hint, and 5
 * is both the reset value and the fallback when the field yields no integer.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class DistanceEditor extends AbstractBlockEditor {
	private static final Logger logger = Logger.getLogger(DistanceEditor.class
			.getName());
	private NumberField distance;

	public DistanceEditor(boolean full, boolean extra, boolean translate) {
		super(full, extra, false, translate);
	}

	@Override
	public void createFields() {
		super.createFields();
		distance = ComponentFactory.createIntegerField(4, this);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.PAPER_DISTANCE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.PAPER_DISTANCE.getLabel();
	}

	@Override
	protected void addFields(MigPanel p) {
		super.addFields(p);
		ComponentFactory.addRow(p, "Abstand");
		// split(2) shares this cell with the unit label added next, so the "mm" sits right after
		// the field.
		p.add(distance, new CC().growX().split(2));
		p.add(ComponentFactory.createLabel2("mm"));
	}

	public void setItem(DistanceItem item) {
		super.setItem(item);
		disableChanges();
		distance.setInt(item.getDistance());
		enableChanges();
	}

	public DistanceItem newItem() {
		return new DistanceItem(distance.getIntOrDefault(5));
	}

	@Override
	public void resetFields() {
		distance.setInt(5);
	}

	public void showItem(DistanceItem item) {
		item.setDistance(distance.getIntOrDefault(5));
		bindValue(item, item.getBinding());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		distance.setEditable(readOnly);
	}

	@Override
	public String getFormatHint() {
		// With 5 as the fallback, an empty field gives no hint; 0 gives the minimum message and
		// 151 the maximum one.
		final int distInt = distance.getIntOrDefault(5);
			if (distInt < 1) {
				return "Der Abstand muss mindestens 1mm betragen";
			} else if (distInt > 150){
				return "Der Abstand darf höchstens 150mm betragen";
			}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return distance;
	}

	@Override
	public void refresh() {
		distance.notifyIfChanged();
	}

	@Override
	public void showItem(Item item) {
		showItem((DistanceItem) item);
	}

	@Override
	public void setItem(Item item) {
		setItem((DistanceItem) item);
	}

	@Override
	public Item getDefaultItem() {
		return newItem();
	}
}
