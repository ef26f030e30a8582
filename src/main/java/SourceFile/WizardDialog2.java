/*
 * Keeps the model, the current step and a stack of earlier steps for one run: doAction resets them
 * and shows the first step; next checks the step, calls onLeave, runs its task if it has one and
 * then asks nextStep for the following step; back pops the stack. showStep hands each step the
 * shared model and sets the buttons from the stack and isLastStep, so createButtonPanel must have
 * built the buttons before any step is shown.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog that leads through steps one at a time with back, next, finish and cancel buttons.
 * Unlike {@link WizardDialog} the steps are not fixed: the subclass chooses each next step from
 * the model that the earlier steps filled in. When the user finishes, the dialog's action
 * ({@link #getAction()}) runs with that model.
 *
 * @param <T> the model that the steps fill in
 * @param <S> the type of the steps
 */
public abstract class WizardDialog2<T extends WizardModel, S extends WizardStep<T>> extends ActionDialog {

	/**
	 * The model of the current run, created anew by {@link #createModel()} each time the dialog
	 * is shown.
	 */
	protected T model;

	/**
	 * null until doAction shows the first step, a case getErrorMessage allows for.
	 */
	protected S currentStep;

	/**
	 * The steps that lead to the current one, the latest on top, for the back button.
	 */
	private final Deque<S> previousSteps = new ArrayDeque<>();

	private ScrollablePanel contentPanel;

	private ThemedButton backButton;

	private ThemedButton nextButton;

	private ThemedButton finishButton;

	private ThemedButton cancelButton;

	private JPanel buttonPanel;

	protected WizardDialog2(String title) {
		super(title);
	}

	/**
	 * @return a new model for one run of the wizard
	 */
	protected abstract WizardModel createModel();

	protected abstract S firstStep();

	/**
	 * Chooses the step after {@link #currentStep}, whose input is already stored in the model.
	 *
	 * @return the next step, or null if there is none
	 */
	protected abstract S nextStep();

	/**
	 * @return whether the wizard may finish on the current step
	 */
	protected abstract boolean isLastStep();

	/**
	 * @return whether the current step has a next step
	 */
	protected boolean hasNextStep() {
		// By default a step has either a next step or finish enabled, never both; a subclass may
		// override this to enable both.
		return !isLastStep();
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public String getErrorMessage() {
		if (currentStep == null) {
			return null;
		}
		return currentStep.getErrorMessage2();
	}

	@Override
	protected JComponent createContent() {
		contentPanel = new ScrollablePanel(new LC().fill());
		return contentPanel;
	}

	@Override
	public JComponent createButtonPanel() {
		// Built only once; later calls return the same panel, so buttons and listeners are not
		// added twice.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			Box buttonBox = Box.createHorizontalBox();
			cancelButton = new ThemedButton(Messages.getString("generic.bt.cancel"));
			cancelButton.addActionListener(event -> cancel());
			backButton = new ThemedButton(Messages.getString("generic.wizard.bt.back"));
			backButton.addActionListener(event -> goToPreviousStep());
			nextButton = new ThemedButton(Messages.getString("generic.wizard.bt.next"));
			nextButton.addActionListener(event -> goToNextStep());
			finishButton = new ThemedButton(Messages.getString("generic.bt.finish"));
			finishButton.addActionListener(event -> finish());
			buttonBox.add(backButton);
			buttonBox.add(nextButton);
			buttonBox.add(Box.createHorizontalStrut(30));
			buttonBox.add(finishButton);
			buttonBox.add(Box.createHorizontalStrut(10));
			buttonBox.add(cancelButton);
			buttonPanel.add(buttonBox);
		}
		return buttonPanel;
	}

	/**
	 * Starts a new run at the first step; called each time the dialog is shown.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void doAction() {
		model = (T) createModel();
		// Clearing the stack and the current step keeps a new run from going back into steps of an
		// earlier one.
		previousSteps.clear();
		currentStep = null;
		showStep(firstStep());
	}

	/**
	 * Stores the current step's input and shows the next step, after the step's task if it has
	 * one.
	 */
	private void goToNextStep() {
		// A step with an error stays shown, and onLeave is not called.
		if (!isStepComplete()) {
			return;
		}
		ActionTask task = currentStep.getAction();
		// onLeave runs before the task is queued, so the input it stores is already in the model
		// when the task runs.
		currentStep.onLeave();
		// While a task runs, back, next and finish are off (cancel stays on) until showNextStep
		// re-enables them through showStep or updateButtons, so the step cannot be left twice.
		if (task != null) {
			// The next step may depend on what the task computes, so it is chosen once the task
			// has finished, on the event thread.
			setButtonsEnabled(false);
			task.addVolatileFinishedListener(() -> EventQueue.invokeLater(this::showNextStep));
			ActionRunner.enqueueAction(task);
		} else {
			showNextStep();
		}
	}

	private void showNextStep() {
		S next = nextStep();
		// With no next step the wizard stays on the current one and only the buttons are
		// refreshed, which also turns them back on after a task.
		if (next == null) {
			updateButtons();
			return;
		}
		// The step being left is pushed before the switch, so back returns to it.
		previousSteps.push(currentStep);
		showStep(next);
	}

	private void goToPreviousStep() {
		if (previousSteps.isEmpty()) {
			return;
		}
		currentStep.onLeave();
		// The step returned to is not pushed again, so repeated back presses walk down to the
		// first step.
		showStep(previousSteps.pop());
	}

	/**
	 * Stores the last step's input, starts its task and closes the dialog; the dialog's own
	 * action then runs through {@link #submit()}.
	 */
	private void finish() {
		if (!isStepComplete()) {
			return;
		}
		ActionTask task = currentStep.getAction();
		currentStep.onLeave();
		if (task != null) {
			// The task is only queued; submit follows at once without waiting for it.
			ActionRunner.enqueueAction(task);
		}
		submit();
	}

	/**
	 * @return false, after showing the error, if the current step's input is not complete
	 */
	private boolean isStepComplete() {
		String error = currentStep.getErrorMessage2();
		if (error != null) {
			SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), error);
			return false;
		}
		return true;
	}

	private void showStep(S step) {
		currentStep = step;
		// Every step gets the same model object, so input stored by one step is seen by later
		// steps and by nextStep.
		step.data = model;
		step.onEnter();
		contentPanel.removeAll();
		String title = step.getTitle();
		if (title != null) {
			contentPanel.add(GuiFactory.createLabel2(title), new CC().dockNorth());
		}
		Component component = step.createComponent();
		// The component may stay hidden while the dialog is packed and placed, and it is shown
		// only after onEntered.
		component.setVisible(step.isVisibleOnEnter());
		contentPanel.add(component, step.getLayoutConstraints());
		updateButtons();
		pack();
		// The window is sized to the new step, kept on screen and then centered, so centering uses
		// the clamped size.
		SwingHelpers.clampToScreen(this);
		SwingHelpers.centerWindow(this);
		step.onEntered();
		component.setVisible(true);
	}

	private void updateButtons() {
		backButton.setEnabled(!previousSteps.isEmpty());
		nextButton.setEnabled(hasNextStep());
		finishButton.setEnabled(isLastStep());
		cancelButton.setEnabled(true);
	}

	private void setButtonsEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		finishButton.setEnabled(enabled);
	}

	@Override
	public boolean isScrollable() {
		return false;
	}
}
