/*
 * Holds one shared descriptor instance for each built-in API action and exposes two lists of them.
 * getAllActions builds its list on the first call from the built-in descriptors followed by those
 * the extensions return, then caches it. getDefaultActions returns a fixed one-element list. Each
 * descriptor is created once, when the class loads.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ApiActions {
	/**
	 * ApiRequests writes a descriptor's getName into a request's action field, so these names are
	 * the identifiers sent with requests.
	 */
	public static final CommandDescriptor testAction = new TestAction();
	public static final CommandDescriptor rawDataZipAction = new RawDataZipAction();
	public static final CommandDescriptor rawDataJsonAction = new RawDataJsonAction();
	public static final CommandDescriptor rawDataReceiptPdfAction = new RawDataReceiptPdfAction();
	public static final CommandDescriptor evalStatesAction = new EvalStatesAction();
	public static final CommandDescriptor evalDataAction = new EvalDataAction();
	public static final CommandDescriptor listProjectsAction = new ListProjectsAction();
	public static final CommandDescriptor listSurveysAction = new ListSurveysAction();
	public static final CommandDescriptor projectDataAction = new ProjectDataAction();
	public static final CommandDescriptor listParticipantsAction = new ListParticipantsAction();
	public static final CommandDescriptor participantStatesAction = new ParticipantStatesAction();
	public static final CommandDescriptor projectParticipantStatesAction = new ProjectParticipantStatesAction();
	public static final CommandDescriptor responseRateAction = new ResponseRateAction();
	public static final CommandDescriptor stateKeyAction = new StateKeyAction();
	public static final CommandDescriptor stateTitleAction = new StateTitleAction();
	public static final CommandDescriptor sendParticipantMailAction = new SendParticipantMailAction();
	public static final CommandDescriptor sumDataAction = new SumDataAction();
	public static final CommandDescriptor sumDetailsAction = new SumDetailsAction();
	public static final CommandDescriptor detailsCommand = new DetailsCommand();
	public static final CommandDescriptor destilleExportCommand = new DestilleExportCommand();
	public static final CommandDescriptor listCatalogsCommand = new ListCatalogsCommand();
	public static final CommandDescriptor createParticipantCommand = new CreateParticipantCommand();
	public static final CommandDescriptor editParticipantCommand = new EditParticipantCommand();


	/**
	 * Null until the first getAllActions call; after that it holds the unmodifiable combined list
	 * and is reused as is.
	 */
	private static List<CommandDescriptor> allActions;

	/**
	 * An immutable List.of holding only listProjectsAction, which is exactly the one built-in
	 * action that getAllActions leaves out.
	 */
	private static List<CommandDescriptor> defaultActions = List.of(ApiActions.listProjectsAction);

	public static List<CommandDescriptor> getAllActions(){
		if (allActions == null) {
			// every action except listProjectsAction, plus those contributed by extensions
			List<CommandDescriptor> actions = new LinkedList<>(List.of(
					testAction,
					rawDataZipAction,
					rawDataJsonAction,
					rawDataReceiptPdfAction,
					evalStatesAction,
					evalDataAction,
					listSurveysAction,
					projectDataAction,
					listParticipantsAction,
					participantStatesAction,
					projectParticipantStatesAction,
					responseRateAction,
					stateKeyAction,
					stateTitleAction,
					sendParticipantMailAction,
					sumDataAction,
					sumDetailsAction,
					detailsCommand,
					destilleExportCommand,
					listCatalogsCommand,
					createParticipantCommand,
					editParticipantCommand
			));

			// Extension actions are appended after the built-in ones. Extensions are queried only
			// on the first call, so extensions added later never show up in the cached list.
			actions.addAll(Initializer.getExtensions().getApiActions());

			// The wrapper stops callers from changing the cached list, because the LinkedList is
			// not kept anywhere else.
			allActions = Collections.unmodifiableList(actions);
		}
		return allActions;
	}

	public static List<CommandDescriptor> getDefaultActions() {
		return defaultActions;
	}

}
