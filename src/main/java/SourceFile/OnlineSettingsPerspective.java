/*
 * Builds the online settings tabs and enables or disables pages depending on whether simple
 * settings are on. It refuses activation when the pending-store settings conflict. Four preview
 * buttons call startPreview, which validates the active view, runs it if it is executable, and
 * queues the preview generator. When the generator finishes, the online dates of modifiable
 * courses are backed up and cleared. When the delete job finishes, they are restored. The backups
 * field links these two listeners: it is non-null from a preview finishing until the next delete
 * job finishes.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class OnlineSettingsPerspective extends CachedTabGroup
{
	private final PreviewCodeGenerator previewGenerator;
	private final DeletePreviewCodeJob deleteJob;
	private final List<AbstractView> pages=new ArrayList<AbstractView>();
	/**
	 * A null value means no course currently has cleared dates waiting to be restored.
	 */
	private Set<CourseDateBackup> backups;
	private BasicSettingsPanel settingsPanel;
	private WebMessagesPortalPage messagesPage;
	private StyleSettingsPanel fontPage;
	public OnlineSettingsPerspective()
	{
		this.previewGenerator=new PreviewCodeGenerator();
		// While the preview runs, the online dates of the courses are cleared; the delete job restores them.
		this.previewGenerator.setFinishedListener(()->{
			// A second preview finishing while backups exist takes no new snapshot. A new one
			// would record the already cleared dates and RUN status, and the original values would
			// be lost.
			if(backups!=null)
			{
				return;
			}
			Evaluation eval=Application.getDatabase();
			backups=new HashSet<>();
			List<Course> courses=Course.LOADER.load(eval.getCourses());
			// If the courses may not be modified, backups stays an empty, non-null set. Later
			// previews then also skip until the delete job resets it.
			if(Course.ACCESS.canModify(courses))
				for(Course course: courses)
				{
					backups.add(new CourseDateBackup(course));
				}
		});
		// The same job instance is returned from every createAction call, so this restore listener
		// is attached once and fires for each run.
		this.deleteJob=new PurgeQuestionnaireTask();
		this.deleteJob.setFinishedListener(()->{
			if(backups!=null)
			{
				for(CourseDateBackup backup: backups)
				{
					backup.restore();
				}
				// Setting backups back to null lets the next finished preview take a fresh
				// snapshot.
				backups=null;
			}
		});
	}
	@Override
	public String getShortTitle()
	{
		return Messages.getString("questorpro.onlinesettingspersp.bt", new Object[0]);
	}
	@Override
	public String getDescription()
	{
		return Messages.getString("questorpro.onlinesettingspersp.tt", new Object[0]);
	}
	@Override
	public String getTitle()
	{
		return Messages.getString("questorpro.onlinesettingspersp.tt", new Object[0]);
	}
	@Override
	public String getKey()
	{
		return "mp_online-einstellungen";
	}
	@Override
	public void refresh()
	{
		super.refresh();
		updateSimpleSettingsVisibility();
		// messagesPage is assigned in buildTabs, so refresh must not run before the tabs exist.
		this.messagesPage.applyAll();
		warnIfBaseUrlUnset();
		LayoutBackup.offerRestore(Application.getDatabase());
	}
	/**
	 * The dialog shows only in QuestorPro, and only while the global flag is unset. Setting the
	 * flag afterwards stops the dialog from appearing again while that global value persists.
	 */
	static void warnIfBaseUrlUnset()
	{
		if(!Initializer.isQuestorPro())
		{
			return;
		}
		final String key="portalurl.unset.hint";
		if(Main.getGlobalValue(key)==null&&Stuff.isEmpty(PortalUrls.getBaseUrl()))
		{
			SwingHelpers.showErrorDialog("Basis-URL ist nicht konfiguriert",
				"Die Basis-URL muss gesetzt werden, damit die Online-Funktionen "+ "verfügbar sind.\n"
					+"Bitte geben Sie Ihrer Koordination Bescheid.");
			Main.setGlobalValue(key,Boolean.valueOf(true));
		}
	}
	@Override
	public ActionTask createAction()
	{
		super.reload();
		// The listener that clears the messages is added on each call, next to the permanent
		// restore listener from the constructor.
		this.deleteJob.addVolatileFinishedListener(()->this.messagesPage.clearAll());
		return this.deleteJob;
	}
	/**
	 * With simple settings on, the font page is enabled and the five pages in the pages list are
	 * disabled, each falling back to the settings panel. With simple settings off, it is the other
	 * way round.
	 */
	private void updateSimpleSettingsVisibility()
	{
		if(OnlineSettings.isSimpleSettingsUsed(Application.getDatabase()))
		{
			enableView(this.fontPage);
			for(final AbstractView v: this.pages)
			{
				disableView(v,getFallbackView(),Messages.getString("customportalpageview.set_simple_settings.it",new Object[0]));
			}
		}
		else
		{
			disableView(this.fontPage,getFallbackView(),"Schrift und Farben sind Teil der CSS-Konfigation in der Sicht \"Layout\"");
			this.pages.forEach(this::enableView);
		}
	}
	@Override
	protected AbstractView getFallbackView()
	{
		return this.settingsPanel;
	}
	@Override
	protected List<? extends AbstractView[]> buildTabs(final ParticipantType t)
	{
		final ArrayList<AbstractView[]> views=new ArrayList<AbstractView[]>();
		this.settingsPanel=new BasicSettingsPanel();
		// Changes in the basic settings rerun the enable and disable logic, so the tabs follow the
		// setting right away.
		this.settingsPanel.setChangeListener(e->updateSimpleSettingsVisibility());
		final LoginPageView loginPage=new LoginPageView();
		this.pages.add(loginPage);
		final SummaryPage summaryPage=new SummaryPage();
		this.pages.add(summaryPage);
		final ConfirmationPage confirmPage=new ConfirmationPage();
		this.pages.add(confirmPage);
		final ErrorPage errorPage=new ErrorPage();
		this.pages.add(errorPage);
		final CustomLayoutPanel customLayoutPage=new CustomLayoutPanel();
		this.pages.add(customLayoutPage);
		// The web documents page is not added to the pages list, so simple settings never disable
		// it.
		final WebDocumentGroup webDocumentsPage=new WebDocumentGroup();
		views.add(new AbstractView[]{this.settingsPanel});
		views.add(new AbstractView[]{new QuestionnairePageView()});
		this.fontPage=new StyleSettingsPanel();
		views.add(new AbstractView[]{this.fontPage});
		views.add(new AbstractView[]{loginPage});
		views.add(new AbstractView[]{summaryPage});
		views.add(new AbstractView[]{confirmPage});
		views.add(new AbstractView[]{errorPage});
		views.add(new AbstractView[]{new ImmediateResultsView()});
		views.add(new AbstractView[]{customLayoutPage});
		views.add(new AbstractView[]{webDocumentsPage});
		views.add(new AbstractView[]{new AdditionalSettingsPage()});
		views.add(new AbstractView[]{new MandatoryStatementPage2()});
		this.messagesPage=new WebMessagesPortalPage();
		views.add(new AbstractView[]{this.messagesPage});
		return views;
	}
	@Override
	public boolean isActive()
	{
		if(!super.isActive())
		{
			return false;
		}
		final Evaluation evaluation=Application.getDatabase();
		// The check rejects storePending disabled together with resumePendingHelp enabled.
		// Activation fails after the error dialog names both settings and their required values.
		if(!PortalSettings.storePending.isEnabled((TextStore)evaluation)
			&&PortalSettings.resumePendingHelp.isEnabled((TextStore)evaluation))
		{
			final String warn=Messages.getString("questorpro.onlinesettingspersp.err",
				new Object[]{PortalSettings.storePending.getLabel(),"nein",
					PortalSettings.resumePendingHelp.getLabel(), "ja"});
				SwingHelpers.showErrorDialog(Messages.getString("questorpro.onlinesettingspersp.err.ti",
					new Object[0]),HtmlTags.wrapHtml(warn));
			return false;
		}
		return true;
	}
	@Override
	protected JComponent createNorthComponent()
	{
		final PreviewWelcomeButton bt1=new PreviewWelcomeButton(this,
			Messages.getString("questorpro.questionnairepreviewdialog.bt.welcomepage",new Object[0]),
			ImageLoader.loadIconSized("tb_login_welcome",SwingHelpers.TINY_ICON_SIZE));
		final PreviewQuestionnaireButton bt2=new PreviewQuestionnaireButton(this,
			Messages.getString("questorpro.questionnairepreviewdialog.bt.questionnaire",new Object[0]),
			ImageLoader.loadIconSized("tb_questionary",SwingHelpers.TINY_ICON_SIZE));
		final PreviewSummaryButton bt3=new PreviewSummaryButton(this,"Prüfseite",
			ImageLoader.loadIconSized("tb_summary",SwingHelpers.TINY_ICON_SIZE));
		final PreviewConfirmButton bt4=new PreviewConfirmButton(this,
			Messages.getString("questorpro.questionnairepreviewdialog.bt.confirmpage",new Object[0]),
			ImageLoader.loadIconSized("tb_last_site",SwingHelpers.TINY_ICON_SIZE));
		// hideMode(3) makes MigLayout give invisible components no space at all.
		final ScrollablePanel panel=new ScrollablePanel(new LC().hideMode(3));
		// The empty label pushes and grows along the x axis, so it takes the spare width and moves
		// the title and buttons to the right edge.
		panel.add(GuiFactory.createLabel2(""),new CC().pushX().growX());
		panel.add(GuiFactory.createLabel("Vorschau",UiConstants.BODY_BOLD_FONT));
		// The shared size group "bt" gives the four preview buttons the same width.
		panel.add(bt1,new CC().sizeGroupX("bt"));
		panel.add(bt2,new CC().sizeGroupX("bt"));
		panel.add(bt3,new CC().sizeGroupX("bt"));
		panel.add(bt4,new CC().sizeGroupX("bt"));
		panel.add(GuiFactory.createUsageButton("Vorschau",e->{
			final PracticeTokenMode mode=PasswordUtils.getPasswordMode(e);
			String tokenHint="";
			// The token hint is added only when the password mode is something other than NO_PASS.
			// Otherwise the hint stays an empty string.
			if(mode!=PracticeTokenMode.NO_PASS)
				tokenHint=Messages.getString("questorpro.preview.he.token",new Object[]{"vorschau"});
			return Messages.getString("questorpro.preview.he",new Object[]{tokenHint});
		}),new CC().gapAfter("unrel"));
		return panel;
	}
	/**
	 * The method is synchronized, so clicks from several preview buttons check, execute and
	 * enqueue one after another. It returns true only when the generator was queued.
	 */
	synchronized boolean startPreview()
	{
		if(getActiveView() instanceof TextFieldValidator)
		{
			final TextFieldValidator v=(TextFieldValidator)getActiveView();
			// When the active view is a validator and validateAll returns true, nothing is
			// executed or queued, and prepare reports false to the button.
			if(v.validateAll())
			{
				return false;
			}
		}
		if(getActiveView() instanceof Executable)
		{
			((Executable)getActiveView()).execute();
		}
		// The generator runs through ActionRunner. Its finished listener, registered in the
		// constructor, then backs up and clears the course dates.
		ActionRunner.enqueueAction(this.previewGenerator);
		return true;
	}
}
