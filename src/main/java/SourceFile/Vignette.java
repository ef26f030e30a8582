package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Defines an item stack to be managed as a group inside a QuestionBlock.
 * 
 */
public class Vignette extends BaseQuestion<Vignette> {

// Instance attributes
	private Integer number2;
	/**
	 * Optional start and end times; null when not set.
	 */
	private Long startTime;
	private Long endTime;
// File
	private File file;
	/**
	 * The id of the image question the vignette was loaded from; null when it has none yet.
	 */
	private Integer imageId;

// Constructors.
	/**
	 * Constructs a new Vignette.
	 * 
	 * @param label
	 * @param mandatory
	 */
	public Vignette(String label, boolean mandatory) {
		super(null, label, mandatory);
	}

	public Vignette(Integer number, String label, boolean mandatory) {
		super(number, label, mandatory);
	}

// Getters, setters
	@Override
	public QuestionType2 getType() {
		return QuestionType2.VIGNETTE;
	}

// All methods
	public Vignette duplicate(String namePattern, QuestionBlock<?> newParent) {
		String qtext = Stuff.copyText(namePattern, getText(), 30000);
		Vignette ret = new Vignette(qtext, this.mandatory);
		ret.attachTo(newParent);
		// Children are copied only if copyable, and each copy is parented to the new vignette.
		ret.name = this.name;
		ret.text2 = this.text2.copy();
// Score
		ret.score = this.score;

// File
		ret.file = this.file;

		ret.startTime = this.startTime;
		ret.endTime = this.endTime;
// Prefix, suffix
		ret.setPrefix(getPrefix());
		ret.setSuffix(getSuffix());
		ret.setIntroText(getIntroText());
		ret.setOutroText(getOutroText());

		for (int i = 0; i < getChildCount(); i++) {
			Item child = getElement(i);
			if (child.isEditable()) {
				Item c = child.duplicate(null, ret);
				ret.addLast(c);
			}
		}

		return ret;
	}

	@Override
	public String validateElement(Item e, int pos, boolean append, int policy) {
		// Vignettes may not nest and may not hold exam parts; these checks come before the
		// inherited ones.
		if (e.isVignette()) {
			return "Vignetten können nicht innerhalb anderer Vignetten erzeugt werden.";
		}
		if (e.isExamPart()) {
			return "Vignetten können keine Prüfungsteile enthalten.";
		}
		return super.validateElement(e, pos, append, policy);
	}

	@Override
	public Vignette getVignetteInfo() {
		return this;
	}

	@Override
	public boolean isVignette() {
		return true;
	}

	/**
	 * @return the number2
	 */
	public Integer refreshElements() {
		return number2;
	}

	/**
	 * Sets number2.
	 * 
	 * @param number2
	 *            the number2 to set
	 */
	public void setNumber2(@Nullable Integer number2) {
		this.number2 = number2;
	}

// File
	/**
	 * @return the image file shown with the vignette, or null
	 */
	public File getImageFile() {
		return file;
	}

	/**
	 * Sets the image file shown with the vignette.
	 * 
	 * @param file
	 *            the file to set
	 */
	public void setImageFile(@Nullable File file) {
		this.file = file;
	}

	/**
	 * @return the path of the image file, as the image question stores it, or null without an image
	 */
	public String getImageText() {
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * @return the database id of the image question, or null while it has none
	 */
	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(@Nullable Integer imageId) {
		this.imageId = imageId;
	}

	/**
	 * Retrieves the ending time.
	 * 
	 * @return the endTime
	 */
	public Long getEndTime() {
		return endTime;
	}

	/**
	 * Sets the ending time.
	 * 
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(@Nullable Long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Retrieves the starting time.
	 * 
	 * @return the startTime
	 */
	public Long getStartTime() {
		return startTime;
	}

	/**
	 * Sets the starting time.
	 * 
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(@Nullable Long startTime) {
		this.startTime = startTime;
	}
}
