/*
 * Shows a modeless preview that renders a question, plus either numbered answers or a single
 * sample solution, as MathML, and reports one LaTeX or XML parse error below them. Callers use the
 * update methods, which delegate to the apply methods. Those check each embedded formula with
 * MathConverter, convert the text through renderMathml, load the result into JMathComponent
 * instances, and finish with updateErrorLabel. Question errors are kept in errorMessage and answer
 * errors in the errors map, and getErrorDetails lets the question win. The font and antialias
 * listeners read questionComponent, answerComponents and fontSize directly, so createContent must
 * have created them.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.sourceforge.jeuclid.swing.JMathComponent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.xml.sax.SAXParseException;

public class MathMlDialog extends ZensusDialog {
	private static final Logger LOGGER			= Logger.getLogger(MathMlDialog.class.getName());

	@NonNls
	private static final Pattern SAX_ERROR_PATTERN = Pattern
			.compile("org\\.xml\\.sax\\.SAXParseException; lineNumber: (\\d+); columnNumber: (\\d+); (.*)");
	@NonNls
	private static final Map<Pattern, String> ERROR_TRANSLATIONS = new HashMap<Pattern, String>();
	static {
		ERROR_TRANSLATIONS.put(Pattern.compile("The element type \"(\\w+)\" must be terminated by the matching end-tag \"(</\\w+>)\"\\."),
				"Das Element \"$1\" muss mit der passenden Endmarkierung \"$2\" abgeschlossen werden.");
		ERROR_TRANSLATIONS.put(Pattern.compile("Attribute name \"(\\w+)\" associated with an element type \"(\\w+)\" must be followed by the ' = ' character\\."),
		"Der Attributname \"$1\" des Elements \"$2\" muss von einem ' = ' gefolgt werden.");
		ERROR_TRANSLATIONS.put(Pattern.compile("Open quote is expected for attribute \"(\\w+)\" associated with an element type \"(\\w+)\"\\."),
		"Ein öffnendes Anführungszeichen wird für das Attribut \"$1\" des Elements \"$2\" erwartet.");
		ERROR_TRANSLATIONS.put(Pattern.compile("Element type \"(\\w+)\" must be followed by either attribute specifications, \">\" or \"/>\"\\."),
		"Das Element \"$1\" muss von Attributen, \">\" oder \"/>\" gefolgt werden.");
		ERROR_TRANSLATIONS.put(Pattern.compile("The content of elements must consist of well-formed character data or markup\\."),
		"Der Inhalt von Markierungen muss wohlgeformt sein.");
	}
	/**
	 * Loaded from the message bundle when the class is loaded. Used by the two bundle-based help
	 * listeners and as tooltips.
	 */
	static final String	MATHML_HELP_URL			= Messages.getString("url.mathml.help");
	static final String	LATEX_HELP_URL			= Messages.getString("url.latex.help");

	/**
	 * Font size applied to answers in refreshAnswerPanel and to the question in applyQuestion.
	 * Starts as the question component's default and is changed by the font listeners.
	 */
	float fontSize;
	
	JMathComponent questionComponent; 
	/**
	 * Index i lines up with renderedAnswers and with key i of errors. In sample-solution mode it
	 * holds exactly one component.
	 */
	List<JMathComponent> answerComponents;
	
	private JPanel answerPanel;

	/**
	 * Results of the last update calls; true until something has been checked.
	 */
	private boolean answerValid = true;
	private boolean questionValid = true;
	/**
	 * Track whether the last question or the last answers contained a line break. The hint label
	 * is visible while either one is true.
	 */
	private boolean questionHintShown = false;
	private boolean answerHintShown = false;
	/**
	 * Question error text only. Empty means no question error, and a non-empty value outranks
	 * answer errors.
	 */
	private String errorMessage = "";
	private JLabel errorLabel;
	private JLabel hintLabel;
	/**
	 * Answer errors keyed by zero-based answer index. Sorting makes the first key the lowest
	 * failing answer.
	 */
	private SortedMap<Integer, String> errors;
	/**
	 * Last MathML produced, kept so getErrorDetails can quote the text around a parse error's line
	 * and column.
	 */
	private String renderedQuestion = "";
	private List<String> renderedAnswers;

	private TitledBorder answerBorder;

	/**
	 * Selects which message template updateErrorLabel uses for errors on the answer side.
	 */
	private boolean sampleSolutionMode;

	public MathMlDialog() {
		super();
		// Modeless and excluded from application-modal blocking, so the preview stays usable while
		// another modal dialog is open.
		setModalityType(Dialog.ModalityType.MODELESS);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		// Created before build() because no other code initialises them.
		errors			= new TreeMap<Integer, String>();
		renderedAnswers	= new ArrayList<String>();
		build();
	}

	@Override
	public String createTitle() {
		return Messages.getString("mathmldialog.title");
	}

	@Override
	public void onShow() {
	}
	
	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public boolean validateInput() {
		return false;
	}

	/**
	 * Checks each LaTeX formula first. The first faulty one sets errorMessage and returns false
	 * before rendering, leaving the old content on screen. A RuntimeException caused by
	 * SAXParseException stores its message, and any other exception is only logged. The finally
	 * block refreshes the error label on every path.
	 */
	public boolean applyQuestion(String question) {
		try {
			List<String> latexFormulas = MathConverter.extractMathFormulas(question);
			for(int i=0; i<latexFormulas.size(); i++) {
				String error = MathConverter.getLatexError(latexFormulas.get(i), true, false, 0);
				if(error != null) {
					// Any {0} in the returned text receives the 1-based formula number, so the
					// third formula gives 3.
					errorMessage = MessageFormat.format(error, i+1);
					return false;
				}
			}
			errorMessage = "";
			renderedQuestion = renderMathml(question);
			questionComponent.setContent(renderedQuestion);
			questionComponent.setFontSize(fontSize);
			invalidate();
			validate();
			repaint();
			return true;
		} catch(RuntimeException rte) {
			if(rte.getCause() instanceof SAXParseException) {
				errorMessage = rte.getMessage();
				return false;
			}
			LOGGER.log(Level.SEVERE, "While parsing MathML", rte);
			return false;
		} finally {
			updateErrorLabel();
		}
	}

	/**
	 * Switches the answer area to one component for the sample solution, with any error stored
	 * under key 0. A formula error returns before setContent and refreshAnswerPanel run, so the
	 * panel keeps its previous components while the list already holds the new blank one.
	 */
	public boolean applySampleSolution(String sampleSolution) {
		errors.clear();
		renderedAnswers.clear();
		answerBorder.setTitle(Messages.getString("mathmldialog.samplesolutionsection"));
		// A null or empty solution clears the section title, yet it is still rendered as an empty
		// mtext.
		if(Stuff.isNullOrEmpty(sampleSolution)) {
			answerBorder.setTitle("");
		}
		sampleSolutionMode = true;
		if(!answerComponents.isEmpty()) {
			answerComponents.clear();
		}
		answerComponents.add(new JMathComponent());
		try {
			List<String> latexFormulas = MathConverter.extractMathFormulas(sampleSolution);
			for(int i=0; i<latexFormulas.size(); i++) {
				String error = MathConverter.getLatexError(latexFormulas.get(i), false, true, 0);
				if(error != null) {
					errors.put(0, MessageFormat.format(error, i+1));
					return false;
				}			
			}
			String renderedString = renderMathml(sampleSolution);
			renderedAnswers.add(renderedString);
			answerComponents.get(0).setContent(renderedString);
			refreshAnswerPanel();
			return true;
		} catch(RuntimeException rte) {
			if(rte.getCause() instanceof SAXParseException) {
				errors.put(0, rte.getMessage());
				return false;
			}
			LOGGER.log(Level.SEVERE, "While parsing MathML", rte);
			return false;
		} finally {
			updateErrorLabel();
		}
	}

	/**
	 * Renders every answer, including faulty ones, prefixed with its 1-based number and a dot, so
	 * answer 0 'x' becomes '1.x'. Only the first faulty formula of each answer is recorded, under
	 * that answer's index. Formula extraction and renderMathml run before the try, so an exception
	 * from them propagates to the caller without updateErrorLabel running. The result is true only
	 * if errors stayed empty.
	 */
	public boolean applyAnswers(List<String> answers) {
		StringBuilder sb = new StringBuilder();
		errors.clear();
		answerBorder.setTitle(Messages.getString("mathmldialog.answersection"));
		sampleSolutionMode = false;
		answerComponents.clear();
		renderedAnswers.clear();
		int i = 0;
		for(; i<answers.size(); i++) {
			String answer = answers.get(i);
			List<String> latexFormulas = MathConverter.extractMathFormulas(answer);
			for(int j=0; j<latexFormulas.size(); j++) {
				String error = MathConverter.getLatexError(latexFormulas.get(j), false, false, i + 1);
				if(error != null) {
					errors.put(i, MessageFormat.format(error, j+1));
					break;
				}			
			}
			answerComponents.add(new JMathComponent());
			sb.append(i+1).append(".").append(answer);
			renderedAnswers.add(renderMathml(sb.toString()));
			sb.setLength(0);
		}
		try {
			for(i=0; i<answers.size(); i++) {
				answerComponents.get(i).setContent(renderedAnswers.get(i));
			}
			refreshAnswerPanel();
			return errors.isEmpty();
		} catch(RuntimeException rte) {
			if(rte.getCause() instanceof SAXParseException) {
				// The second loop reuses i, so the error is filed under the answer whose
				// setContent call failed.
				errors.put(i, rte.getMessage());
				return false;
			}
			LOGGER.log(Level.SEVERE, "While parsing MathML", rte);
			return false;
		} finally {
			updateErrorLabel();
		}
	}

	/**
	 * A one-element result is a LaTeX error wrapped as HTML. Five elements fill the question,
	 * sample-solution or answer template, and only the answer template takes the answer number. A
	 * null result hides the label.
	 */
	private void updateErrorLabel() {
		String[] errorDetails = getErrorDetails();
		if(errorDetails != null) {
			if(errorDetails.length == 1) {
				errorLabel.setText(HtmlUtils.wrapHtml(errorDetails[0]));
			} else {
				if(!Stuff.isNullOrEmpty(errorMessage)) {
					errorLabel.setText(Messages.getString("exammceditor.er.mathml.question.incorrect", 
							errorDetails[0], errorDetails[1],errorDetails[2],errorDetails[3]));
				} else {
					String message;
					if(sampleSolutionMode) {
						message = Messages.getString("exammceditor.er.mathml.samplesolution.incorrect", 
								errorDetails[0], errorDetails[1],errorDetails[2],errorDetails[3]);
					} else {
						message = Messages.getString("exammceditor.er.mathml.answer.incorrect", 
								errorDetails[0], errorDetails[1],errorDetails[2],errorDetails[3],errorDetails[4]);
					}
					errorLabel.setText(message);
				}
			}
		}
		errorLabel.setVisible(errorDetails != null);
	}

	public boolean isQuestionValid() {
		return questionValid;
	}

	public void updateQuestion(String question) {
		questionValid = applyQuestion(question);
		if(questionValid) {
			errorMessage = "";
		}
		// The hint is shown if either the question or the last answers contained a line break.
		questionHintShown = Stuff.containsLineBreak(question);
		hintLabel.setVisible(questionHintShown || answerHintShown);
	}

	public boolean isAnswerValid() {
		return answerValid;
	}

	public void updateSampleSolution(String sampleSolution) {
		answerValid = applySampleSolution(sampleSolution);
		answerHintShown = Stuff.containsLineBreak(sampleSolution);
		hintLabel.setVisible(questionHintShown || answerHintShown);
	}

	/**
	 * Stops at the first answer containing a line break and shows the hint. If no answer has one,
	 * the flag is cleared but hintLabel's visibility is not changed on this path.
	 */
	public void updateAnswers(List<String> answers) {
		answerValid = applyAnswers(answers);
		for(String answer : answers) {
			if(Stuff.containsLineBreak(answer)) {
				answerHintShown = true;
				hintLabel.setVisible(true);
				return;
			}
		}
		answerHintShown  = false;
	}

	/**
	 * Returns null when there is no error. A LaTeX error gives a one-element array holding the
	 * text after the 'LaTeXError' prefix. Otherwise it returns five fields: line, column,
	 * translated message, escaped MathML around the column, and the 1-based answer number, which
	 * stays null for a question error. Among answer errors, the first LaTeX error by key beats the
	 * lowest-indexed parse error.
	 */
	public String[] getErrorDetails() {
		String error = null;
		int errorPosition = -1;
		String errorMathML = null;
		if(!Stuff.isNullOrEmpty(errorMessage)) {
			error 			= errorMessage;
			errorMathML		= renderedQuestion;
		} else if(!errors.isEmpty()) {
			for(String ec : errors.values()) {
				if(ec.startsWith("LaTeXError")) {
					error = ec;
					break;
				}
			}
			if(error == null) {
				errorPosition	= errors.keySet().iterator().next();
				error			= errors.get(errorPosition);
				errorMathML		= renderedAnswers.get(errorPosition);
			}
		}
		if(!Stuff.isNullOrEmpty(error)) {
			if(error.startsWith("LaTeXError")) {
				return new String[] {error.substring("LaTeXError".length())};
			}
			// Index 4 stays null unless an answer index was found.
			String[] errorDetails	= new String[5];
			Matcher matcher			= SAX_ERROR_PATTERN.matcher(error);
			if(!matcher.matches()) {
				errorDetails[0] = Messages.getString("exammceditor.not.available");
				errorDetails[1] = Messages.getString("exammceditor.not.available");
				errorDetails[2] = error;
				errorDetails[3] = Messages.getString("exammceditor.not.available");
				if(errorPosition >= 0) {
					errorDetails[4]	= String.valueOf(errorPosition + 1);
				}
			} else {
				errorDetails[0] = matcher.group(1);
				errorDetails[1] = matcher.group(2);
				errorDetails[2] = translateError(matcher.group(3));
				int line		= Integer.parseInt(errorDetails[0]);
				int column		= Integer.parseInt(errorDetails[1]);
				assert errorMathML != null;
				String[] lines	= errorMathML.split("\n");
				String errorContext = Messages.getString("exammceditor.not.available");
				// Takes the characters from column-10 to column+10 on the 1-based line, clipped to
				// the line. Column 5 on a 30-character line gives substring(0, 15).
				if(line <= lines.length) {
					String lineStr = lines[line-1];
					if(column <= lineStr.length()) {
						errorContext = StringEscapeUtils.escapeHtml4(lineStr.substring(
								Math.max(0, column - 10), Math.min(lineStr.length(), column + 10)));
					}
				}
				errorDetails[3]	= errorContext;
				if(errorPosition >= 0) {
					errorDetails[4]	= String.valueOf(errorPosition + 1);
				}
			}
			return errorDetails;
		} else {
			return null;
		}
	}

	/**
	 * Only for a non-English default language: collapses runs of spaces and tries each pattern,
	 * returning the filled template HTML-escaped on a match. Without a match, or for English, the
	 * message is logged at SEVERE and returned escaped.
	 */
	private static String translateError(String error) {
		if(!Language.getDefaultLanguage().equals(Language.getLanguage("en"))) {
			error = error.replaceAll(" +"," ").trim();
			for(Map.Entry<Pattern, String> entry : ERROR_TRANSLATIONS.entrySet()) {
				Matcher matcher = entry.getKey().matcher(error);
				if(matcher.matches()) {
					return StringEscapeUtils.escapeHtml4(matcher.replaceFirst(entry.getValue()));
				}
			}
		}
		LOGGER.log(Level.SEVERE, error);
		return StringEscapeUtils.escapeHtml4(error);
	}

	/**
	 * Converts mixed text with MathConverter, where a LatexCommandException yields a fixed
	 * placeholder. Plain text is put into XML-escaped mtext elements, while [mathml]...[/mathml]
	 * blocks are copied unchanged, with half-em spaces between segments. wrapMathSource then wraps
	 * the whole builder. Null or empty input gives a bare empty mtext without that wrapping.
	 */
	private static String renderMathml(String s) {
		StringBuilder sb = new StringBuilder();
		if(s != null && !s.isEmpty()) {
			String mathml;
			try {
				mathml = MathConverter.getInstance().convertToMathML(s);
			} catch (LatexCommandException lce) {
				mathml = " [FEHLERHAFTE FORMEL] ";
			}
			if(!TextPreprocessor.containsMathml(mathml)) {
				sb.ensureCapacity(mathml.length() + "[mathml]".length() + "[/mathml]".length());
				sb.append("<mtext>");
				// Newlines become spaces so the text fits on one mtext line.
				sb.append(StringEscapeUtils.escapeXml11(mathml.replaceAll("\n", " ")));
				sb.append("</mtext>");
			} else {
				// plain text goes into <mtext>, [mathml]...[/mathml] blocks are copied unchanged
				StringBuilder mathmlBuilder = new StringBuilder(mathml);
				// Each pass removes one segment from the front. The cases are: text before the
				// next block plus that block, a block starting at the front, or trailing text with
				// no block left. 'a[mathml]X[/mathml]b' gives mtext a, space, the block, then
				// space and mtext b.
				while(mathmlBuilder.length() > 0) {
					if(TextPreprocessor.containsMathml(mathmlBuilder.toString()) && !Messages.equalsCollated(mathmlBuilder.substring(0, "[mathml".length()),"[mathml")) {
						sb.append("<mtext>");
						sb.append(StringEscapeUtils.escapeXml11(mathmlBuilder.subSequence(0, mathmlBuilder.indexOf("[mathml")).toString().replaceAll("\n", " ")));
						mathmlBuilder.delete(0, mathmlBuilder.indexOf("[mathml"));
						sb.append("</mtext>");
						sb.append("<mspace width=\".5em\" />");
						mathmlBuilder.ensureCapacity(mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length() + 1);
						sb.append(mathmlBuilder.subSequence(0, mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length()));
						mathmlBuilder.delete(0, mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length());
					} else if(!TextPreprocessor.containsMathml(mathmlBuilder.toString())) {
						sb.append("<mspace width=\".5em\" />");
						sb.append("<mtext>");
						// Unlike leading text, the trailing text keeps its newlines.
						sb.append(StringEscapeUtils.escapeXml11(mathmlBuilder.subSequence(0, mathmlBuilder.length()).toString()));
						sb.append("</mtext>");
						// StringBuilder.delete clamps an end past the length, so this empties the
						// builder and ends the loop.
						mathmlBuilder.delete(0, mathmlBuilder.length() + 1);
					} else {
						mathmlBuilder.ensureCapacity(mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length() + 1);
						sb.append(mathmlBuilder.subSequence(0, mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length()));
						mathmlBuilder.delete(0, mathmlBuilder.indexOf("[/mathml]") + "[/mathml]".length());
					}
				}
			}
			TextPreprocessor.wrapMathSource(sb);
		} else {
			sb.append("<mtext>");
			sb.append("</mtext>");
		}
		return sb.toString();
	}

	private String getFontNames() {
		return StringUtils.join(UnitConverter.getInstance().getFontFamilies(null),',');
	}

	/**
	 * Builds the menu bar and every component the class and the listeners use. The question and
	 * answer areas scroll separately, and the error and hint labels start hidden until the update
	 * methods show them.
	 */
	@Override
	public JComponent createContent() {
		createMenuBar();
		answerPanel	= new ScrollablePanel(new LC().fill().wrapAfter(1));
		questionComponent = new JMathComponent();
		answerComponents  = new ArrayList<JMathComponent>();
		String names = getFontNames();
		questionComponent.setFontsSerif(names);
		questionComponent.setFontsSanserif(names);
		fontSize	= questionComponent.getFontSize();
		hintLabel	= ComponentFactory.createLabel();
		hintLabel.setText(Messages.getString("mathmldialog.hint.new.line", 
				Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)?"Onlinebogen":"gedruckten Prüfungsbogen"));
		hintLabel.setVisible(false);
		errorLabel = ComponentFactory.createLabel();
		errorLabel.setForeground(Color.RED.darker());
		JScrollPane questionScrollPane = ComponentFactory.createScrollPane(questionComponent);
		questionScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), Messages.getString("mathmldialog.questionsection"), 
			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UiConstants.BODY_BOLD_FONT, UiConstants.NEAR_BLACK));
		questionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		questionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		JScrollPane answerScrollPane = ComponentFactory.createScrollPane((Component) answerPanel);
		answerBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), Messages.getString("mathmldialog.answersection"), 
			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UiConstants.BODY_BOLD_FONT, UiConstants.NEAR_BLACK);
		answerScrollPane.setBorder(answerBorder);
		answerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		answerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// hideMode(3) gives hidden labels no space, so the visible areas can take it.
		ScrollablePanel contentPanel = new ScrollablePanel(new LC().fill().wrapAfter(1).minWidth("300").minHeight("525").hideMode(3));
		contentPanel.add(questionScrollPane, new CC().grow().push().gapBottom("unrel").minWidth("10").minHeight("135"));
		contentPanel.add(answerScrollPane, new CC().growX().push().minWidth("10").minHeight("120"));
		contentPanel.add(errorLabel, new CC().grow().push());
		contentPanel.add(hintLabel, new CC().grow().push());
		errorLabel.setVisible(false);
		return contentPanel;
	}

	/**
	 * Rebuilds the panel from answerComponents, applying the font list and the current fontSize to
	 * each component. Call it after changing answerComponents, or the new list will not appear.
	 */
	private void refreshAnswerPanel() {
		answerPanel.removeAll();
		String names = getFontNames();
		for(JMathComponent component : answerComponents) {
			component.setFontsSerif(names);
			component.setFontsSanserif(names);
			answerPanel.add(component, new CC().gapBottom("rel"));
			component.setFontSize(fontSize);
		}
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Puts the font size items, and the antialias item only when SwingHelpers.getSuppressDialogs()
	 * is true, in the edit menu, with four items in the help menu. The antialias item starts
	 * selected, matching the renderers' default.
	 */
	private void createMenuBar() {
		JMenuBar menu = new JMenuBar();
		    JMenu mode = new JMenu(Messages.getString("guiconstants.bt.edit"));
		    JMenu help = new JMenu(Messages.getString("generic.help"));
			JMenuItem biggerFont  = new JMenuItem(Messages.getString("mathmldialog.textsize.bigger"));
			JMenuItem smallerFont = new JMenuItem(Messages.getString("mathmldialog.textsize.smaller"));
			JMenuItem latexhelp   = new JMenuItem(Messages.getString("mathmldialog.latex.online"));
			JMenuItem latexhelpde   = new JMenuItem(Messages.getString("mathmldialog.german.latex.help"));
			JMenuItem mathmlhelp  = new JMenuItem(Messages.getString("mathmldialog.mathml.online"));
			JMenuItem mathmlhelpde  = new JMenuItem(Messages.getString("mathmldialog.german.help"));
			JCheckBoxMenuItem antialias = new JCheckBoxMenuItem(Messages.getString("mathmldialog.antialiasing"));
			antialias.setSelected(true);
			
			biggerFont.addActionListener(new BiggerFontListener(this));
			smallerFont.addActionListener(new SmallerFontListener(this));
			antialias.addItemListener(new AntialiasListener(this, antialias));
			latexhelp.addActionListener(new LatexHelpListener(this));
			latexhelp.setToolTipText("http://mathhelp.example/latex");
			latexhelpde.addActionListener(new GermanLatexHelpListener(this));
			latexhelpde.setToolTipText(LATEX_HELP_URL);
			mathmlhelp.addActionListener(new MathmlHelpListener(this));
			mathmlhelp.setToolTipText("http://mathhelp.example/mathml");
			mathmlhelpde.addActionListener(new GermanHelpListener(this));
			mathmlhelpde.setToolTipText(MATHML_HELP_URL);
			
			mode.add(biggerFont);
			mode.add(smallerFont);
			if(SwingHelpers.getSuppressDialogs()) {
				mode.add(antialias);
			}
			help.add(latexhelp);
			help.add(latexhelpde);
			help.add(mathmlhelp);
			help.add(mathmlhelpde);
		menu.add(mode);
		menu.add(help);
		getRootPane().setJMenuBar(menu);
	}

	/**
	 * Centres a single close button between two growing empty labels. The button is stored in the
	 * inherited cancelButton field and closes the dialog through CloseListener.
	 */
	@Override
	public JComponent createButtonPanel() {
		ScrollablePanel buttonPanel = new ScrollablePanel(new LC().alignX("center").pack("pref:push","").width("600"));

		cancelButton = new JButton();
		cancelButton.setText(Messages.getString("generic.close"));
		cancelButton.addActionListener(new CloseListener(this));
		
		buttonPanel.add(new JLabel(), new CC().growX().pushX());
		buttonPanel.add(cancelButton, new CC().tag("finish").gapBottom("rel"));
		buttonPanel.add(new JLabel(), new CC().growX().pushX());
		return buttonPanel;
	}
	
}
