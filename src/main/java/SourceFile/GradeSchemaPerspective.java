/*
 * Shows and edits the exam's grade key. A schema combo box and a rounding combo box choose a
 * schema, applySchemaState turns its rows into point thresholds on the ScoringWidget, and
 * saveSettings writes the widget back to the exam model's rows and to the database settings for
 * the active schema and the minimum pass points. createContent builds the widgets and wires the
 * listener classes, which read the package-visible fields; refresh and reloadSchemas use those
 * widgets, so createContent must have run first. While this code changes the combo boxes it sets
 * listening to false, so listeners that check the flag ignore the events those changes fire.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GradeSchemaPerspective extends AbstractTilePanel {

	private static final Logger LOGGER = Logger.getLogger(GradeSchemaPerspective.class.getName());

	/**
	 * Fill colour of the header and title bar strips built in createContent.
	 */
	public static final Color backgroundColor = new Color(217, 238, 248);

	/**
	 * Shared schema built once, with a single row at 100 and a translated text; the static block
	 * adds that row when the class loads.
	 */
	public static final GradingSchema emptyGrading = new GradingSchema(Messages.getString("klausgrading.xx.emptygrading.name",
		new Object[0]), RoundMethod.NORMAL, false, false);

	static {
		emptyGrading.addRow(new GradeRow(100, Messages.getString("klausgrading.xx.emptygrading.text", new Object[0]), null), true);
	}
	private JButton newButton;
	private JButton deleteButton;
	/**
	 * Package-visible so the listener classes can read and drive these widgets.
	 */
	ScoringWidget gradeTable;
	AutoSizeComboBox schemaBox;
	AutoSizeComboBox roundMethodBox;
	
	private JLabel infoLabel;
	private GradingClauseComponent clausePanel;
	private CalcInfoPanel dynamicGradePanel;
	private ExamPartGradesPanel examPartPanel;
	private JLabel examPartLabel;
	
	/**
	 * Built once in createContent and run by EditSchemasListener; its submit listener calls
	 * reloadSchemas.
	 */
	EditGradingSchemasDialog schemaEditor;
	/**
	 * The application's absolute schema, set in refresh; comparing the selected item against it by
	 * identity decides whether the table is editing the custom schema.
	 */
	GradingSchema currentGrading;
	/**
	 * False while this class changes the combo boxes or the table, so listeners that check it skip
	 * the events those changes fire.
	 */
	boolean listening = true;
	int lastIndex = -1;

	private static ImageIcon starIcon;

	/**
	 * Set when saveSettings changes the exam model's rows; reset by refresh and read by reload to
	 * decide whether to clear the score cache.
	 */
	private boolean changed;

	/**
	 * Loads the icon on first use and reuses it afterwards; synchronized so that concurrent first
	 * calls load it only once.
	 */
	protected static synchronized ImageIcon getStarIcon() {
		if (GradeSchemaPerspective.starIcon == null) {
			GradeSchemaPerspective.starIcon = ImageLoader.loadIcon("star");
		}
		return GradeSchemaPerspective.starIcon;
	}

	public GradeSchemaPerspective() {
		this.gradeTable = new ScoringWidget(20);
	}

	@Override
	public String getDescription2() {
		// Without permission to change exam grading, the no-access text replaces the normal second
		// description.
		if (!KlausApplication.isExamGradingChangeable()) {
			return Messages.getString("klausgrades.err.no.access", new Object[0]);
		}
		return super.getDescription2();
	}

	@Override
	public String getSubtitle() {
		// When the perspective is locked and addLockedPerspective returns false, the fixed marker
		// text below is returned instead of the subtitle.
		if (KlausApplication.isGradePerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}
		return super.getSubtitle();
	}

	/**
	 * Returns null when grading cannot be changed or every check passes; otherwise it returns the
	 * message of the first failing check. scoreStats is read as minimum, maximum, duplicate count
	 * and mismatch count.
	 */
	public static String validateSchema() {
		if (!KlausApplication.isExamGradingChangeable()) {
			return null;
		}
		int sumMaxPoints = ScoreCache.sumMaxPoints();
		int[] scoreStats = ScoreCache.getScoreStats();
		int minPoints = scoreStats[0];
		int maxPoints = scoreStats[1];
		boolean duplicates = scoreStats[2] > 0;
		boolean mismatch = scoreStats[3] > 0;
		// The maximum in the stats must equal the sum of the question maximums; for example, 48
		// against 50 fails here before any other check runs.
		if (maxPoints != sumMaxPoints) {
			return Messages.getString("klausgrades.err.inplausible.maxpoints", new Object[0]);
		}
		if (minPoints < 0) {
			return Messages.getString("klausgrades.err.maxpoints.of.mingrade.must.be.more.than.zero",
				new Object[] { minPoints });
		}
		if (duplicates) {
			return Messages.getString("klausgrades.err.duplicate.grades", new Object[0]);
		}
		if (mismatch) {
			return Messages.getString("klausgrades.err.interval.mismatch", new Object[0]);
		}
		String reachableError = checkReachablePoints();
		if (reachableError != null) {
			return reachableError;
		}
		return null;
	}

	/**
	 * Looks only at the root block's direct children. The first child that is an exam part, is not
	 * a meta-questions block and for which ScoreCache reports absolute pass points yields the
	 * error; otherwise the result is null. Both validateSchema and isActive use it.
	 */
	private static String checkReachablePoints() {
		List<QuestionBlockChild> blocks = KlausApplication.getExamModel().getRootBlock().getChildren();
		for (QuestionBlockChild block : blocks) {
			QuestionBlock3 qb = block.getBlock();
			if (qb != null && qb.isExamPart() && !qb.isMetaQuestions() && ScoreCache.hasAbsolutePassPoints(qb)) {
				return Messages.getString("graphicalgradesperspective.er.more.points.than.reachable", new Object[0]);
			}
		}
		return null;
	}

	@Override
	public String getShortTitle() {
		return Messages.getString("klausgrades.bt.perspective", new Object[0]);
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return Messages.getString("klausgrades.ti.perspective", new Object[0]);
	}

	@Override
	protected JComponent createContent() {
		// One listener instance reacts to every change of the grade table and switches to the
		// custom schema through updateSchema.
		final SchemaChangeListener updateListener = new SchemaChangeListener(this);
		this.gradeTable.addActionListener(updateListener);
		this.roundMethodBox = GuiFactory.createActionBox(null);
		this.roundMethodBox.addItems(RoundMethod.values());
		this.schemaBox = GuiFactory.createActionBox(null);
		this.schemaBox.setRenderer(new SchemeCellRendererAlt());
		this.schemaBox.addActionListener(new SchemaComboListener(this));
		this.roundMethodBox.addActionListener(new RoundMethodListener2(this));
		this.schemaEditor = new EditGradingSchemasDialog();
		this.schemaEditor.setSubmitListener(new SubmitListener2(this));
		final TextButton editschemas = GuiFactory.createButton(Messages.getString("klausgrades.bt.editschemas", new Object[0]));
		editschemas.addActionListener(new EditSchemasListener(this));
		this.newButton = GuiFactory.createButton(Messages.getString("klausgrading.bt.new", new Object[0]),
			ImageLoader.loadIcon("flag_small"));
		this.newButton.addActionListener(new NewGradeListener(this));
		this.deleteButton = GuiFactory.createButton(Messages.getString("klausgrading.bt.delete", new Object[0]),
			ImageLoader.loadIcon("flag_small"));
		this.deleteButton.addActionListener(new DeleteGradeListener(this));
		this.infoLabel = GuiFactory.createLabel();
		this.infoLabel.setBorder(new EmptyBorder(10, 20, 10, 20));

		this.schemaBox.setPreferredSize(new Dimension(200, 25));
		this.schemaBox.setMaximumSize(new Dimension(200, 25));
		// Keeps the round-method box's natural width but fixes its height at 25, like the schema
		// box.
		this.roundMethodBox.setPreferredSize(new Dimension(this.roundMethodBox.getPreferredSize().width, 25));
		this.roundMethodBox.setMaximumSize(new Dimension(200, 25));
		final AutoSizeComboBox passedFromBox = this.gradeTable.getComboBox();
		passedFromBox.setMaximumSize(new Dimension(200, 25));
		// The first column aligns left; after four gap steps, the fifth column aligns right and
		// grows. The fifth component added, the edit-schemas button, therefore sits at the right
		// edge.
		final ScrollablePanel header = new ScrollablePanel(new LC().insets("6", "20", "6", "20"), new AC().align("left").gap()
			.gap().gap().gap().align("right").grow(), new AC());
		header.add(GuiFactory.createLabel(Messages.getString("klausgrading.xx.schema", new Object[0]),
			UiConstants.BODY_BOLD_FONT, UiConstants.DARK_SLATE, null));
		header.add(this.schemaBox);
		header.add(GuiFactory.createLabel(Messages.getString("klausgrading.xx.roundmethod", new Object[0]),
			UiConstants.BODY_BOLD_FONT, UiConstants.DARK_SLATE, null));
		header.add(this.roundMethodBox);
		header.add(editschemas);
		header.setBackground(backgroundColor);
		header.setBorder(new MatteBorder(1, 0, 1, 0, UiConstants.DARK_SLATE));
		final ScrollablePanel titlebar = new ScrollablePanel(new LC().insets("6", "20", "6", "20"));
		titlebar.add(this.newButton);
		titlebar.add(this.deleteButton);
		titlebar.add(GuiFactory.createLabel(Messages.getString("klausgrading.bt.passedfrom", new Object[0]),
			UiConstants.BODY_BOLD_FONT, UiConstants.DARK_SLATE, null));
		titlebar.add(passedFromBox);
		titlebar.setBackground(backgroundColor);
		titlebar.setBorder(new MatteBorder(1, 0, 1, 0, UiConstants.DARK_SLATE));
		JTabbedPane tabbed = null;
		this.clausePanel = new GradingClauseComponent(this.gradeTable);
		this.dynamicGradePanel = new CalcInfoPanel();
		this.examPartPanel = new ExamPartGradesPanel();
		this.examPartLabel = new JLabel(Messages.getString("graphicalgradesperspective.er.exampart.passing.not.wo.exampart",
			new Object[0]));
		// hideMode 3 makes whichever of the label and the parts panel refresh hides take no space,
		// so the visible one fills the tab.
		ScrollablePanel examPartContainer = new ScrollablePanel(new LC().insetsAll("0").fill().hideMode(3));
		examPartContainer.add(this.examPartLabel, new CC().alignY("center").alignX("center"));
		examPartContainer.add(this.examPartPanel, new CC().grow().push());

		tabbed = new JTabbedPane();
		tabbed.add(Messages.getString("graphicalgradesperspective.ti.passing.per.exam.part", new Object[0]),
			examPartContainer);
		tabbed.add(Messages.getString("importparticipant.aaclause", new Object[0]), this.clausePanel.buildPanel());
		// The dynamic grade panel is built even when its tab is not added, because refresh still
		// calls it.
		final MigPanel dynamic = this.dynamicGradePanel.createPanel();

		/*
		 * The dynamic grade levels tab is only shown when its flag is set.
		 */
		if (Config.isFlagSet("dynamicgrade")) {
			tabbed.add(Messages.getString("klaus.dynamicgradelevels.title", new Object[0]), dynamic);
		}
		// Places one component per row with no gaps: header, info text, title bar, table, a filler
		// and the tabs.
		final ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).insetsAll("0").hideMode(3).fill().gridGap("0", "0"));
		panel.add(header, new CC().growX().alignY("top"));
		panel.add(this.infoLabel, new CC().growX());
		panel.add(titlebar, new CC().growX());
		panel.add(this.gradeTable, new CC().growX().alignY("top"));
		// The empty label grows and pushes, taking the leftover height so the table stays at the
		// top and the tabs at the bottom.
		panel.add(new JLabel(), new CC().grow().push());
		if (tabbed != null) {
			panel.add(tabbed, new CC().growX());
		}
		panel.setOpaque(true);
		panel.setBackground(Application.getConfig().getBackgroundColor());
		return panel;
	}

	/**
	 * Runs when the table is edited while a schema other than currentGrading is selected: it
	 * copies the table into currentGrading and selects that schema. The custom schema is added to
	 * the box, after the empty-grading entry, only when it is not predefined and is not already
	 * there by identity.
	 */
	void updateSchema() {
		this.listening = false;
		if (!this.currentGrading.isPredefined() && !this.schemaBoxContains(this.currentGrading)) {
			this.schemaBox.addItem(GradingSchema.EMPTY_GRADING);
			this.schemaBox.addItem(this.currentGrading);
		}
		// Copies keep the schema from sharing the table's lists; the table's maximum value is
		// appended as the final score.
		final List<String> labels = new ArrayList<String>(this.gradeTable.getLabels());
		final List<Integer> scores = new ArrayList<Integer>(this.gradeTable.getScores());
		scores.add(this.gradeTable.getMaxValue());
		// The passed-from selection becomes the schema's highlight index.
		final int index = this.gradeTable.getComboBox().getSelectedIndex();
		this.currentGrading.updateRows(labels, scores, index);
		if (this.schemaBox.getSelectedItem() != this.currentGrading) {
			this.schemaBox.setSelectedItem(this.currentGrading);
			// A custom schema is shown with NORMAL rounding and the rounding box disabled,
			// matching resolveRoundMethod.
			this.roundMethodBox.setSelectedItem(RoundMethod.NORMAL);
			this.roundMethodBox.setEnabled(false);
		}
		this.infoLabel.setText(HtmlTags.wrapHtml(Messages.getString("graphicalgradesperspective.absolutevaluestext",
			new Object[0])));
		this.listening = true;
	}

	/**
	 * Compares by identity, so an equal but distinct schema object counts as absent.
	 */
	private boolean schemaBoxContains(Object item) {
		for (int i = 0; i < this.schemaBox.getItemCount(); i++) {
			if (this.schemaBox.getItemAt(i) == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The saved setting names the active predefined schema. A blank value, or the marker that
	 * saveSettings writes for absolute schemas, falls back to the application's current schema. A
	 * named schema also sets the application's grade rounding to its own round method.
	 */
	public static GradingSchema loadActiveGrading() {
		GradingSchema current = KlausApplication.getGradingSchema();
		String savedSchema = AAClauseParams.activeGradingSchema.get(Application.getDatabase());
		if (Stuff.isBlank(savedSchema, true) || Messages.equalsCollated(savedSchema, "no_active_schema_selected")) {
			return current;
		} else {
			current = new GradingSchema(savedSchema);
			KlausApplication.setGradeRounding(current.getRoundMethod());
			return current;
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// When grading cannot be changed, nothing is reloaded and the widgets keep their previous
		// state.
		if (!KlausApplication.isExamGradingChangeable()) {
			return;
		}
		this.listening = false;
		this.changed = false;
		GradingSchema current = loadActiveGrading();
		// currentGrading is reassigned before the box is filled, so the identity checks in
		// resolveRoundMethod and applySchemaState see the fresh instance.
		this.currentGrading = KlausApplication.getAbsoluteGradingSchema();
		this.schemaBox.removeAllItems();
		List<GradingSchema> gradingSchemas = KlausApplication.getAllGradingSchemas();
		this.schemaBox.appendItems(gradingSchemas, false);
		GradingSchema active = current;
		// Selects the list's own instance that matches the loaded schema, so later identity
		// comparisons against the box's items hold; with no match, the loaded object itself is
		// selected.
		for (GradingSchema schema : gradingSchemas) {
			if (schema.matches(current)) {
				active = schema;
				break;
			}
		}
		this.schemaBox.setSelectedItem(active);
		// The table is built from the loaded schema; passing false keeps the schema's own round
		// method, except that currentGrading gets NORMAL.
		this.applySchemaState(current, this.resolveRoundMethod(current, current.getRoundMethod(), false));

		if (this.clausePanel != null) {
			clausePanel.loadSettings();
		}
		if (this.examPartPanel != null) {
			this.examPartPanel.reloadParts();
			// The per-part panel is shown only with two or more parts; with a single part, the
			// explanatory label takes its place.
			final boolean hasParts = examPartPanel.getPartCount() > 1;
			this.examPartPanel.setVisible(hasParts);
			this.examPartLabel.setVisible(!hasParts);
		}

		if (this.dynamicGradePanel != null) {
			this.dynamicGradePanel.showCalcInfo(KlausApplication.hasScoredParticipants());
		}
		this.listening = true;
		// The key shown is stored at once: the next view's check (validateSchema) runs before
		// leaving this one stores it.
		reload();
	}

	/**
	 * Runs after the schema editor is submitted. The previous selection stays if the new list
	 * still contains it by equals; otherwise the default schema is chosen. The rounding currently
	 * in the box is kept.
	 */
	void reloadSchemas() {
		this.listening = false;
		GradingSchema active = (GradingSchema) this.schemaBox.getSelectedItem();
		this.schemaBox.removeAllItems();
		List<GradingSchema> gradingSchemas = KlausApplication.getAllGradingSchemas();
		this.schemaBox.appendItems(gradingSchemas, false);
		if (!gradingSchemas.contains(active)) {
			active = KlausApplication.getDefaultGradingSchema();
		}
		this.schemaBox.setSelectedItem(active);
		this.applySchemaState(active, this.resolveRoundMethod(active, (RoundMethod) this.roundMethodBox.getSelectedItem(), false));
		this.listening = true;
	}

	/**
	 * Sets the rounding box and returns the method to use: NORMAL with the box disabled for
	 * currentGrading, otherwise the schema's own method when selectFromSchema is true, else the
	 * given one. Selecting in the box fires its listeners, so the callers in this class clear
	 * listening first.
	 */
	RoundMethod resolveRoundMethod(GradingSchema schema, RoundMethod roundMethod, boolean selectFromSchema) {
		RoundMethod rm;
		if (schema == this.currentGrading) {
			this.roundMethodBox.setEnabled(false);
			rm = RoundMethod.NORMAL;
		} else {
			this.roundMethodBox.setEnabled(true);
			if (selectFromSchema) {
				rm = schema.getRoundMethod();
			} else {
				rm = roundMethod;
			}
		}
		this.roundMethodBox.setSelectedItem(rm);
		return rm;
	}

	/**
	 * Turns a schema's rows into the table's labels and scores for the current total maximum and
	 * rounding. Absolute schemas hold point thresholds and are cleaned of out-of-range and
	 * duplicate rows. Other schemas hold percentage thresholds that are converted to points; rows
	 * left with an empty range are dropped and reported in a dialog.
	 */
	void applySchemaState(GradingSchema schema, RoundMethod roundMethod) {
		final int maxPoints = ScoreCache.sumMaxPoints();
		// With a total of zero points no key can be derived, so the controls are disabled and the
		// table is emptied.
		final boolean disable = (maxPoints == 0);
		this.schemaBox.setEnabled(!disable);
		// Rounding stays disabled for currentGrading even when points exist.
		this.roundMethodBox.setEnabled(!disable && schema != this.currentGrading);
		this.newButton.setEnabled(!disable);
		this.deleteButton.setEnabled(!disable);
		if (disable) {
			this.infoLabel.setText(HtmlTags.wrapHtml(Messages.getString("graphicalgradesperspective.info.zero.points",
				new Object[0])));
			this.gradeTable.clearScores();
			return;
		}

		List<Integer> scores = new ArrayList<Integer>();
		List<GradeRow> keys = new ArrayList<GradeRow>();
		List<GradeRow> rows = schema.getRows();
		final List<GradeRow> rmRows = new ArrayList<GradeRow>();
		int selectedIndex = schema.getHighlightIndex();
		if (schema.isAbsolute()) {
			// Only the first row above maxPoints + 1 is kept, clamped to maxPoints + 1. Later such
			// rows, and rows repeating a point value, are removed, and the highlight moves down
			// for each removal at or before it. For example, maxPoints 50 with points 20, 30, 60,
			// 70 gives scores 20, 30, 51 and removes the 70 row.
			boolean saveFirst = true;
			for (int i = 0; i < rows.size(); i++) {
				GradeRow row = rows.get(i);
				Integer points = row.getPoints();
				if (points > (maxPoints + 1)) {
					if (saveFirst) {
						row.setPoints(maxPoints + 1, false);
						scores.add(maxPoints + 1);
						saveFirst = false;
					} else {
						rmRows.add(row);
						if (i <= selectedIndex) {
							selectedIndex--;
						}
					}
				} else {
					if (!scores.contains(points)) {
						scores.add(points);
					} else {
						rmRows.add(row);
						if (i <= selectedIndex) {
							selectedIndex--;
						}
					}
				}
			}
			// Rows are removed after the loop so that the indices used inside it stay valid.
			for (GradeRow rmRow : rmRows) {
				schema.removeRow(rmRow);
			}
			rows = schema.getRows();
			// An index of zero or one out of range leaves the schema's own highlight unchanged;
			// the index is then re-read from the schema.
			if (selectedIndex > 0 && selectedIndex < rows.size()) {
				GradeRow row = rows.get(selectedIndex);
				schema.setHighlightRow(row);
			}
			selectedIndex = schema.getHighlightIndex();
		} else {
			int oldIndex = selectedIndex; // highlight index before any keys are dropped
			int size = rows.size();
			// A last row of 101 marks a top grade that is not converted; the loop skips it and it
			// receives the full points afterwards.
			final boolean containsAbsolute = !rows.isEmpty() && rows.get(size - 1).getPoints() == 101;
			int start = size - 1;
			int last = maxPoints;
			if (containsAbsolute) {
				start = size - 2;
			}
			// Walks from the highest row down. Row i covers the range from row i-1's percentage (0
			// for the first row) to its own. last is the lower point bound of the row above,
			// starting at maxPoints.
			for (int i = start; i >= 0; i--) {
				final GradeRow key = rows.get(i);
				double points_percent = 0;
				if (i > 0) {
					points_percent = rows.get(i - 1).getPoints();
				}
				final int points_key = roundMethod.round(maxPoints * (points_percent / 100.0),
					KlausApplication.getExamModel().getPrecision());
				LOGGER.log(Level.FINE, "Key #" + i + ": " + points_percent + " / " + points_key);
				// A row whose lower bound in points reaches the row above has no points left, so
				// it goes to keys and the highlight shifts down. For example, maxPoints 10 with
				// rows 100, 100: row 1 starts at 10, which is not below 10, so it is dropped.
				if (points_key >= last) {
					if (i <= oldIndex) {
						selectedIndex--;
					}
					keys.add(0, key);
					continue;
				}
				final int points_actual = roundMethod.round(maxPoints * ((double) key.getPoints() / 100),
					KlausApplication.getExamModel().getPrecision());
				// Scores are prepended so they end up in ascending row order. For example,
				// maxPoints 10 with rows 50, 80, 100 gives 5, 8, 10 (values that need no
				// rounding).
				scores.add(0, points_actual);
				last = points_key;
			}
			// The last converted score is replaced by two copies of maxPoints. For example, rows
			// 50, 100, 101 with maxPoints 10 turn scores 5, 10 into 5, 10, 10.
			if (containsAbsolute) {
				scores.remove(scores.size() - 1);
				scores.add(maxPoints);
				scores.add(maxPoints);
			}
		}
		// The top score is removed in both branches, leaving one score fewer than labels: 5, 8, 10
		// becomes 5, 8 for three labels.
		scores.remove(scores.size() - 1);
		final List<String> labels = new ArrayList<String>();
		// Kept rows get their dropped flag cleared, so a later drop of the same row is reported
		// again.
		for (GradeRow row2 : rows) {
			if (!keys.contains(row2)) {
				labels.add(row2.getName());
				if (row2.isDropped()) {
					row2.setDropped(false);
				}
			}
		}
		// The highlight is clamped into the label range; with no labels it ends at 0.
		if (selectedIndex >= labels.size()) {
			selectedIndex = labels.size() - 1;
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			for (int i = 0; i < scores.size(); ++i) {
				LOGGER.log(Level.FINE, labels.get(i) + " -> " + scores.get(i));
			}
		}
		this.gradeTable.setScores(maxPoints, labels, scores, selectedIndex, true);
		if (!schema.isAbsolute()) {
			this.infoLabel.setText(HtmlTags.wrapHtml(Messages.getString("graphicalgradesperspective.predefinedschematext",
				new Object[0])));
		} else {
			this.infoLabel.setText(HtmlTags.wrapHtml(Messages.getString("graphicalgradesperspective.absolutevaluestext",
				new Object[0])));
		}
		final StringBuilder text = new StringBuilder();
		text.append("<ul>");
		int dropped = 0;
		// Only keys not already flagged are reported, and they are flagged here, so repeated
		// recalculations do not show the same dropped key twice.
		for (GradeRow key2 : keys) {
			if (!key2.isDropped()) {
				text.append(HtmlTags.wrapListItem(key2.getName()));
				key2.setDropped(true);
				++dropped;
			}
		}
		text.append("</ul>");
		if (dropped > 0) {
			if (dropped > 1) {
				text.insert(0, Messages.getString("graphgradespersp.info.droppedkeys.plural", new Object[0]));
			} else {
				text.insert(0, Messages.getString("graphgradespersp.info.droppedkeys.singular", new Object[0]));
			}
			GuiFactory.showTitledDialog(Messages.getString("graphgradespersp.info.droppedkeys.title", new Object[0]),
				HtmlTags.wrapHtml(text.toString()));
		}
	}

	/**
	 * Refuses when the table's pending edit cannot be committed, or when an exam part fails
	 * checkReachablePoints, in which case that message is shown first.
	 */
	@Override
	public boolean isActive() {
		if (!this.gradeTable.commitEdit()) {
			return false;
		}
		String partError = checkReachablePoints();
		if (partError != null) {
			GuiFactory.showErrorDialog(partError);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void reload() {
		if (!KlausApplication.isExamGradingChangeable() || ScoreCache.sumMaxPoints() == 0) {
			if (this.clausePanel != null) {
				clausePanel.saveSettings();
			}
			return;
		}
		saveSettings();
		if (changed) {
			ScoreCache.clearCache();
		}
	}
	
	/**
	 * Writes the table back to the exam model's rows, the minimum pass points, currentGrading when
	 * it is selected, the clause panel and the active schema's name. Ending the table's add or
	 * remove mode first makes its lists final.
	 */
	void saveSettings() {
		this.gradeTable.cancelMode();
		List<String> labels = this.gradeTable.getLabels();
		List<Integer> points = this.gradeTable.getScores();
		if (labels == null || points == null) {
			return;
		}
		FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
		final List<Integer> scores = new ArrayList<Integer>(points);
		// An upper bound of total points + 1 is appended so every label has a following score, and
		// each row stores that score minus one. For example, scores 5, 8 with 10 total points
		// become 5, 8, 11 and store 4, 7, 10.
		scores.add(ScoreCache.sumMaxPoints() + 1);
		final List<GradeRow> keys = new ArrayList<GradeRow>();
		for (int i = 0; i < catalog.getRowCount(); i++) {
			keys.add(catalog.getRow(i));
		}
		// A changed row count alone counts as a change; this local flag shadows the field, which
		// is only set below.
		boolean changed = keys.size() != labels.size();
		// Missing rows are added empty; surplus rows are removed from the front of the list.
		while (keys.size() < labels.size()) {
			final GradeRow key = catalog.addRow(0, "");
			keys.add(key);
		}
		while (keys.size() > labels.size()) {
			final GradeRow key = keys.remove(0);
			catalog.removeRow(key);
		}
		for (int i = 0; i < keys.size(); ++i) {
			final GradeRow key = keys.get(i);
			if (!Messages.equalsCollated(key.getName(), labels.get(i))) {
				key.setName(labels.get(i));
				changed = true;
			}
			final Integer actualMax = scores.get(i) - 1;
			if (!key.getPoints().equals(actualMax)) {
				key.setPoints(actualMax);
				changed = true;
			}
		}
		if (changed) {
			this.changed = true;
			catalog.save();
			Main.markDocumentModified();
		}
		// The passed-from index picks the minimum pass points: index 0 gives 0, and index i gives
		// the score before it. For example, index 2 with 5, 8, 11 gives 8.
		final int selectedIndex = this.gradeTable.getComboBox().getSelectedIndex();
		int oldMin = GradeSchemaPerspective.getStoredPoints();

		Integer minPOint = 0;

		if (selectedIndex > 0) {
			minPOint = scores.get(selectedIndex - 1);
		}

		// The value is written when no valid value was stored (MAX_VALUE from getStoredPoints) or
		// when it differs.
		if (oldMin == Integer.MAX_VALUE || oldMin != minPOint) {
			AAClauseParams.minPassPoints.set(Application.getDatabase(), minPOint.intValue());
			Main.markDocumentModified();
		}

		final GradingSchema currentSchema = (GradingSchema) this.schemaBox.getSelectedItem();
		if (currentSchema == this.currentGrading) {
			// The list passed here includes the appended upper bound.
			this.currentGrading.updateRows(new ArrayList<String>(this.gradeTable.getLabels()), scores, selectedIndex);
		}
		
		if (this.clausePanel != null) {
			this.clausePanel.saveSettings();
		}
		
		KlausApplication.setCurrentGradingSchema(currentSchema);
		KlausApplication.saveCustomGradingSchemas();
		final String oldSetting = AAClauseParams.activeGradingSchema.get(Application.getDatabase());
		final String val;
		// A predefined schema is saved by its name for the current rounding; an absolute one is
		// saved as the marker that loadActiveGrading treats as no saved schema.
		if (!currentSchema.isAbsolute()) {
			val = currentSchema.nameFor(KlausApplication.getGradeRounding());
			LOGGER.log(Level.FINE, "Setting: " + val);
		} else {
			val = "no_active_schema_selected";
		}
		// Only a loosely different value is written, so the document is not marked modified when
		// the setting stays the same.
		if (!Messages.equalsLoosely(val, oldSetting)) {
			AAClauseParams.activeGradingSchema.set(Application.getDatabase(), val);
			Main.markDocumentModified();
		}
	}

	@Override
	public String getKey() {
		return "klaus_icon_notenstufen";
	}

	/**
	 * Returns the stored minimum pass points, or Integer.MAX_VALUE when the stored value is
	 * negative, which saveSettings treats as nothing stored.
	 */
	public static int getStoredPoints() {
		final int oldMin = AAClauseParams.minPassPoints.get((TextStore)Application.getDatabase());
		if (oldMin >= 0) {
			return oldMin;
		}
		return Integer.MAX_VALUE;
	}

}
