/*
 * Rectangle editor for the answer fields of a questionnaire question, built from a
 * single-selection list of AnswerItem, an answer-type combo box and three toolbar buttons. Each
 * selection change runs two listeners: one calls updateControls to enable controls, and the other
 * calls createWidthModel to refill the combo with question or option types. A SELECTED combo event
 * arriving while the editor reports isUpdating leads to applyTypeChange, which resizes the item,
 * may copy the type to similar items, and fires a change. Position checks keep a moved answer on
 * the page and clear of every other answer. buildControls must run before setAnswers,
 * createWidthModel or updateControls, because it creates the combo, label and buttons these
 * methods use.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

class AnswerEditor extends RectangleEditor<AnswerItem> {
	/**
	 * Registry of AnswerEditorListener instances that fireEditorChanged notifies.
	 */
	private EventListenerList listeners2 = new EventListenerList();
	/**
	 * Only read in this class; while it is true, applyTypeChange copies the chosen type to every
	 * matching item.
	 */
	private boolean autoPosition = true;

	QuestionnaireDocument question;
	ActionTask newAction;
	ActionTask editAction;
	/**
	 * Set to true by applyTypeChange and cleared only through setApplying.
	 */
	private boolean applying;
	private IconButton2 newButton;
	private IconButton2 editButton;
	private IconButton2 positionButton;
	private AutoSizeComboBox typeCombo;
	FormattedList<AnswerItem, ObservableListModel<AnswerItem>> answerList;
	/**
	 * Copy of the selected item's bounds, taken just before a type change resizes the item;
	 * getPreviousRectangle exposes it.
	 */
	private DoubleRectangle previousRectangle;
	private JLabel typeLabel;
	/**
	 * The new, edit and position buttons, created by createButtonBar; this stays null until
	 * buildControls runs, so clearButtonStates depends on that order.
	 */
	private FormField[] buttons;

	public AnswerEditor(float minWidth, float minHeight, final ActionTask newAction, final ActionTask editAction,
			final QuestionnaireDocument question) {
		super(minWidth, minHeight);

		// initList runs before installKeyBindings because the bindings go into answerList's input
		// and action maps.
		initList();

		this.newAction = newAction;
		this.editAction = editAction;
		this.question = question;
		installKeyBindings();
	}

	private void initList() {
		answerList = new FormattedList<AnswerItem, ObservableListModel<AnswerItem>>(
				new ObservableListModel<AnswerItem>(new LinkedList<AnswerItem>()));
		answerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// AnswerSelectionListener here and AnswerRefreshListener below both react to every
		// selection change.
		answerList.addListSelectionListener(new AnswerSelectionListener(this));

		answerList.setCellRenderer(new AnswerCellRenderer(this));
		// This is the one colour that AnswerCellRenderer keeps unchanged.
		answerList.setSelectionBackground(PdfPreview.borderColorAlt);

		answerList.addListSelectionListener(createSelectionListener());
	}

	protected void addSelectionListener(final ListSelectionListener listener) {
		answerList.getSelectionModel().addListSelectionListener(listener);
	}

	protected AnswerItem createLeftModel() {
		return answerList.getSelectedValue();
	}

	protected void setSelectedAnswer(AnswerItem selectedAnswer) {
		answerList.setSelectedValue(selectedAnswer, true);
	}

	AnswerItem getSelectedField() {
		return createLeftModel();
	}

	void setSelectedField(AnswerItem field) {
		setSelectedAnswer(field);
	}

	/**
	 * The model is only emptied here; setAnswers only appends, so this must be called first to
	 * replace the answers rather than add to them.
	 */
	protected void createUpperModel() {
		answerList.getModel().removeAll();
	}

	/**
	 * Selects the first answer when any are given; an empty collection leaves the selection as it
	 * was. Button enablement is then reset with a null dependency.
	 */
	protected void setAnswers(Collection<AnswerItem> answers) {
		answerList.getModel().addAll(answers);
		if (answers.size() > 0) {
			answerList.setSelectedIndex(0);
		}

		clearButtonStates();
	}

	private void clearButtonStates() {
		for (FormField button : buttons) {
			button.updateEnabledStateFromDependency(null);
		}
	}

	/**
	 * Space is bound under all three focus conditions, so it advances the selection even while
	 * another component in the window has focus. Up and Down are mapped to "none", which overrides
	 * the list's arrow-key navigation.
	 */
	private void installKeyBindings() {
		answerList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(UiConstants.KEY_SPACE, "selectNextAnswer");
		answerList.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(UiConstants.KEY_SPACE, "selectNextAnswer");
		answerList.getInputMap(JComponent.WHEN_FOCUSED).put(UiConstants.KEY_SPACE, "selectNextAnswer");
		answerList.getActionMap().put("selectNextAnswer", new NextAnswerAction(this));

		answerList.getInputMap().put(UiConstants.KEY_UP, "none");
		answerList.getInputMap().put(UiConstants.KEY_DOWN, "none");
	}

	@Override
	public void buildControls(final ScrollablePanel gd1) {
		// The list spans the full width of a four-column layout and the superclass controls follow
		// it. The type label then starts a new row, and the combo gets a fixed width of 190.
		ScrollablePanel gd2 = new ScrollablePanel(new LC().wrapAfter(4).insets("0"));

		gd2.add(GuiFactory.createScrollPane((Component) answerList), new CC().growX().pushX().span());
		super.buildControls(gd2);
		typeCombo = GuiFactory.createActionBox(null);
		typeCombo.addItemListener(new AnswerTypeListener(this));
		typeCombo.setItemFormatter(new AnswerTypeFormatter(this));

		typeLabel = GuiFactory.createLabel2(Messages.getString("userqs.answereditor.label.answertype"));
		gd2.add(typeLabel, new CC().newline());
		gd2.add(typeCombo, new CC().growX().width("190!"));

		// All controls start disabled until a selection arrives.
		gd1.add(createButtonBar(gd2).getPanel(), new CC().grow().push().span());
		setAllEnabled(false);
	}

	@NotNull
	private ListSelectionListener createSelectionListener() {
		return new AnswerRefreshListener(this);
	}

	/**
	 * Runs between beginUpdate and endUpdate. Enabled items are offered the question types and
	 * other items the option types, with the item's current type preselected. With no selection
	 * the combo stays empty.
	 */
	protected void createWidthModel() {
		beginUpdate();

		AnswerItem selectedValue = answerList.getSelectedValue();

		typeCombo.clearItems();

		if (selectedValue != null) {
			if (selectedValue.isEnabled()) {
				typeCombo.setItems(question.questionsByKey.values());
			} else {
				typeCombo.setItems(question.optionsByKey.values());
			}
			typeCombo.setSelectedItem(selectedValue.getValue());
		}

		clearButtonStates();

		endUpdate();
	}

	private ComponentBarBuilder createButtonBar(JComponent c) {
		newButton = new IconButton2("qpwizard_custom_quest_tb_new_answer",
				Messages.getString("userqs.answereditor.tb.answertype.new"));
		// NewAnswerRestriction disables the new button, with a message, once the question has too
		// many types.
		newButton.setDependencyValidator(new NewAnswerRestriction(this));
		newButton.addActionListener(new NewAnswerAction(this));

		editButton = new IconButton2("qpwizard_custom_quest_tb_edit_answer",
				Messages.getString("userqs.answereditor.tb.answertype.edit"));
		editButton.addActionListener(new EditAnswerAction(this));

		positionButton = new IconButton2("qpwizard_custom_quest_tb_position_answer",
				Messages.getString("userqs.answereditor.tb.adjust.automatically"));
		positionButton.addActionListener(new AdjustAnswerAction(this));

		buttons = new FormField[] { newButton, editButton, positionButton };
		return new ComponentBarBuilder(c, buttons);
	}

	/**
	 * Queues the same edit task that the edit button queues.
	 */
	void createHeightModel() {
		ActionRunner.enqueueAction(editAction);
	}

	public void addEditorListener(final AnswerEditorListener listener) {
		listeners2.add(AnswerEditorListener.class, listener);
	}

	/**
	 * offset is a delta, and adjustRectangle is reached only when the shifted rectangle overlaps
	 * no other answer.
	 */
	public void moveAnswer(final DoubleRectangle offset) {
		if (!isFreeSpace(offset)) {
			return;
		}

		adjustRectangle(offset);
	}

	private boolean isFreeSpace(final DoubleRectangle offset) {
		List<AnswerItem> items = answerList.getModel().snapshot();
		DoubleRectangle selectionBounds = getSelection().getBounds();
		// x and w are added while y and h are subtracted; for example, bounds (1,5,2,1) and offset
		// (0.5,1,0,0) give the candidate (1.5,4,2,1).
		DoubleRectangle newAnswerBounds = new DoubleRectangle(selectionBounds.x + offset.x, selectionBounds.y
				- offset.y, selectionBounds.w + offset.w, selectionBounds.h - offset.h);
		for (AnswerItem answerItem : items) {
			// The selection is skipped so that it never collides with its own current bounds.
			if (answerItem.equals(getSelection())) {
				continue;
			}
			if (newAnswerBounds.intersects(answerItem.getBounds(), 0.01)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean isValidLeft(final double left) {
		// The selection must lie entirely inside 0 and the page width. For example, bounds.x 2 and
		// left 3 are then checked as a horizontal offset of 1.
		if (!(left >= 0 && left + getSelection().getBounds().w <= getPageWidth())) {
			return false;
		}

		double offset = left - getSelection().getBounds().x;

		return isFreeSpace(new DoubleRectangle(offset, 0, 0, 0));
	}

	@Override
	protected boolean isValidUpper(final double upper) {
		if (!(upper >= 0 && upper + getSelection().getBounds().h <= getPageHeight())) {
			return false;
		}

		// The offset is old y minus the rounded new value, which matches isFreeSpace subtracting
		// offset.y: y 5 and upper 4.2 give an offset of 0.8 and a candidate y of 4.2.
		double offset = getSelection().getBounds().y - roundToHundredths(upper);
		return isFreeSpace(new DoubleRectangle(0, offset, 0, 0));
	}

	@Override
	protected boolean isValidWidth(final double w) {
		// Items that are not enabled need a size of at least 0.25. For any item, x plus w must
		// stay strictly below the page width, and the same rule applies to height.
		if (!getSelection().isEnabled() && w < 0.25) {
			return false;
		}

		return getPageWidth() - getSelection().getBounds().x - w > 0;
	}

	@Override
	protected boolean isValidHeight(final double h) {
		if (!getSelection().isEnabled() && h < 0.25) {
			return false;
		}

		return getPageHeight() - getSelection().getBounds().y - h > 0;
	}

	protected void fireEditorChanged() {
		for (AnswerEditorListener listener : listeners2.getListeners(AnswerEditorListener.class)) {
			listener.onChange();
		}
	}

	@Override
	protected boolean showHeight() {
		return false;
	}

	@Override
	protected boolean showWidth() {
		return false;
	}

	/**
	 * applying is set even when there is no selection or the item has no bounds, and it stays true
	 * afterwards. The old bounds are copied before setValue resizes the item in place.
	 */
	void applyTypeChange() {
		applying = true;
		AnswerItem item = getSelection();

		if (item != null) {
			DoubleRectangle bounds = item.getBounds();
			if (bounds != null) {
				AnswerType value = (AnswerType) typeCombo.getSelectedItem();

				previousRectangle = new DoubleRectangle(bounds.x, bounds.y, bounds.w, bounds.h);

				item.setValue(value);

				beginUpdate();
				if (autoPosition) {
					propagateAnswerType();
				}
				endUpdate();
				fireChanged();
			}
		}

	}

	/**
	 * Needs a selected item. It copies that item's type to every item with the same enabled and
	 * special flags, including the selected one, and each setValue also resizes that item's
	 * bounds.
	 */
	void propagateAnswerType() {
		AnswerItem selectedValue = answerList.getSelectedValue();
		AnswerType value = selectedValue.getValue();
		for (int index = 0; index < answerList.getModel().getSize(); index++) {
			AnswerItem answerItem = answerList.getModel().getElementAt(index);
			if (selectedValue.isEnabled() == answerItem.isEnabled()
					&& selectedValue.isSpecial() == answerItem.isSpecial()) {
				answerItem.setValue(value);
			}
		}
	}

	void updateControls() {
		AnswerItem selection = answerList.getSelectedValue();
		// Edit, type and position controls are enabled only for an enabled item; the new button is
		// left as it is. syncModels runs before the left and upper fields are enabled.
		boolean enabled = selection != null && selection.isEnabled();

		editButton.setEnabled2(enabled);
		typeCombo.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		positionButton.setEnabled2(enabled);

		syncModels();
		setLeftAndUpperEnabled(enabled);
	}

	@Override
	protected String getTitle() {
		return Messages.getString("userqs.answereditor.ti");
	}

	public boolean isAutoPosition() {
		return autoPosition;
	}

	public boolean isApplying() {
		return applying;
	}

	public void setApplying(boolean applying) {
		this.applying = applying;
	}

	public DoubleRectangle getPreviousRectangle() {
		return previousRectangle;
	}
}
