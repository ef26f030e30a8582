/*
 * Wires keyboard shortcuts on the preview canvas to move and resize actions. Each keystroke is
 * entered under an action name in the canvas input map for every focus condition. Each name is
 * entered in the canvas action map as a KeyMoveAction that holds a keystroke and this installer.
 * The action later reads canvas and positionPage through this object. A name must be spelled the
 * same in both maps, or the key does nothing.
 */
package SourceFile;

import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class KeyBindingInstaller {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(KeyBindingInstaller.class.getName());

	/**
	 * The actions call translateAnswer, translateQuestion and updateBounds on this page; it is
	 * package-visible so KeyMoveAction can reach it.
	 */
	QuestionPositionPage positionPage;
	/**
	 * Holds the input and action maps that receive the bindings; the actions also read its mode
	 * and selection rectangle.
	 */
	PdfPreview canvas;

	/**
	 * Konstruktor.
	 */
	public KeyBindingInstaller(final PdfPreview canvas, final QuestionPositionPage positionPage) {
		this.canvas = canvas;
		this.positionPage = positionPage;
	}

	/**
	 * Installs the needed key bindings for all those mode
	 */
	public void installKeyBindings() {

		// Install all key opportunities
		for (final int condition : new int[] { JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, JComponent.WHEN_FOCUSED,
				JComponent.WHEN_IN_FOCUSED_WINDOW }) {

			// Arrow keys
			canvas.getInputMap(condition).put(UiConstants.KEY_DOWN, "translateAnswerOneUnitDownAction");
			// All three focus conditions get the same entries, so a shortcut fires whether the
			// canvas, one of its descendants or any component in its window has the focus. Shift
			// picks the larger step and Ctrl picks the question part instead of the answer part;
			// KeyMoveAction decides what each does.
			canvas.getInputMap(condition).put(UiConstants.KEY_SHIFT_DOWN, "translateAnswerSomeUnitsDownAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_DOWN, "translateQuestionOneUnitDownAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_SHIFT_DOWN,
					"translateQuestionSomeUnitsDownAction");

			canvas.getInputMap(condition).put(UiConstants.KEY_UP, "translateAnswerOneUnitUpAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_SHIFT_UP, "translateAnswerSomeUnitsUpAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_UP, "translateQuestionOneUnitUpAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_SHIFT_UP, "translateQuestionSomeUnitsUpAction");

			canvas.getInputMap(condition).put(UiConstants.KEY_LEFT, "translateAnswerOneUnitLeftAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_SHIFT_LEFT,
					"translateAnswerSomeUnitsLeftAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_LEFT, "translateQuestionOneUnitLeftAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_SHIFT_LEFT,
					"translateQuestionSomeUnitsLeftAction");

			canvas.getInputMap(condition)
					.put(UiConstants.KEY_RIGHT, "translateAnswerOneUnitRightAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_SHIFT_RIGHT,
					"translateAnswerSomeUnitsRightAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_RIGHT, "translateQuestionOneUnitRightAction");
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_SHIFT_RIGHT,
					"translateQuestionSomeUnitsRightAction");

			// Plus and minus keys
			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_PLUS, "resizeAnswerTypeGrowAction");
			// VK_ADD is the numeric-keypad plus; with Ctrl it goes to the same action name as
			// KEY_CTRL_PLUS, so both keys trigger the grow action.
			final KeyStroke plus = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK);
			canvas.getInputMap(condition).put(plus, "resizeAnswerTypeGrowAction");

			canvas.getInputMap(condition).put(UiConstants.KEY_CTRL_MINUS, "resizeAnswerTypeShrinkAction");
			final KeyStroke minus = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK);
			canvas.getInputMap(condition).put(minus, "resizeAnswerTypeShrinkAction");
		}

		// Each action stores the keystroke given here and never the one the user pressed. So the
		// keypad strokes bound above behave exactly like KEY_CTRL_PLUS and KEY_CTRL_MINUS. A new
		// shortcut needs both an input-map entry and a matching action-map entry.
		canvas.getActionMap().put("translateAnswerOneUnitDownAction",
				new KeyMoveAction(this, UiConstants.KEY_DOWN));
		canvas.getActionMap().put("translateAnswerSomeUnitsDownAction",
				new KeyMoveAction(this, UiConstants.KEY_SHIFT_DOWN));

		canvas.getActionMap().put("translateAnswerOneUnitUpAction",
				new KeyMoveAction(this, UiConstants.KEY_UP));
		canvas.getActionMap().put("translateAnswerSomeUnitsUpAction",
				new KeyMoveAction(this, UiConstants.KEY_SHIFT_UP));

		canvas.getActionMap().put("translateAnswerOneUnitLeftAction",
				new KeyMoveAction(this, UiConstants.KEY_LEFT));
		canvas.getActionMap().put("translateAnswerSomeUnitsLeftAction",
				new KeyMoveAction(this, UiConstants.KEY_SHIFT_LEFT));

		canvas.getActionMap().put("translateAnswerOneUnitRightAction",
				new KeyMoveAction(this, UiConstants.KEY_RIGHT));
		canvas.getActionMap().put("translateAnswerSomeUnitsRightAction",
				new KeyMoveAction(this, UiConstants.KEY_SHIFT_RIGHT));

		// In the default mode, Ctrl strokes move the question part. In the other modes
		// KeyMoveAction checks only for shift, so Ctrl and Ctrl+Shift arrows move the selection by
		// one unit.
		canvas.getActionMap().put("translateQuestionOneUnitDownAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_DOWN));
		canvas.getActionMap().put("translateQuestionSomeUnitsDownAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_SHIFT_DOWN));

		canvas.getActionMap().put("translateQuestionOneUnitUpAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_UP));
		canvas.getActionMap().put("translateQuestionSomeUnitsUpAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_SHIFT_UP));

		canvas.getActionMap().put("translateQuestionOneUnitLeftAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_LEFT));
		canvas.getActionMap().put("translateQuestionSomeUnitsLeftAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_SHIFT_LEFT));

		canvas.getActionMap().put("translateQuestionOneUnitRightAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_RIGHT));
		canvas.getActionMap().put("translateQuestionSomeUnitsRightAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_SHIFT_RIGHT));

		// KeyMoveAction has no resize case in its default-mode branch, so these do nothing there.
		// In the other modes they reach the VK_PLUS and VK_MINUS cases only if the stored
		// keystrokes carry those key codes.
		canvas.getActionMap().put("resizeAnswerTypeGrowAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_PLUS));
		canvas.getActionMap().put("resizeAnswerTypeShrinkAction",
				new KeyMoveAction(this, UiConstants.KEY_CTRL_MINUS));

	}
}
