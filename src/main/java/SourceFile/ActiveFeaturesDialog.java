/*
 * Shows a non-cancelable dialog whose only content is a label holding an HTML bullet list of
 * feature ids and localized titles. createContent builds the list fresh on each call from
 * Feature.values(), and validation always accepts.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.LC;

public class ActiveFeaturesDialog extends ZensusDialog
{
	private static final Logger log = Logger.getLogger(ActiveFeaturesDialog.class.getName());

	@Override
	public String createTitle()
	{
		return "Aktive Features";
	}

	@Override
	public boolean validateInput()
	{
		return true;
	}

	@Override
	public boolean isCancelable()
	{
		return false;
	}

	@Override
	public JComponent createContent()
	{
		MigPanel result = new MigPanel(new LC().fill());
		List<Feature> sorted = new ArrayList<>();
		Collections.addAll(sorted, Feature.values());
		// Sorting by id makes the listed order independent of the enum's declaration order.
		sorted.sort(Comparator.comparingInt(Feature::getId));
		StringBuilder s = new StringBuilder();
		s.append("<html>");
		s.append("<ul>");
		for (Feature feature : sorted) {
			// Only features that are allowed by Initializer but not enabled are listed; an enabled
			// feature or one that is not allowed is skipped. If none qualify, the label shows an
			// empty list.
			if (feature.isEnabled() || !Initializer.isFeatureAllowed(feature)) {
				continue;
			}
			s.append("<li>");
			s.append(feature.getId());
			s.append(": ");
			s.append(feature.getLocalizedTitle());
			s.append("</li>");

		}
		s.append("</ul>");
		s.append("</html>");

		result.add(new JLabel(s.toString()));
		return result;
	}

	@Override
	public void onShow()
	{

	}
}
