/*
 * Builds a one-field dialog for choosing a target area, validates the move in getErrorMessage and
 * hands the chosen area to a MoveProjectTask. value is expected to be a List whose first element
 * is the Evaluation to move, and check accepts only a list with exactly one entry.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

/**
 * Shows a dialog to select a target {@link SubArea sub area} for the selected {@link Evaluation}.
 * <p>
 * The move is refused while someone is logged into the source or target area.
 */
public class MoveProjectAction extends DataDialog
{
	private MigPanel panel;

	private AreaComboBox targetSelector;

	public MoveProjectAction()
	{
		super("Projekt verschieben");
	}

	/**
	 * The panel is built once and reused, so later calls return the same panel. At the root
	 * project the selector is built from that area; elsewhere it is built from the current user.
	 */
	@Override
	public synchronized JComponent createContent()
	{
		if(panel == null)
		{
			panel = new MigPanel(new LC().fill(), new AC().align("right").gap().align("left"));

			Area2 target = Application.getProject();
			if(target.equals(Area2.getRoot()))
			{
				targetSelector = new AreaComboBox(target, true, false, null);
			}
			else
			{
				targetSelector = new AreaComboBox(Application.getUser());
			}

			panel.add(ComponentFactory.createFieldLabel("Zielteilbereich"));
			panel.add(targetSelector, new CC().growX().pushX());
		}
		return panel;
	}

	/**
	 * Checks run in a fixed order and the first one that fails decides the message: no selection,
	 * same area, a known-participant type with a target that is not hidden, a course in RUN state,
	 * a non-zero count in the source area, then in the target area. The confirmation dialog comes
	 * last, so the user is asked only when every check has passed.
	 */
	@Override
	public String getErrorMessage()
	{
		Area2 trgt = this.targetSelector.getSelection();
		if(trgt == null)
		{
			return "Bitte wählen Sie einen Zielteilbereich aus.";
		}
		Evaluation evaluation = (Evaluation) ((List) value).get(0);
		if(trgt.equals(evaluation.getArea()))
		{
			return "Das Projekt ist bereits in diesem Teilbereich.";
		}
		if(evaluation.getParticipantType().isKnownSubtype() && !trgt.isHidden())
		{
			return "Das gewählte Projekt hat die Befragtenart \"Bekannte Befragte\", aber der gewählte Teilbereich darf diesen nicht nutzen.";
		}
		if(StreamEx.of(evaluation.getCourses()).anyMatch(it -> it.getState() == EvaluationState.RUN))
		{
			return "An dem gewählten Projekt kann derzeit online teilgenommen werden.";
		}
		if(evaluation.getArea().countEvaluations() != 0)
		{
			return "Im Teilbereich \"" + evaluation.getArea().getName() + "\" ist gerade jemand angemeldet.";
		}
		if(trgt.countEvaluations() != 0)
		{
			return "Im Zielteilbereich \"" + trgt.getName() + "\" ist gerade jemand angemeldet.";
		}
		if(!ComponentFactory.confirm("Projekt verschieben", "Soll das Projekt \"" + evaluation.getName() + "\" wirklich in den Teilbereich \"" + trgt.getName() + "\" verschoben werden?"))
		{
			// sentinel: cancel the action without showing an error dialog
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}

		return null;
	}

	/**
	 * Reads the selector again, so the task gets whatever area is selected at this moment.
	 */
	@Override
	public ActionTask getAction()
	{
		return new MoveProjectTask((Evaluation) ((List) value).get(0), targetSelector.getSelection());
	}

	@Override
	public String getName()
	{
		return "Projekt verschieben";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_move";
	}

	/**
	 * Clears an earlier selection when the dialog is reused; before createContent has run there is
	 * no selector to reset.
	 */
	@Override
	public void doAction()
	{
		if(targetSelector != null)
		{
			targetSelector.reset();
		}
	}

	@Override
	public String getActionText()
	{
		return "Projekt verschieben";
	}

	/**
	 * Null and empty lists are refused, as are lists with more than one entry; a null result means
	 * the selection is accepted.
	 */
	public String checkSelection(List<Evaluation> projects)
	{
		if(projects == null || projects.isEmpty())
		{
			return "Kein Projekt gewählt.";
		}
		if(projects.size() > 1)
		{
			return "Projekte können nur einzeln verschoben werden.";
		}
		return null;
	}

	@Override
	public String check(Object selection)
	{
		return checkSelection((List<Evaluation>) selection);
	}
}
