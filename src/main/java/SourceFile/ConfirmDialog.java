/*
 * Asks a yes/no question about the dialog's value and runs a ParameterizedAction on yes.
 * setVisible shows a JOptionPane instead of a regular dialog, stores the answer in failed, and
 * then either calls submit or tells the listener the dialog was canceled. A MessageProvider
 * supplies the text: for a collection value it becomes a list panel, otherwise the value's
 * formatted text replaces the placeholder. Name, description, icon and the applicability checks
 * are all delegated to the action.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ConfirmDialog<T> extends DataDialog<T> {

	private MessageProvider<T> messageProvider;
	private String title;
	private Formatter formatter;
	private ParameterizedAction<T> action;

	public ConfirmDialog(ParameterizedAction<T> action, String message, String title) {
		// A fixed message is wrapped in a provider that ignores the item.
		this(action, item -> message, title, Formatter.DEFAULT);
	}

	public ConfirmDialog(ParameterizedAction<T> action, String message, String title, Formatter formatter) {
		this(action, item -> message, title, formatter);
	}

	public ConfirmDialog(ParameterizedAction<T> action, MessageProvider<T> messageProvider, String title) {
		this(action, messageProvider, title, Formatter.DEFAULT);
	}

	public ConfirmDialog(ParameterizedAction<T> action, MessageProvider<T> messageProvider, String title, Formatter formatter) {
		super("");
		this.action = action;
		this.messageProvider = messageProvider;
		this.title = title;
		this.formatter = formatter;
	}

	@Override
	public String getActionText() {
		return title;
	}

	@Override
	public ActionTask getAction() {
		// The action is applied to the value here, at the moment the task is requested, and is
		// then returned as the task.
		action.apply(value);
		return action;
	}

	@Override
	public JComponent createContent() {
		// There is no content, because setVisible shows the question in a JOptionPane.
		return null;
	}

	@Override
	public boolean validateInput() {
		// Returns the yes/no answer stored by setVisible, which is true only after yes.
		return failed;
	}

	@Override
	public void setVisible(boolean visible) {
		// Only showing is handled; setVisible(false) does nothing.
		if (visible) {
			failed = JOptionPane.showConfirmDialog(Application.getMainFrame(), buildMessage(), title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
			if (failed) {
				submit();
			} else {
				if (getDialogListener() != null) {
					getDialogListener().canceled();
				}
			}
		}
	}

	private Object buildMessage() {
		String message = messageProvider.getMessage(value);
		if (value instanceof Collection) {
			return buildMessageComponent(value, message, formatter);
		}

		// Example: a 150-character result that doesn't start with <html> (checked after
		// lowercasing) goes into a scrolling text area, while a shorter one is passed to the
		// option pane as a plain string.
		String name = message.replaceAll(Stuff.PLACEHOLDER_PATTERN, Matcher.quoteReplacement(formatter.format(value)));
		if (name.length() > 120 && !Messages.toLowerCaseLocale(name).startsWith("<html>")) {
			return createTextComponent(name);
		}
		return name;
	}

	public static ScrollablePanel buildMessageComponent(Object value, String message, Formatter formatter) {
		if (value instanceof Collection) {
			return SwingHelpers.createListPanel((Collection<?>) value, message, formatter);
		}
		// Quoted, since replaceAll would read $ and \ in the replacement as group references and
		// escapes.
		String name = Matcher.quoteReplacement(formatter.format(value));
		return createTextComponent(message.replaceAll(Stuff.PLACEHOLDER_PATTERN, name));
	}

	public static ScrollablePanel createTextComponent(String name) {
		// The panel is at least 500 by 400, so long text scrolls inside it.
		ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(1).minWidth("500").minHeight("400"));
		panel.setOpaque(false);
		// HTML text is rendered by a label instead of appearing as raw markup in the text area.
		if (Messages.toLowerCaseLocale(name).startsWith("<html>")) {
			panel.add(GuiFactory.createLabel2(name));
			return panel;
		}
		JTextArea textArea = GuiFactory.createTextArea((ValueChangeListener) null);
		textArea.setText(name);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		panel.add(GuiFactory.createScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), new CC().grow().push());
		return panel;
	}

	@Override
	public String check(T x) {
		// A null value is reported with the action's not-applicable reason instead of being passed
		// to the action.
		if (x == null) {
			return getNotApplicableMessage();
		}
		return action.check(x);
	}

	@Override
	public String getDescription() {
		return action.getDescription();
	}

	@Override
	public String getDetails() {
		return action.getDescription();
	}

	@Override
	public String getName() {
		return action.getName();
	}

	@Override
	public String getSubtitle() {
		return action.getImageIconName();
	}

	@Override
	public String getErrorMessage() {
		return action.check(value);
	}

	@Override
	public void doAction() {
	}

	@Override
	public String getNotApplicableMessage() {
		return action.getNotApplicableReason();
	}
}
