/*
 * Asks the server to delete the preview exam of one evaluation. It reports progress at 35 and then
 * sends the constructor's id through JsonFields under the key evalid.
 */
package SourceFile;

import java.util.Map;

public class DeletePreviewJob extends ActionTask{
	
	private int evalId;

	public DeletePreviewJob(int evalId) {
		this.evalId = evalId;
	}
	@Override
	public void execute() throws DataException
	{
		Map<String,Object> map = Map.of("evalid", evalId);

		fireProgress(35,"Vorschauprüfung löschen", "Sende Löschanfrage an den Server");
		JsonFields.call(ExamType.DELETE_EXAM, map);
	}

	@Override
	public String getName() {
		return "Vorschau löschen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
