/*
 * Builds the start screen in a three-column MigLayout. The first row holds the wizard content, the
 * primary link and the logo between two side bands. Two rows of four perspective buttons follow,
 * on bands in the border color and in steel blue, and the bottom row holds version and licence
 * information. Each band is a BandPanel2, which paints its color only as a stripe through the
 * middle 40 % of its height, so the rows read as horizontal stripes behind the buttons. rebuild
 * clears and rebuilds everything; the constructor and dispose both call it.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class StartPage extends JPanel implements MainScreenContent
{
	private static final Dimension ZERO_SIZE = new Dimension(0, 0);
	private static final ButtonUI BUTTON_UI = new DefaultColorScheme(null, 6, 160);
	private final KlausApplication controller;
	private final ActivatableView contentProvider;
	private IconTextButton actionButton = null;

	public StartPage(KlausApplication controller)
	{
		this.controller = controller;
		contentProvider = controller.createWizardPanel();
		rebuild();
	}

	void buildLayout()
	{
		setBackground(Application.getConfig().getBackgroundColor());
		// Wraps after three components, so each row is a left band, a center cell and a right
		// band. The row constraints put gaps of 60, 60 and 20 between the rows.
		setLayout(new MigLayout(new LC().insets("40 30").gridGapX("0").wrapAfter(3), new AC().fill(), new AC().gap("60").fill().gap("60").fill().gap("20").gap("null")));
		JPanel SecondBand = createBand(getBackground());
		SecondBand.add(contentProvider.createComponent(), new CC().spanX(2).grow().push());
		// Assumes contentProvider is a StatusGroupPanel and that there is at least one special
		// perspective; the first one becomes the primary link in its header.
		addPrimaryButton(((StatusGroupPanel)contentProvider).getHeaderPanel(), controller.getSpecialPerspectives().get(0));
		addLogoLabel(SecondBand);
		add(createBand(getBackground()));
		add(SecondBand, new CC().width("1200"));
		// The center cell is 1200 wide, and the right band takes all extra width through pushX.
		add(createBand(getBackground()), new CC().pushX());
		// Main perspectives come first, then subordinate ones. At least eight are needed, since
		// indices 0 to 7 are read; entries beyond eight are not shown.
		Vector<AbstractTilePanel> secPan = new Vector<>();
		secPan.addAll(controller.getMainPerspectives());
		secPan.addAll(controller.getSubordPerspectives());
		JPanel LineOne = createBand(KlausToolbarTheme.BORDER_COLOR);
		addActionButton(LineOne, secPan.get(0));
		addActionButton(LineOne, secPan.get(1));
		addActionButton(LineOne, secPan.get(2));
		addActionButton(LineOne, secPan.get(3));
		// The height of 240 sets the row height, so the stripe is about 96 pixels high starting at
		// 72 (240 × 0.3 rounded).
		add(createBand(KlausToolbarTheme.BORDER_COLOR), new CC().height("240"));
		add(LineOne);
		add(createBand(KlausToolbarTheme.BORDER_COLOR));
		JPanel LineTwo = createBand(UiConstants.STEEL_BLUE);
		addActionButton(LineTwo, secPan.get(4));
		addActionButton(LineTwo, secPan.get(5));
		addActionButton(LineTwo, secPan.get(6));
		addActionButton(LineTwo, secPan.get(7));
		add(createBand(UiConstants.STEEL_BLUE), new CC().height("240"));
		add(LineTwo);
		add(createBand(UiConstants.STEEL_BLUE));
		JPanel ThridBand = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ThridBand.setBackground(getBackground());
		addVersionInfo(ThridBand);
		// Spans all three columns and aligns to the bottom, pushing the version info to the lower
		// right.
		add(ThridBand, new CC().push().spanX().alignY("100%"));
	}

	private JPanel createBand(Color backgroundColor)
	{
		// Four equal columns in one size group with 20-pixel gaps give four buttons of equal width
		// per row. The band background is the page color, so only the painted stripe shows the
		// band color; opacity makes the page color fill behind the stripe.
		JPanel panel = new BandPanel2(this, new MigLayout(new LC().insets("0").minWidth("30"), new AC().fill().grow().sizeGroup("v").gap("20").fill().grow().sizeGroup("v").gap("20").fill().grow().sizeGroup("v").gap("20").fill().grow().sizeGroup("v"), new AC().fill().grow().sizeGroup("h")), backgroundColor);
		panel.setBackground(getBackground());
		panel.setOpaque(true);
		return panel;
	}

	private void addActionButton(JPanel panel, final AbstractTilePanel content)
	{
		ImageButton button = content.createButton(BUTTON_UI);
		button.setToolTipText(content.getDescription());
		button.addActionListener(e -> controller.openPerspective(content, false, null));
		panel.add(button);
	}

	/**
	 * The link is created only once and reused on every rebuild, so its listener is never added
	 * twice. Later calls keep the content from the first call.
	 */
	private void addPrimaryButton(JPanel panel, final AbstractTilePanel content)
	{
		if(actionButton == null)
		{
			actionButton = content.createLink();
			actionButton.setToolTipText(content.getDescription());
			// The fixed size matters because IconTextButton reports its current size as its
			// preferred size; a height of 28 gives 20-pixel icons.
			actionButton.setSize(new Dimension(120, 28));
			actionButton.addActionListener(e -> controller.openPerspective(content, false, null));
		}
		panel.add(actionButton);
	}

	private void addLogoLabel(JPanel panel)
	{
		JLabel child = new LogoLabel(getLogoName());
		child.setVerticalAlignment(SwingConstants.CENTER);
		child.setHorizontalAlignment(SwingConstants.RIGHT);
		child.setOpaque(false);
		// Zero preferred and minimum size keep the logo from driving the layout; it only grows
		// into the fourth column, after the two content columns and one skipped cell.
		fixSize(child);
		panel.add(child, new CC().skip(1).grow());
	}

	private void addVersionInfo(JPanel panel)
	{
		MigPanel infoPanel = new MigPanel(new LC().insets("0").gridGapY("3").wrapAfter(1));
		infoPanel.setOpaque(false);

		JLabel version = GuiFactory.createLabel(Messages.getString("klausmain.version", Initializer.getReleaseVersion()), null, UiConstants.PLAIN_FONT_12, SwingConstants.RIGHT);
		version.setForeground(UiConstants.DARK_SLATE);
		infoPanel.add(version, new CC().alignX("right"));
		// With an inactive licence, only the version is shown. A demo licence adds a note and an
		// underlined link on one line (split 2); any other licence shows the licensee.
		if (Initializer.isLicenceActive())
		{
			if (Initializer.isDemoLicence())
			{
				JLabel label = GuiFactory.createLabel(Messages.getString("klausmain.in.demoversion"), (String) null, UiConstants.PLAIN_FONT_12);
				label.setForeground(UiConstants.DARK_SLATE);
				LicenceInfoDialog licenceInfoDialog = new LicenceInfoDialog();
				JLabel legend = GuiFactory.createLabel("<html><u>" + Messages.getString("klausmain.li.register.product") + "</u></html>", null, UiConstants.PLAIN_FONT_12, SwingConstants.RIGHT);
				Dimension size = legend.getPreferredSize();
				legend.setForeground(UiConstants.DARK_SLATE);
				legend.setSize(size);
				legend.setMinimumSize(size);
				legend.setMaximumSize(size);
				legend.addMouseListener(new ActionCursorListener(this, licenceInfoDialog));
				infoPanel.add(label, new CC().split(2).alignX("right"));
				infoPanel.add(legend, new CC().alignX("right"));
			}
			else
			{
				JLabel label = GuiFactory.createLabel(Initializer.getLicence().getLicensee(), UiConstants.PLAIN_FONT_12);
				label.setForeground(UiConstants.DARK_SLATE);
				infoPanel.add(label, new CC().alignX("right"));
			}
		}
		panel.add(infoPanel);
	}

	@NonNls
	String getLogoName()
	{
		String logoName;
		// The order sets priority: online wins over the English logo, and English wins over
		// isImsProduct().
		if(KlausMain.isOnline())
		{
			logoName = "klaus-startseite-online";
		}
		else if("en".equals(Language.getDefaultLanguage().getTwoLetterCode()))
		{
			logoName = "edgar-logo";
		}
		else if(KlausMain.isImsProduct())
		{
			logoName = "Klaus5-papierIMS-Logo";
		}
		else
		{
			logoName = "Klaus5-papier-Logo";
		}
		return logoName;
	}

	private static void fixSize(JComponent component)
	{
		component.setPreferredSize(ZERO_SIZE);
		component.setMinimumSize(ZERO_SIZE);
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public void rebuild()
	{
		// removeAll comes first so that a rebuild does not add the components twice.
		removeAll();
		buildLayout();
	}

	@Override
	public void dispose()
	{
		rebuild();
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}

	@Override
	public void updateLabels()
	{
		contentProvider.updateIfActive();
	}

	@Override
	public void init()
	{
	}

	@Override
	public Component getView()
	{
		return this;
	}

	@Override
	public void refresh()
	{
		// refresh does no more than forward to updateLabels, which asks the content provider to
		// update itself.
		updateLabels();
	}

}
