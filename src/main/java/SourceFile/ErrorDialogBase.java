/*
 * Shows modal Swing dialogs for errors and builds a bug-report view with diagnostic details.
 * handle logs the exception at SEVERE and adds a hint to the user text when a throwable is
 * present. It then shows a dialog with an OK button, plus an extended-info button whose listener
 * receives this handler, the throwable, the message and the action. showBugReportDialog gathers
 * application, OS, JVM, action, argument, stack-trace and extra information into one text block.
 * It hands that text, the remark area and the mail field to BugReportSender. Subclasses must
 * supply getAppInfo and getExtraInfo and may override the button factory, mail lookup, argument
 * description and close hook.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Container;
import java.sql.SQLException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Der ErrorHandler kann bei Auftreten von Exceptions einen Dialog anzeigen,
 * der Informationen über die Excetpion enthält.
 *
 */
public abstract class ErrorDialogBase implements ErrorHandler, ErrorHandler2 {
	/**
	 * Shared logger; each handled error is logged here before any dialog appears.
	 */
	private static final Logger logger = Logger.getLogger(ErrorDialogBase.class.getName());
	
	/**
	 * Owner window for every dialog built here; both dialogs are modal to it.
	 */
	JFrame frame;
	
	protected ErrorDialogBase(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * The default implementation does nothing.
	 */
	@Override
	public void onError(SQLException e) {
	}

	/**
	 * Delegates with no user-input flag, caller or action, so the extended dialog later shows no
	 * action section.
	 */
	@Override
	public void onNamedError(final String text, final SQLException t) {
		handle(text, t, false, null, null);
	}

	/**
	 * Displays a dialog with information about the exception and
	 * available actions to the user.
	 * @param text description for the user
	 * @param tException exception to display
	 * @param veUser {@code true} if the Exception was caused by a user input
	 * @param caller class that called the action
	 * @param currentAction action that lead to the exception, or {@code null} if unknown
	 */
	@Override
	public void handle(final String text, final Throwable tException, final boolean veUser,
			final Class<?> caller, final ActionTask currentAction) {

		// Logging happens first, so the exception is recorded even if building the dialog fails.
		logger.log(Level.SEVERE, "Error occured"+(veUser ? ", probably user" : "")+".", tException);

		final JDialog dialog;
		final JTextComponent comp;
		final JButton buttonOK;
		final String message;

		// text must be non-null here. HTML is detected by containment, while showBugReportDialog
		// checks only the prefix.
		final boolean isHTML = text.contains("<html>");

		// The extended hint is added only when a throwable exists, matching the extra button that
		// createDialogButtons adds in the same case.
		if(tException != null) {
			final String extendedString;
			if(veUser) {
				extendedString = Messages.getString("errordialog.extended.user");
			} else {
				extendedString = Messages.getString("errordialog.extended");
			}

			// The hint is inserted inside the HTML root. For example, "<html>X</html>" becomes
			// "<html>X<br><br>hint</html>"; plain "X" becomes "X", two newlines, then the hint.
			if(isHTML) {
				message = text.replace("</html>", "")+
						"<br><br>"+
						extendedString+
						"</html>";
			} else {
				message = text+
						"\n"+
						"\n"+
						extendedString;
			}
		} else {
			message = text;
		}

		if(isHTML) {
			JTextPane textPane = new JTextPane();
			textPane.setContentType("text/html");
			textPane.setText(message);
			comp = textPane;
		} else {
			JTextArea textArea = new JTextArea(message);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			comp = textArea;
		}
		// Both component kinds get the same read-only look, so HTML and plain messages appear
		// alike.
		comp.setEditable(false);
		comp.setFont(SwingHelpers.SMALL_FONT);
		// Makes the HTML pane use the component font set above instead of its stylesheet default.
		comp.putClientProperty("JEditorPane.honorDisplayProperties", true);
		comp.setOpaque(false);
		// Caret at the start keeps a long message scrolled to its top when the dialog opens.
		comp.setCaretPosition(0);
		comp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JScrollPane scrollMessage = new JScrollPane(comp);

		// Modal dialog: setVisible below blocks until the user closes it.
		dialog = new JDialog(frame, true);
		dialog.getContentPane().setLayout(new MigLayout(new LC().fill().width("400").height("300")));
		dialog.getContentPane().add(scrollMessage, new CC().spanX().grow().push().wrap());

		// Buttons go into the same content pane after the message, which fills the spanned first
		// row.
		buttonOK = createDialogButtons(dialog.getContentPane(), dialog, tException, message, currentAction); 

		dialog.setTitle(Messages.getString("errordialog.wt"));
		dialog.pack();
		// Setting OK as the default button lets Enter close the dialog.
		dialog.getRootPane().setDefaultButton(buttonOK);
		SwingHelpers.centerWindow(dialog);
		buttonOK.requestFocusInWindow();
		dialog.setVisible(true);

		// Runs only after the modal dialog has been dismissed, because setVisible blocks until
		// then.
		onDialogClosed();
	}

	/**
	 * Hook called after each handled error dialog closes; empty by default.
	 */
	public void onDialogClosed() {
		
	}

	/**
	 * Adds OK on the left and, only when a throwable is given, the extended-info button on the
	 * right. It returns OK so the caller can make it the default and focus it.
	 */
	@SuppressWarnings("serial")
	private JButton createDialogButtons(Container pane, JDialog dialog,
			final Throwable tException, final String message, final ActionTask currentAction) {
		JButton buttonOK;
		buttonOK = createButton(Messages.getString("dia.bt.ok"));
		buttonOK.addActionListener(new DialogCloseListener3(this, dialog));
		pane.add(buttonOK, new CC().tag("left"));

		// Without a throwable there is nothing to report, so no extended-info button is offered.
		if(tException != null) {
			JButton buttonError = createButton(Messages.getString("errordialog.bt.extended"));
			buttonError.addActionListener(new ErrorDialogCloseListener(this, tException,
					message, currentAction, dialog));
			pane.add(buttonError, new CC().tag("right"));
		}

		return buttonOK;
	}

	/**
	 * Single factory for all buttons here, so a subclass can restyle every dialog button at once.
	 */
	public JButton createButton(String label) {
		return new JButton(label);
	}

	/**
	 * Shows the extended error dialog from which a bug report can be sent.
	 *
	 * @param tException Exceptionsobjekt
	 * @param message Fehlermeldung, die dem Benutzer angezeigt wird
	 */
	@SuppressWarnings("serial")
	void showBugReportDialog(final Throwable tException, final String message,
			final ActionTask currentAction) {
		JDialog dialogError;

		JTextComponent comp;
		// Here only a leading "<html>" selects HTML rendering.
		if(message.startsWith("<html>")) {
			JTextPane textPane = new JTextPane();
			textPane.setContentType("text/html");
			textPane.setText(message);
			comp = textPane;
		} else {
			JTextArea textArea = new JTextArea(message);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			comp = textArea;
		}
		comp.setEditable(false);
		comp.setOpaque(false);
		comp.setFont(SwingHelpers.SMALL_FONT);
		comp.setCaretPosition(0);
		comp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Horizontal scrolling is disabled because the message wraps; the diagnostic area below
		// does not wrap and scrolls both ways.
		JScrollPane scrollMessage = new JScrollPane(
				comp,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The builder's text is shown to the user and also handed to BugReportSender, so both see
		// the same report.
		StringBuilder textbuilder = new StringBuilder();
		textbuilder.append(getAppInfo());
		textbuilder.append(Messages.getString("errordialog.de.os",
				System.getProperty("os.name"),
				System.getProperty("os.version"),
				System.getProperty("os.arch")));
		textbuilder.append("\n");
		textbuilder.append(Messages.getString("errordialog.de.jvm",
				System.getProperty("java.runtime.version"),
				System.getProperty("java.vm.vendor")));
		// Action details are added only when an action is known.
		if(currentAction != null) {
			textbuilder.append("\n");
			textbuilder.append(Messages.getString("errordialog.de.action",
					currentAction.getName(),
					currentAction.getClass().getName()));
		}
		// A parameterized action's value is listed. A collection contributes at most ten described
		// elements: with twelve, the ten are comma-joined, then the "more" text with 2 follows.
		if(currentAction instanceof ParameterizedAction) {
			textbuilder.append("\n");
			Object value = ((ParameterizedAction) currentAction).getValue();
			StringBuilder argumentBuilder = new StringBuilder();
			if(value instanceof Collection) {
				Collection<?> collection = (Collection<?>) value;
				int i = 0;
				int size = collection.size();
				for(Object o : collection) {
					i++;
					argumentBuilder.append(describeArgument(o));
					if(i<size) argumentBuilder.append(", ");
					// The separator is already appended for the tenth item when more follow, so
					// the "more" text comes after ", ".
					if(i==10 && size>10) {
						argumentBuilder.append(Messages.getString("errordialog.de.more", size-10));
						break;
					}
				}
			} else {
				argumentBuilder.append(describeArgument(value));
			}
			textbuilder.append(Messages.getString("errordialog.de.arguments",
					argumentBuilder));
		}
		textbuilder.append("\n");
		textbuilder.append("\n");
		// The stack trace follows a blank line, after the environment and action summary.
		textbuilder.append(Stuff.getStackTrace(tException));
		textbuilder.append(getExtraInfo());
		textbuilder.append("\n");
		textbuilder.append(ProductInfo.getInfoText());

		// Shows the assembled diagnostics without wrapping so stack-trace lines stay intact.
		JTextArea editorError = new JTextArea(textbuilder.toString());
		editorError.setLineWrap(false);
		editorError.setEditable(false);
		editorError.setFont(SwingHelpers.SMALL_FONT);
		JScrollPane scrollError = new JScrollPane(
				editorError,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// A separate modal dialog on the same owner; the listeners below close or send from it.
		dialogError = new JDialog(frame, true);

		/* Zugehoeriger Listener: Schliesst nur das Fenster */
		JButton buttonCloseDialog;
		buttonCloseDialog = createButton(Messages.getString("errordialog.bt.closewindow"));
		buttonCloseDialog.addActionListener(new CloseDialogListener(this, dialogError));

		final JTextArea editorRemarks = new JTextArea();
		editorRemarks.setLineWrap(true);
		editorRemarks.setFont(SwingHelpers.SMALL_FONT);
		JScrollPane scrollRemarks = new JScrollPane(
				editorRemarks,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Prefilled with the configured address, or left empty when none is configured.
		final JTextField feldEMail = new JTextField();
		String mailAddress = getMailAddress();
		feldEMail.setText(mailAddress != null ? mailAddress : "");

		JButton buttonSend;
		buttonSend = createButton(Messages.getString("errordialog.senderror"));
		// The sender receives the live text fields, so it reads whatever the user has typed when
		// Send is pressed.
		buttonSend.addActionListener(new BugReportSender(this, feldEMail, currentAction,
				editorRemarks, message, textbuilder, dialogError));

		final Container contentPane = dialogError.getContentPane();
		// Fixed width of 600 with fill; the height follows pack and the screen clamp below.
		contentPane.setLayout(new MigLayout(
				new LC().fill().width("600")
				));

		contentPane.add(new JLabel(Messages.getString("errordialog.erroroccured")), new CC().spanX().wrap());
		contentPane.add(scrollMessage, new CC().spanX().grow().push().gapBottom("unrel").wrap());
		contentPane.add(new JLabel(Messages.getString("errordialog.sentfollowinginfo")), new CC().spanX().wrap());
		contentPane.add(scrollError, new CC().spanX().grow().gapBottom("unrel").wrap());
		contentPane.add(new JLabel(Messages.getString("errordialog.instruction")), new CC().spanX().grow().wrap());
		contentPane.add(new JLabel(Messages.getString("errordialog.annotations")));
		contentPane.add(scrollRemarks, new CC().growX().pushX().wrap());
		contentPane.add(new JLabel(Messages.getString("errordialog.from")));
		contentPane.add(feldEMail, new CC().growX().wrap());
		contentPane.add(buttonCloseDialog, new CC().tag("left"));
		contentPane.add(buttonSend, new CC().tag("right"));

		dialogError.setTitle(Messages.getString("errordialog.extendedinfo"));
		dialogError.pack();
		// Clamping precedes centering so an oversized dialog is first fitted to the screen, then
		// centered.
		SwingHelpers.clampToScreen(dialogError);
		SwingHelpers.centerWindow(dialogError);
		dialogError.setVisible(true);
	}

	/**
	 * Returns the configured bug-report address, which may be null; the caller substitutes an
	 * empty string.
	 */
	public String getMailAddress() {
		return Config.get("bugreport.mailaddress");
	}

	/**
	 * Text placed first in the diagnostic block, before the OS line.
	 */
	protected abstract String getAppInfo();

	/**
	 * @return Additional text to add to error reports
	 */
	public abstract String getExtraInfo();

	/**
	 * @param o Argument to an action
	 * @return Description of the argument for error messages
	 */
	@SuppressWarnings("SameReturnValue")
	public String describeArgument(Object o) {
		// The default yields an empty description, so argument lists contain only separators
		// unless a subclass overrides this.
		return "";
	}
}
