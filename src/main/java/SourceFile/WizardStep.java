/*
 * Defines one page of a wizard dialog. Before the page is shown, the dialog puts the shared model
 * into data, then calls onEnter and createComponent, and onEntered once the page is visible.
 * getErrorMessage2 can keep the user on the page, getAction stores the input when the user goes
 * on, and onLeave runs whichever way the user leaves. Steps share state only through the model, so
 * what one step writes into data is what a later step reads.
 */
package SourceFile;

import java.awt.Component;

import net.miginfocom.layout.CC;

/**
 * One page of a {@link WizardDialog2}. The dialog hands the wizard's model to the step in
 * {@link #data} before the step is entered; the step shows its component, checks the input and
 * stores it in the model when the user goes on.
 *
 * @param <T> the model that all steps of one wizard fill in
 */
public abstract class WizardStep<T> {

	/**
	 * The wizard's model, set by the dialog each time the step is entered.
	 */
	protected T data;

	/**
	 * @return the heading shown above the step's component
	 */
	public abstract String getTitle();

	/**
	 * Called each time the step is shown, after {@link #onEnter()}.
	 */
	public abstract Component createComponent();

	/**
	 * @return a message that keeps the user on this step, or null if the input is complete
	 */
	public abstract String getErrorMessage2();

	/**
	 * Called when the user leaves the step forward or finishes on it; the step stores its input
	 * in {@link #data} here.
	 *
	 * @return a task that must run before the next step is shown, or null
	 */
	public abstract ActionTask getAction();

	/**
	 * Called before the component is created; a step that builds its view from the model does it
	 * here.
	 */
	public void onEnter() {
		// the model is already in data; most steps need nothing more before they are shown
	}

	/**
	 * Called once the component is shown.
	 */
	public void onEntered() {
		// most steps fill their component in createComponent already
	}

	/**
	 * Called when the user leaves the step, forward or back.
	 */
	public void onLeave() {
		// most steps keep no resources between visits
	}

	/**
	 * @return false to show the component only after {@link #onEntered()} has filled it
	 */
	public boolean isVisibleOnEnter() {
		// Showing at once is the default; a step whose component is filled only in onEntered
		// overrides this so it is not shown empty.
		return true;
	}

	/**
	 * @return how the dialog lays out the step's component
	 */
	public CC getLayoutConstraints() {
		// grow and push let the component take all spare width and height of the dialog's
		// MigLayout cell; a step overrides this to keep a smaller size.
		return new CC().grow().push();
	}
}
