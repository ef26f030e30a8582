/*
 * Controller card that shows the owner's catalogs in an online tree and offers preview actions.
 * reset loads the catalogs into the tree panel. The toolbar previews all of these catalogs and,
 * when the feature is allowed, only the selected elements, which are first copied into a temporary
 * catalog saved with the IS_PREVIEW setting. Both previews are queued as PreviewAction tasks, and
 * their completion listener deletes catalogs that carry that setting.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

/**
 * This view controls the display of the online questionnaire.
 */
public class OnlineView extends ElementController<QuestionCatalogPanel>
{
	private FormField[] toolbarItems;

	public OnlineView(QuestionCatalogPanel context)
	{
		super(context);
		treePanel = new OnlineViewCore(this, this, context,false);
	}

	@Override
	public String getCardName()
	{
		return OnlineView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return "Onlinesicht";
	}

	@Override
	public String getIconName()
	{
		return "online_view";
	}

	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T entity, boolean enable)
	{
		return AbstractBlockEditor.createEditorTyped(entity, enable, false);
	}

	@Override
	public void setEditable(Item<?> e, boolean editable)
	{
	}

	@Override
	public void reset()
	{
		releaseEditor();
		List<Survey> catalogs = owner.getCatalogs();
		treePanel.setElements(catalogs);
		scrollToTop();
		enable();
	}

	@Override
	public void setCurrentItem(Item<?> newItem, Item<?> selectedItem)
	{
		//we cannot add an item here
	}

	@Override
	public int getItemType()
	{
		// OnlineViewCore also reports 2 as its flags while its view field is still unset.
		return 2;
	}

	/**
	 * 
	 * @return the question catalog buttons that need to be updated with status information of the controller.
	 */
	@Override
	public FormField[] getChangeListeners()
	{
		if (null != toolbarItems)
		{
			return toolbarItems;
		}

		IconButton2 btnPreview = new IconButton2(Application.getConfig().getButtonPrefix(), "Vorschau des Onlinebogens");
		btnPreview.addActionListener(e -> {
			List<Survey> jcatalogs = owner.getCatalogs();
			// With no catalogs, an error dialog is shown and no preview is queued.
			if (jcatalogs.isEmpty())
			{
				GuiFactory.showErrorDialog(Messages.getString("paperview.er.nocatalogsselected"));
				return;
			}
			PreviewAction previewAction = new PreviewAction("Vorschau des Onlinebogens");
			// Queued like the preview of the selected elements below, on all catalogs of the owner.
			ActionRunner.enqueueAction(previewAction.withSelection(jcatalogs));
		});
		// The button's enabled state is decided by CatalogSelectionEnabler, which checks the
		// owner's catalogs.
		btnPreview.setValidator(new CatalogSelectionEnabler(this));

		IconButton2 btnPreviewSelected = new IconButton2("tb_preview_selected", "Vorschau der ausgewählten Elemente");
		btnPreviewSelected.addActionListener(e -> {
			// The temporary catalog takes its kind and kinds from the first selected item; then
			// every selected item is duplicated into it in selection order.
			Survey selectedCatalog = Survey.create(false);

			// Relies on a non-empty selection, which the validator below requires.
			Item<?> firstItem = getSelectedItems().get(0);
			selectedCatalog.addKind(firstItem.getKind(), false);
			selectedCatalog.addKinds(firstItem.getKinds(), false);

			StreamEx	.of(getSelectedItems())
							.map(item -> item.duplicate(null, selectedCatalog) )
							.forEach(selectedCatalog::addItem);
			
			// The catalog is saved first because PreviewDialog reloads catalogs from the database
			// by their id. The IS_PREVIEW setting is what PreviewAction's completion listener
			// checks before it deletes a catalog.
			FragenkatalogQuestionCatalog fragenkatalog = SaveQcAction.saveCatalog(selectedCatalog,Application.getDatabase());
			fragenkatalog.setSetting(CatalogSetting.IS_PREVIEW, Boolean.toString(true));
			fragenkatalog.save();
			PreviewAction previewAction = new PreviewAction("Vorschau der ausgewählten Elemente");
			previewAction.withSelection(List.of(selectedCatalog));
			ActionRunner.enqueueAction(previewAction);
		});
		// An empty selection yields a reason text; null means there is no reason against the
		// action.
		btnPreviewSelected.setValidator( selection -> selection.isEmpty() ? "Keine Elemente gewählt." : null	);
		
		List<FormField> items = new ArrayList<>();
		items.add(btnPreview);
		// The selected-elements preview appears only when that feature is allowed.
		if (Initializer.isFeatureAllowed(Feature.PREVIEW_FOR_SELECTION))
		{
			items.add(btnPreviewSelected);
		}

		// Fade-in and fade-out actions for the ONLINE channel are added after a small gap, and
		// only when the channel is available.
		if (QuestionnaireChannel.isAvailable())
		{
			FadeInAction fadeIn = new FadeInAction(QuestionnaireChannel.ONLINE, this);
			FadeOutAction fadeOut = new FadeOutAction(QuestionnaireChannel.ONLINE, this);
			items.add(FormField.SMALL_GAP);
			items.add(fadeIn);
			items.add(fadeOut);
		}
		return items.toArray(new FormField[0]);
	}

}
