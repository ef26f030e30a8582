/*
 * Groups the default-value panels into one tabbed view: the portal settings panel comes first,
 * then one panel per result kind, each made by createChild.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class DefaultsTab extends TabbedView {
	private ArrayList<AbstractView> children;
	@Override
	public String getFinishError() {
		return "Vorgaben";
	}
	@Override
	public List<? extends AbstractView> getTabs() {
		// Built on the first call only, so later calls return the same list.
		if(children == null) {
			children = new ArrayList<>();
			children.add(createChild(PortalSettings.getInstance()));
			for(ParamGroup2 key : ResultHtmlPage.getResultKinds()) {
				children.add(createChild(key));
			}
		}
		return children;
	}
	protected AbstractView createChild(ParamGroup2 k) {
		return new DefaultValuesPanel(k);
	}
	@Override
	protected String isShowErrorDialog() {
		return "Vorgaben für neue Evaluationen anpassen";
	}
	@Override
	public String getTitleKey() {
		return "Anpassen";
	}
	@Override
	public String getAction() {
		return isShowErrorDialog();
	}
	@Override
	public String getIconName() {
		return "specifications";
	}
}
