/*
 * Portal-messages page limited to the global scope. addExtraItems appends one DefaultParamsView
 * for the evaluation scope and one for the area scope, in that order, each with that scope's
 * pages, followed by a PortalTextsPanel.
 */
package SourceFile;

import java.util.logging.Logger;

public class GlobalScopeTypes extends WebMessagesPortalPage {

	private static final Logger LOGGER = Logger.getLogger(GlobalScopeTypes.class.getName());

	@Override
	protected PageScope[] getRelevantKinds() {
		return new PageScope[] { PageScope.GLOBAL };
	}

	@Override
	protected void addExtraItems() {
		for (PageScope scope : new PageScope[] { PageScope.EVAL, PageScope.AREA }) {
			items.add(new DefaultParamsView(scope,
					PageMessages.getPagesByScope(scope)));
		}
		items.add(new PortalTextsPanel());
	}

}
