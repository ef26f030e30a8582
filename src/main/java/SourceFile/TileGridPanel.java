/*
 * Lays out the home screen as a grid of tile buttons below a top bar and a logo, with colours,
 * icon and top bar supplied by sub-classes. The constructor calls rebuild(), which clears the
 * panel, runs buildLayout() and then refresh(). With an Application, the buttons come from its
 * perspectives and open them when clicked. Without one, a fixed set of labelled buttons is shown.
 * Three row panels stack in the first column, beside two column panels that span three rows and
 * hold the subordinate and special perspectives.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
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
import org.jetbrains.annotations.NotNull;

public abstract class TileGridPanel extends JPanel implements MainScreenContent
{
	protected final Application app;

	/**
	 * Shared by every cell: cells push and grow, and the size group gives them all the same size.
	 */
	private final static CC CELL_CONSTRAINTS = new CC().push().grow().sizeGroup("standard");
	private static ButtonUI LIST_BUTTON_UI = new DefaultColorScheme(null,6, 160);
	/**
	 * Built once when the class loads, from the config at that moment.
	 */
	private static ButtonUI TILE_BUTTON_UI = new DefaultColorScheme(Application.getConfig().getFooterColor(),4, 100);


	public TileGridPanel(Application app) {
		this.app = app;
		// rebuild runs while the sub-class is still being constructed, so its abstract getters
		// must not depend on sub-class fields.
		rebuild();
	}

	private void buildLayout() {
		setBackground(Application.getConfig().getTitleColor());
		// Three columns weighted 500, 130 and 130, and four rows. The first row aligns to the
		// bottom for the top bar, and the other three grow equally. wrapAfter(3) starts a new row
		// after every three cells.
		setLayout(new MigLayout(new LC().insets("5", "30", "30", "0").fill().wrapAfter(3),
				new AC().fill().grow(500).gap("20")
						.fill().grow(130).gap("0")
						.fill().grow(130).gap("10"),
				new AC().align("bottom").gap("20")
						.fill().grow(100).gap("20")
						.fill().grow(100).gap("20")
						.fill().grow(100).gap("30")
		));
		// The top bar, spacer and logo share one split cell that spans all columns.
		add(createTopBar(), new CC().spanX().split(3));

		JPanel spacer = new JPanel();
		spacer.setOpaque(false);
		// The spacer's high grow priority takes the spare width, pushing the logo to the right.
		add(spacer, new CC().pushX().growX().growPrioX(200));

		JLabel logoLabel = new JLabel(new ImageIcon(ImageLoader.loadImageSized(getIconName(), SwingHelpers.WIDE_DIALOG_SIZE)));
		logoLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		logoLabel.setOpaque(false);
		add(logoLabel, new CC().gapX("0","5"));

		if (app!=null) {
			List<AbstractTilePanel> mainPerspectives = app.getMainPerspectives();
			List<AbstractTilePanel> subPerspectives = new ArrayList<>();
			subPerspectives.addAll(app.getSubordPerspectives());
			subPerspectives.addAll(app.getSpecialPerspectives());
			// Each side column gets half the sub-perspectives rounded up, but at least 4 cells.
			// For example, 9 give 5.
			int colSpan = Math.max(4, subPerspectives.size() /2 + subPerspectives.size() %2);

			JPanel topPanel = createRow(getTileColor());
			// The main perspectives fill three rows of three: indices 0 to 2 here, 3 to 5 and 6 to
			// 8 below.
			addTiles(topPanel,LIST_BUTTON_UI,  mainPerspectives, 0, 3, 1);
			add(topPanel);

			JPanel midCol = createColumn();
			// Step 2 splits the list: even indices go to the middle column and odd ones to the
			// right column. For example, 0,2,4,6,8 and 1,3,5,7,9.
			addTiles(midCol,TILE_BUTTON_UI,  subPerspectives, 0, colSpan, 2);
			add(midCol, new CC().spanY(3));
			JPanel rightCol = createColumn();
			addTiles(rightCol,TILE_BUTTON_UI,  subPerspectives, 1, colSpan,  2);
			add(rightCol, new CC().spanY(3));

			JPanel midPanel = createRow(getSecondaryColor());
			addTiles(midPanel,LIST_BUTTON_UI,  mainPerspectives, 3, 3,  1);
			add(midPanel);

			JPanel bottomPanel = createRow(getPrimaryColor());
			addTiles(bottomPanel,LIST_BUTTON_UI,  mainPerspectives, 6, 3,  1);
			add(bottomPanel);
		}
		else {
			// Without an Application, fixed keys and labels are shown, and these buttons get no
			// action listeners.
			JPanel topPanel = createRow(getTileColor());
			addButtons(topPanel, LIST_BUTTON_UI,
					"mp_stammdaten", "Stammdaten",
					"mp_katalogdesigner", "Katalogdesigner",
					"mp_portal", "Portal");
			add(topPanel);

			JPanel midCol = createColumn();
			addButtons(midCol, TILE_BUTTON_UI,
					"np_studip", "Stud.IP",
					"mp_spezial", "Aufgaben",
					"np_katalogverwaltung", "Kataloge",
					"np_archiv", "Archiv",
					"np_dokumente", "Dokumente");
			add(midCol, new CC().spanY(3));

			JPanel rightCol = createColumn();
			// The final null pair leaves an empty cell.
			addButtons(rightCol, TILE_BUTTON_UI,
					"np_email", "E-Mail",
					"np_evaluationen", "Evaluationen",
					"np_dokumente", "Dokumente",
					"mp_spezial", "Spezial",
					null, null);
			add(rightCol, new CC().spanY(3));

			JPanel midPanel = createRow(getSecondaryColor());
			addButtons(midPanel, LIST_BUTTON_UI,
					"mp_drucken", "Druck",
					"mp_scanverarbeitung", "Scanverarbeitung",
					"mp_tokens", "Tokens");
			add(midPanel);

			JPanel bottomPanel = createRow(getPrimaryColor());
			addButtons(bottomPanel, LIST_BUTTON_UI,
					"mp_auswertungen", "Auswertungen",
					"mp_export", "Rohdaten",
					"mp_rohdaten", "B\u00f6gen");
			add(bottomPanel);
		}


	}

	@Override
	public void updateLabels()
	{
		// infoPanel exists only after createInfo has run. Until then, updating the labels does
		// nothing.
		if (infoPanel!=null) {
			infoPanel.checkForUpdates();
		}
	}

	private UpdateStatusPanel	infoPanel;

	@NotNull
	protected abstract Color		getPrimaryColor();

	@NotNull
	protected abstract Color		getSecondaryColor();

	@NotNull
	protected abstract Color		getTileColor();

	@NotNull
    @NonNls
    protected abstract String		getIconName();


	List<JComponent> createInfo()
	{
		infoPanel = new UpdateStatusPanel();
		return List.of(infoPanel);
	}

	/**
	 * Create the top bar.
	 */
	@NotNull
	protected abstract JPanel createTopBar();

	@Override
	public void refresh()
	{
		updateLabels();
	}

	@Override
	public void init() {

	}

	@Override
	public Component getView()
	{
		return this;
	}

	@Override
	public void rebuild()
	{
		// Clearing first lets rebuild run repeatedly without duplicating components.
		removeAll();
		buildLayout();
		refresh();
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
	public boolean isActive()
	{
		return true;
	}

	private JPanel createRow(Color background) {
		JPanel result = new JPanel(new MigLayout(new LC().insetsAll("25").gridGap("25", "0")));
		result.setBackground(background);
		result.setOpaque(true);
		return result;
	}

	private JPanel createColumn() {
		JPanel subPerspCol = new JPanel(new MigLayout(new LC().insets("0", "10", "0", "20").gridGap("0","20").wrapAfter(1)));
		subPerspCol.setOpaque(false);
		return subPerspCol;
	}

	private void addButtons(JPanel panel, ButtonUI buttonUI, String... labelledProviders) {
		// The arguments are key/label pairs, so their count must be even. A null key adds an empty
		// label to keep the cell.
		for (int i = 0; i < labelledProviders.length; i += 2) {
			if (labelledProviders[i]==null) {
				panel.add(new JLabel(), CELL_CONSTRAINTS);
				continue;
			}
			panel.add(new ImageButton(labelledProviders[i], labelledProviders[i+1],
					buttonUI, getButtonSpan()), CELL_CONSTRAINTS);
		}
	}

	protected int getButtonSpan()
	{
		return 1;
	}

	private void addTiles(JPanel panel, ButtonUI buttonUI, List<AbstractTilePanel> perspectives,
			int start, int stride, int step) {
		for (int i = 0; i < stride; i++) {
			int k = start+i*step;
			// Indices past the end and null entries become empty labels, so each row and column
			// keeps its number of cells.
			if ((k>= perspectives.size()) || perspectives.get(k)==null) {
				panel.add(new JLabel(), CELL_CONSTRAINTS);
				continue;
			}
			MainScreenPage panelPerspective = perspectives.get(k);
			ImageButton b = new ImageButton(panelPerspective.getKey(), panelPerspective.getShortTitle(),
					buttonUI, getButtonSpan());
			b.setToolTipText(panelPerspective.getDescription());
			// The lambda captures this entry, so each button opens its own perspective.
			b.addActionListener(e -> app.openPerspective(panelPerspective, false, null));
			panel.add(b, CELL_CONSTRAINTS);
		}
	}
}
