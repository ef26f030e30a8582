/*
 * Copies each setting's value from the panel's current evaluation into the panel's target, then
 * reloads the panel once; check reports whatever formatValues yields, which here is always null.
 */
package SourceFile;

import java.util.List;

public class AssignCurrentValuesAction extends ParameterizedAction {
	final DefaultValuesPanel owner;

	protected AssignCurrentValuesAction(DefaultValuesPanel owner) {
		this.owner = owner;
	}
	@Override
	public String getDescription() {
		return null;
	}
	@Override
	public void execute() {
		for(Setting2 d : (List<Setting2>) value) {
			Evaluation eval = owner.getEvaluation();
			// Binary settings are written to the target's published evaluations from the file,
			// evaluated and plain values read from the evaluation; all others copy their string
			// values into the target at index 0.
			if(d.getGroup().getKind() == ParamKind.BINARY) {
				ImageParameter im = (ImageParameter) d;
				im.writeBinaryValue(owner.getTarget().getPublishedEvaluations(), im.readFile((TextStore) eval), im.readEvaluated((TextStore) eval), im.readValue(eval));
			} else {
				d.setStringValues(owner.getTarget(), 0, d.getStringValues3((TextStore) eval));
			}
		}
		owner.reload2();
	}
	@Override
	public String getName() {
		return "Aktuelle Werte \u00fcbernehmen";
	}
	@Override
	public String getImageIconName() {
		return "tb_assign_values";
	}
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
	public String formatValues(List<Setting2> t) {
		return null;
	}
	@Override
	public String check(Object t) {
		return formatValues((List<Setting2>) t);
	}
}
