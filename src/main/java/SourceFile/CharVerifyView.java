/*
 * Character variant of the verification step. It gives VerifyView a character image calculator,
 * the WildcardRecoClass answer classes and its not-sure, empty and wrongly-classified classes. It
 * also supplies the character verification count from the scan directories and the texts and
 * message keys shown to the user. VerifyView drives the whole workflow; this class only answers
 * its hooks.
 */
package SourceFile;

import de.talvano.zensus.paper.decider.CalculateCharImages;
import de.talvano.zensus.paper.decider.CalculateDigitOrCharImages;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CharVerifyView extends VerifyView {
	
	public CharVerifyView(ViewRegistry owner) {
		super(owner);
	}

	@NotNull
	@Override
	protected CalculateDigitOrCharImages createCalculator() {
		return new CalculateCharImages();
	}

	@Override
	protected List<AnswerCodeInfo> getClasses() {
		return WildcardRecoClass.getAll();
	}

	@Override
	protected AnswerCodeInfo getNotSureClass() {
		return WildcardRecoClass.NOT_SURE;
	}

	@Override
	protected AnswerCodeInfo getEmptyClass() {
		return WildcardRecoClass.EMPTY;
	}

	@Override
	protected AnswerCodeInfo getWrongClass() {
		return WildcardRecoClass.WRONGLY_CLASSIFIED;
	}

	/**
	 * Read from the scan directories on every call, so the status line and the prerequisite check
	 * follow the current count.
	 */
	@Override
	protected int getVerifyCount() {
		return Application.getScanDirectories().getCount(ProcessingStage.CHAR_VERIFICATION);
	}

	/**
	 * Checks run in order: no image directory, then nothing to verify, then null when the step can
	 * run. VerifyView.refresh sets state to -1 and shows the returned message whenever it is not
	 * null.
	 */
	@Override
	public String checkPrerequisites() {
		final ScanDirectories dirs = Application.getScanDirectories();
		File imagesDir = dirs.getDir(ProcessingStage.IMAGE);
		if (imagesDir == null) {
			return Messages.getString("reco.er.choose.valid.dir");
		}
		
		if (getVerifyCount() == 0) {
			return Messages.getString("recocharsview.er.no.files.verification");
		}
		
		return null;
	}
	

	@Override
	public String getIconName() {
		return "check_chars";
	}

	@Override
	public String getFinishError() {
		return Messages.getString("recocharsview.ti");
	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("recocharsview.ti");
	}

	@Override
	public String getTitleKey() {
		return Messages.getString("recocharsview.ti");
	}

	@Override
	public String getAction() {
		return Messages.getString("recocharsview.tt");
	}

	@Override
	protected String getItemName() {
		return Messages.getString("recocharsview.type");
	}

	@Override
	protected String getLoadingText() {
		return Messages.getString("reco.ti.chars.loading");
	}

	@Override
	protected String getNothingToVerifyText() {
		return Messages.getString("recocharsview.nothing.to.verify");
	}

	@Override
	protected String getSendButtonText() {
		return Messages.getString("recocharsview.send.images.bt");
	}

	/**
	 * Handed to the image export dialog, together with the large PNGs, when the send button is
	 * used.
	 */
	@NonNls
	@Override
	protected String getImageDirName() {
		return "charrecoimg";
	}

	@Override
	public String[] getLines() {
		return new String[]{Messages.getString("recocharsview.numleft.lb", getVerifyCount())};
	}
	
	/**
	 * German HTML help that VerifyView shows in the result label once loading finishes with
	 * classes, and also passes to the help button.
	 */
	@Override
	protected String getHelpText() {
		return "<html><h3>Hilfe zur Buchstabenverifikation</h3>" +
				"<p>In diesem Schritt müssen Sie die Buchstaben, die das Programm automatisch erkannt hat, verifizieren." +
				"<p>Dazu bekommen Sie nacheinander die als &quot;A&quot;, &quot;B&quot; usw. erkannten Buchstaben angezeigt, und" +
				" müssen jeweils die falsch erkannten Buchstaben durch Anklicken markieren." +
				"<p>Diese Buchstaben sind dann mit einem roten Rahmen markiert. Falls Sie sich einmal vertun sollten, können Sie" +
				" dies durch erneutes Anklicken korrigieren." +
				"<p>Alle Buchstaben, die Sie als falsch erkannt markieren, werden Ihnen genauso wie die, die nicht mit genügend " +
				"hoher Sicherheit zugeordnet werden konnten, in der Sichtkorrektur vorgelegt, wo Sie dann den richtigen Buchstaben " +
				"eintragen können."+
				"</html>";
	}
}
