/*
 * Edits the paper layout of an ImageQuestion: the inherited element fields plus a combo box
 * choosing the fill-area position as a ChoiceStyle. Loading shows both the default and the current
 * placement; saving writes the chosen placement back, then calls saveOptions with the question's
 * parent. createFields must run before setReadOnly or addFields, which both use the combo box it
 * builds. The AbstractQuestion and Item overloads cast to ImageQuestion, throwing
 * ClassCastException for other types.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class PaperEditor2 extends BaseElementEditor {
	
	/**
	 * Null until createFields runs.
	 */
	private DefaultValueComboBox<ChoiceStyle> fillArea;

	public PaperEditor2(boolean view, boolean preamble, boolean appendix){
		super(view, preamble, appendix);
	}
	
	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.IMAGE_QUESTION.getIcon();
	}
	@Override
	public String getTypeName() {
		return QuestionType2.IMAGE_QUESTION.getLabel();
	}
	public Question createPaperElement(){
		throw new UnsupportedOperationException("paper editor can not create new element");
	}
	
	@Override
	public void setReadOnly(boolean ro){
		super.setReadOnly(ro);
		fillArea.setEnabled(ro);
	}
	
	@Override
	public void createFields() {
		super.createFields();
		
		fillArea = ComponentFactory.createEnumSelector2(limit);
}	
	
	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		
		panel.add(ComponentFactory.createLabel3("Position des Ausfüllbereichs"));
		panel.add(fillArea, GROW_X);
	}

	
	/**
	 * The cast callers below select this overload because ImageQuestion is more specific than
	 * AbstractQuestion or EditableBlock, so they do not call themselves.
	 */
	public void loadElement(ImageQuestion question) {
		super.loadElement(question);
		// The combo box values are set only between disableChanges and enableChanges, after the
		// base load.
		disableChanges();
		fillArea.setValues(question.getDefaultPlacement(), question.getPlacement());
		enableChanges();
	}
	public void saveElement(ImageQuestion question) {
		super.saveElement(question);
		question.setPlacement(fillArea.getValue());
		// Called after the base save and the fill position, with the question's parent block.
		saveOptions(question, question.getParent());
	}
	


	@Override
	public void saveElement(AbstractQuestion editable) {
		saveElement((ImageQuestion)editable);
	}
	@Override
	public void loadElement(AbstractQuestion question) {
		loadElement((ImageQuestion)question);
		
	}
	@Override
	public void saveElement(Item q) {
		saveElement((ImageQuestion) q);
	}
	@Override
	public void loadElement(Item q) {
		loadElement((ImageQuestion) q);
	}
	@Override
	public Item getDefaultItem() {
		// Always throws through createPaperElement, so this editor supplies no default item.
		return createPaperElement();
	}
	
}
