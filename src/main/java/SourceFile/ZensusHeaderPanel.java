/*
 * Header whose top bar stacks in one column: optional info components, a changelog banner when a
 * previous version exists, a sandbox icon and label, then account and sub-area labels. When
 * buildLayout is true, evaluation and response-rate labels follow. createTopBar builds this panel
 * once and caches it. updateLabels fills the texts from the current user and database and does
 * nothing before the panel exists. Colors and icon come from fixed theme constants.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * The header with infos like account, sub-area, evaluation and response-rate.
 */
public class ZensusHeaderPanel extends TileGridPanel {
	private JPanel panel;
	private JLabel accountLabel;
	private JLabel subAreaLabel;
	private JLabel evaluationLabel;
	private JLabel responseRateLabel;
	private JLabel sandboxLabel;
	private JLabel sandboxIconLabel;

	private ChangelogBanner extraComponent;
public ZensusHeaderPanel(Application app) {
	super(app);
}

	@NotNull
	@Override
	protected String getIconName() {
		return "Zensus7_Wort_Bild_Marke"; //NON-NLS
	}

	/**
	 * Retrieve the primary color of the zensus-header.
	 *
	 * @return the color
	 */
	@NotNull
	@Override
	protected Color getPrimaryColor() {
		return AbstractZensusTheme.LIGHT_COLOR;
	}

	/**
	 * Retrieve the secondary color of the header-panel.
	 * 
	 * @return the color
	 */
	@NotNull
	@Override
	protected Color getSecondaryColor() {
		return AbstractZensusTheme.BLUE_COLOR;
	}

	/**
	 * Retrieve the tile color for the zensus-header.
	 * 
	 * @return the color
	 */
	@NotNull
	@Override
	protected Color getTileColor() {
		return AbstractZensusTheme.DARK_COLOR;
	}

	@Override
	public void updateLabels() {
		super.updateLabels();
		// The labels are created in createTopBar, so an update before that has run must stop here.
		if (panel == null) {
			return;
		}

		// The sandbox icon and label are visible only in test mode.
		sandboxIconLabel.setVisible(Initializer.isTestMode());
		sandboxLabel.setVisible(Initializer.isTestMode());

		accountLabel.setText("<html><b>Konto:</b> " + createColumn()); // NON-NLS

		// Without a database, placeholder texts appear: "Test" for sub-area and evaluation, and
		// 51% for the response rate.
		Evaluation evaluation = Application.hasDatabase() ? Application.getDatabase() : null;
		subAreaLabel.setText("<html><b>Teilbereich:</b> " + (evaluation == null ? "Test" : evaluation.getSubArea().getName())); // NON-NLS

		// buildLayout must return the same value here as when the panel was built, since the
		// evaluation labels exist only if it was true then.
		if (buildLayout()) {
			evaluationLabel.setText("<html><b>Evaluation:</b> " + (evaluation == null ? "Test" : evaluation.getName())); // NON-NLS
			responseRateLabel
					.setText("<html><b>R\u00fccklauf:</b> " + (evaluation == null ? "51%" : evaluation.getSummary().getResponseRate())); // NON-NLS
		}

		if (extraComponent != null) {
			extraComponent.refresh();
		}
	}

	@NotNull
	@Override
	protected JPanel createTopBar() {
		if (panel == null) {
			// hideMode 2 makes hidden components, such as the sandbox labels outside test mode,
			// take no space. wrapAfter 1 puts each component on its own row, and the rows are
			// aligned to the bottom.
			LC layout = new LC().hideMode(2).wrapAfter(1).insets("0");
			panel = new JPanel(new MigLayout(layout, null, new AC().align("bottom")));

			for (JComponent labels : createInfo()) {
				panel.add(labels);
			}

			if (ChangelogLoadTask.hasPreviousVersion()) {
				extraComponent = new ChangelogBanner();
				panel.add(extraComponent);
			}

			sandboxIconLabel = new JLabel(new ImageIcon(ImageLoader.loadImageSized("sandbox", new Dimension(50, 50))));
			panel.add(sandboxIconLabel);

			sandboxLabel = GuiFactory.createLabel3(HtmlTags.wrapBold("Sandbox-Modus: ") + "an");
			panel.add(sandboxLabel);

			accountLabel = GuiFactory.createLabel();
			panel.add(accountLabel);

			subAreaLabel = GuiFactory.createLabel();
			panel.add(subAreaLabel);

			if (buildLayout()) {
				evaluationLabel = GuiFactory.createLabel();
				panel.add(evaluationLabel);
				responseRateLabel = GuiFactory.createLabel();
				panel.add(responseRateLabel);
			}

			// Runs only after every label exists and panel is assigned, since updateLabels returns
			// early while panel is null.
			updateLabels();

			panel.setOpaque(false);
		}
		return panel;
	}

	@Override
	List<JComponent> createInfo() {
		return new ArrayList<>();
	}

	/**
	 * Builds the account text: the login name, plus " (LDAP)" for LDAP users and the role's
	 * display name in parentheses unless the role is MANAGE. For example, an LDAP user with
	 * another role gets "name (LDAP) (Role)". A null user gives "Test".
	 */
	private String createColumn() {
		User user = Application.getUser();
		if (user == null) {
			return "Test";
		}

		String name = user.getLoginName();
		if (user.usesLdap()) {
			name += " (LDAP)";
		}
		if (user.getRole() != AreaRole.MANAGE) {
			name += " (" + user.getRole().getDisplayName() + ")";
		}
		return name;
	}

	protected boolean buildLayout() {
		return true;
	}
}
