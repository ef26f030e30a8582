/*
 * Tab that edits which sub-areas the account selected in an ApiAccountsPage may reach. The choice
 * is stored in the account's tb_allowlist attribute as an empty string for none, __all__ for all,
 * or comma-separated area numbers. The constructor lays out a mode combo box and one checkbox per
 * non-archived area, keyed by area number. The area list is read again on each update, so areas
 * without a checkbox are skipped. refresh picks the mode from the attribute, the combo box's
 * listener then resets the checkboxes, and setData writes the mode and the checked areas back and
 * saves the account.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class SubAreaAccessEditor extends ObservableTab<PortalAccount>
{
	private JScrollPane sp;
	/**
	 * Maps area number to its checkbox and is filled once in the constructor.
	 */
	private HashMap<Integer, JCheckBox> checkBoxes = new HashMap<>();
	private JComboBox<SubAreaMode> comboBox;
	final ApiAccountsPage owner;

	public SubAreaAccessEditor(ApiAccountsPage owner)
	{
		super();
		this.owner = owner;
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap("rel").align("left"));

		comboBox = new JComboBox<>();

		for (SubAreaMode m : SubAreaMode.values())
		{
			comboBox.addItem(m);
		}
		panel.add(GuiFactory.createLabel2("Zugriff auf"));
		panel.add(comboBox);
		// JComboBox.setSelectedItem fires an action event even when the item does not change, so
		// every refresh ends up running updateCheckBoxes.
		comboBox.addActionListener(evt -> updateCheckBoxes());

		List<Area2> all = Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED);
		for (Area2 area : all)
		{
			panel.add(GuiFactory.createLabel2(area.getName6()));
			ListenedCheckBox check = GuiFactory.createPlainCheckBox();
			checkBoxes.put(area.getNumber(), check);
			panel.add(check);
		}

		sp = GuiFactory.createScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	@Override
	public JComponent getComponent()
	{
		return sp;
	}

	@Override
	public String getTabName()
	{
		return "Teilbereiche";
	}

	@Override
	public void refresh()
	{
		PortalAccount pa = (PortalAccount) owner.getSelected();
		if (pa == null)
		{
			// With no account, NONE clears and disables every box.
			comboBox.setSelectedItem(SubAreaMode.NONE);
			return;
		}

		String allowList = pa.getAttribute("tb_allowlist");
		if ("__all__".equals(allowList))
		{
			comboBox.setSelectedItem(SubAreaMode.ALL);
		}
		else if (allowList == null || allowList.isEmpty())
		{
			comboBox.setSelectedItem(SubAreaMode.NONE);
		}
		else
		{
			comboBox.setSelectedItem(SubAreaMode.SELECTED);
		}
	}

	private void updateCheckBoxes()
	{

		Object selectedItem = comboBox.getSelectedItem();
		boolean selected;
		boolean enabled;

		// NONE gives all boxes unchecked and disabled, and ALL gives all boxes checked and
		// disabled. SELECTED enables the boxes and then checks them from the stored list.
		if (selectedItem == SubAreaMode.NONE)
		{
			selected = false;
			enabled = false;
		}
		else if (selectedItem == SubAreaMode.ALL)
		{
			selected = true;
			enabled = false;
		}
		else
		{
			selected = false;
			enabled = true;
		}

		List<Area2> all = Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED);
		for (Area2 area : all)
		{
			JCheckBox check = checkBoxes.get(area.getNumber());
			if (check == null)
				continue;
			check.setSelected(selected);
			check.setEnabled(enabled);
		}

		if (selectedItem == SubAreaMode.SELECTED)
		{
			PortalAccount acc = (PortalAccount) owner.getSelected();
			if (acc == null)
				return;
			// die bisher hinterlegten auswählen
			String allowList = acc.getAttribute("tb_allowlist");
			// For example, "3,7" yields the ids "3" and "7", so the boxes for areas 3 and 7 are
			// checked. A stored __all__ matches no area, so switching from ALL to SELECTED starts
			// with every box unchecked.
			List<String> ids = allowList == null ? new LinkedList<>() : List.of(allowList.split(","));

			for (Area2 area : Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED))
			{
				JCheckBox check = checkBoxes.get(area.getNumber());
				// The ids are compared as strings, so the area number is turned into text first.
				if (check != null)
					check.setSelected(ids.contains("" + area.getNumber()));
			}
		}
	}

	@Override
	public void setData(@Nullable PortalAccount data)
	{
		// Without an account nothing is written or saved.
		if (data == null)
			return;

		Object selectedItem = comboBox.getSelectedItem();

		String restString;
		if (selectedItem == SubAreaMode.NONE)
		{
			restString = "";
		}
		else if (selectedItem == SubAreaMode.ALL)
		{
			restString = "__all__";
		}
		else
		{
			List<Object> stringList = new ArrayList<>();

			List<Area2> all = Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED);
			for (Area2 area : all)
			{
				JCheckBox check = checkBoxes.get(area.getNumber());
				if (check != null && check.isSelected())
				{
					stringList.add("" + area.getNumber());
				}
			}

			// For example, with areas 3 and 7 checked, the result is "3,7".
			restString = Stuff.join(stringList, ",", Object::toString);
		}

		data.setAttribute("tb_allowlist", restString);
		// The attribute is saved right away, and the owner is repainted so it shows the new value.
		data.save();

		owner.repaint();
	}

	@Override
	public String getTooltip()
	{
		return "Liste der Teilbereiche, auf die das Konto Zugriff hat";
	}
}
