/*
 * Lets the user choose a print width for the image in ImagePreview, keeping its aspect ratio,
 * within minimum and maximum width and height bounds. update reads the image size in millimetres,
 * derives the allowed width range, enables the slider and reset button and picks a start value;
 * the slider then maps its integer position onto that range. currentValue holds the width in
 * millimetres, and the getters divide by ten to give centimetres and derive the height from the
 * ratio. The ValueChangeListener hears of each change made by the slider or reset button.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.miginfocom.layout.CC;

public class ImageSizeSlider {

	private static final Logger LOGGER = Logger.getLogger(ImageSizeSlider.class.getName());

	private final ImagePreview imagePanel;
	private final JLabel sizeLabel;
	private final JSlider slider;
	private final JButton resetButton;
	private ValueChangeListener listener;
	/**
	 * True while updateSlider sets the slider, so the change listener skips the label update and
	 * the ValueChangeListener for programmatic changes.
	 */
	private boolean updating;

	/**
	 * Image width divided by height; kept from the last image whose height was positive.
	 */
	private double ratio;
	/**
	 * Chosen width in millimetres, NaN when there is no usable image.
	 */
	private double currentValue;

	/**
	 * Smallest and largest allowed widths in whole millimetres, at least 1.
	 */
	private double minValue;
	private double maxValue;
	private final DecimalFormat format;

	private final double minWidth;
	private final double maxWidth;
	private final double minHeight;
	private final double maxHeight;

	/**
	 * Used only to log a warning for images outside these ratios; such images are not rejected.
	 */
	private final double minRatio;
	private final double maxRatio;

	public ImageSizeSlider(ImagePreview imagePanel, double minWidth, double maxWidth, double minHeight, double maxHeight) {

		this.imagePanel = imagePanel;

		// One decimal, rounded half up, so 12.25 shows as 12.3.
		format = new DecimalFormat("0.0");
		format.setRoundingMode(RoundingMode.HALF_UP);

		slider = new JSlider(0, 100, 0);
		slider.setOpaque(false);
		slider.setEnabled(false);

		sizeLabel = new JLabel(Messages.getString("imageslider.la.empty"));

		slider.addChangeListener(e -> {

			if (!updating) {

				updateLabel();

				if (listener != null) {

					listener.valueChanged();
				}
			}
		});

		resetButton = GuiFactory.createButton(Messages.getString("imageslider.bt.original.size"));
		// Reset jumps to the image's own width and tells the listener.
		resetButton.addActionListener(e -> {

			currentValue = this.imagePanel.getWidthMm();
			updateSlider();
			updateLabel();

			if (listener != null) {

				listener.valueChanged();
			}
		});
		resetButton.setEnabled(false);

		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;

		// The narrowest allowed ratio is minimum width over maximum height, the widest is maximum
		// width over minimum height.
		minRatio = minWidth / maxHeight;
		maxRatio = maxWidth / minHeight;
	}

	/**
	 * With location 1 the title and size label share one spanning cell; the slider cell is split
	 * three ways for 3 and two ways otherwise, and location 2 skips one cell before it. Ends with
	 * updateSlider so the new slider matches currentValue.
	 */
	public void buildPanel(JPanel panel, int sliderLocation) {

		CC cc = new CC();

		if (sliderLocation == 1) {

			cc.split(2).spanX();
		}

		panel.add(GuiFactory.createLabel2(Messages.getString("imageslider.la.size")), cc);
		panel.add(sizeLabel, new CC().alignX("left").growX());

		cc = new CC().growX();

		if (sliderLocation == 3) {

			cc.split(3).spanX();
		}
		else {

			cc.split(2).spanX();
		}

		if (sliderLocation == 2) {

			cc.skip(1);
		}

		panel.add(slider, cc);

		panel.add(resetButton, new CC().tag("right"));

		updateSlider();
	}

	public final void update() {

		double width = imagePanel.getWidthMm();
		double height = imagePanel.getHeightMm();

		if (height > 0) {

			ratio = width / height;

			if (ratio < minRatio) {

				LOGGER.log(Level.WARNING, "image ratio " + ratio + " is less than allowed min. ratio " + minRatio);
			}
			else if (ratio > maxRatio) {

				LOGGER.log(Level.WARNING, "image ratio " + ratio + " is greater than allowed max. ratio " + maxRatio);
			}

			// Fits the smallest and largest width at this ratio into all four bounds and keeps the
			// fitted width, rounded to whole millimetres.
			minValue = Stuff.fitToBounds(minWidth, minWidth / ratio, minWidth, maxWidth, minHeight, maxHeight)[0];
			minValue = Math.max(1, Math.round(minValue));

			maxValue = Stuff.fitToBounds(maxWidth, maxWidth / ratio, minWidth, maxWidth, minHeight, maxHeight)[0];
			maxValue = Math.max(1, Math.round(maxValue));
		}
		else {

			currentValue = Double.NaN;
		}

		boolean fileOK = imagePanel.getFile() != null;
		// Equal limits leave no room to move, so the slider is disabled with an explanatory
		// tooltip.
		boolean proportionOK = minValue != maxValue;

		slider.setEnabled(fileOK && proportionOK);

		if (fileOK && !proportionOK) {

			slider.setToolTipText(Messages.getString("imageslider.tt.proportion.error"));
		}
		else {

			slider.setToolTipText(null);
		}

		// The reset button works only when the image's own size lies inside all four bounds.
		boolean sizeOK = imagePanel.getHeightMm() <= maxHeight
				&& imagePanel.getWidthMm() <= maxWidth
				&& imagePanel.getHeightMm() >= minHeight
				&& imagePanel.getWidthMm() >= minWidth;

		resetButton.setEnabled(fileOK && sizeOK);

		if (fileOK && !sizeOK) {

			resetButton.setToolTipText(Messages.getString("imageslider.tt.too.small.or.too.large"));
		}
		else {

			resetButton.setToolTipText(null);
		}

		if (fileOK) {

			// A start value is chosen only when none is set: the image's own width if it fits,
			// else the minimum; an existing choice is kept and clamped later by updateSlider.
			if (currentValue == 0 || Double.isNaN(currentValue)) {

				if (sizeOK) {

					currentValue = imagePanel.getWidthMm();
				}
				else {

					currentValue = minValue;
				}
			}
		}
		else {

			currentValue = Double.NaN;
		}

		updateSlider();
		updateLabel();
	}

	/**
	 * The slider runs from 0 to maxValue - minValue, one step per millimetre: range 50..150 with
	 * currentValue 80 gives maximum 100 and position 30. Without a value or with equal limits it
	 * falls back to 0 of 100.
	 */
	private void updateSlider() {

		updating = true;

		int max = 100;
		int val = 0;

		if (!Double.isNaN(currentValue) && minValue != maxValue) {

			max = (int) (maxValue - minValue);

			// Clamping writes back, so a value outside the range becomes the nearest limit.
			currentValue = Math.max(minValue, currentValue);
			currentValue = Math.min(maxValue, currentValue);
			val = (int) (max * (currentValue - minValue) / (maxValue - minValue));
		}

		slider.setMaximum(max);
		slider.setValue(val);

		updating = false;
	}

	private void updateLabel() {

		if (Double.isNaN(currentValue)) {

			sizeLabel.setText(null);
			return;
		}

		// Recomputes the width from the slider position, so it snaps to the slider's steps:
		// position 30 of 100 on range 50..150 gives 30 * 100 / 100 + 50 = 80.
		currentValue = ((slider.getValue()) * (maxValue - minValue) / (slider.getMaximum()) + minValue);

		sizeLabel.setText(formatSizeLabel(currentValue, format));
	}

	protected String formatSizeLabel(double val, DecimalFormat df) {

		// Width in centimetres with one decimal, e.g. 80 mm shows as 8.0; the height comes from
		// the ratio.
		String width = df.format(val / 10);
		String height = df.format(getDerivedValue());

		return Messages.getString("pqop.sizelabel", width, height);
	}

	/**
	 * In millimetres; the slider and label follow only when update or buildPanel runs next.
	 */
	public void setCurrentValue(double currentValue) {

		this.currentValue = currentValue;
	}

	public double getCurrentValue() {

		return currentValue / 10.;
	}

	/**
	 * Height in centimetres at the image ratio, e.g. 80 mm wide at ratio 2 gives 4.0.
	 */
	public double getDerivedValue() {

		return (currentValue / ratio) / 10.;
	}

	public void setListener(ValueChangeListener listener) {

		this.listener = listener;
	}

	/**
	 * Overrides what update decided until update runs again.
	 */
	public void setSliderEnabled(boolean enabled) {

		slider.setEnabled(enabled);
		resetButton.setEnabled(enabled);
	}

	/**
	 * Same as {@link #buildPanel(JPanel, int)}.
	 */
	public void addTo(JPanel panel, int sliderLocation) {

		buildPanel(panel, sliderLocation);
	}

	/**
	 * The chosen width in centimetres, see {@link #getCurrentValue()}.
	 */
	public double getSelectedWidth() {

		return getCurrentValue();
	}

	/**
	 * The height in centimetres that the width gives at the image ratio, see
	 * {@link #getDerivedValue()}.
	 */
	public double getSelectedHeight() {

		return getDerivedValue();
	}

	public double getWidthSpec() {

		return getCurrentValue();
	}

	public double getHeightSpec() {

		return getDerivedValue();
	}
}
