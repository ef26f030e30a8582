/*
 * Tabbed view grouping the mandatory statement pages: imprint, privacy policy and, in the pro
 * edition only, the accessibility statement. Title, action and error texts all return the same
 * label.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class LegalNoticeSection extends TabbedView {

	private List<AbstractView> tabs;

    @Override
	 public synchronized List<? extends AbstractView> getTabs() {
		// The list is built once, under synchronization, on the first call; after that, the
		// edition is not checked again and the same list is returned.
		if (tabs == null) {
			tabs = new ArrayList<>();
        tabs.add(new ImprintSection());
        tabs.add(new PrivacyPolicySection());
			if (Initializer.isProEdition()) {
				tabs.add(new AccessibilityStatementSection());
			}
		}
		return tabs;
	}

	@Override
	protected String isShowErrorDialog() {
		return "Pflichtangaben";
	}

    @Override
    public String getTitleKey() {
        return "Pflichtangaben";
    }

    @Override
    public String getFinishError() {
        return "Pflichtangaben";
    }

    @Override
    public String getAction() {
        return "Pflichtangaben";
    }
    
    @Override
    public String getIconName() {
    	return "mandatory_statement";
    }
	
}
