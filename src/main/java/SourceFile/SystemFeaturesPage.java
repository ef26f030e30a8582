/*
 * Settings view listing system-wide feature switches over the feature options and the paid feature
 * parameters. It creates the feature table model and the feature detail panel on first request and
 * keeps both. The table allows single selection only, matching the detail panel, which edits one
 * feature at a time. Rows are loaded through a context resolver bound to this page and the global
 * settings owner.
 */
package SourceFile;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class SystemFeaturesPage extends ParamSettingsView {
	private FeatureTableModel tableModel2;

	public SystemFeaturesPage() {
		// Only the detail level and the two option sources are supplied, and all other constructor
		// arguments are null.
		super(null, null, null, null, null, null, null, null, DetailLevel.FULL, FeatureOptions.getInstance(), PaidFeatureParams.getInstance());
	}

	@Override
	protected List<DataSection<List<Setting2>>> getExtraActions() {
		return null;
	}

	@Override
	protected ScrollablePanel createHeader2(Color bg) {
		ScrollablePanel panel = new ScrollablePanel();
		panel.setBackground(bg);
		final String description = "Hier können Sie Features der Lösung passend zu Ihrem Prozess aktivieren und deaktivieren. Anwenderinnen und Anwender sehen dann nur die für sie passenden Bedienelemente. Die Einstellung gilt für alle Teilbereiche und Projekte - auch für bereits erstellte - und wird ab dem Neustart des Programms wirksam.<br/>Bei \"Notiz\" können Sie wichtige Informationen eintragen, z.B. weshalb ein Feature aktiviert wurde oder aktiv bleiben muss. Klicken Sie hierzu einfach in das entsprechende Feld.";
		JLabel descLabel = GuiFactory.createLabel2(HtmlTags.wrapHtml(description));
		descLabel.setBackground(bg);
		descLabel.setForeground(Color.WHITE);
		panel.add(descLabel, new CC().pushX());
		return panel;
	}

	@Override
	protected int getSelectionMode() {
		return ListSelectionModel.SINGLE_SELECTION;
	}

	@Override
	public DbParamsTableModel getTableModel() {
		// Built and loaded once on first request; later calls return the same instance without
		// loading again.
		if (tableModel2 == null) {
			ContextResolver contextResolver = new ContextResolver(this, FeatureOptions.getSettingsOwner());
			tableModel2 = new FeatureTableModel(this, contextResolver);
			tableModel2.load(specs, contextResolver, contextResolver, this);
		}
		return tableModel2;
	}

	@Override
	public void applyParamValue(Setting2 p) {

	}

	@Nullable
	@Override
	public FormField[] getActions() {
		return null;
	}

	@Override
	protected String isShowErrorDialog() {
		return getToolTipText();
	}

	@Override
	public AbstractModelEditor<Setting2> getTitle() {
		// Returns the detail editor, created once as a feature detail panel bound to this page.
		if (paramModel == null) {
			paramModel = new FeatureDetailPanel(this);
		}
		return paramModel;
	}

	@Override
	public String getFinishError() {
		return "Systemweite Features";
	}

	@Override
	public String getAction() {
		return "Systemweit Features ein- und ausschalten";
	}

	@Override
	protected void onAttach() {

	}

	@Override
	public void setData(Object item) {
		// The item is cast to a setting, so anything else passed here fails with a
		// ClassCastException.
		applyParamValue((Setting2) item);
	}

	@Override
	public AbstractDataTableModel onLeave() {
		// Leaving the page returns the table model, creating and loading it first if needed.
		return getTableModel();
	}

}
