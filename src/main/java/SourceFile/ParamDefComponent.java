package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base class for UI components representing a parameter.
 */
public abstract class ParamDefComponent<T extends Setting2> implements ConfigurableField {

	protected final T param;
	protected JLabel label;

	public ParamDefComponent(final T param) {
		// The label is created before the parameter is stored and gets its name as text.
		this.label = GuiFactory.createLabel2("");
		this.param = param;
		this.label.setText(param.getName());
	}

	/**
	 * Enables or disables this component.
	 */
	@Override
	public abstract void setSelected(final boolean selected);

	@Override
	public JLabel getLabelComponent() {
		return this.label;
	}

	@Override
	public JComponent getAccessoryComponent() {
		// An accessory button exists only when the parameter has usage text; otherwise callers
		// receive null.
		if (this.param.getUsageText() != null) {
			return GuiFactory.createButton(this.param.getName(), this.param.getUsageText());
		}
		else {
			return null;
		}
	}

	/**
	 * Do not call; it always throws an {@link IllegalStateException}.
	 */
	@Override
	public String getText() {
		throw new IllegalStateException("do not call this method for ParamDefComponents");
	}

	/**
	 * Enables this component.
	 */
	public final void enable() {
		// This is final, so enabling always goes through setSelected(true).
		setSelected(true);
	}

}
