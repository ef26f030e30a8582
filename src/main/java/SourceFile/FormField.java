/*
 * Base for entries in a FormPanel: a subclass supplies the Swing component, and this class enables
 * or disables it from one of two optional checks, showing the check's reason as tooltip while
 * disabled. The several setter names each route to one of the two fields, validator or
 * dependencyValidator. The three constants carry no component and serve only as layout markers.
 */
package SourceFile;

import java.util.Collection;

import javax.swing.JComponent;

public abstract class FormField {

	/**
	 * FormPanel compares these by identity; their null component makes every update method return
	 * early for them.
	 */
	public static final FormField SMALL_GAP = new SmallGapField();
	public static final FormField LARGE_GAP = new LargeGapField();
	public static final FormField SEPARATOR = new SeparatorField();

	private ReportApplicabilityChecker validator;
	private ApplicabilityChecker dependencyValidator;
	/**
	 * Kept so the normal tooltip can be put back after a disabling reason has replaced it.
	 */
	private String toolTip;

	public abstract JComponent getComponent();

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	/**
	 * A null reason means enabled and restores the stored tooltip; a non-null reason disables the
	 * field and becomes its tooltip. With no validator the field is set enabled.
	 */
	public void updateEnabledState(Collection<? extends Item<?>> blocks) {
		if (getComponent() == null)
			return;

		if (validator != null) {
			String reason = validator.reasonNotApplicableFor(blocks);

			boolean enabled = reason == null;
			setEnabled2(enabled);

			if (enabled)
				getComponent().setToolTipText(toolTip);
			else
				getComponent().setToolTipText(reason);
		}
		else
			setEnabled2(true);
	}

	/**
	 * Same rule as updateEnabledState but with the dependency check; FormPanel.updateFields calls
	 * this one.
	 */
	public void updateEnabledStateFromDependency(Collection<?> blocks) {
		if (getComponent() == null)
			return;

		if (dependencyValidator != null) {
			String reason = dependencyValidator.reasonNotApplicableFor(blocks);

			boolean enabled = reason == null;
			setEnabled2(enabled);

			if (enabled)
				getComponent().setToolTipText(toolTip);
			else
				getComponent().setToolTipText(reason);
		}
		else
			setEnabled2(true);
	}

	public void setValidator(ReportApplicabilityChecker validator) {
		this.validator = validator;
	}

	public void setDependencyValidator(ApplicabilityChecker dependencyValidator) {
		this.dependencyValidator = dependencyValidator;
	}

	/**
	 * Sets the check that decides from the selected blocks whether the field is enabled.
	 */
	public void setEnabler(ReportApplicabilityChecker validator) {
		setValidator(validator);
	}

	public void addValidator(ApplicabilityChecker dependencyValidator) {
		setDependencyValidator(dependencyValidator);
	}

	/**
	 * Same as {@link #setValidator(ReportApplicabilityChecker)}.
	 */
	public void setApplicabilityChecker(ReportApplicabilityChecker validator) {
		setValidator(validator);
	}

	/**
	 * Same as {@link #setDependencyValidator(ApplicabilityChecker)}.
	 */
	public void setApplicabilityChecker(ApplicabilityChecker dependencyValidator) {
		setDependencyValidator(dependencyValidator);
	}

	/**
	 * Same as {@link #setValidator(ReportApplicabilityChecker)}.
	 */
	public void setApplicabilityRule(ReportApplicabilityChecker validator) {
		setValidator(validator);
	}

	/**
	 * Same as {@link #setDependencyValidator(ApplicabilityChecker)}.
	 */
	public void setChecker(ApplicabilityChecker dependencyValidator) {
		setDependencyValidator(dependencyValidator);
	}

	/**
	 * Same as {@link #setEnabled2(boolean)}.
	 */
	public void setActionEnabled(boolean enabled) {
		setEnabled2(enabled);
	}

	/**
	 * Default enabling; subclasses such as ComboField override it to add their own conditions.
	 */
	public void setEnabled2(boolean enabled) {
		if (getComponent() != null)
			getComponent().setEnabled(enabled);
	}
}
