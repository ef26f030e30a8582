/*
 * Help view made of three parts. A guide table backed by GuideTableModel, an organize section with
 * a multi-PDF download and a PDF-opening action, and a header row of icon buttons that open help
 * pages in the browser, the news PDF and, when ChangelogLoadTask reports a previous version, the
 * changelog. Attaching the view opens the selected guide's PDF through the action queue. It has no
 * editor or tabs, and showItem and setData do nothing, so a selected row only takes effect on
 * attach.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpPanel extends BasePanel<GuideEntry>
{
	private List<DataSection<List<GuideEntry>>> groups;
	private GuideTableModel tableModel;

	@Override
	protected String isShowErrorDialog()
	{
		return "Hilfe";
	}

	@Override
	public String getFinishError()
	{
		// Reuses the same label as the error dialog title.
		return isShowErrorDialog();
	}

	@Override
	public String getAction()
	{
		return Messages.getString("helpperspective.tt.text", new Object[0]);
	}

	@Override
	public String getIconName()
	{
		// The icon of the help perspective, see HelpPerspectivePage.getKey().
		return "np_help";
	}

	@Override
	protected AbstractModelEditor<GuideEntry> getTitle()
	{
		return null;
	}

	@Override
	@Nullable
	protected List<ObservableTab<GuideEntry>> onEnter()
	{
		return null;
	}

	@Override
	protected List<DataSection<List<GuideEntry>>> getExtraActions()
	{
		// Built once. Callers get an unmodifiable view, so they can't add sections to the cached
		// list.
		if (groups == null)
		{
			groups = new ArrayList<>();

			groups.add(new SectionGroup(ActionType.ORGANIZE, List.of(new DownloadMultiPdfPage(), new ActionWrapper(new OpenPdfFromUrlAction()))));
		}
		return Collections.unmodifiableList(groups);
	}

	@Override
	protected AbstractDataTableModel<GuideEntry> onLeave()
	{
		// The model is created on the first request and reused afterwards, and the refresh calls
		// below depend on it.
		if (tableModel == null)
		{
			tableModel = new GuideTableModel();
		}
		return tableModel;
	}

	@Override
	protected void onAttach()
	{
		var selectedGuide = isVisibleOnEnter();
		if (selectedGuide != null)
		{
			var openPdfAction = new OpenPdfFromUrlAction();
			// The action is given the selected guide before it is queued, so it opens that guide's
			// PDF. ActionRunner runs it from the queue instead of here.
			openPdfAction.validateSelection(List.of(selectedGuide));
			ActionRunner.enqueueAction(openPdfAction);
		}
	}

	@Override
	protected void showItem(@NotNull GuideEntry o)
	{
	}

	@Override
	protected void setData(@NotNull GuideEntry o)
	{
	}

	@Override
	protected void getHeaderText()
	{
		// Depends on onLeave having created tableModel.
		tableModel.refresh();
	}

	@Override
	protected synchronized void initView()
	{
		// The superclass setup comes first. The refresh then loads the guides, which can show the
		// load-error dialog.
		super.initView();
		tableModel.refresh();
	}

	@Override
	protected ScrollablePanel createHeader2(Color color)
	{
		// fillX with filled columns spreads the buttons across the whole header width.
		var panel = new ScrollablePanel(new LC().fillX(), new AC().fill());
		panel.setBorder(null);
		panel.setBackground(color);

		panel.add(new IconButton(Messages.getString("helpperspective.customer.area", new Object[0]), "help_customer_area",
				new OpenInBrowserAction("https://vendor-portal.example/kundenbereich"), Messages.getString("helpperspective.tt.customer.area", new Object[0])));
		panel.add(new IconButton(Messages.getString("helpperspective.internet.forum", new Object[0]), "help_webforum",
				new OpenInBrowserAction("https://vendor-portal.example/treffpunkt/"), Messages.getString("helpperspective.tt.internet.forum", new Object[0])));
		panel.add(new IconButton(Messages.getString("helpperspective.requests", new Object[0]), "help_support_ticket",
				new OpenInBrowserAction("https://vendor-home.example/anfragen"), Messages.getString("helpperspective.tt.requests", new Object[0])));
		panel.add(new IconButton(Messages.getString("helpperspective.webinar", new Object[0]), "help_webinare",
				new OpenInBrowserAction("https://vendor-portal.example/webinare"), Messages.getString("helpperspective.tt.webinar", new Object[0])));
		panel.add(new IconButton(Messages.getString("helpperspective.training.courses", new Object[0]), "help_trainings",
				new OpenInBrowserAction("https://vendor-portal.example/schulungen"), Messages.getString("helpperspective.tt.training.courses", new Object[0])));
		panel.add(new IconButton(Messages.getString("helpperspective.neu.features", new Object[0]), "help_new_in_this_version_pdf",
				new OpenPdfFromUrlAction(ProductInfo.getNewsUrl()), Messages.getString("helpperspective.tt.neu.features", new Object[]
				{
						ProductInfo.getProductTitle()
				})));
		panel.add(new IconButton(Messages.getString("helpperspective.videos", new Object[0]), "help_videos",
				new OpenInBrowserAction("https://vendor-portal.example/Treffpunkt-Videotipps"), Messages.getString("helpperspective.tt.videos", new Object[0])));
		// The changelog button is only offered when there is an earlier version to compare
		// against.
		if (ChangelogLoadTask.hasPreviousVersion())
		{
			panel.add(new IconButton(Messages.getString("helpperspective.changelog", new Object[0]), "help_changelog", new ChangelogLoadTask(),
					Messages.getString("helpperspective.tt.changelog", new Object[0])));
		}
		return panel;
	}
}
