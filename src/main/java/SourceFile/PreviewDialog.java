package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

/**
 * A dialog displaying the result of a preview call. When it is closed, it starts an action to clean up the preview.
 */
abstract class PreviewDialog extends ZensusDialog
{
	/**
	 * Label listing the catalogs of the preview.
	 */
	private final JLabel previewLabel = GuiFactory.createLabel2("");

	/**
	 * The preview link
	 */
	String url = null;

	/**
	 * the paper that is preview
	 */
	Course paper;

	/**
	 * the previewkey to identify the paper
	 */
	protected String previewKey;

	/**
	 * A action that will be carried out, if the preview ends
	 */
	private ActionFinishedListener completionListener;

	PreviewDialog(String title)
	{
		super(title);
	}

	/**
	 * Runs the preview task before the dialog is closed.
	 * @see ZensusDialog#cancel()
	 */
	@Override
	public void cancel()
	{
		// Closing always queues the cleanup task, because runPreviewTask always returns true and
		// the dialog then closes.
		if (runPreviewTask())
		{
			super.cancel();
		}
	}

	/**
	 * Sets an action that is executed, if the preview ends
	 * @param listener the action to execute
	 */
	void setCompletionListener(ActionFinishedListener listener)
	{
		this.completionListener = listener;
	}

	@Override
	public boolean validateInput()
	{
		// OK also runs the cleanup task. Both closing paths therefore delete the preview code
		// exactly once per close.
		return runPreviewTask();
	}

	private boolean runPreviewTask()
	{
		DeletePreviewCodeJob previewTask = createTask();
		// The completion listener is optional. When it is set, it runs after the cleanup job
		// finishes.
		if (null != completionListener)
		{
			previewTask.setFinishedListener(completionListener);
		}
		ActionRunner.enqueueAction(previewTask);
		return true;
	}

	/**
	 * Loads the relevant data to display in the dialog.
	 *
	 * @param selectedCatalogs All catalogs that are part of the preview
	 */
	public void loadItems(List<Survey> selectedCatalogs)
	{
		// The paper must be saved before the link is built, because buildLink reads its id and
		// evaluation.
		paper = buildPreviewPaper(selectedCatalogs);
		url = buildLink(paper);

		String innerStr = StreamEx.of(selectedCatalogs)
								.map(Survey::getDisplayName)
								.map(HtmlTags::wrapListItem)
								.joining();

		previewLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapUnorderedList(innerStr)));
	}

	/**
	 * Reloads each catalog from the database by its id. The preview paper gets the union of their
	 * languages, with duplicates removed, and is marked as a preview with a running online status.
	 */
	private synchronized Course buildPreviewPaper(List<Survey> catalogs)
	{
		List<FragenkatalogQuestionCatalog> loadedCatalogs = StreamEx.of(catalogs)
																.map(Survey::getDbId)
																.map(FragenkatalogQuestionCatalog::loadFromDB2)
																.toList();
		List languages = StreamEx.of(loadedCatalogs)
													.flatMap(catalog -> catalog.getLanguages().stream())
													.distinct()
													.toList();

		Course paper = createPreviewPaper();
		paper.markAsPreview();
		paper.setOnlineRunStatus(EvaluationStatus.RUN);
		paper.addGroups(loadedCatalogs);
		paper.setLanguages(languages);
		paper.save();
		return paper;
	}

	/**
	 * @return a question paper controller that can be used in the preview architecture
	 */
	protected abstract Course createPreviewPaper();

	@Override
	public void onShow()
	{

	}

	/**
	 * Create a {@link ActionTask} that runs after closing the dialog
	 * @return the action to execute
	 */
	public abstract DeletePreviewCodeJob createTask();

	@Override
	public String getName()
	{
		return getTitle();
	}

	@Override
	public boolean hasCancelButton()
	{
		return false;
	}

	@Override
	public String getOkText()
	{
		return "Schließen";
	}

	@Override
	public String createTitle()
	{
		return getTitle();
	}

	/**
	 * Build the controls in the dialog upon show
	 */
	@Override
	public JComponent createContent()
	{
		ScrollablePanel result = new ScrollablePanel(new LC().alignX("center").wrapAfter(1));
		result.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapParagraph("Der Vorschaubogen besteht aus folgenden Fragenkatalogen:"))));
		result.add(previewLabel);
		CopyUrlButton copyButton = new CopyUrlButton(this);
		copyButton.setIcon(IconLoader.loadIconSized("tb_open_in_browser", SwingHelpers.TINY_ICON_SIZE));
		copyButton.setHorizontalAlignment(SwingConstants.LEFT);
		result.add(copyButton, new CC().growX().push());
		result.add(new CopyToClipboardButton("URL in die Zwischenablage kopieren", () -> url), new CC().growX().push());
		return result;
	}

	/**
	 * Builds the address of the preview questionnaire.
	 *
	 * @param paper the preview paper
	 * @return the path to the preview questionnaire
	 */
	abstract String buildLink(Course paper);

}
