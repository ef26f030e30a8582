/*
 * Controller card for paper questionnaires. It shows the owner's catalogs in a LabelTreeView and
 * lets the user insert page breaks and empty space, delete elements, edit paper settings and start
 * a paper preview. getChangeListeners builds the toolbar once and creates the
 * PreviewSettingsSelector there, so refresh and reset need it to have run first. The page break
 * and space buttons live in static fields so that PaperTreeExpansionListener can update them.
 * lastItem remembers the first catalog that was shown, so reset reloads the settings list only
 * when that catalog changes.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * This controller is used for creating paper questionnaires. It behaves just like the online version, but provides additional
 * elements (empty space and page breaks) that only make sense in print.
 */
public class PaperView extends ElementController<QuestionCatalogPanel>
{
	private FormField[] toolbarItems;
	private PaperSettingsEditor paperSettings;
	private PaperSettingsEditor genericSettings;
	/**
	 * Delete action shared by the clear button, and the only entry in the list returned by
	 * getDataSources.
	 */
	private DeleteElementAction answerWeightsEditor;
	private List<ValueAccessor<Collection<? extends Item<?>>>> listeners;
	private PreviewSettingsSelector settingsSelector;
	/**
	 * First catalog shown at the last settings reload; null makes the next reset reload the
	 * settings.
	 */
	private Survey lastItem;

	/**
	 * These are static and assigned on each call to the create methods, so the button built most
	 * recently is the one that gets updated.
	 */
	static IconButton2 pageBreakButton;
	static IconButton2 addSpaceButton;

	public PaperView(QuestionCatalogPanel context)
	{
		super(context);
		treePanel = new LabelTreeView(this,context);
		answerWeightsEditor = new DeleteElementAction(this);
		// The normal settings editor gets a supplier of the owner's catalogs; the generic one,
		// created only when generic questionnaires are allowed, gets null.
		paperSettings = ResultEditorFactory.create(QuestionnaireKind.NORMAL, () -> context.getCatalogs());
		if (Initializer.isFeatureAllowed(Feature.GENERIC_QUESTIONNAIRES))
		{
			genericSettings = ResultEditorFactory.create(QuestionnaireKind.GENERIC, null);
		}
	}

	@Override
	public void refresh()
	{
		// Clearing lastItem makes the next reset treat the first catalog as new and select its
		// paper settings again.
		super.refresh();
		settingsSelector.showSettingsDialog();
		lastItem = null;
	}

	@Override
	public String getCardName()
	{
		return PaperView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("paperview.name");
	}

	@Override
	public String getIconName()
	{
		return "paper_view";
	}

	@Override
	public void reset()
	{
		releaseEditor();
		List<Survey> catalogs = owner.getCatalogs();
		treePanel.setElements(catalogs);
		// With no catalogs, the settings selection and lastItem stay unchanged.
		if (!catalogs.isEmpty())
		{
			Survey currentItem = catalogs.get(0);
			// The catalog counts as changed when nothing was shown before, or when its database id
			// differs from the last one, or, if the last catalog had no id, when isEqualTo reports
			// a difference. For example, last id 7 and current id 7 keep the selection, while
			// current id 8, or a current catalog with no id, reloads it.
			boolean updateState = lastItem == null;
			if (!updateState)
			{
				Integer lastID = lastItem.getDbId();
				if (null != lastID)
				{
					updateState = !lastID.equals(currentItem.getDbId());
				}
				else
				{
					updateState = !currentItem.isEqualTo(lastItem, false);
				}
			}

			if (updateState)
			{
				lastItem = currentItem;
				settingsSelector.showSettingsDialog();
				settingsSelector.setSelectedItem(currentItem.getPaperSettings());
			}
		}
		scrollToTop();
	}

	/**
	 * @return the items to get changes from
	 */
	@Override
	public FormField[] getChangeListeners()
	{
		// The array is cached after the first build, so the buttons and the settings selector are
		// created only once per view.
		if (null != toolbarItems)
		{
			return toolbarItems;
		}

		List<FormField> fields = new ArrayList<>();
		// Each build overwrites the static pageBreakButton and addSpaceButton fields.
		fields.add(createPageBreakButton(this));
		fields.add(createAddSpaceButton(this));
		fields.add(createClearButton());
		if (QuestionnaireChannel.isAvailable())
		{
			FadeInAction fadeIn = new FadeInAction(QuestionnaireChannel.PAPER, this);
			FadeOutAction fadeOut = new FadeOutAction(QuestionnaireChannel.PAPER, this);
			fields.add(FormField.SMALL_GAP);
			fields.add(fadeIn);
			fields.add(fadeOut);
		}
		fields.add(FormField.SMALL_GAP);
		fields.add(createPaperSettingsButton());
		if (null != genericSettings)
		{
			// The generic settings button is added only when genericSettings was created in the
			// constructor.
			fields.add(createGenericSettingsButton());
		}
		fields.add(FormField.SMALL_GAP);
		// The selector must exist before the preview buttons below, because they pass the current
		// settingsSelector into their actions when they are created.
		settingsSelector = new PreviewSettingsSelector(this);
		fields.add(settingsSelector);
		fields.add(createPreviewButton());
		if (Initializer.isFeatureAllowed(Feature.PREVIEW_FOR_SELECTION))
		{
			fields.add(createSelectedPreviewButton());
		}

		toolbarItems = fields.toArray(new FormField[0]);
		return toolbarItems;
	}

	@NotNull
	private IconButton2 createPreviewButton()
	{
		// When isQuestorPro() is true, the preview runs a RowReader over the selector; otherwise
		// it runs a plain PaperPreviewAction.
		PaperPreviewAction previewAction = Initializer.isQuestorPro() ? new RowReader(settingsSelector) : new PaperPreviewAction(settingsSelector);
		return PaperPreviewAction.createButton(owner, Messages.getString("paperview.preview"), previewAction);
	}

	@NotNull
	private IconButton2 createSelectedPreviewButton()
	{
		IconButton2 btnPreviewSelected = new IconButton2("tb_preview_selected", "Vorschau der ausgewählten Elemente");
		btnPreviewSelected.addActionListener(e -> {
			Survey selectedCatalog = Survey.create(false);
			// Works like the online view's selected preview but appends the copies with addLast.
			// It relies on the validator below to guarantee a non-empty selection.
			Item<?> firstItem = getSelectedItems().get(0);
			selectedCatalog.addKind(firstItem.getKind(),false);
			selectedCatalog.addKinds(firstItem.getKinds(), false);

			StreamEx	.of(getSelectedItems())
									.map(item -> item.duplicate(null, selectedCatalog))
									.forEach(selectedCatalog::addLast);

			FragenkatalogQuestionCatalog fragenkatalog = SaveQcAction.saveCatalog(selectedCatalog,Application.getDatabase());
			fragenkatalog.setSetting(CatalogSetting.IS_PREVIEW, Boolean.toString(true));
			fragenkatalog.save();
			PaperPreviewAction previewAction = Initializer.isQuestorPro() ? new RowReader(settingsSelector) : new PaperPreviewAction(settingsSelector);
			previewAction.withSelection(List.of(selectedCatalog));
			ActionRunner.enqueueAction(previewAction);
		});
		btnPreviewSelected.setValidator( selection -> selection.isEmpty() ? "Keine Elemente gewählt." : null	);
		return btnPreviewSelected;
	}

	/**
	 * Creates a new window with this controller.
	 *
	 * @return the new window.
	 */
	@Override
	public ChoicePanel createWindow()
	{
		ChoicePanel window = super.createWindow();
		((LabelTreeView)treePanel).addExpansionListener(new PaperTreeExpansionListener(this));
		return window;
	}

	@Override
	public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources()
	{
		// Built on first use; the list holds only the delete action.
		if (null == listeners)
		{
			listeners = new java.util.ArrayList<>();
			listeners.add(answerWeightsEditor);
		}
		return listeners;
	}


	/**
	 * Creates the button that deletes the selected elements.
	 *
	 * @return the delete button
	 */
	private IconButton2 createClearButton()
	{
		IconButton2 clearButton = new IconButton2("tb_clear", "Element(e) löschen");

		clearButton.addActionListener(e -> {
			// When copyValue(true) reports true, nothing is deleted.
			if (copyValue(true))
			{
				return;
			}

			List<?> selectedItems = getSelectedItems();

			answerWeightsEditor.deleteSelected(selectedItems);
		});
		// Whether the button is enabled is decided by the delete action's own check of the
		// selection.
		clearButton.setValidator( selection -> answerWeightsEditor.checkSelection(selection) );
		return clearButton;
	}

	/**
	 * The button to create an empty space after the current item.
	 *
	 * @param item the controller activating the new space
	 * @return an 'add space' button
	 */
	static IconButton2 createAddSpaceButton(final ElementController<QuestionCatalogPanel> item)
	{
		addSpaceButton = new IconButton2("tb_add_space", "Abstand nach selektiertem Element einfügen");
		// spaceable is never inserted; it only serves as the candidate passed to validateElement.
		// A size of 0 is enough for that check.
		DistanceItem spaceable = new DistanceItem(0);
		NewQuestionDialog<DistanceItem> dialog = new NewQuestionDialog<>(new DistanceEditor(false, true, true));
		addSpaceButton.addActionListener(new EditQuestionListener(item,dialog));
		// Apart from returning a status, the validator stores the computed insert index in the
		// dialog, so the dialog uses the position from the most recent validation.
		addSpaceButton.setValidator((ReportApplicabilityChecker) selection -> {
			if (null == item.getSelectedValue())
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			//At least one element must be selected
			List<? extends Item<?>> selectedItems = item.collectSelectedItems(true);
			if (null == selectedItems || selectedItems.isEmpty())
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			Item<?> last = null;
			for (Item<?> element : selectedItems)
			{
				last = element;
			}
			if (null == last)
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			QuestionBlock parent = resolveNode(last,item);
			int index = getInsertIndex(parent,last,item);
			dialog.setIndex(index);
			// A message from validateElement takes precedence; without one, the parent block's
			// status decides, and null leaves the button enabled.
			String status = parent.validateElement(spaceable, index, true, item.getItemType());
			if (null != status)
			{
				return status;
			}
			else
			{
				return parent.getStatus();
			}
		});
		dialog.setSubmitListener((SubmitListener3)()-> item.removeItem(dialog));
		return addSpaceButton;
	}

	/**
	 * The button to create a page break. It is inserted as a paper item into the questionnaire path just like a normal question.
	 *
	 * @param item the controller creating the item
	 * @return the create page break button
	 */
	static IconButton2 createPageBreakButton(final ElementController<QuestionCatalogPanel> item)
	{
		pageBreakButton = new IconButton2("tb_add_manual_page_break", Messages.getString("klausurview.tt.insertpagebreak"));
		// This page break only serves the validator; the action inserts a new one carrying the
		// block's languages.
		PageBreakItem pagebreak = new PageBreakItem(PageBreakScope.QUESTIONNAIRE, Language.getDefaultLanguage());
		pageBreakButton.addActionListener(e -> {

			if (item.copyValue(true))
			{
				return;
			}
			Collection<?> selected = item.getSelectedItems();
			Item<?> selectedItem = null;
			// Only the last selected item is kept as the reference position.
			for (Iterator<?> it = selected.iterator(); it.hasNext(); )
			{
				selectedItem = (Item<?>) it.next();
			}
			if (null == selectedItem)
			{
				return;
			}
			// Without a selected block, the common type of the selection is used. A
			// NonUniformTypeException leaves kind null, and then nothing is inserted.
			QuestionBlock kind = item.getSelectedValue();
			if (null == kind)
			{
				try
				{
					kind = item.getCommonType();
				}
				catch (NonUniformTypeException ignored)
				{

				}
			}
			if (null != kind)
			{
				// A set, so the block's own language is stored only once even if getLanguages
				// contains it too.
				Set<Language> questionKinds = new java.util.HashSet<>();
				questionKinds.add(kind.getLanguage());
				questionKinds.addAll(kind.getLanguages());
				// The page break takes the language and all catalog languages of the selected block.
				item.setCurrentItem(new PageBreakItem(PageBreakScope.QUESTIONNAIRE, questionKinds),selectedItem);
			}

		});

		// Same checks as the space button, but on the selection passed in and without storing an
		// index anywhere.
		pageBreakButton.setValidator((ReportApplicabilityChecker) selection -> {
			if (null == item.getSelectedValue())
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			//At least one element must be selected
			if (null == selection || selection.isEmpty())
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			Item<?> last = null;
			for (Item<?> element : selection)
			{
				last = element;
			}
			if (null == last)
			{
				return Messages.getString("toolbaritemenabler.er.noelement");
			}
			QuestionBlock parent = resolveNode(last,item);
			int index = getInsertIndex(parent,last,item);
			String status = parent.validateElement(pagebreak, index, true, item.getItemType());
			if (null != status)
			{
				return status;
			}
			else
			{
				return parent.getStatus();
			}
		});
		return pageBreakButton;
	}

	private IconButton2 createPaperSettingsButton()
	{
		IconButton2 createPaperButton = new IconButton2("tb_setting_paper_questionnaire", "Papierfragebogeneinstellungen");
		createPaperButton.addActionListener(e -> {
			// The editor starts from the selector's current choice, and the selector's list is
			// reloaded afterwards.
			paperSettings.setSettings(settingsSelector.getSelectedItem());
			paperSettings.setActive(true);
			settingsSelector.showSettingsDialog();
		});

		return createPaperButton;
	}

	private IconButton2 createGenericSettingsButton()
	{
		IconButton2 createGenericSettingsButton = new IconButton2("tb_setting_generic_questionaires", "Papierfragebogeneinstellungen für generische Bögen");
		createGenericSettingsButton.addActionListener(e -> {
			genericSettings.setActive(true);
			settingsSelector.showSettingsDialog();
		});
		return createGenericSettingsButton;
	}


	/**
	 * @param entity         a class to view or edit
	 * @param editable       true to activate the entity for editing
	 * @return an editor
	 */
	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T entity, boolean editable)
	{
		// Uses createEditorSimple, whereas OnlineView uses createEditorTyped with a false third
		// argument.
		return AbstractBlockEditor.createEditorSimple(entity, editable);
	}

	/**
	 * @param newQuestion    the new question
	 * @param selectedElement the selected question
	 */
	@Override
	public void setCurrentItem(final Item<?> newQuestion, Item<?> selectedElement)
	{
		// Only page breaks and spaceable items are placed; any other item is ignored.
		if (!newQuestion.isPageBreak() && !newQuestion.isSpaceable())
		{
			return;
		}
		QuestionBlock parent;
		if (null == selectedElement)
		{
			// Without an explicit position the last selected element is used. An expanded question block
			// receives the item at its start, a collapsed one is treated as a normal element.
			List<? extends Item<?>> alternative = getSelectedItems();
			if (!alternative.isEmpty())
			{
				selectedElement = alternative.get(alternative.size() - 1);
				QuestionBlock item = selectedElement.asQuestionBlock();

				// This holds when the last selected element is itself a question block. A null
				// node path is handled like an expanded block.
				if (item == selectedElement)
				{
					TreeNode[] pathComponents = getTreeView().getNodePath(item, item.getParentBlock());
					if (pathComponents == null || getTreeView().getTree().isExpanded(new TreePath(pathComponents)))
					{
						selectedElement = null;
					}
				}

				parent = resolveNode(alternative.get(alternative.size() - 1),this);
			}
			else
			{
				// With no selected items, the selected block is both the parent and the reference
				// element passed to getInsertIndex.
				selectedElement = getSelectedValue();
				parent = selectedElement.asQuestionBlock();
			}
		}
		else
		{
			// An explicit position inserts the item into that element's parent block.
			parent = selectedElement.getParentBlock();
		}
		if (null == parent)
		{
			return;
		}
		// Index 0 puts the item at the start of the block when there is no reference element.
		int index = 0;
		if (null != selectedElement)
		{
			index = getInsertIndex(parent,selectedElement,this);
		}
		parent.insertElement(newQuestion, index, getItemType());
		// The new item is selected in the tree inside its parent.
		getTreeView().selectElement(newQuestion, parent, true);
	}

	/**
	 * @param item           the item to activate
	 * @param editable       true to activate the item
	 */
	@Override
	public void setEditable(final Item<?> item, boolean editable)
	{
		// Only editable page breaks and spaces are reset, and the editable argument plays no part
		// in the decision.
		if (!item.isEditable() || (!item.isPageBreak() && !item.isSpaceable()))
		{
			return;
		}
		item.resetItem();
	}

	/**
	 * @return the item type of this view
	 */
	@Override
	public int getItemType()
	{
		return 4;
	}
}
