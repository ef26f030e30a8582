/*
 * Shows the DOCX template evaluation mode as a heading with a usage button, followed by a
 * parameter editor. The editor loads its values from the application database. createContent
 * builds the editor and loads it once, and refresh loads the same editor again. refresh therefore
 * needs createContent to have run first, and reload writes nothing.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class WordTemplatePage extends AbstractView {
	private ParamEditorPanel logoEditor;

	@Override
	protected String isShowErrorDialog() {
		return "Word-Vorlage bearbeiten";
	}

	@Override
	protected JComponent createContent() {
		ScrollablePanel content = new ScrollablePanel(new LC().wrapAfter(1));
		JLabel logoLabel = ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH3(EvalMode.DOCX_TEMPLATE.getDescription())));
		// split(2) puts the heading and its usage button in one row.
		content.add(logoLabel, new CC().split(2));
		content.add(ComponentFactory
				.createButton(EvalMode.DOCX_TEMPLATE.getDescription(), EvalMode.DOCX_TEMPLATE.getUsageText()));
		
		logoEditor = new ParamEditorPanel(true);
		logoEditor.load(EvalMode.DOCX_TEMPLATE, getSettings(), getSettings());
		content.add(logoEditor.getPanel());		

		return content;
	}
	
	@Override
	public String getFinishError() {
		return "Word-Vorlage";
	}
	
	@Override
	public String getTitleKey() {
		return "Word-Vorlage";
	}

	@Override
	public String getIconName() {
		return "word_template";
	}
	
	@Override
	public String getAction() {
		return "Auswertungslogos bearbeiten";
	}

	@Override
	public void reload() {
		
	}

	@Override
	public void refresh() {
		logoEditor.load(EvalMode.DOCX_TEMPLATE, getSettings(), getSettings());
	}

	/**
	 * Both arguments passed to load come from this same database object.
	 */
	private Evaluation getSettings() {
		return Application.getDatabase();
	}
}
