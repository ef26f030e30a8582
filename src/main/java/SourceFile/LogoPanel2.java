/*
 * Builds the paper-logo section: a checkbox for using the logo, an image preview with a choose
 * button, and a size slider. load refreshes the checkbox and preview, then sets the slider from
 * the stored logo, using its saved size text if it has one or else the image's pixel size. save
 * writes the slider values back as text on the stored logo image.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class LogoPanel2 implements SettingItem {
	private LogoChooser logoChooser;
	private LogoAvailabilityCheckBox logoFileField;
	private JLabel logoLabel;
	private ImageSizeSlider logoScaler;
	private String logoName;
	private Evaluation evaluation;

	public LogoPanel2(String logoName, YesNoSetting2 enableSetting, String logoLabel, Evaluation evaluation) {
		this.logoName = logoName;
		this.evaluation = evaluation;
		logoChooser = new DataFileLoader(logoName, evaluation, ImageType2.PAPER_LOGO);
		logoFileField = new LogoAvailabilityCheckBox(logoLabel, logoName, enableSetting, false, evaluation, ImageType2.PAPER_LOGO);
		logoScaler = new ImageSizeSlider(logoChooser.getImagePreview(), 20.0D, 80.0D, 5.0D, 40.0D);
	}

	@Override
	public void addToPanel(JPanel panel) {
		logoLabel = SwingHelpers.addHeading(panel, "Logo");
		panel.add(logoFileField.getCheckBox(), new CC().spanX());
		ActionButton chooseButton = logoChooser.getChooseButton();
		chooseButton.setText("W\u00e4hlen...");
		panel.add(logoChooser.getImagePreview(), new CC().spanX(2));
		panel.add(chooseButton);
		logoScaler.buildPanel(panel, 1);
		// Each successful image choice refreshes the slider so it follows the newly loaded
		// preview.
		logoChooser.setSuccessListener(() -> {
            logoScaler.update();
        });
	}

	/**
	 * Needs addToPanel to have run first, because logoLabel is only assigned there.
	 */
	public void setLogoEnabled(boolean value) {
		logoLabel.setVisible(value);
		logoFileField.setControlVisible(value);
		logoChooser.setControlsVisible(value);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	@Override
	public void load() {
		logoFileField.refresh();
		logoChooser.loadCurrentImage();
		updateScaleFromLogo(logoScaler, logoName, evaluation);
		logoScaler.update();
	}

	@Override
	public void save() {
		logoFileField.saveChecked();
		// Stores only a positive size, and only when a logo image exists for this name and
		// evaluation; the text is the current value, a comma and the derived value.
		if (logoScaler.getCurrentValue() > 0.0D && EvalImage.exists(logoName, evaluation.getId().intValue(), ImageType2.PAPER_LOGO)) {
			EvalImage image = EvalImage.get(logoName, evaluation, ImageType2.PAPER_LOGO);
			image.saveText(Language.CANONICAL_LANGUAGE, logoScaler.getCurrentValue() + "," + logoScaler.getDerivedValue());
			image.store();
		}
	}

	private static void updateScaleFromLogo(ImageSizeSlider scaler, String logoName, Evaluation evaluation) {
		String[] sizeStrings = null;
		String path = null;

		// Without a stored logo, path stays null and the slider is left untouched.
		if (EvalImage.exists(logoName, evaluation.getId().intValue(), ImageType2.PAPER_LOGO)) {
			EvalImage image = EvalImage.get(logoName, evaluation, ImageType2.PAPER_LOGO);
			String size = image.getTitle(Language.CANONICAL_LANGUAGE);
			if (size != null) {
				sizeStrings = size.split(",");
			} else {
				sizeStrings = new String[0];
			}

			File f = image.getFile(Language.CANONICAL_LANGUAGE);
			path = f.getAbsolutePath();
		}

		if (path != null) {
			double value;

			// A two-part text sets the slider to ten times its first part, so "4.5,x" gives 45; an
			// unparsable first part gives -1, and any other part count falls back to measuring the
			// image.
			if (sizeStrings.length == 2) {
				try {
					value = 10.0F * Float.valueOf(sizeStrings[0]).floatValue();
				} catch (NumberFormatException e) {
					value = -1;
				}
			} else {
				// Pixel size becomes inches at 72 per inch, so a 144-pixel width is 2 inches, and
				// then millimetres. scaleToFit with those sizes and the fixed 30 and 20 values
				// yields the slider value from its first result.
				ImageIcon ii = new ImageIcon(path);
				// we assume it has 72dpi!!!
				double actualWidth = (float) ii.getIconWidth() / 72.0F;
				double actualHeight = (float) ii.getIconHeight() / 72.0F;
				actualWidth = UnitConverter.inchToMm((float) actualWidth);
				actualHeight = UnitConverter.inchToMm((float) actualHeight);
				double[] result = Stuff.scaleToFit(actualWidth, actualHeight, 30.0D, 30.0D, 20.0D,
						20.0D);
				value = result[0];
			}

			scaler.setCurrentValue(value);
		}
	}

	public void setEnabledAll(boolean value) {
		logoFileField.setControlEnabled(value);
		logoChooser.setControlsEnabled(value);
		// this is based on the setting of the checkbox!!!
		logoScaler.setSliderEnabled(value && logoFileField.isChecked());
	}
}
