/*
 * Panel for managing participants. It lazily creates a participant editor and a table model, and
 * builds its action menu once. The menu has create actions (new participant, imports, updates) and
 * cleanup actions (delete, delete personal data, archive, mass change). Import actions are guarded
 * by check functions that return an error text or null. After an import the selected participant
 * is loaded into the editor and a data change is fired.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class ParticipantView extends BasePanel<Participant> {

  private ParticipantEditor participantStore;
  private ParticipantTableModel2 personTableModel;
  protected List<DataSection<List<Participant>>> actionGroups;

  @Override
  public AbstractModelEditor<Participant> getTitle() {
    // Created on first request; importParticipant, resetParticipant and refresh use this field
    // directly and assume it already exists.
    if (participantStore == null) {
      participantStore = new ParticipantEditor();
    }
    return participantStore;
  }

  @Override
  public List<ObservableTab<Participant>> onEnter() {
    return null;
  }

  @Override
  protected List<DataSection<List<Participant>>> getExtraActions() {
    // Built once and cached, so the feature flag read below takes effect only on the first call.
    if (
        actionGroups == null
    ) {
      // Each check returns null when the action may run, otherwise the message explaining why not.
      Function<List<Participant>, String> checkCreate = obj ->
          CreateParticipantTask.checkCreateError(Application.getDatabase());
      // Blocks the action when there are no participants, or when no data column besides the
      // pseudonym exists.
      Function<List<Participant>, String> countCheck = obj -> {
        if (Participant.countParticipants(Application.getDatabase()) == 0) {
          return "Keine " + Participant.getPluralLabelAccusative() + " vorhanden.";
        }
        if (OverwritingImportWizard.findExistingColumns().isEmpty()) {
          return "Außer des Pseudonyms sind keine Datenspalten vorhanden. Aktivieren Sie zuerst zusätzliche Spalten in der Sicht \"Merkmale\"";
        }
        return null;
      };
      // Runs countCheck first and looks for online categories only when it passes; the first
      // online course found supplies the message.
      Function<List<Participant>, String> importCheck = obj -> {
        String msg = countCheck.apply(obj);
        if (msg == null) {
          for (Course course : Application.getDatabase().getCourses()) {
            if (course.getOnlineRunStatus().isOnline()) {
              return "Der Import ist nicht möglich, da folgende Kategorie bereits online gestellt ist: " +
                  course.getName15();
            }
          }
        }
        return msg;
      };
      // Shared by each import wizard: reloads the current selection into the editor, then fires a
      // data change even when nothing is selected.
      ActionFinishedListener listener = () -> {
        Participant participant = getSelection();
        if (participant != null) {
          importParticipant(participant);
        }
        fireDataChanged();
      };
      actionGroups = new ArrayList<>();
      final List<DataDialog<List<Participant>>> createItems = new ArrayList<>();
      createItems.add(new CreateParticipantTask());
      createItems.add(
          ItemFactory.createItem(
              new ParticipantImportWizard2(),
              listener,
              checkCreate
          )
      );
      // The overwriting import is offered only when the REPLACE_KNOWN_PARTICIPANTS feature is
      // enabled.
      if (Initializer.isEnabled(Feature.REPLACE_KNOWN_PARTICIPANTS)) {
        createItems.add(
            ItemFactory
                .createItem(new OverwritingImportWizard(), listener, importCheck)
        );
      }
      createItems.add(
          ItemFactory.createItem(
              new UpdateParticipantsWizard(),
              listener,
              countCheck
          )
      );
      actionGroups.add(new SectionGroup<>(ActionType.CREATE, createItems));
      actionGroups.add(new SectionGroup<>(ActionType.CLEANUP, List.of(
          createConfirmAction(
              "Mindestens eine der befragten Personen hat bereits an einer Befragung teilgenommen.",
              "Folgende Befragte unwiderruflich löschen?",
              "ACHTUNG: Für einige ausgewählte Befragte wurden bereits Bögen gedruckt oder Zugangsdaten versendet!"
          ),
          new DeletePersonalDataAction(),
          new ConfirmDialog<>(
              new ArchiveRespondentsAction(),
              "Folgende Befragte archivieren?",
              "Bestätigen"
          ),
          new MassChangeDialog(new MassChangeFreeColumns())
      )));
    }
    return actionGroups;
  }

  /**
   * Wraps a multi-item delete in a confirmation. Its HTML message adds the bold warning paragraph
   * once if any selected participant is in some course's questionnaire set. For example, selecting
   * three participants of whom one belongs to a course gives the confirmation paragraph plus a
   * single warning paragraph.
   */
  @NotNull
  ConfirmDialog<List<Participant>> createConfirmAction(
      final String confirmationPrompt,
      final String confirmation,
      final String warning
  ) {
    final DeleteObjectAction action = new DeleteObjectAction<>(
        getFinishError(),
        confirmationPrompt
    );
    final MultiItemAction<Participant> multiItem = new MultiItemAction<>(action);

    return new ConfirmDialog<>(multiItem, list -> {
      // Collects the participants of all courses each time the message is built, so it follows the
      // current database.
      final List<Course> courses = Application.getDatabase().getCourses();
      final List<Participant> participants = new ArrayList<>();
      for (Course course : courses) {
        participants.addAll(course.getQuestionnaireSet());
      }

      String warningHtml = "";
      for (Participant participant : getSelectedItems()) {
        if (participants.contains(participant)) {
          warningHtml = "<br/>" + HtmlTags.wrapParagraph(
              HtmlTags.wrapBold(warning)
          );
          break;
        }
      }

      return HtmlTags.wrapHtml(
          HtmlTags.wrapParagraph(confirmation) +
          warningHtml
      );
    }, "Bestätigen");
  }

  @Override
  public AbstractDataTableModel<Participant> onLeave() {
    // Lazily created; getHeaderText and refresh use the field directly, so onLeave must run first.
    if (personTableModel == null) {
      personTableModel = new ParticipantTableModel2();
    }
    return personTableModel;
  }

  public void resetParticipant(Participant participant) {
    // Overwrites the participant with the values of a fresh participant from the editor, then
    // saves it.
    participant.copyFrom(participantStore.createParticipant(null));
    participant.save();
  }

  public void importParticipant(Participant p) {
    participantStore.setParticipant(p);
  }

  @Override
  public void getHeaderText() {
    personTableModel.applyColumnWidths(
        Participant.getAll(Application.getDatabase()));
  }

  @Override
  public void refresh() {
    // Read before the columns and table are refreshed and restored afterward; with no selection
    // the editor's timer is stopped instead.
    Participant selected = getSelection();
    personTableModel.refreshColumns();
    removeUnusedColumns();
    super.refresh();
    if (selected == null) {
      participantStore.stopTimer();
    } else {
      restoreSelection(Collections.singletonList(selected));
    }
  }

  @Override
  protected String isShowErrorDialog() {
    return Messages.getString("questorpro.participantview.ti");
  }

  @Override
  public String getFinishError() {
    return Messages.getString("questorpro.participantview.cat.ti");
  }

  @Override
  public String getAction() {
    return Messages.getString("questorpro.participantview.tt");
  }

  @Override
  public String getIconName() {
    return "questioned_people";
  }

  @Override
  public void showItem(Participant item) {
    importParticipant(item);
  }

  @Override
  public void setData(Participant item) {
    resetParticipant(item);
  }

}
