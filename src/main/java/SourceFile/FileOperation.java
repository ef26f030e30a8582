/*
 * Holds a source and a target and passes both to Application.showMessage with 0 when run.
 */
package SourceFile;

public class FileOperation {
	
	private String source;
	private String target;

    public FileOperation(String source, String target) {
		super();
		this.source = source;
		this.target = target;
	}
	
    public void run() {
		Application.showMessage(0, source, target);
	}
}
