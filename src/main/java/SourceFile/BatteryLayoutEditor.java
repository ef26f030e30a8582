package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Einstellungseditor für das Layout einer Multiple-Choice-Batterie
 * @see Overlay
 */
public class BatteryLayoutEditor extends BaseBlockEditor<Overlay>
{
	/**Der Logger */
	private static final Logger logger = Logger.getLogger(BatteryLayoutEditor.class.getName());

	/**
	 * Shown in tooltips when a field is locked by the layout choice; it names ANSWERS_IN_COLUMNS
	 * as the required layout.
	 */
	private static final String answersLayoutHint = "Um diesen Wert einstellen zu können, muss in der Struktursicht "
			+ "das Layout \""+ColumnLayout.ANSWERS_IN_COLUMNS+"\" ausgewählt sein.";
	/** ComboBox zum Auswählen des Layouts der Antworten */
	private DefaultValueComboBox<AnswerDisplayMode> answerLayoutCombo;
	/** ComboBox zum Auswählen des Abstands über dem Block*/
	private QuestionComboBox<BlockSpace> blockSpaceCombo;
	/** ComboBox zum Auswählen des Innenabstands der Zeilen*/
	private QuestionComboBox<CatalogType> innerSpacingCombo;


	public BatteryLayoutEditor(boolean editable, boolean showBlockType) {
		super(editable, showBlockType);
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);

		ComponentFactory.addRow(panel, QuestionBlockAttribute.ONLINE_SCALED_BLOCK_SPACE.getDescription());
		panel.add(blockSpaceCombo, new CC().growX().split(2));
		panel.add(ComponentFactory.createButton(QuestionBlockAttribute.ONLINE_SCALED_BLOCK_SPACE.getDescription(), HtmlUtils.wrapHtml("<p>Der hier eingestellte Wert ist der Abstand zwischen Batterie-Block "
				+ "und dem sich darüber befindenden Text. "
				+ "Das ist, sofern vorhanden, der Einleitungstext, ansonsten die Überschrift.</p>"

				+ "<p>Der Abstand lässt sich also nur dann einstellen, wenn auch mindestens eine Überschrift, die im Bogen angezeigt wird "
				+ "oder ein Einleitungstext existiert.</p>"

				+ "<p>Die Überschrift einer Multiple-Choice-Batterie, und ob sie im Bogen angezeigt werden soll, sowie der Einleitungstext "
				+ "können in der Struktursicht eingestellt werden.</p>"

				+ "<p>"+HtmlUtils.wrapBold("Hinweis: ") +" Dieser Wert kann nur dann verwendet werden, "
				+ "wenn in der Struktursicht das Layout \"Antwortoptionen in den Spalten\" ausgewählt ist.</p>")));

		ComponentFactory.addRow(panel, "Innenabstand der Zeilen");
		panel.add(innerSpacingCombo, GROW_X);

		ComponentFactory.addRow(panel, "Layout der Antworten");
		panel.add(answerLayoutCombo, GROW_X);
	}
	@Override
	public void createFields()
	{
		super.createFields();
		answerLayoutCombo = ComponentFactory.createSelector(AnswerDisplayMode.class, listener);
		// NONE is passed as the identifier of the default entry; showItem falls back to NONE when no
		// block space may be set.
		blockSpaceCombo = new QuestionComboBox<>(listener, BlockSpace.NONE.getIdentifier(), null);
		blockSpaceCombo.setItemArray(BlockSpace.values(), false);
		innerSpacingCombo = new QuestionComboBox<>(listener, null, null);
		innerSpacingCombo.setItemArray(CatalogType.values(), false);
	}

	@Override
	public void setItem(Overlay model)
	{
		super.setItem(model);
		disableChanges();
		MultipleChoiceQuestion block = model.getAnswerModel();

		blockSpaceCombo.setSelectedItem(model.getFrame());
		innerSpacingCombo.setSelectedItem(block.getSpacing());

		// Answer layout choices exist only for QUESTIONS_IN_COLUMNS; for other layouts the list is
		// emptied and a placeholder null item is shown.
		if (model.getLayout() == ColumnLayout.QUESTIONS_IN_COLUMNS) {
			AnswerDisplayMode selection = block.getOptions();
			answerLayoutCombo.setValue(AnswerDisplayMode.fromDbId(model.getAnswerLayoutId()));
			answerLayoutCombo.setNullItem(null);
			answerLayoutCombo.setValues(block.createSummary(), selection);
			answerLayoutCombo.setToolTipText(null);
		} else {
			answerLayoutCombo.setItemList(Collections.emptyList());
			answerLayoutCombo.setNullItem("Keine Auswahl möglich");
			answerLayoutCombo.setValues(null, null);
			answerLayoutCombo.setToolTipText("Um diesen Wert einstellen zu können, muss in der Struktursicht " +
					"das Layout \"" + ColumnLayout.QUESTIONS_IN_COLUMNS + "\" ausgewählt sein.");
		}
		enableChanges();
	}

	@Override
	public void showItem(Overlay model)
	{
		super.showItem(model);
		model.setAnswerLayout(answerLayoutCombo.calculateWidth());
		model.setInnerSpacing(innerSpacingCombo.getSelectedValue());
		// Block space is stored only when text stands above the block and the layout is not
		// QUESTIONS_IN_COLUMNS; otherwise NONE is forced, which keeps it in line with the enabled
		// state set in setReadOnly.
		model.setBlockSpace(hasHeadingOrIntro()&&!isQuestionsInColumns()?blockSpaceCombo.getSelectedValue():BlockSpace.NONE);
	}

	@Override
	public void setReadOnly(boolean editable)
	{
		super.setReadOnly(editable);
		// Enabled state and tooltip are computed from the same conditions, so the tooltip explains
		// exactly why a field is disabled.
		blockSpaceCombo.setEnabled(editable&&hasHeadingOrIntro()&&!isQuestionsInColumns());
		blockSpaceCombo.setToolTipText(getBlockSpaceHint());
		// Inner spacing also requires canEdit(); per its hint text, the catalog must not be used
		// by another section.
		innerSpacingCombo.setEnabled(editable&&canEdit()&&!isQuestionsInColumns());
		innerSpacingCombo.setToolTipText(getInnerSpacingHint());
		answerLayoutCombo.setEnabled(editable&&isQuestionsInColumns());
		answerLayoutCombo.setToolTipText(getAnswersLayoutHint());
	}
	/** Liefert den Tooltip des Antwortenlayout Auswahlfeld je nach gewählter Option
	 *
	 * @return Wenn das Layout "Fragen in den Spalten" gewählt ist, liefert die Methode den Hinweistext /see {@link #answersLayoutHint}
	 */
	private String getAnswersLayoutHint() {
		if (isQuestionsInColumns())
			return HtmlUtils.wrapHtml(Stuff.wrapToWidth(answersLayoutHint, 50, false));
		return "";
	}


	/**
	 * Liefert den Tooltip des Innenabstand Auswahlfeld je nach gewählter Option
	 * @return Wenn das Feld nicht verwendet werden kann, liefert die Methode den Hinweistext /see {@link #answersLayoutHint}
	 */
	private String getInnerSpacingHint() {
		if (isQuestionsInColumns())
			return HtmlUtils.wrapHtml(Stuff.wrapToWidth(answersLayoutHint, 50, false));
		if(!canEdit())
			return HtmlUtils.wrapHtml(Stuff.wrapToWidth("Um diesen Abstand einstellen zu können, darf dieser Fragenkatalog nicht von einem" +
					" anderen Teilbereich verwendet werden.", 50, false));
		return "";
	}

	/**
	 * Liefert den Tooltip der Blocksabstand Auswahlfeld je nach gewählter Option
	 * @return Wenn das Feld nicht verwendet werden kann, liefert die Methode den Hinweistext /see {@link #answersLayoutHint}
	 */
	private String getBlockSpaceHint() {
		if (isQuestionsInColumns())
			return HtmlUtils.wrapHtml(Stuff.wrapToWidth(answersLayoutHint, 50, false));
		if(!hasHeadingOrIntro())
			return HtmlUtils.wrapHtml(Stuff.wrapToWidth("Um diesen Abstand einstellen zu können, muss die Multiple-Choice-Batterie " +
					"mindestens eine Überschrift, die im Bogen angezeigt wird oder einen Einleitungstext haben.", 50, false));
		return "";
	}

	/** Testet ob über der Batterie etwas mit Text angezeigt wird (Überschrift im Bogen oder Einleitung)
	 *
	 * @return <code>true</code> wenn über der Batterie eine Überschrift mit Text existiert und angezeigt werden soll
	 * oder eine Einleitung, sonst <code>false</code>
	 */
	private boolean hasHeadingOrIntro() {
			// True when a non-empty heading is shown in the form or a non-empty intro exists; a
			// hidden heading does not count.
			return (!Stuff.isEmptyText(getItemValue().getHeadingText()) && (getItemValue().isHeadingShown()))
					|| (!Stuff.isEmptyText(getItemValue().getIntroText()));
	}

	/**
	 * Testet ob das Layout "Fragen in den Spalten" der Batterie ausgewählt ist
	 * @return <code>true</code> wenn das Layout der Batterie "Fragen in den Spalten" ist
	 */
	private boolean isQuestionsInColumns()
	{
		return getItemValue().getLayout()==ColumnLayout.QUESTIONS_IN_COLUMNS;
	}
	@Override
	protected ImageIcon getIcon()
	{
		return ImageLoader.loadIconSized("tb_multiple_choice_battery", SwingHelpers.TINY_ICON_SIZE);
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.BATTERY.getLabel();
	}
}
