/*
 * Edits an ImageQuestion: the inherited question fields plus one spinner for the maximum image
 * size, which is read from and written to the question's max width. createFields must run before
 * addFields, refresh, loadQuestion or saveQuestion, since it builds the spinner those methods use.
 * Every load and save overload casts to ImageQuestion and funnels into loadQuestion or
 * saveQuestion.
 */
package SourceFile;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

public class ImageQuestionEditor extends BaseQuestionEditor {

	/**
	 * Null until createFields runs.
	 */
	private NumberField2 maxSize; 
	
	public ImageQuestionEditor(boolean view) {
		super(view);
	}
	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE_QUESTION.getIcon();
	}
	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE_QUESTION.getLabel();
	}
	public Question createQuestion(){
		throw new UnsupportedOperationException("Cannot produce a new question");
	}
	@Override
	public void createFields() {
		super.createFields();
		
		// default 2000 px, adjustable from 1000 to 10000
		maxSize = new NumberField2(2000, 10000, 1000,limit);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		maxSize.commitChange();
	}
	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		
		ComponentFactory.addRow(panel, "max. Bildgröße:");
		
		// split(2) lets the spinner and the information button share one cell, with only the
		// spinner growing horizontally.
		panel.add(maxSize.getSpinner(), new CC().growX().split(2));
		panel.add(ComponentFactory.createButton("Information zur max. Bildgröße", 
				HtmlUtils.wrapHtml("Geben Sie hier eine maximale Größe in Pixel (einstellbar von 1000 bis 10000) für " +
						"die hochgeladenen Bilder an, die nicht überschritten werden soll. Wenn ein hochgeladenes Bild diese " +
						"Größe in der Höhe oder Breite überschreitet, so wird das Bild entsprechend verkleinert.")));
	}
	
	public void loadQuestion(ImageQuestion question) {
		super.loadElement(question);
		
		// The one size value maps onto the question's max width property.
		maxSize.setValue(question.getMaxWidth());
	}
	public void saveQuestion(ImageQuestion question) {
		super.saveElement(question);
		question.setMaxWidth(maxSize.getInt());
	}

	/**
	 * Both the AbstractQuestion and EditableBlock overloads cast to ImageQuestion and throw
	 * ClassCastException for any other type.
	 */
	@Override
	public void saveElement(AbstractQuestion editable) {
		saveQuestion((ImageQuestion)editable);
	}
	@Override
	public void loadElement(AbstractQuestion question) {
		loadQuestion((ImageQuestion)question);
	}
	@Override
	public void saveElement(Item q) {
		saveQuestion((ImageQuestion) q);
	}
	@Override
	public void loadElement(Item q) {
		loadQuestion((ImageQuestion) q);
	}
	@Override
	public Item getDefaultItem() {
		// Always throws UnsupportedOperationException through createQuestion, so this editor works
		// only on existing questions.
		return createQuestion();
	}
	
	
}
