/*
 * Drives a Swing wizard over a list of steps that share one model per run. doAction starts a run
 * by building the model and the step list. showStep then hands the model to each step, swaps the
 * step's component into the content panel and refreshes the buttons. Next and finish first check
 * the step's error message, then call onLeave and may queue the step's task; next waits for that
 * task before advancing, but finish does not. A history stack, not the index, decides whether back
 * is possible, and going back sets the index from the popped step.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Wizard whose steps are fixed as a list when the dialog is shown ({@link #onNext()}); back, next,
 * finish and cancel move through that list. When the user finishes, the dialog's action
 * ({@link #getAction()}) runs with the model that the steps filled in.
 */
public abstract class ListWizardDialog extends ActionDialog {

	/**
	 * The model of the current run, see {@link #createModel()}.
	 */
	protected WizardModel model;

	/**
	 * The steps of the current run, in order.
	 */
	@SuppressWarnings("rawtypes")
	protected List<WizardStep> steps = new ArrayList<>();

	/**
	 * Index of the current step in {@link #steps}.
	 */
	protected int index;

	/**
	 * True while a run of the wizard is shown.
	 */
	protected boolean active;

	/**
	 * Whether the last {@link #cancel()} really closed the wizard.
	 */
	protected boolean cancelled;

	/**
	 * The four buttons are null until createButtonPanel builds them; updateButtons and
	 * setButtonsEnabled use them without a null check.
	 */
	protected JButton backButton;

	protected JButton nextButton;

	protected JButton finishButton;

	protected JButton cancelButton2;

	/**
	 * The steps that lead to the current one, the latest on top, for the back button.
	 */
	@SuppressWarnings("rawtypes")
	private final Deque<WizardStep> previousSteps = new ArrayDeque<>();

	/**
	 * Null before the first run; showStep sets it, and the navigation methods call onLeave and
	 * getAction on it.
	 */
	@SuppressWarnings("rawtypes")
	private WizardStep currentStep;

	private ScrollablePanel contentPanel;

	private JPanel buttonPanel;

	protected ListWizardDialog(String title) {
		super(title);
	}

	/**
	 * @return the steps of a new run, in the order they are shown
	 */
	public abstract List<? extends WizardStep<?>> onNext();

	/**
	 * @return the model for a new run of the wizard
	 */
	protected abstract WizardModel createModel();

	/**
	 * The step a run starts with; by default the first of the list.
	 */
	@SuppressWarnings("rawtypes")
	protected WizardStep firstStep() {
		// Resets the index along with returning the step, so an override must keep both in
		// agreement. An empty step list makes get(0) throw IndexOutOfBoundsException.
		index = 0;
		return steps.get(0);
	}

	/**
	 * Puts a step on the history, so that back leads to it.
	 */
	@SuppressWarnings("rawtypes")
	protected void pushStep(WizardStep step) {
		// Changes only the history; goToPreviousStep later sets the index from the popped step
		// with steps.indexOf.
		previousSteps.push(step);
	}

	/**
	 * @return a question to confirm before the wizard is cancelled, or null if none is needed
	 */
	protected String getCancelMessage() {
		return null;
	}

	/**
	 * Asked before the wizard finishes; subclasses may inform the user or refuse.
	 *
	 * @return whether the wizard may finish
	 */
	public boolean confirmSubmit() {
		return true;
	}

	/**
	 * The listener that is told when the wizard is cancelled, or null.
	 */
	public CancelListener2 getCallback() {
		return getDialogListener();
	}

	/**
	 * The buttons of the button panel in their order, each with its tag (used as the button's
	 * name, may be null).
	 */
	protected LinkedHashMap<JButton, String> buttonTags() {
		// The LinkedHashMap's insertion order is the order of the buttons in the box, and the tags
		// become component names. This is only called once the four buttons exist.
		LinkedHashMap<JButton, String> buttons = new LinkedHashMap<>();
		buttons.put(backButton, "back");
		buttons.put(nextButton, "next");
		buttons.put(finishButton, "finished");
		buttons.put(cancelButton2, "cancel");
		return buttons;
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public String getErrorMessage() {
		// Before the first run no step has been shown, so there is nothing to report.
		if (currentStep == null) {
			return null;
		}
		return currentStep.getErrorMessage2();
	}

	@Override
	protected JComponent createContent() {
		// Fill makes the step component take the whole area; showStep empties and refills this
		// panel for every step.
		contentPanel = new ScrollablePanel(new LC().fill());
		return contentPanel;
	}

	@Override
	public JComponent createButtonPanel() {
		// The buttons and panel are built once; later calls return the same panel, so no listener
		// is ever added twice.
		if (buttonPanel == null) {
			backButton = new ThemedButton(Messages.getString("generic.wizard.bt.back"));
			backButton.addActionListener(event -> goToPreviousStep());
			nextButton = new ThemedButton(Messages.getString("generic.wizard.bt.next"));
			nextButton.addActionListener(event -> goToNextStep());
			finishButton = new ThemedButton(Messages.getString("generic.bt.finish"));
			finishButton.addActionListener(event -> finish());
			cancelButton2 = new ThemedButton(Messages.getString("generic.bt.cancel"));
			cancelButton2.addActionListener(event -> cancel());
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			Box buttonBox = Box.createHorizontalBox();
			for (Map.Entry<JButton, String> entry : buttonTags().entrySet()) {
				entry.getKey().setName(entry.getValue());
				buttonBox.add(entry.getKey());
			}
			buttonPanel.add(buttonBox);
		}
		return buttonPanel;
	}

	/**
	 * Starts a new run at the first step; called each time the dialog is shown.
	 */
	@Override
	protected void doAction() {
		// The order matters: the model must exist before showStep hands it to the first step, and
		// the history is cleared so back starts disabled.
		active = true;
		cancelled = false;
		model = createModel();
		steps = new ArrayList<>(onNext());
		previousSteps.clear();
		currentStep = null;
		showStep(firstStep());
	}

	/**
	 * Asks {@link #getCancelMessage()} first; without a confirmation the wizard stays open and
	 * {@link #cancelled} is false.
	 */
	@Override
	public void cancel() {
		String message = getCancelMessage();
		// A null message cancels without asking; otherwise the user's answer decides. A refusal
		// returns before super.cancel, so the run and its current step stay as they are.
		cancelled = message == null || GuiFactory.askConfirmation(getName(), message);
		if (!cancelled) {
			return;
		}
		active = false;
		super.cancel();
	}

	/**
	 * Enables back while there is a step to go back to, next before the last step and finish on
	 * the last step.
	 */
	public void updateButtons() {
		// Example with three steps: at index 0, next is on and finish is off (0 < 2); at index 2,
		// next is off and finish is on. Back follows the history, not the index.
		backButton.setEnabled(!previousSteps.isEmpty());
		nextButton.setEnabled(index < steps.size() - 1);
		finishButton.setEnabled(index == steps.size() - 1);
		cancelButton2.setEnabled(true);
	}

	/**
	 * Stores the current step's input and shows the next step, after the step's task if it has
	 * one.
	 */
	private void goToNextStep() {
		// On the last step next does nothing, since finish is the way out; an incomplete step
		// shows its error and stays.
		if (index >= steps.size() - 1 || !isStepComplete()) {
			return;
		}
		// The task is read before onLeave, and onLeave runs before the task is queued, so the
		// step's input is stored by then.
		ActionTask task = currentStep.getAction();
		currentStep.onLeave();
		if (task != null) {
			// Back, next and finish stay off until showStep calls updateButtons after the task;
			// cancel stays usable. showNextStep is posted with invokeLater so the Swing work runs
			// on the event dispatch thread, whichever thread reports the task's end.
			setButtonsEnabled(false);
			task.addVolatileFinishedListener(() -> EventQueue.invokeLater(this::showNextStep));
			ActionRunner.enqueueAction(task);
		} else {
			showNextStep();
		}
	}

	private void showNextStep() {
		// The step being left goes on the history so that back returns to it.
		previousSteps.push(currentStep);
		index++;
		showStep(steps.get(index));
	}

	@SuppressWarnings("rawtypes")
	private void goToPreviousStep() {
		if (previousSteps.isEmpty()) {
			return;
		}
		// onLeave runs here too, so the input of the step being left is kept when going back.
		currentStep.onLeave();
		WizardStep previous = previousSteps.pop();
		// The index follows the popped step's first position in the list.
		index = steps.indexOf(previous);
		showStep(previous);
	}

	/**
	 * Stores the last step's input, starts its task and closes the dialog; the dialog's own
	 * action then runs through {@link #submit()}.
	 */
	private void finish() {
		// confirmSubmit is asked only after the step passes its own check.
		if (!isStepComplete() || !confirmSubmit()) {
			return;
		}
		ActionTask task = currentStep.getAction();
		currentStep.onLeave();
		if (task != null) {
			// The task is queued but not waited for; submit runs right after it is queued.
			ActionRunner.enqueueAction(task);
		}
		// As in cancel, active is cleared before the dialog closes.
		active = false;
		submit();
	}

	/**
	 * @return false, after showing the error, if the current step's input is not complete
	 */
	private boolean isStepComplete() {
		// Uses the same message as getErrorMessage; null means the step is complete.
		String error = currentStep.getErrorMessage2();
		if (error != null) {
			SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), error);
			return false;
		}
		return true;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void showStep(WizardStep step) {
		currentStep = step;
		// Every step of a run receives the same model object, so values set by one step are seen
		// by the later ones.
		step.data = model;
		// onEnter runs before createComponent, so a step can prepare from the model before its
		// component is built.
		step.onEnter();
		contentPanel.removeAll();
		String title = step.getTitle();
		if (title != null) {
			contentPanel.add(GuiFactory.createLabel2(title), new CC().dockNorth());
		}
		Component component = step.createComponent();
		// The component may start hidden while the dialog is packed, clamped and centred; it is
		// always made visible after onEntered.
		component.setVisible(step.isVisibleOnEnter());
		contentPanel.add(component, step.getLayoutConstraints());
		updateButtons();
		// The dialog is resized to each new step, then kept on screen before it is centred.
		pack();
		SwingHelpers.clampToScreen(this);
		SwingHelpers.centerWindow(this);
		step.onEntered();
		component.setVisible(true);
	}

	private void setButtonsEnabled(boolean enabled) {
		// cancelButton2 is left alone so that a running task never blocks cancelling.
		backButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		finishButton.setEnabled(enabled);
	}

	@Override
	public boolean isScrollable() {
		return false;
	}
}
