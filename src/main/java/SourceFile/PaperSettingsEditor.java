package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * The window in which the paper settings of one kind are listed and edited: the list with its
 * toolbar on the left, the editor of the selected setting on the right. OK saves the edited
 * settings and then tells the listener given at construction.
 */
public class PaperSettingsEditor extends ActionDialog {

	private final QuestionnaireKind kind;

	private final PaperQuestionnaireSettingsEditor editor;

	private final PaperSettingListController settingList;

	/** The setting selected when the window opens; null selects the first one. */
	private PaperSettings2 initialSetting;

	/**
	 * @param kind the kind of questionnaire whose settings are edited
	 * @param listener told after the settings were saved; may be null
	 */
	public PaperSettingsEditor(QuestionnaireKind kind, SubmitListener3 listener) {
		super("Papierfragebogeneinstellungen");
		this.kind = kind;
		editor = new PaperQuestionnaireSettingsEditor(kind);
		settingList = new PaperSettingListController(editor, () -> PaperSettingListController.listWithDefaults(kind));
		settingList.setSettingType(kind);
		// A selection made by the user first keeps the edits of the previous setting, then shows the
		// new one; selections made in code are applied where they are made.
		settingList.list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && settingList.selectionEnabled && !settingList.vetoed) {
				editor.saveToQuestionnaire();
				editor.applyValue(settingList.getSelectedSetting());
			}
		});
		if (listener != null) {
			addActionFinishedListener(listener::submitted);
		}
	}

	/**
	 * Sets the setting to select when the window opens.
	 */
	public void setSettings(PaperSettings2 setting) {
		this.initialSetting = setting;
	}

	/**
	 * Opens the window, or closes it.
	 */
	public void setActive(boolean active) {
		if (active) {
			ActionRunner.execute(this);
		} else {
			setVisible(false);
		}
	}

	public void openSettings() {
		setActive(true);
	}

	@Override
	protected void doAction() {
		settingList.reloadSettings(kind);
		if (initialSetting != null) {
			settingList.selectSetting(initialSetting);
		}
		editor.applyValue(settingList.getSelectedSetting());
	}

	@Override
	protected JComponent createContent() {
		JPanel content = new JPanel(new MigLayout(new LC().fill().wrapAfter(2)));
		// The toolbar's gap markers have no component; the form panel turns them into spacing.
		content.add(new FormPanel(settingList.getToolbarItems()), new CC().spanX());
		content.add(settingList.getPanel(), new CC().growY().alignY("top"));
		content.add(GuiFactory.createScrollPane(editor.getPanel()), new CC().grow().push());
		return content;
	}

	/**
	 * Takes over the fields of the shown setting and checks them.
	 */
	@Override
	public String getErrorMessage() {
		editor.saveToQuestionnaire();
		return editor.getErrorMessage();
	}

	/**
	 * Stores every listed setting that was changed.
	 */
	@Override
	public ActionTask getAction() {
		final List<PaperSettings2> settings = new ArrayList<>(settingList.getSettings());
		return new ActionTask() {
			@Override
			public void execute() {
				for (PaperSettings2 setting : settings) {
					if (setting != PaperSettings2.genericDefault) {
						setting.isClosed();
					}
				}
			}

			@Override
			public String getName() {
				return "Papierfragebogeneinstellungen speichern";
			}

			@Override
			public DuplexMode progressDialogLevel() {
				return DuplexMode.INDETERM;
			}
		};
	}

	@Override
	public String getName() {
		return "Papierfragebogeneinstellungen";
	}

	@Override
	public String getActionText() {
		return "Papierfragebogeneinstellungen bearbeiten";
	}

	@Override
	public String getImageIconName() {
		return "tb_setting_paper_questionnaire";
	}
}
