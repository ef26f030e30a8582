package SourceFile;

import javax.swing.JPanel;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("serial")
public class QuestionTextFieldImpl extends TextAreaWithToolbar
{
	private final static Logger logger = Logger
			.getLogger(QuestionTextFieldImpl.class.getName());
	/**
	 * All arguments are handed unchanged to the text area field.
	 */
	public QuestionTextFieldImpl(int maxLength, ValueChangeListener listener, AbstractBlockEditor<?> editorPanel,
			@NotNull Set<TextStyle2> styles, String name, IconButton2 trailerButton,
			IconButton2 ruleButton, FormField... additionalActionItems) {
		super(maxLength, listener, editorPanel, styles, name, trailerButton, ruleButton,
				additionalActionItems);
	}
	/**
	 * Builds an enlargeable editor on the text area; the message is read from the supplier once,
	 * at creation.
	 */
	@Override
	protected IconButton2 createRule(AbstractBlockEditor<?> editorPanel,
			Supplier<String> name, @NotNull Set<TextStyle2> styles,
			IconButton2 ruleButton) {
		return GuiFactory.createEnlargeableEditor(textArea, editorPanel,
				name.get(), ruleButton);
	}
	/**
	 * Add a forwarder to update the {@link ValueChangeListener} when the caret in the text
	 * area changes.
	 */
	public void addValueListener(ValueChangeListener valueListener) {
		// Every caret move, not only a text change, calls valueChanged on the context.
		textArea.addCaretListener(new CaretForwarder(this, valueListener));
	}

	/** Same as {@link #buildVertical()}: the text of the area. */
	public String getText() {
		return buildVertical();
	}
	/** Same as {@link #commit()}. */
	public void refresh() {
		commit();
	}
	/**
	 * Like the other editors, the flag is handed to setEditable as it is.
	 */
	public void setReadOnly(boolean readOnly) {
		setEditable(readOnly);
	}
	/** Same as {@link #addTo(JPanel)}. */
	public void addFields(JPanel panel) {
		addTo(panel);
	}
	/** Same as {@link #buildHorizontal()}: the text area, the component that takes the focus. */
	public JComponent getComponent() {
		return buildHorizontal();
	}
}
