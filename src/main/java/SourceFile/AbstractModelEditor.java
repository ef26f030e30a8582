package SourceFile;

import java.awt.Color;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Basisklasse für Editoren, die Eigenschaften eines Datenmodells bearbeiten
 */
public abstract class AbstractModelEditor<T> implements ValueChangeListener
{
    /**
     * Logger
     */
    private static final Logger LOGGER = Logger
            .getLogger(AbstractModelEditor.class.getName());
    
	/** Constraint zum horizontalen Wachsen */
	protected static final CC GROW_X_CONSTRAINT = new CC().growX();

	/** Hält alle Listener */
	private HashSet<EditorDataListener2> listeners = new HashSet<>();

	/**
	 * Suppresses listener notifications while rebuild replaces the components.
	 */
	private boolean enabled = true;
	
	/** flag um zu stecken, ob gerade Änderungen gemacht werden können. */
	private boolean editing = true;

	/** Haupt-Panel, beinhaltet alles */
	private MigPanel panel;

	/** Gibt an, ob der 'Sperrin-Editiermodus' ein ist */
    protected boolean inEditMode;
    
	/** Button zum Starten und Beenden der Bearbeitung */
	protected ActionButton editButton;

	/** Das Label, welches die restliche Zeit anzeigt, in der geändert werden kann */
	JLabel timerLabel;

	/** Der Timer, der uns erinnert, dass wir wieder Sperren sollen */
	CountdownTimer timer;
	
	/**
	 * Erstellt einen neuen AbstractModelEditor
	 */
	protected AbstractModelEditor() {
	    this(true);
	}

    /**
     * Erstellt einen neuen AbstractModelEditor
     */

    protected AbstractModelEditor(boolean initTitle) {
		// Passing initTitle false skips init and rebuild; the subclass must call them itself, for
		// example once its own fields are set.
		panel = new MigPanel(createLayout());
		if (initTitle) {
		    init();
	        rebuild();
	    }
	}

    /**Layout mit der richtigen Spaltenzahl und Größe */
    protected MigLayout createLayout() {
        return new MigLayout(new LC().insets("0", "5", "0", "5").wrapAfter(2).hideMode(3), new AC().grow(0f).align("right").gap("rel").grow(100f).align("left"));
	}

    protected void applyValue(T editedValue) {
        
    }
	
	/**
	 * Rebuilds the whole panel; editors that canEdit start out locked behind a "Bearbeiten" button
	 * together with a hidden timer label.
	 */
	public void rebuild() {
		setEnabledFlag(false);

		panel.removeAll();

		buildContent(panel);
		
        if (canEdit()) {
		    editing = false;
	        timerLabel = ComponentFactory.createLabel();
		    timerLabel.setVisible(false);

		    editButton = ComponentFactory.createButton("Bearbeiten");
            editButton.addActionListener(e -> {
                if (editing) {
                    this.finishEditing(false);
                } else {
                    this.startEditing();
                }
            });
            panel.add(editButton, new CC().newline().alignX("left").spanX().split(2));
            panel.add(timerLabel, new CC().hideMode(3));
		}
		
        panel.validate();
		panel.repaint();

		setEnabledFlag(true);
	}
	
    /**
     * Startet den Editiervorgang für den entspechenden Bereich. Sperrt diesen für andere Process/User.
     * Wenn ein Editier Vorgang eingeleitet wurde, wird das Edierpanel aktiviert. Es wird außerdem ein Timer angezeigt.
     */
    protected void startEditing() {
        // With a lockable area, the area is locked (timeout 6) and a 5-minute countdown runs that
        // ends editing automatically; without an area, only the edit mode toggles.
        if (!canEdit()) {
            return;
        }
        this.onEditStart();
        if (getEditedObject() != null) {
            // Any previous countdown is cancelled first so that two timers never run against the
            // same editor.
            stopTimer();
        
            try {
                // Versuchen die Area nutzen zu bekommen
                LockDao.lockAreaWithTimeout(getEditedObject(), 6, false);
    
                // Wenn man hier ankommt wurde gesperrt, also inEditMode auf true setzen
                editButton.setText("Bearbeiten beenden");
                timerLabel.setVisible(true);
                inEditMode = true;
                setEditingInProgress(true);
                timer = new CountdownTimer(this, 5);
                new Thread(timer).start();
                if (this.getFocusComponent() != null) {
                    this.getFocusComponent().requestFocusInWindow();
                }
            } catch (LockException e) {
                SwingHelpers.showErrorDialog("Teilbereich in Benutzung", Messages.getString("abstractmodeleditor.er.areainuse"));
            }
        } else {
            editButton.setText("Bearbeiten beenden");
            inEditMode = true;
            setEditingInProgress(true);
        }
    }

    /** Kann überschrieben werden, um die aktuellen Daten zu aktualisieren */
    protected void onEditStart() {
        
    }

    private void stopTimer() {
        if (timer == null) {
            return;
        }
        
        
        timerLabel.setVisible(false);
        timer.cancel();
    }

    /**
     * With disallowErrors false, a validation error keeps the editor open; the timer passes true
     * so that expiry always ends editing.
     */
    protected void finishEditing(boolean disallowErrors) {
        if (!canEdit()) {
            return;
        }

        if (!disallowErrors) {
            String errorMessage = getErrorMessage();
    
            if (errorMessage != null) {
                // Falls es noch Fehler gibt, bleibt alles, wie es ist...
    
                // Fehler anzeigen
                ComponentFactory.showErrorDialog(errorMessage);
    
                // Der Editiervorgang wird nicht abgebrochen
                return;
            }        
        }
        // Listeners are notified and the lock released only if editing was actually entered.
        stopTimer();
        // Der Editiervorgang wird beenden...
        
        if (inEditMode) {
        
            // Alle Listener über neue Daten informieren
            this.notifyListeners();

            // Der Focus wird direkt wieder auf den 'Start-Bearbeiten'-Button gesetzt
            editButton.requestFocusInWindow();
    
            // Und den Sperre loslassen...
            if (getEditedObject() != null) {
                LockDao.unlockArea(getEditedObject());
            }
        }
        editButton.setText("Bearbeiten");
        inEditMode = false;
        // die Edierfelder werden deaktiviert
        setEditingInProgress(false);

        // In jedem Fall -> fertig
    }

    /**
     * Kann überschrieben werden, damit dieser Editor einen sperrbaren Bereich hat
     * 
     * @return Den Bereich, der während der Bearbeitung gesperrt wird
     */
    protected Area2 getEditedObject() {
        return null;
    }

    /**
     * Gibt an, ob dieser Editor über den Bearbeiten-Button gesteuert wird.
     * 
     * @return true, wenn der Bearbeiten-Button angezeigt wird
     */
    protected boolean canEdit() {
        return false;
    }

    /**
	 * Erzeugt die enthaltenen Komponenten. Der <code>panel</code>
	 * muss dabei als Container für alle erzeugten Komponenten dienen.
	 * 
	 * @param panel
	 *            das Haupt-Panel des Editors
	 */
    protected abstract void buildContent(JPanel panel);

	/**
	 * Fügt einen Listener hinzu.
	 * 
	 * @param l
	 *            neuer Listener
	 */
	public void addListener(EditorDataListener2 l) {
		this.listeners.add(l);
	}

	protected void setEnabledFlag(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Initialisiert die Swing-Komponenten.
	 */
	public abstract void initComponents();

	/**
	 * Gibt das Panel zurück, das den Editor enthält.
	 * 
	 * @return Swing JPanel
	 */
	public JComponent getPanel() {
		return panel;
	}

	/**
	 * Der Wert hat sich geändert.
	 */
	@Override
	public void valueChanged() {
		if (enabled) {

			notifyListeners();
		}

	}

	/**
	 * Informiert alle Listener über geänderte Daten.
	 */
	protected void notifyListeners() {

		for (EditorDataListener2 listener : this.listeners) {
		    listener.editorDataChanged();
		}
	}
	
    /**
     * Wird vor dem Erzeugen des Panels aufgerufen.
     */
    public abstract void init();

    /** Gibt den Titel für diesen Dialog zurück */
    public abstract String getTitle();

    /**
     * Gibt true zurück, wenn die Eigenschaft nicht gesperrt ist, also bearbeitet werden soll oder darf...
     */
    protected boolean isEditAllowed() {
        if (!canEdit()) {
            return true;
        }

        return editing;
    }
    
    /** Wird zum Umschalten benutzt, nur per <code>setEditingInProgress</code> um alles übersichtlich zu halten. */
    public final void setEditMode(boolean edit) {
        // Editors without the edit button follow the requested state; otherwise editing is enabled
        // only while inEditMode.
        setEditingInProgress(edit && (!this.canEdit() || inEditMode));
    }
    
    protected void setEditingInProgress(boolean onoff) {
        editing = onoff;
    }
    
    protected final boolean isEditing() {
        return editing;
    }

	/**
	 * Gibt eine Fehlermeldung zurück, wenn die im Editor eingegebenen Daten nicht in Ordnung sind.
	 * 
	 * @return die Fehlermeldung oder <code>null</code>, wenn alles in Ordnung ist
	 */
    public abstract String getErrorMessage();
    
    /** Gibt die Component zurück, die den Focus bekommen soll, wenn man in den Edit-Mode kommt */
    public abstract JComponent getFocusComponent();

    /** Background manuell setzen. */
    public void setBackground2(Color background) {
		getPanel().setBackground(background);
	}
}
