/*
 * Builds a vertical column of tip panels. The tips are sorted by title so that each run of equal
 * titles gets one heading above it.
 */
package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

/**
 * A panel that shows tips, grouped under a heading for each title.
 */
public class DidYouKnowPanel extends QuestionPanel2 {
	public DidYouKnowPanel(final MainWindow2 mainWindow, List<Statement2> tips) {
		super(mainWindow, new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(11, 11, 11, 11);
		
		GridBagConstraints headerCG = new GridBagConstraints();
		headerCG.gridwidth = GridBagConstraints.REMAINDER;
		headerCG.gridheight = 1;
		headerCG.fill = GridBagConstraints.HORIZONTAL;
		headerCG.weightx = 1.0;
		headerCG.anchor = GridBagConstraints.LINE_START;
		
		// This sorts the caller's list in place. It has to come before the loop, because a heading
		// is added only when the title differs from the previous tip's.
		Collections.sort(tips, new SortByKeyComparator(this));
		String oldTitle = "";
		for(Statement2 tip:tips) {
			if(!tip.getTitle().equals(oldTitle)) {
				add(WidgetFactory.getInstance().createHeadingPanel(tip.getTitle()), headerCG);
				oldTitle = tip.getTitle();
			}
			HintPanel hint = new HintPanel();
			hint.setItem(tip, mainWindow);
			add(hint, gbc);
		}
		
		// A final empty label takes all remaining vertical space, so the tips stay packed at the
		// top.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		add(new JLabel(), gbc);
	}
	
	@Override
	public String getTitle() {
		return "Wussten Sie schon?";
	}
}
