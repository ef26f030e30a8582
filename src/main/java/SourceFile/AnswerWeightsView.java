/*
 * Controller card for answer weights. Its content is an ElementPanel2, and its only toolbar button
 * opens a WeightsEditorDialog. The constructor wires the dialog's apply listener and the button's
 * click handler and validator back to this view, so all of them work on the same weightsModel and
 * weightsDialog. Selection comes from the panel's item list rather than from a tree, so the tree
 * selection is always an empty list.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This view shows an {@link ElementPanel2}. Editing is performed in a {@link WeightsEditorDialog}.
 */
public class AnswerWeightsView extends ElementController<QuestionCatalogPanel>
{
	static final Logger LOGGER = Logger.getLogger(AnswerWeightsView.class.getName());

	/**
	 * Panel displaying the questions.
	 */
	ElementPanel2 weightsModel;

	/**
	 * The weights editor toolbar action
	 */
	private IconButton2 weightsButton;

	/**
	 * Dialog for editing the answer weights
	 */
	WeightsEditorDialog weightsDialog = new WeightsEditorDialog();

	public AnswerWeightsView(QuestionCatalogPanel context)
	{
		super(context);
		// The dialog is created during field initialisation, so it already exists when its apply
		// listener is attached.
		weightsDialog.setApplyAction(new AnswerWeightsSubmitListener(this));
		weightsButton = new IconButton2("tb_answer_weights", "Antwortgewichte");
		weightsButton.addActionListener(new AnswerWeightsActionListener(this));
		weightsButton.setValidator(new SingleQuestionEnabler(this));
		weightsModel = new ElementPanel2(context,this);
	}

	@Override
	public AbstractCatalogView getContentProvider()
	{
		return weightsModel;
	}

	/**
	 * @return the answer weights button
	 */
	@Override
	public FormField[] getChangeListeners()
	{
		return new FormField[]{weightsButton};
	}

	@Override
	public String getCardName()
	{
		return AnswerWeightsView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return Initializer.isFeatureAllowed(Feature.RANKING)?"Frage- und Antwortgewichte": "Antwortgewichte";
	}

	@Override
	public String getIconName()
	{
		return "answer_weights";
	}

	@Override
	public void reset()
	{
		// Any open editor is released before the panel is reloaded; the view is then scrolled up
		// and enabled again.
		releaseEditor();
		weightsModel.refresh();
		scrollToTop();
		enable();
	}

	@Override
	public void setCurrentItem(Item<?> qkind, Item<?> parent)
	{
		// Requests to place a new item are ignored in this view.
		return;
	}

	@Override
	protected List<? extends Item<?>> collectSelectedItems(boolean returnLastElement)
	{
		// Every item in the panel counts as selected, whatever the value of returnLastElement.
		return weightsModel.getItems();
	}

	protected Vector<ItemPath> createPaths()
	{
		return new Vector<>();
	}

	@Override
	public void setEditable(Item<?> e, boolean editable)
	{
	}

	@Override
	public int getItemType()
	{
		// Item type of this view. The other views in this document use 2 (online), 4 (paper) and
		// 512 (profile).
		return 16;
	}

	@Override
	protected List getTreeSelection()
	{
		// This view has no tree, so the selection paths are always an empty vector.
		return createPaths();
	}
}
