package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

/**
 * An editor for {@link Setting2}s that shows the "default" value.
 */
public class DefaultParamEditor extends ParamEditor {

	@Override
	protected Map<Language, String> buildValues(final TextStore textStore) {
		// Values come from the evaluation's defaults, which its area holds, and not from the text
		// store itself.
		return this.param.getStringValues4(textStore.getEvaluation().getArea());
	}

	@Override
	public String getTitle() {
		return "Vorgabe";
	}

}
