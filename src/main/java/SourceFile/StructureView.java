/*
 * Controls the question catalogue structure tree. It builds a toolbar with one creation button per
 * NewQuestionDialog, plus buttons for correcting texts, grouping into and resolving blocks,
 * duplicating and deleting. Each button pairs an action listener with an EnablerRule validator
 * that returns a reason text or null. The toolbar array and the list of selection handlers are
 * built lazily on first request and then reused. setCurrentItem places a new element relative to
 * the selection and the tree's expansion state, and setEditable either detaches items or moves
 * them into the wastebin.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

/**
 * {@link ElementController}, wo es ums aktuelle Projekt geht
 * 
 */
public class StructureView extends ElementController<QuestionCatalogPanel>
{

	private static final Logger logger = Logger.getLogger(StructureView.class.getName());

	/**
	 * Dialog zum Anlegen einer neuen Freitextfrage
	 */
	private final NewQuestionDialog<FreeTextQuestion> freeTextCreator = new NewQuestionDialog<>(
			new TextLinesQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Personencode-Frage
	 */
	private final NewQuestionDialog<PersonCodeItem> personCodeCreator = new NewQuestionDialog<>(
			new PersonCodeEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Multiple-Choice-Frage
	 */
	private final NewQuestionDialog<MultipleChoiceQuestion> multipleChoiceCreator = new NewQuestionDialog<>(
			new MultiChoiceQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Rankingfrage
	 */
	private final NewQuestionDialog<RankingQuestion> rankingCreator = new NewQuestionDialog<>(
			new RankingQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Zahlenfrage
	 */
	private final NewQuestionDialog<NumberItem> numberCreator = new NewQuestionDialog<>(
			new NumberQuestionEditor2(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Wildcard-Frage
	 */
	private final NewQuestionDialog<QuestionTextElement> wildcardCreator = new NewQuestionDialog<>(
			new WildcardEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Datumsfrage
	 */
	private final NewQuestionDialog<DateQuestion2> dateCreator = new NewQuestionDialog<>(
			new DateQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen skalierten Frage
	 */
	private final NewQuestionDialog<Question> scaledCreator = new NewQuestionDialog<>(
			new ScaledAnswerRangeEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen eines neuen Polaritätsprofils
	 */
	private final NewQuestionDialog<PolarityItem> polarityProfileCreator = new NewQuestionDialog<>(
			new ScaledQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Fragenbatterie
	 */
	private final NewQuestionDialog<Overlay> batteryCreator = new NewQuestionDialog<>(
			new QuestionBatteryEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Zwischenüberschrift
	 */
	private final NewQuestionDialog<SubHeadingQuestion> subHeadingCreator = new NewQuestionDialog<>(
			new TextEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Erläuterung
	 */
	private final NewQuestionDialog<ExplanationElement> explanationCreator = new NewQuestionDialog<>(
			new ExplanationEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen eines neuen Bildes
	 */
	private final NewQuestionDialog<Stamp> imageCreator = new NewQuestionDialog<>(
			new ImageEditor(false, true, true));

	/**
	 * Dialog zum Anlegen einer Bild-Frage
	 */
	private final NewQuestionDialog<Question> imageQuestionCreator = new NewQuestionDialog<>(
			new UploadQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen eines Fragenblocks
	 */
	private final NewQuestionDialog<QuestionBlock2> questionBlockCreator = new NewQuestionDialog<>(
			new QuestionBlockEditor2(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Formelfrage
	 */
	private final NewQuestionDialog<FormulaQuestion> formulaCreator = new NewQuestionDialog<>(
			new FormulaQuestionEditor(false, true, false, true));

	/**
	 * Dialog zum Anlegen einer neuen Ortungsfrage
	 */
	private final NewQuestionDialog<GeoQuestion> geoCreator = new NewQuestionDialog<>(
			new GeoEditor(false, true, false, true));

	/**
	 * The two removers differ only in their flag: deleter (false) serves a plain click on the
	 * clear button, and permanentDeleter (true) serves a Shift-click. Both are also registered as
	 * data sources.
	 */
	private ElementRemover deleter;
	private ElementRemover permanentDeleter;
	private DuplicateElementsAction duplicator;
	private BlockGroupingAction questionBlockWrapper;
	private QuestionBlockResolveAction blockUnwrapper;
	private CorrectionTextsAction misspellingCorrector;

	/**
	 * Null until getChangeListeners first builds it; afterwards the same array is returned on
	 * every call.
	 */
	private FormField[] toolbarItems;

	/**
	 * Built lazily by getDataSources and null until then.
	 */
	private ArrayList<ValueAccessor<Collection<? extends Item<?>>>> selectionHandlers;

	/**
	 * Erzeuge eine neue Instanz von {@link #StructureView(QuestionCatalogPanel)}.
	 *
	 */
	public StructureView(QuestionCatalogPanel owner)
	{
		super(owner);
		treePanel = new BaseTreeView(this, owner, true);
		// Explicitly null so that the first getChangeListeners call builds the toolbar.
		toolbarItems = null;
		deleter = new ElementRemover(this, false);
		permanentDeleter = new ElementRemover(this, true);
		duplicator = new DuplicateElementsAction(this);
		questionBlockWrapper = new BlockGroupingAction(this);
		blockUnwrapper = new QuestionBlockResolveAction(this);
		misspellingCorrector = new CorrectionTextsAction();
	}

	@Override
	public String getCardName()
	{
		return StructureView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("qcstructureview.name");
	}

	@Override
	public String getIconName()
	{
		return "structure_view";
	}

	@Override
	public FormField[] getChangeListeners()
	{
		// The toolbar is built only once, so the mode and feature checks below are evaluated at
		// the first call and later calls return the cached array.
		if (toolbarItems == null)
		{
			IconButton2 newScaled = createToolbarItem(QuestionType2.SCALED,
					Messages.getString("qcstructureview.tt.newscaledquestion"), scaledCreator);
			IconButton2 newNumber = createToolbarItem(QuestionType2.NUMBER,
					Messages.getString("qcstructureview.tt.newnumberquestion"), numberCreator);
			IconButton2 newMChoice = createToolbarItem(QuestionType2.MCHOICE,
					Messages.getString("qcstructureview.tt.newmultiplechoicequestion"), multipleChoiceCreator);
			IconButton2 newBattery = createToolbarItem(QuestionType2.BATTERY,
					Messages.getString("qcstructureview.tt.newbatteryblock"), batteryCreator);
			IconButton2 newFreeText = createToolbarItem(QuestionType2.FREETEXT,
					Messages.getString("qcstructureview.tt.newfreetextquestion"), freeTextCreator);
			IconButton2 newPersonCode = createToolbarItem(QuestionType2.PERSON_CODE,
					Messages.getString("qcstructureview.tt.newpersoncodequestion"), personCodeCreator);
			IconButton2 newSubHeading = createToolbarItem(QuestionType2.SUB_HEADING,
					Messages.getString("qcstructureview.tt.newheading"), subHeadingCreator);
			IconButton2 newExplanation = createToolbarItem(QuestionType2.EXPLANATION,
					Messages.getString("qcstructureview.tt.newexplanation"), explanationCreator);
			IconButton2 newImage = createToolbarItem(QuestionType2.IMAGE, Messages.getString("qcstructureview.tt.newimage"),
					imageCreator);
			IconButton2 newQuestionBlock = createToolbarItem(QuestionType2.QUESTION_BLOCK,
					Messages.getString("qcstructureview.tt.newquestionblock"), questionBlockCreator);

			// This replaces the ElementTypeEnabler that createToolbarItem set with a
			// SubBlockEnabler, which runs the same type checks and then the sub-block checks.
			newQuestionBlock.setValidator(new SubBlockEnabler(this, QuestionType2.QUESTION_BLOCK));

			IconButton2 correct = new IconButton2("tb_correct_misspelling",
					Messages.getString("qcstructureview.tt.correcttexts"));
			correct.addActionListener(e -> {
				// Every action lambda here first calls copyValue(true) and stops if it returns
				// true.
				if (copyValue(true))
				{
					return;
				}
				// The corrector uses collectSelectedItems(true) rather than getSelectedItems, both
				// when acting and when validating.
				List<? extends Item<?>> toCorrect = collectSelectedItems(true);
				misspellingCorrector.applyCorrections(toCorrect);
			});
			correct.setValidator(
					(EnablerRule) toCorrect -> misspellingCorrector.checkSelection(collectSelectedItems(true)));

			IconButton2 clear = new IconButton2("tb_clear",
					Messages.getString("qcstructureview.tt.moveelementstorecyclebin"));
			clear.setAlternativeToolTip(Messages.getString("qcstructureview.tt.deleteelements"));
			clear.addActionListener(e -> {
				if (copyValue(true))
				{
					return;
				}
				List<? extends Item<?>> toDelete = getSelectedItems();
				// mit gedrückter Umschalttaste endgültig löschen
				if (Stuff.isFlagSet(e.getModifiers(), ActionEvent.SHIFT_MASK))
				{
					permanentDeleter.removeSelected(toDelete);
				}
				else
				{
					deleter.removeSelected(toDelete);
				}
			});
			// The clear button's enabled state depends only on deleter's check, whichever remover
			// a click then uses.
			clear.setValidator((EnablerRule) elements -> deleter.checkSelection(elements));

			IconButton2 moveIntoQuestionBlock = new IconButton2("tb_move_to_questionblock",
					Messages.getString("qcstructureview.tt.createquestionblock"));
			moveIntoQuestionBlock.addActionListener(e -> {
				if (copyValue(true))
				{
					return;
				}
				List<? extends Item<?>> toWrap = getSelectedItems();
				questionBlockWrapper.groupElements(toWrap);
			});
			moveIntoQuestionBlock.setValidator(
					(EnablerRule) elements -> questionBlockWrapper.validateElements(elements));

			IconButton2 unwrapQuestionBlock = new IconButton2("tb_unwrap_questionblock",
					Messages.getString("qcstructureview.tt.unwrapquestionblock"));
			unwrapQuestionBlock.addActionListener(e -> {
				if (copyValue(true))
				{
					return;
				}
				List<? extends Item<?>> toResolve = getSelectedItems();
				blockUnwrapper.resolveBlocks(toResolve);
			});
			// Unlike the corrector, the unwrap validator works on the selection the button passes
			// in, through a method reference to findBlockError.
			unwrapQuestionBlock.setValidator((EnablerRule) blockUnwrapper::findBlockError);

			IconButton2 duplicate = new IconButton2("tb_duplicate_item",
					Messages.getString("qcstructureview.tt.duplicateelements"));
			duplicate.addActionListener(e -> {
				if (copyValue(true))
				{
					return;
				}
				List<? extends Item<?>> elements = getSelectedItems();
				duplicator.duplicateElements(elements);
			});
			duplicate.setValidator((EnablerRule) elements -> duplicator.checkDuplicable(elements));

			// The list mixes IconButton2 buttons with FormField gap and separator markers, hence
			// the Object element type. It is turned into the FormField array in the order items
			// are added.
			List<Object> items = new ArrayList<>(20);

			// When this check holds, a reduced set of creation buttons separated by large gaps is
			// shown. The other branch adds date, wildcard, polarity profile, ranking, formula,
			// image question and geo buttons. In both branches the person code button, and in the
			// second also the formula and geo buttons, appear only when their feature is allowed.
			if (Initializer.isUnizensusMode())
			{

				items.add(newScaled);
				items.add(newFreeText);
				items.add(newMChoice);
				items.add(FormField.LARGE_GAP);
				items.add(newSubHeading);
				items.add(newExplanation);
				items.add(newImage);
				items.add(FormField.LARGE_GAP);
				items.add(newQuestionBlock);
				items.add(moveIntoQuestionBlock);
				items.add(unwrapQuestionBlock);
				items.add(FormField.LARGE_GAP);
				items.add(newNumber);
				items.add(newBattery);
				if (Initializer.isFeatureAllowed(Feature.PERSON_CODE))
				{
					items.add(newPersonCode);
				}
				items.add(FormField.LARGE_GAP);
				items.add(correct);
				items.add(FormField.LARGE_GAP);
				items.add(duplicate);
				items.add(clear);
				// The preview button is added only when the paper questionnaire feature is not
				// allowed, and in this branch it always uses a CodePlanHtmlExport.
				if (!Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
				{
					items.add(FormField.SEPARATOR);
					items.add(PaperPreviewAction.createButton(owner, "Vorschau erzeugen",
							new CodePlanHtmlExport()));
				}
			}
			else
			{
				IconButton2 newDate = createToolbarItem(QuestionType2.DATE,
						Messages.getString("qcstructureview.tt.newdatequestion"), dateCreator);
				IconButton2 newWildcard = createToolbarItem(QuestionType2.WILDCARD,
						Messages.getString("qcstructureview.tt.newwildcardquestion"), wildcardCreator);
				IconButton2 newPolarity = createToolbarItem(QuestionType2.POLARITY_PROFILE,
						Messages.getString("qcstructureview.tt.newpolarityprofile"), polarityProfileCreator);
				IconButton2 newRanking = createToolbarItem(QuestionType2.RANKING,
						Messages.getString("qcstructureview.tt.newrankingquestion"), rankingCreator);
				IconButton2 newFormula = createToolbarItem(QuestionType2.FORMULA, "Neue Formelfrage", formulaCreator);
				IconButton2 newImageQuestion = createToolbarItem(QuestionType2.IMAGE_QUESTION,
						Messages.getString("qcstructureview.tt.newimagequestion"), imageQuestionCreator);


				// Frageelemente
				items.add(newMChoice);
				items.add(newBattery);
				items.add(newFreeText);
				items.add(newScaled);
				items.add(FormField.SMALL_GAP);
				if (Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION))
				{
					items.add(newFormula);
				}
				items.add(newNumber);
				items.add(newPolarity);
				items.add(newRanking);
				items.add(newDate);
				items.add(newWildcard);
				if (Initializer.isFeatureAllowed(Feature.PERSON_CODE))
				{
					items.add(newPersonCode);
				}
				if (Initializer.isFeatureAllowed(Feature.GEO_LOCALIZATION_QUESTION))
				{
					items.add(createToolbarItem(QuestionType2.GEO, "Neue Ortungsfrage", geoCreator));
				}
				items.add(newImageQuestion);

				// Elementgruppen
				items.add(FormField.SMALL_GAP);
				items.add(newQuestionBlock);
				items.add(moveIntoQuestionBlock);
				items.add(unwrapQuestionBlock);

				// keine Frageelemente
				items.add(newExplanation);
				items.add(newImage);
				items.add(newSubHeading);
				items.add(FormField.LARGE_GAP);

				// sonstige Aktionen
				items.add(correct);
				items.add(FormField.SMALL_GAP);
				items.add(duplicate);
				items.add(clear);
				if (!Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
				{
					items.add(FormField.SEPARATOR);
					items.add(PaperPreviewAction.createButton(owner, "Vorschau erzeugen",
							Initializer.isQuestorPro() ? new RowReader() : new PaperPreviewAction()));
				}
			}
			// Because the array is sized to items.size(), toArray fills it in place and returns
			// that same array.
			toolbarItems = new FormField[items.size()];
			toolbarItems = items.toArray(toolbarItems);
		}
		return toolbarItems;
	}

	@Override
	public void setEditable(Item<?> item, boolean editable)
	{
		if (!item.isAttached())
		{
			return;
		}

		// An editable request always detaches. Otherwise an item that can't be deleted is detached
		// and the others are moved into the wastebin.
		boolean lock = editable;
		// Worked cases: editable false with a deletable item leaves lock false, so containers are
		// not descended and the item is relocated. Editable false with an undeletable container
		// sets lock true, so its deletable children are recursed with true and therefore detached,
		// not relocated.
		if (!lock)
		{
			lock = !item.canDelete();
		}
		if (lock && item.isContainer())
		{
			// As in the trash view, this repeats while more than one child remains (the block's end)
			// besides the kept ones, each recursive call removing the first child not yet kept.
			int kept = 0;
			for (int i = item.getChildCount(); i > 1 + kept; i = item.getChildCount())
			{
				Item<?> child = item.getChild(kept);
				if (child.canDelete())
				{
					setEditable(child, lock);
				}
				// If the child stayed (not deletable or not removed), the count is unchanged and
				// kept moves past it. Otherwise the same index is looked at again with the next
				// child.
				if (item.getChildCount() == i)
				{
					kept++;
				}
			}
		}
		if (lock)
		{
			item.detach();
		}
		else
		{
			// Moves the element into the wastebin, at the top of this view's item type.
			item.relocate(getItemType());
		}
	}

	/**
	 * Wires one creation button: the icon key comes from the toolbar config for the type, an
	 * EditQuestionListener with the creator handles clicks, and ElementTypeEnabler decides
	 * enabling. Submitting the creator calls removeItem with it.
	 */
	private <T extends Item<?>> IconButton2 createToolbarItem(QuestionType2 type, @NonNls String tip,
			NewQuestionDialog<T> creator)
	{
		ToolbarTheme cfg = Application.getConfig();

		IconButton2 ret = new IconButton2(cfg.getNewElementIconKey(type), tip);
		ret.addActionListener(new EditQuestionListener(this, creator));
		ret.setValidator(new ElementTypeEnabler(this, type));
		creator.setSubmitListener(() -> removeItem(creator));

		return ret;
	}

	@Override
	public void reset()
	{
		releaseEditor();

		treePanel.setElements(owner.getCatalogs());

		scrollToTop();
	}

	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T blockClass,
			boolean edit)
	{
		AbstractBlockEditor<?> ret = AbstractBlockEditor.createEditor(blockClass, edit, false);
		// Editors of this view are flagged visible, whereas TrashView's are not.
		ret.setVisibleFlag(true);
		return ret;
	}

	@Override
	public void setCurrentItem(Item<?> element, Item<?> lastReference)
	{
		// Element an entsprechende Position im Block hängen
		QuestionBlock<?> relatedBlock;
		// With a lastReference, its parent becomes the target block. Without one, the last
		// selected item serves as reference or, if nothing is selected, the selected block does.
		Item<?> relatedTo = lastReference;
		if (relatedTo == null)
		{
			List<? extends Item<?>> selectedItems = getSelectedItems();
			if (!selectedItems.isEmpty())
			{
				// A collapsed block, or a battery (an inline block, which holds only its rows),
				// takes the element after itself in the parent block; an expanded block takes it
				// at its top.
				relatedTo = selectedItems.get(selectedItems.size() - 1); // letztes ausgewählte Element
				relatedBlock = relatedTo.getBlock();
				// Identity means the last selected item is its own block, that is, a block itself
				// was selected.
				if (relatedBlock == relatedTo)
				{
					TreeNode[] path = getTreeView().getNodePath(relatedBlock,
							relatedBlock.getParent());
					// zugeklappter Block: hinter ihm im übergeordneten Block einfügen
					if (path != null && (relatedBlock.isInlineBlock()
							|| !getTreeView().getTree().isExpanded(new TreePath(path))))
					{
						// A block without a parent stays the target itself.
						if (relatedBlock.getParent() != null)
						{
							relatedBlock = relatedBlock.getParent();
						}
					}
					else
					{
						// Clearing the reference skips the position logic below, so pos stays 0.
						relatedTo = null;
					}
				}
			}
			else
			{
				relatedTo = getSelectedBlock();
				relatedBlock = relatedTo.getBlock();
			}
		}
		else
		{
			relatedBlock = relatedTo.getParent();
		}

		// Nothing is inserted when no target block was found, for example when the reference has
		// no parent.
		if (relatedBlock == null)
		{
			return;
		}

		int pos = 0;
		if (relatedTo != null)
		{
			// Example: a reference at index 2 among the block's elements of this item type gives
			// pos 2 when it has no parent block and pos 3 otherwise, so the element lands before
			// the reference or just after it.
			if (relatedTo.getParentBlock() == null)
			{
				pos = relatedBlock.indexOfElementIn(relatedTo, getItemType());
			}
			else
			{
				pos = relatedBlock.indexOfElementIn(relatedTo, getItemType()) + 1;
			}

			// If the reference's container is expanded in the tree, the element goes at its start
			// instead (not into a battery). Block containers go one level up.
			if (relatedTo.isBlockContainer() && !relatedTo.isInlineBlock())
			{
				QuestionBlock<?> descend;
				// The candidate is the reference's parent when the new element is itself a block
				// container, otherwise the reference as a container. Its node is then searched for
				// under relatedBlock.
				if (element.isBlockContainer())
				{
					descend = relatedTo.getParent();
				}
				else
				{
					descend = relatedTo.asBlockContainer();
				}
				DefaultMutableTreeNode node = getTreeView().findNode(descend, relatedBlock);
				if (node != null)
				{
					TreeNode[] path = node.getPath();
					if (path != null && path.length > 0)
					{
						TreePath tp = new TreePath(path);
						if (getTreeView().getTree().isExpanded(tp))
						{
							relatedBlock = descend;
							pos = 0;
						}
					}
				}
			}
		}

		relatedBlock.insertElement(element, pos, getItemType());
		// After insertion, an element that is not yet registered is selected in the tree under its
		// new block.
		if (!element.isRegistered())
		{
			getTreeView().selectElement(element, relatedBlock, true);
		}

	}

	@Override
	public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources()
	{
		// Built once in this fixed order of six actions; the same list is returned on later calls.
		if (selectionHandlers == null)
		{
			selectionHandlers = new ArrayList<>();

			selectionHandlers.add(questionBlockWrapper);
			selectionHandlers.add(blockUnwrapper);
			selectionHandlers.add(deleter);
			selectionHandlers.add(permanentDeleter);
			selectionHandlers.add(duplicator);
			selectionHandlers.add(misspellingCorrector);
		}
		return selectionHandlers;
	}

	@Override
	public int getItemType()
	{
		return 1;
	}
}
