/*
 * Adds nothing to PositionPanel; the constructor passes the evaluation, key and target straight
 * through.
 */
package SourceFile;

/**
 * The settings of one field printed on a cover letter or sheet: whether it is used, where it is
 * placed and, where the field has one, its text; see {@link PositionPanel}.
 */
public class FieldSetting extends PositionPanel {

	public FieldSetting(Evaluation paperSource, String key, StampFieldTarget target) {
		super(paperSource, key, target);
	}
}
