/*
 * Base panel with a row of four selection buttons. Each button calls one abstract hook, which the
 * subclass implements to change the selection, and then repaints the panel. createHeader2 builds
 * that row: the two empty labels at its ends grow and push, which keeps the buttons centered, and
 * the last label ends the layout line.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class SelectionButtonsPanel<T> extends BasePanel<T> {
	/**
	 * Passes DetailLevel.SIMPLE_ONLY_INSPECTOR and the flag to BasePanel; the no-argument
	 * constructor uses true for the flag.
	 */
	public SelectionButtonsPanel(boolean flag) {
		super(DetailLevel.SIMPLE_ONLY_INSPECTOR, flag);
	}

	public SelectionButtonsPanel() {
		this(true);
	}

	/**
	 * The buttons call these hooks as follows: select all runs onEntered, deselect all runs
	 * createComponent, select marked runs getLayoutConstraints, and deselect marked runs
	 * getErrorMessage2.
	 */
	public abstract void onEntered();

	public abstract void createComponent();

	public abstract void getLayoutConstraints();

	public abstract void getErrorMessage2();

	protected ScrollablePanel createHeader2(Color color) {
		ScrollablePanel panel = new ScrollablePanel(new LC().insets("6 0 0 0").fill());
		JButton selectAllButton = GuiFactory.createButton("Alle wählen");
		selectAllButton.addActionListener((event) -> {
			SelectionButtonsPanel.this.onEntered();
			SelectionButtonsPanel.this.repaint();
		});
		JButton deselectAllButton = GuiFactory.createButton("Alle abwählen");
		deselectAllButton.addActionListener((event) -> {
			SelectionButtonsPanel.this.createComponent();
			SelectionButtonsPanel.this.repaint();
		});
		JButton selectMarkedButton = GuiFactory.createButton("Markierte wählen");
		selectMarkedButton.addActionListener((event) -> {
			SelectionButtonsPanel.this.getLayoutConstraints();
			SelectionButtonsPanel.this.repaint();
		});
		JButton deselectMarkedButton = GuiFactory.createButton("Markierte abwählen");
		deselectMarkedButton.addActionListener((event) -> {
			SelectionButtonsPanel.this.getErrorMessage2();
			SelectionButtonsPanel.this.repaint();
		});
		panel.add(GuiFactory.createLabel(), (new CC()).growX().pushX());
		panel.add(selectAllButton);
		// The unrelated gap after deselect all separates the pair of all-buttons from the pair of
		// marked-buttons.
		panel.add(deselectAllButton, (new CC()).gapAfter("unrel"));
		panel.add(selectMarkedButton);
		panel.add(deselectMarkedButton);
		panel.add(GuiFactory.createLabel(), (new CC()).growX().pushX().wrap());
		panel.setOpaque(true);
		return panel;
	}
}
