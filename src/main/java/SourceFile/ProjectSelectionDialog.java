/*
 * Selection dialog in which a user picks an existing evaluation from a table or asks to create a
 * new one in a sub-area. ProjectList loads the user's sub-areas and evaluations lazily and
 * ProjectTable shows them. The dialog tracks who holds a lock on each sub-area and caches that
 * text in occupiers. The open and create buttons end in submit, validateInput checks the lock and
 * stores the choice, and callers read selectedArea, selectedSubArea and accepted. Lock text is
 * empty when free, the marker "locked_by_me" for this user on this client, or another user's short
 * info.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog zur Auswahl einer bestehenden Auswertung.
 */
public class ProjectSelectionDialog extends ZensusDialog {

	/**
	 * Listet alle verfügbaren Fächer des Nutzers auf. Lädt die Auswertungen
	 * für die Fächer nach.
	 */
	ProjectList projectList = new ProjectList(this);

	/**
	 * Ausgewählte Auswertung.
	 */
	Evaluation selectedArea;

	/**
	 * Tabelle mit den zur Auswahl stehenden Projekten.
	 */
	ProjectTable projectTable;

	/**
	 * Liste der aktuellen Besetzung pro Teibereich.
	 */
	final Map<Area2, String> occupiers = new HashMap<>();

	private ActionButton openButton;

	private ActionButton createButton;

	private ActionButton requestButton;

	/**
	 * Teilbereich, in dem ein neues Projekt angelegt werden soll.
	 */
	private Area2 selectedSubArea;

	/**
	 * Nutzer, für den der Dialog angezeigt wird.
	 */
	final User currentUser;

	/**
	 * Merkt sich, ob das Anlegen eines neuen Projekts bestätigt wurde.
	 */
	private boolean accepted = false;

	/**
	 * Erzeugen des Dialoges.
	 *
	 * @param currentUser
	 *            Nutzer
	 */
	public ProjectSelectionDialog(User currentUser) {
		super(Messages.getString("evalseldia.ti"), Application.getMainFrame());
		this.currentUser = currentUser;
	}

	/**
	 * Holt eine Auswertung aus der Liste der zur Auswahl stehenden Auswertungen.
	 *
	 * @param index
	 *            Index der Auswertung
	 *
	 * @return Auswertung
	 */
	Evaluation getAreaAt(int index) {
		return projectList.getArea(index);
	}

	@Override
	public JComponent createButtonPanel() {
		return null;
	}

	@Override
	public boolean validateInput() {
		// When creating a project the chosen subarea is checked; otherwise the table selection is.
		final Area2 subArea = !accepted && projectTable.getSelection() != null
				? ((Evaluation) projectTable.getSelection()).getArea()
				: selectedSubArea;
		final String occupier = computeOccupier(subArea);
		// The lock check comes first, so a sub-area held by someone else blocks both opening and
		// creating; with no table selection and no chosen sub-area, input is rejected.
		if (!Stuff.isEmpty(occupier) && !"locked_by_me".equals(occupier)) {
			SwingHelpers.showDialogOwned("Teilbereich bereits besetzt",
					"Der Teilbereich " + subArea.getName6() + " ist bereits besetzt von " + occupier, true, this);
			return false;
		} else if (projectTable.getSelection() != null) {
			// A table selection wins here, so selectedArea is set and true returned even after a
			// create click if a row is selected.
			selectedArea = (Evaluation) projectTable.getSelection();
			return true;
		} else {
			return selectedSubArea != null;
		}
	}

	/**
	 * Erstellen des Panels, in dem Projekte angezeigt werden.
	 *
	 * @return Panel
	 */
	@Override
	public JComponent createContent() {
		final ScrollablePanel mp = new ScrollablePanel(new LC().insetsAll("0").fill());

		requestButton = new ActionButton("Freigabe-Anfrage stellen");
		openButton = new ActionButton("Öffnen");

		projectTable = new ProjectTable(this);
		// Each selection change re-evaluates the lock on the selected row's sub-area and toggles
		// the open and request buttons.
		projectTable.setSelectionListener(() -> updateButtons((Evaluation) projectTable.getSelection()));
		mp.add(projectTable, new CC().growX().wrap());

		createButton = new ActionButton(Messages.getString("evalseldia.bt.createeval"));
		createButton.addActionListener(evt -> {
			// With exactly one sub-area no prompt is needed; otherwise the user chooses among
			// sub-areas not held by someone else.
			if (projectList.hasSingleSubArea()) {
				selectedSubArea = projectList.getSingleSubArea();
				accepted = true;
				ProjectSelectionDialog.this.submit();
			} else {
				// Frage Anwender nach Teilbereich aus
				final AreaSelectionDialog asd = new AreaSelectionDialog(getAvailableSubAreas());
				asd.setOnSubmit((SubmitListener3) () -> {
					selectedSubArea = asd.getSelectedArea2();
					accepted = true;
					ProjectSelectionDialog.this.submit();
				});
				ActionRunner.execute(asd);
			}
		});
		requestButton.addActionListener(new RequestActionListener(this));

		openButton.addActionListener(evt -> {
			accepted = false;
			ProjectSelectionDialog.this.submit();
		});

		mp.add(openButton, new CC().split(3));
		mp.add(createButton, new CC());
		mp.add(requestButton, new CC().wrap());

		openButton.requestFocus();

		return mp;
	}

	@NotNull
	private List<Area2> getAvailableSubAreas() {
		// The list is copied so removing occupied entries leaves projectList untouched; only
		// cached occupiers count, so getOccupier must have run for each sub-area first, as onShow
		// does.
		final List<Area2> availableSubAreas = new ArrayList<>(projectList.subAreas);
		for (Map.Entry<Area2, String> occ : occupiers.entrySet()) {
			if (!Stuff.isEmpty(occ.getValue()) && !"locked_by_me".equals(occ.getValue())) {
				availableSubAreas.remove(occ.getKey());
			}
		}
		return availableSubAreas;
	}

	@Override
	public JComponent getFocusComponent() {
		return projectTable.getComponent();
	}

	KeyListener createKeyListener() {
		return new EnterKeyListener(this);
	}

	void updateButtons(@Nullable Evaluation area) {
		this.selectedArea = area;
		final String occupier = this.selectedArea == null ? null : computeOccupier(this.selectedArea.getArea());
		// Null, empty text and the own-lock marker all count as available; another user's lock
		// disables Öffnen and enables the request button.
		final boolean available = occupier == null || "locked_by_me".equals(occupier) || "".equals(occupier);
		requestButton.setEnabled(!available);
		openButton.setEnabled(available);
	}

	@Override
	public void onShow() {
		// Create is shown only without a database and enabled only while some sub-area is not held
		// by another user; accepted is reset so a later open is not taken as a create.
		this.createButton.setVisible(!Application.hasDatabase());
		for (Area2 area : projectList.subAreas) {
			getOccupier(area);
		}
		this.createButton.setEnabled(!getAvailableSubAreas().isEmpty());
		accepted = false;
	}

	@Override
	public String createTitle() {
		return "Projekt wählen";
	}

	public Evaluation getSelectedArea() {
		return selectedArea;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public Area2 getSelectedSubArea() {
		return selectedSubArea;
	}

	private String computeOccupier(Area2 subArea) {
		// A lock held by the current user counts as their own only when it was also taken from
		// this client id; the same user on another client is reported by short info like anyone
		// else.
		final User lock = LockDao.getLockOwner(subArea);
		if (lock != null) {
			final Integer lockClientId = LockDao.getLockClientId(subArea);
			final boolean myOwnLock = currentUser.equals(lock)
					&& lockClientId.equals(Initializer.getClientId());
			return myOwnLock ? "locked_by_me" : lock.getShortInfo();
		} else {
			return "";
		}
	}

	String getOccupier(Area2 area) {
		// Results are cached per sub-area until occupiers is cleared; an empty string is cached
		// too, since only null means not yet computed.
		String occupier = occupiers.get(area);
		if (occupier == null) {
			occupier = computeOccupier(area);
			occupiers.put(area, occupier);
		}
		return occupier;
	}

	public int getProjectCount() {
		return projectList.getAreaCount();
	}

	public Evaluation getSingleArea() {
		return projectList.getSingleArea();
	}

	static void confirmSelection(ProjectSelectionDialog view) {
		view.submit();
	}

	static void confirmSelectionFromMouse(ProjectSelectionDialog view) {
		view.submit();
	}
}
