/*
 * An image editor whose file is optional: isFileRequired returns false, which disables the choose
 * button and makes ImageChooseAction ignore clicks. The editor also starts with its visible flag
 * cleared.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * See {@link ImageEditor}.
 */
public class OptionalImageEditor extends ImageEditor {
	private static final Logger	LOGGER	= Logger.getLogger(OptionalImageEditor.class.getName());

	public OptionalImageEditor(boolean readOnly, boolean logButtons) {
		super(readOnly, logButtons, false);
		setVisibleFlag(false);
	}

	@Override
	protected boolean isFileRequired() {
		return false;
	}

}
