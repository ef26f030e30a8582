/*
 * Switches the participant sheet strategy. Personal sheets are always offered; unbound sheets and
 * unbound copy templates are added when the ONLINE_PORTAL feature is not allowed. getFallbackView
 * maps the application's online and two-sheet flags to the matching view, and refresh switches to
 * it when the active view no longer matches. Once answers or participant results exist, only the
 * current strategy's button stays enabled. Showing a view writes its recognized and complete flags
 * back into the application.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JToggleButton;

/**
 * Top level perspective to switch between the strategies for assigning sheets to participants.
 */
public class ParticipantsTab extends ToggleButtonPerspective {

	/**
	 * Order here sets the toggle button indices used by refresh and getButtonKey: 0 personal, 1
	 * unbound sheets, 2 unbound copy.
	 */
	private List<AbstractView> tabs;

	private ParticipantsView personalSheetsTab;

	private AnonParticipantsPanel unboundSheetsTab;

	private GenericParticipantPanel unboundCopyTab;

	public ParticipantsTab() {
		personalSheetsTab = new ParticipantsView(this);
		unboundSheetsTab = new AnonParticipantsPanel(this);
		unboundCopyTab = new GenericParticipantPanel(this);

		tabs = new LinkedList<>();
		tabs.add(personalSheetsTab);

		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			tabs.add(unboundSheetsTab);
			tabs.add(unboundCopyTab);
		}
	}

	@Override
	protected String getNoSelectionText() {
		return Messages.getString("klausparticipants.please.select.strategy"); //$NON-NLS-1$
	}

	@Override
	protected AbstractView getFallbackView() {

		boolean online = KlausApplication.isOnlineMode();
		boolean partIdNo = KlausApplication.isTwoSheetPrint();

		// No participants, offline and one sheet give the empty view; online with two sheets gives
		// copy; offline with two sheets gives unbound sheets; other offline cases give personal;
		// online with one sheet throws.
		if (Application.getDatabase().getParticipants().isEmpty() && !online && !partIdNo) {
			return getEmptyView();
		} else if (online && partIdNo) {
			return unboundCopyTab;
		} else if (!online && partIdNo) {
			return unboundSheetsTab;
		} else if (!online) {
			return personalSheetsTab;
		} else {
			throw new IllegalStateException("generic and not partIdNo not possible");
		}
	}

	@Override
	public String getShortTitle() {
		return getTitle();
	}

	@Override
	public String getKey() {
		return "klaus_icon_prueflinge"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return Messages.getString("klausparticipants.ti.participants"); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void refresh() {
		AbstractView tab = getActiveView();

		// A PageStatusSource view matches when isRecognized equals the two-sheet flag and
		// isComplete equals the online flag; any other non-null view matches only while both flags
		// are off.
		if (tab instanceof PageStatusSource) {
			if (((PageStatusSource) tab).isRecognized() != KlausApplication.isTwoSheetPrint() ||
					((PageStatusSource) tab).isComplete() != KlausApplication.isOnlineMode()) {
				switchView(getFallbackView());
			}
		} else {
			if (tab != null &&
					(KlausApplication.isOnlineMode() || KlausApplication.isTwoSheetPrint())) {

				switchView(getFallbackView());
			}
		}

		super.refresh();

		// Results are only queried when no answers exist, since either one locks the strategy
		// choice.
		boolean printed = AnswerDao.anyExist();
		boolean resultsExist = false;
		if (!printed) {
			resultsExist = KlausApplication.hasAnswersForAnyParticipant();
		}

		if (printed || resultsExist) {
			// only the button of the current strategy stays enabled
			tab = getFallbackView();

			// The index follows the tabs list; -1, for example with the empty view, leaves every
			// button disabled.
			int selectedIndex = -1;
			if (tab == personalSheetsTab) {
				selectedIndex = 0;
			} else if (tab == unboundSheetsTab) {
				selectedIndex = 1;
			} else if (tab == unboundCopyTab) {
				selectedIndex = 2;
			}

			for (int i = 0; i < toggleButtons.length; i++) {
				JToggleButton button = toggleButtons[i];

				if (i == selectedIndex) {
					button.setEnabled(true);
					button.setToolTipText(tabs.get(i).getFinishError());
				} else {
					button.setEnabled(false);
					if (printed) {
						button.setToolTipText(Messages.getString("klausparticipants.er.no.switch.already.printed"));
					} else {
						button.setToolTipText(Messages.getString("klausparticipants.er.no.switch.results.exist"));
					}
				}
			}
		} else {
			// With no answers or results every button is enabled again; tabs is indexed per
			// button, matching getButtonCount.
			int length = toggleButtons.length;
			for (int i = 0; i < length; i++) {
				JToggleButton button = toggleButtons[i];
				button.setEnabled(true);
				button.setToolTipText(tabs.get(i).getFinishError());
			}
		}
	}

	@Override
	protected void showView(AbstractView tab) {
		// After the base class shows the view, its recognized and complete flags become the course
		// type and online mode, the flags that refresh compares against.
		super.showView(tab);

		if (tab instanceof PageStatusSource) {
			KlausApplication.initCourseType(((PageStatusSource) tab).isRecognized());
			KlausApplication.setOnlineMode(((PageStatusSource) tab).isComplete());
		}
	}

	@Override
	public void reload() {
		super.reload();

		// The active PageStatusSource view is finished before all views are refreshed.
		AbstractView tab = getActiveView();

		if (tab instanceof PageStatusSource) {
			((PageStatusSource) tab).finish();
		}

		Application.refreshAll();
	}

	@Override
	public String getSubtitle() {
		if (KlausApplication.isParticipantPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
			// access suppressed but do not show dialog
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER"; //$NON-NLS-1$
		}

		return super.getSubtitle();
	}

	@Override
	protected AbstractView[][] getViewGroups() {
		// Each tab forms its own group holding a single view.
		AbstractView[][] result = new AbstractView[tabs.size()][];
		for (int i = 0; i < tabs.size(); i++) {
			result[i] = new AbstractView[] { tabs.get(i) };
		}

		return result;
	}

	@Override
	protected boolean canSwitchFrom(AbstractView currentVeiw, AbstractView toView) {

		// Leaving personal sheets first validates the questionnaire intro and the top-right text
		// in the default language; any warning blocks the switch and is listed in the error
		// dialog.
		if (currentVeiw instanceof ParticipantsView) {
			StringBuilder warnings = new StringBuilder();

			if (!KlausApplication.validateInstructions(warnings,
					Application.getDatabase().getQuestionnaire(QuestionnaireKind.NORMAL).getIntro(Language.getDefaultLanguage()),
					ExamLayoutParams.questsheetTopright.readValue(Application.getDatabase()))) {
				GuiFactory.showErrorDialog("Der Wechsel auf eine andere Zuordnung der Pr\u00fcflinge ist nicht m\u00f6glich. Grund:\n\n" + warnings.toString()); //$NON-NLS-1$
				return false;
			}
		}

		// Existing answers block every switch, whatever the current view.
		if (AnswerDao.anyExist()) {
			GuiFactory.showErrorDialog(Messages.getString("klausparticipants.er.no.switch.already.printed"));

			return false;
		}

		// A PageStatusSource view can only be left when it reports skipped, and it is reset before
		// leaving; other views pass once the checks above succeed.
		if (currentVeiw instanceof PageStatusSource) {
			boolean skipped = ((PageStatusSource) currentVeiw).isSkipped();
			if (skipped) {
				((PageStatusSource) currentVeiw).reset();
			}

			return skipped;
		}

		return true;
	}

	/**
	 * @see ToggleButtonPerspective#getHeaderText()
	 */
	@Override
	protected String getHeaderText() {
		return Messages.getString("klausparticipants.select.strategy"); //$NON-NLS-1$
	}

	/**
	 * @see ToggleButtonPerspective#getButtonKey(int)
	 */
	@Override
	protected String getButtonKey(int idx) {
		// Any index above 1 maps to the copy template key.
		String key = idx == 0 ? "personal_sheets" : (idx == 1 ? "unbound_sheets" : "unbound_copy_template"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return key;
	}

	/**
	 * @see ToggleButtonPerspective#getButtonCount()
	 */
	@Override
	protected int getButtonCount() {
		return tabs.size();
	}
}
