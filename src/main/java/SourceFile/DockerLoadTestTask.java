/*
 * Load-test run whose settings all come from the owning dialog. The constructor fixes the first
 * selected evaluation, jar path, thread count and export directory, while createRunConfigs reads
 * client count, calls, delays and URL when it is called.
 */
package SourceFile;

import java.util.List;

class DockerLoadTestTask extends DockerLoadTest
{
	final DockerLoadTestDialog owner;

	DockerLoadTestTask(DockerLoadTestDialog owner)
	{
		// owner.exportDir must already be set by the dialog's getErrorMessage, or null is passed
		// on.
		super((Evaluation) ((List) owner.value).get(0), owner.jarPathField.getText(), owner.threadCountField.getInt(), owner.exportDir);
		this.owner = owner;
	}

	@Override public String getName()
	{
		return owner.getName();
	}

	@Override
	protected int javaVersion()
	{
		return 17;
	}

	@Override protected TestSpecExporter createRunConfigs(Evaluation eval)
	{
		TestSpecExporter e = new TestSpecExporter();
		// Besides the dialog values, the arguments are fixed choices: questionnaire filling,
		// project start page, new participants, straight-through filling, and the evaluation's own
		// ajax setting.
		e.configure(owner.clientCountField.getInt(), owner.threadCountField.getInt(),
			owner.callsPerThreadField.getInt(), owner.portalUrlField.getText(), LastType.FILL_QUESTIONNAIRE,
			owner.exportDir.getAbsolutePath(), StartPageType.QP_PROJECT, AuthVariant.NEW_PARTICIPANTS,
			eval, 1, owner.responseDelayField.getInt(),
			owner.delayDeviationField.getInt(), PortalSettings.ajaxActivated.isEnabledFor(eval), true,
			FillMode.STRAIGHT_THROUGH);
		return e;
	}


}
