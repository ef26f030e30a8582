/*
 * File table model listing an evaluation's JavaScript documents under its own configuration name.
 */
package SourceFile;

public class JavascriptDocumentsTableModel extends FileTableModel {

	JavascriptDocumentsTableModel(Evaluation exam) {
    	super(exam, ImageType2.JAVASCRIPT);
    }
    
	@Override
	protected String getConfigName() {
	        return "de.talvano.zensus.gui.views.TableModelJavascriptDocuments";
	}
}
