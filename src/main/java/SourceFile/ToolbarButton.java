/*
 * Adds to IconButton2 only a setter that hands the report applicability checker over as the
 * button's validator.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Icon button of a text editor toolbar. The applicability checker tells why the button cannot be
 * used for the current items, and the button is disabled with that reason as its tooltip.
 */
public class ToolbarButton extends IconButton2 {

	public ToolbarButton(@NonNls String icon, String tooltip) {
		super(icon, tooltip);
	}

	public void setApplicabilityChecker(ReportApplicabilityChecker checker) {
		setValidator(checker);
	}
}
