/*
 * Builds a component bar holding a scrollable TextArea and a row of action items: style buttons
 * for the requested styles, caller-supplied items, an enlarge-to-editor button and an optional
 * trailing button. The String-name constructors convert the name to a Supplier, and all
 * constructors end in the full one. That constructor creates the text area through the overridable
 * createTextArea, then assembles the items and passes them to initialize. Text access and commit
 * go straight to the wrapped TextArea.
 */
package SourceFile;

import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.text.Document;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

/******************************************************************************
*                                                                             *
*                     T E X T   A R E A   W I T H   T O O L B A R             *
*                                                                             *
******************************************************************************/

public class TextAreaWithToolbar extends ComponentBarBuilder {
	private static final Logger logger = Logger.getLogger(TextAreaWithToolbar.class.getName());

	protected TextArea textArea;

	/** Erzeugt ein Textfeld mit Formatierungsmöglichkeiten und optionaler Editorfunktion <br><br> */

	public TextAreaWithToolbar(int maxLength, ValueChangeListener listener,
		AbstractBlockEditor<?> editorPanel, @NotNull Set<TextStyle2> styles, String name,
		IconButton2 trailerButton, IconButton2 ruleButton, FormField...additionalActionItems)
		{
		this(maxLength,listener,editorPanel,styles,name,trailerButton,ruleButton,1,1,additionalActionItems);
		}

	/**Erzeugt ein Textfeld mit Formatierungsmöglichkeiten und optionaler Editorfunktion <br><br> */

	public TextAreaWithToolbar(int maxLength, ValueChangeListener listener,
		AbstractBlockEditor<?> editorPanel, @NotNull Set<TextStyle2> styles, Supplier<String> name,
		IconButton2 trailerButton, IconButton2 ruleButton, FormField...additionalActionItems)
		{
		this(maxLength,listener,editorPanel,styles,name,trailerButton,ruleButton,1,1,additionalActionItems);
		}

	/***************************************/

	public TextAreaWithToolbar(int maxLength, ValueChangeListener listener,
		AbstractBlockEditor<?> editorPanel, @NotNull Set<TextStyle2> styles, String name,
		IconButton2 trailerButton, IconButton2 ruleButton, int rows, int columns, FormField...additionalActionItems)
		{
		// The fixed name is wrapped in a Supplier, so a single constructor handles both fixed and
		// computed names.
		this(maxLength,listener,editorPanel,styles,() -> name,trailerButton,ruleButton,rows,columns,additionalActionItems);
		}

	/***************************************/

	protected TextArea createTextArea(int rows, int columns, int maxLength, ValueChangeListener listener)
		{
		// This is called from the constructor, so an override runs before any subclass fields are
		// initialized.
		return (new TextArea(rows,columns,maxLength,listener));
		}

	/***************************************/

	public TextAreaWithToolbar(int maxLength, ValueChangeListener listener,
		AbstractBlockEditor<?> editorPanel, @NotNull Set<TextStyle2> styles, Supplier<String> name,
		IconButton2 trailerButton, IconButton2 ruleButton, int rows, int columns, FormField...additionalActionItems)
		{
		textArea = createTextArea(rows, columns, maxLength, listener);

		List<FormField> actionItems = new ArrayList<>();

		// Buttons always appear in the order bold, italic, underline, colour, whatever order the
		// set has.
		if (styles.contains(TextStyle2.BOLD)) {actionItems.add(ComponentFactory.createBoldButton(textArea));}
		if (styles.contains(TextStyle2.ITALIC)) {actionItems.add(ComponentFactory.createItalicButton(textArea));}
		if (styles.contains(TextStyle2.UNDERLINE)) {actionItems.add(ComponentFactory.createUnderlineButton(textArea));}
		if (styles.contains(TextStyle2.TEXTCOLOR)) {actionItems.add(ComponentFactory.createColorButton(textArea));}

		if (additionalActionItems != null) {
			Collections.addAll(actionItems,additionalActionItems);
			}

		// A small gap separates the style and extra items from the editor button. With no styles
		// and no extra items, nothing precedes that button, so no gap is added.
		if (((additionalActionItems != null) && (additionalActionItems.length > 0)) || !styles.isEmpty()) {
			actionItems.add(FormField.SMALL_GAP);
			}

		// The ruleButton argument reaches createRule under the parameter name trailerButton. The
		// editor button is added in every case.
		actionItems.add(createRule(editorPanel,name,styles,ruleButton));

		if (trailerButton != null) {
			// A separator is inserted only when there is a trailing button to separate.
			actionItems.add(FormField.SEPARATOR);
			actionItems.add(trailerButton);
			}

		FormField[] actionsItemArray = actionItems.toArray(new FormField[0]);
		initialize(ComponentFactory.createScrollPane(textArea),actionsItemArray);
		}

	/***************************************/

	protected IconButton2 createRule(AbstractBlockEditor<?> editorPanel, Supplier<String> name,
		@NotNull Set<TextStyle2> styles, IconButton2 trailerButton)
		{
		return (ComponentFactory.createEnlargeableEditor(textArea,editorPanel,name,null,styles,FormField.SEPARATOR,trailerButton));
		}

	///////////////////////////////// public methods

	public void setEditable(boolean editable) {
		textArea.setEditable(editable);
		detachBar();
		}

	/***************************************/

	public void setText(String text) {
		textArea.setText(text);
		}

	/***************************************/

	public String buildVertical() {
		// buildVertical returns the current text, while buildHorizontal returns the TextArea
		// itself.
		return (textArea.getText());
		}

	/***************************************/

	public TextArea buildHorizontal() {
		return (textArea);
		}

	/***************************************/

	public void commit() {
		textArea.commitText();
		}

	/***************************************/

	public void addTo(JPanel panel) {
		addTo(panel,0);
		}

	/***************************************/

	public void addTo(JPanel panel, int minHeight) {
		CC constraints = new CC().grow().push();
		// A height of zero or less leaves the minimum height to the layout. The panel always grows
		// and pushes to take spare space.
		if (minHeight > 0) {constraints.minHeight(String.valueOf(minHeight));}
		panel.add(getPanel(),constraints);
		}

	/***************************************/

	public void setDocument(Document document) {
		textArea.setDocument(document);
		}
	}
