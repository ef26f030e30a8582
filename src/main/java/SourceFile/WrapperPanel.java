package SourceFile;

import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A wrapper panel that holds one component. It is just a default <code>ScrollablePanel</code>
 * with the only difference that the wrapped component can be replaced.
 */
public class WrapperPanel extends ScrollablePanel {

	@SuppressWarnings("unused")
	private static Logger LOGGER = Logger.getLogger(WrapperPanel.class.getName());

	private JComponent content;

	public WrapperPanel(JComponent content) {
		super(new LC().fill().insets("0 0 0 0"));
		this.content = content;
		add(this.content, new CC().grow().push());
	}

	/**
	 * Removes all children, not only the previous content, before adding the new one.
	 */
	public void setContent(JComponent content) {
		removeAll();
		this.content = content;
		add(content, new CC().grow().push());
		revalidate();
	}
}
