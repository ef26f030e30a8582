/*
 * Builds the participant access view: a header with the exam's login URL plus copy and help
 * buttons, a participant table, and grouped actions for organizing access and changing single
 * participants' access. refresh() reads the URL from the database, enables the copy button
 * depending on the exam phase, and then reloads. The table model is created lazily by onLeave()
 * and filled by getHeaderText(), so onLeave() must run before getHeaderText(). Selection and
 * deselection arrive through showItem() and setData() and are passed on to two empty hooks.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class AccessOverviewPanel
		extends BasePanel {
	private ParticipantsTableModel table4;
	private TextField2             loginUrlField;
	private Button                 loginUrlButton;

	@Override
	protected ScrollablePanel createHeader2(Color headerColor) {
		// Each row holds three cells: the label, the URL field and copy button sharing one cell
		// through split(2), and the help button.
		ScrollablePanel createFormPanel = new ScrollablePanel(new LC().insets("0").wrapAfter(3).hideMode(2));

		createFormPanel.setBackground(headerColor);

		{
			JLabel lb = GuiFactory.createLabel(ExamSettings.loginUrl.getLabel());
			lb.setForeground(Color.WHITE);
			createFormPanel.add(lb, new CC().gapBefore("5").gapAfter("rel"));
		}

		{
			this.loginUrlField = GuiFactory.createSizedField(40, 500);
			// Read-only; within this class only refresh() sets its text, and the copy button reads
			// that text through getText when it is clicked.
			loginUrlField.setEditable(false);
			createFormPanel.add(this.loginUrlField, new CC().growX().pushX().split(2));

			this.loginUrlButton = Button.createCopyButton(this.loginUrlField :: getText);
			createFormPanel.add(this.loginUrlButton);
		}

		{
			createFormPanel.add(GuiFactory.createUsageButton("Hilfe zur Login-URL", ExamSettings.loginUrl.getHelp()));
		}
		return createFormPanel;
	}

	@Override
	public void refresh() {
		super.refresh();

		loginUrlField.setText(ExamSettings.loginUrl.readValue(Application.getDatabase()));

		ExamPhase examPhase = KlausApplication.getExamState();
		// Copying is offered only once the exam has left the NEW phase and a URL is stored; a NEW
		// exam that already has a URL still gets a disabled button.
		loginUrlButton.setEnabled(
				examPhase != ExamPhase.NEW
				&& !Stuff.isEmpty(loginUrlField.getText()));
		reload2();
	}

	@Override protected List<DataSection<List<Course>>> getExtraActions() {
		List<DataSection<List<Course>>> actions = new ArrayList<>();

		// Raw lists, because each group mixes action wrappers, dialogs and tasks of different
		// types.
		List orga = new ArrayList<>();
		List change = new ArrayList<>();

		orga.add(new ActionWrapper(new CopyAccessPasswordAction()));
		orga.add(new ParticipantMailDialog());
		orga.add(new QrCodeSheetAction());

		change.add(new GiveMoreTimeTask());
		// Blocking asks for confirmation first; the lambda casts each affected item to Course and
		// turns it into text with formatParticipant.
		change.add(
				new ConfirmDialog(
						new BlockAccessTask(),
						"Die folgenden Prüflinge werden in der Prüfung gesperrt. "
						+ "Sie erhalten dann beim Anmelden eine Fehlermeldung "
						+ "und können die Fragen nicht ansehen oder ausfüllen. "
						+ "Eventuell bereits geöffnete Fragebogen lassen sich dann nicht mehr weiter bearbeiten.",
						"Sperren",
						o -> ParticipantsTableModel.formatParticipant((Course) o)
				)
		);
		change.add(new ActionWrapper(new UnblockAccessTask()));
		change.add(new ActionWrapper(new RemoveExtraTimeTask()));

		actions.add(new SectionGroup(ActionType.ORGANIZE, orga));
		actions.add(new SectionGroup(ActionType.CHANGE, change));
		actions.add(new SectionGroup(ActionType.KLAUSURWIDE, List.of(new AutoParticipantMailDialog(), new DispatchLogTab())));

		return actions;
	}

	@Override
	protected AbstractModelEditor<Course> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<Course>> onEnter() {
		return null;
	}

	@Override
	public AbstractDataTableModel<Course> onLeave() {
		// Created on the first call with the filtered participants and reused afterwards, so every
		// later call returns the same instance.
		if (this.table4 == null) {
			this.table4 = new OnlinePublishTableModel(this, KlausApplication.getFilteredParticipants());
		}
		return this.table4;
	}

	protected void onParticipantSelected(@NotNull Course course) {
	}

	protected void onParticipantDeselected(@NotNull Course course) {
	}

	@Override
	protected void getHeaderText() {
		// Replaces the rows with all participants from the database, not only the filtered ones;
		// table4 must already exist from onLeave().
		this.table4.loadRows(Application.getDatabase().getParticipants());
	}


	@Override
	protected String isShowErrorDialog() {
		// The same label is returned by getFinishError(), getAction() and getSubtitle().
		return "Zugänge";
	}


	@Override
	public String getIconName() {
		return "access";
	}


	@Override
	public String getFinishError() {
		return this.isShowErrorDialog();
	}

	@Override
	public String getAction() {
		return this.isShowErrorDialog();
	}


	@Override
	public String getSubtitle() {
		return this.isShowErrorDialog();
	}


	@Override
	protected synchronized void initView() {


		super.initView();
	}


	@Override
	protected void setData(@NotNull Object dataToSet) {
		// Deselection arrives here and selection through showItem(); both forward to empty hooks,
		// so the cast to Course is the only effect and fails for any other type.
		this.onParticipantDeselected((Course) dataToSet);
	}


	@Override
	protected void showItem(@NotNull Object item) {
		this.onParticipantSelected((Course) item);

	}
}
