/*
 * Builds a wizard step of radio buttons from a copy of the options given, sorted into natural
 * order when asked. Each call to createComponent picks a preset: getDefaultOption if it is still
 * offered, otherwise the first option. It records the preset as the selection and wires each
 * button to overwrite selectedOption when clicked. getSelectedOption therefore reports the last
 * pick without reading the buttons, and a later visit starts from that pick through
 * getDefaultOption.
 */
package SourceFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.layout.LC;

/**
 * A step that lets the user pick exactly one of several options, shown as a column of radio
 * buttons labelled with each option's text.
 *
 * @param <T> the model that all steps of the wizard fill in
 * @param <O> the type of the options
 */
public abstract class OptionStep<T, O> extends WizardStep<T> {

	private final String title;

	/**
	 * Whether the options are shown in their natural order rather than in the order given.
	 */
	private final boolean sorted;

	private List<O> options;

	/**
	 * The option whose button was selected last; null before the component was shown.
	 */
	private O selectedOption;

	/**
	 * @param title   the heading of the step
	 * @param options the options to choose from
	 * @param sorted  true to show the options in their natural order (they must be comparable,
	 *                as enums are), for instance when they come from an unordered set
	 */
	public OptionStep(String title, Collection<O> options, boolean sorted) {
		this.title = title;
		this.sorted = sorted;
		setOptions(options);
	}

	/**
	 * Replaces the options offered; takes effect the next time the component is created.
	 */
	public void setOptions(Collection<O> options) {
		// The options are copied, so later changes to the caller's collection do not alter the
		// step. For sorted steps the copy is sorted by natural order (a null comparator), so the
		// elements must implement Comparable or the sort throws ClassCastException.
		this.options = new ArrayList<>(options);
		if (sorted) {
			this.options.sort(null);
		}
	}

	/**
	 * @return the option selected when the step is shown; by default the one chosen on the last
	 * visit. The first option is selected when this is null or not offered.
	 */
	protected O getDefaultOption() {
		return selectedOption;
	}

	/**
	 * @return the option the user selected, or null if there are no options
	 */
	public O getSelectedOption() {
		return selectedOption;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Component createComponent() {
		O preset = getDefaultOption();
		// A preset that is no longer offered, for example after setOptions, gives way to the first
		// option. With no options at all, the selection becomes null.
		if (preset == null || !options.contains(preset)) {
			preset = options.isEmpty() ? null : options.get(0);
		}
		// Set here because no action event fires for the preselected button; without this line
		// getSelectedOption would stay null until the user clicks.
		selectedOption = preset;

		// One button per row.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		ButtonGroup group = new ButtonGroup();
		for (O option : options) {
			// Uses equals, the same test as contains above, so the preset found there is the
			// button that starts selected.
			JRadioButton button = GuiFactory.createRadioButton(String.valueOf(option), null, option.equals(preset));
			button.addActionListener(e -> selectedOption = option);
			group.add(button);
			panel.add(button);
		}
		return panel;
	}
}
