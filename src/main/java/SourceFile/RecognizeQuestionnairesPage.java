/*
 * Builds the scan processing tab group, with tabs chosen by which verification stages the
 * application supports and by the parked paper feature. The scan, scan field and cluster views are
 * kept in fields so that start, stop and isActive2 can switch to them and then call refresh3.
 * After every refresh this page registers itself with ImageFileChangedDialog and falls back to the
 * scan view when no usable view is active.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

/**
 * Scan processing page; it registers itself with ImageFileChangedDialog and switches between the scan,
 * scan field and cluster views.
 */
public class RecognizeQuestionnairesPage extends CachedTabGroup implements ViewRegistry {

    /**
     * Assigned on every buildTabs call through the overridable factory methods.
     */
    private RecoImportView scanPanel;
    private CornersRecoView scanFieldPanel;
    /**
     * Assigned only when the NEED_CLUSTER stage is supported.
     */
    private ClusterView crossesPanel;

    public RecognizeQuestionnairesPage() {
        super();
    }

    @Override
    public void refresh() {
        // The finally block runs the recount, view refresh, registration and fallback even when
        // super.refresh throws.
        try {
            super.refresh();
        } finally {
            Application.getScanDirectories().recountAll();

            refreshViews();

            ImageFileChangedDialog.setViewRegistry(this);

            // A missing or disabled active view makes start switch to the scan view.
            if(getActiveView() == null || !getActiveView().isEnabled()) {
                start();
            }
        }
    }

    @Override
    public void start() {
        switchView(scanPanel);
        refresh3();
    }

    @Override
    public void stop() {
        switchView(scanFieldPanel);
        refresh3();
    }

    /**
     * Always returns true after switching to the cluster view.
     */
    @Override
    public boolean isActive2() {
        switchView(crossesPanel);
        refresh3();
        return true;
    }

    @Override
    public String getShortTitle() {
        return Messages.getString("recognizequestionnairespersp.bt");
    }

    @Override
    public String getDescription() {
        return Messages.getString("recognizequestionnairespersp.tt");
    }

    @Override
    public String getTitle() {
        return Messages.getString("recognizequestionnairespersp.tt");
    }

    @Override
    public void reload() {
        Evaluation db = Application.getDatabase();

        // The warning is only informational; reload continues afterwards.
        if (ImageComment.hasFreetextAttribute(db)) {
            GuiFactory.showErrorDialog("Für mindestens eine Barcode-Frage wurde noch kein gültiger Wert eingegeben.\n" +
                    "Es wird empfohlen für alle offenen Barcodefragen einen Wert einzutragen, damit in den Auswertungen der Barcode selbst nicht mit angezeigt wird.");
        }

        super.reload();
    }

    @Override
    public void onSelectionChanged() {
        AbstractView activeView = getActiveView();
        if (activeView != null) {
            // if the view provides an action, enqueue it; otherwise let the view handle the change
            ActionTask action = activeView.createAction();
            // A view that returns no action handles the selection change itself; an action is
            // queued on ActionRunner instead of being run here.
            if (action == null) {
                activeView.onSelectionChanged();
            } else {
                ActionRunner.enqueueAction(action);
            }
        }
    }

    @Override
    protected JComponent wrapButton(AbstractButton button, AbstractView view) {
        // Every tab built here sits in a HelpTextItem array, so the view cast matches these tabs;
        // the button is returned unwrapped.
        bindView((HelpTextItem)view, (IconToggleButton2)button);
        return button;
    }

    @Override
    protected CC createButtonConstraints() {
        // Buttons grow horizontally to fill their cell.
        return super.createButtonConstraints().growX();
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType pt) {
        List<AbstractView[]> ret = new ArrayList<>();

        // Scan and scan field tabs come first and are always present; the options, upload and
        // calibration tabs are also always added.
        scanPanel = createScanPanel();
        ret.add(new HelpTextItem[] {scanPanel});

        scanFieldPanel = createScanFieldPanel();
        ret.add(new HelpTextItem[] {scanFieldPanel});

        if (Application.isVerificationSupported(ProcessingStage.NEED_CLUSTER)) {
            crossesPanel = new ClusterView(this);
            ret.add(new HelpTextItem[] {crossesPanel});
        }

        ret.add(new HelpTextItem[] {new RecoOptionsView(this)});

        if (Application.isVerificationSupported(ProcessingStage.DIGIT_VERIFICATION)) {
            ret.add(new HelpTextItem[] {new DigitVerifyView(this)});
        }

        if (Application.isVerificationSupported(ProcessingStage.CHAR_VERIFICATION)) {
            ret.add(new HelpTextItem[] {new CharVerifyView(this)});
        }

        if (Application.isVerificationSupported(ProcessingStage.CROSSES_VERIFICATION)) {
            ret.add(new HelpTextItem[] {new RecoCrossesView(this)});
        }

        if (Application.isVerificationSupported(ProcessingStage.NEED_CORRECTION)) {
            ret.add(new HelpTextItem[] {createCorrectionPanel()});
        }

        ret.add(new HelpTextItem[] {createDigitPanel()});

        ret.add(new HelpTextItem[] {new CalibrationView(this)});

        Evaluation db = Application.getDatabase();
        SurveyType pm = db.getProjectMode();

        // The empty and entry capture views are added only with the parked paper feature and not
        // in the one-per-participant categories mode.
        if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER) && pm != SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT) {
            ret.add(new HelpTextItem[] {EmptyRecoView.getInstance()});
            ret.add(new HelpTextItem[] {new EntryCaptureView()});
        }

        return ret;
    }

    @NotNull
    protected UploadView2 createDigitPanel() {
        return new UploadView2(this);
    }

    @NotNull
    protected ScanImportView createScanPanel() {
        return new ScanImportView(this);
    }

    @NotNull
    protected LastProblemDoneView createScanFieldPanel() {
        return new LastProblemDoneView(this);
    }

    @NotNull
    protected LastProblemUploadReadyView createCorrectionPanel() {
        return new LastProblemUploadReadyView(this);
    }

    /**
     * Disposing only refreshes the views; it does not unregister from ImageFileChangedDialog.
     */
    @Override
    public void dispose() {
        refreshViews();
    }

    @Override
    public void updateState() {
        // The active view is told it is shown before the superclass updates the state.
        if (getActiveView() != null) {
            getActiveView().onShow();
        }

        super.updateState();
    }

    @Override
    public String getKey() {
        return "mp_scanverarbeitung";
    }
}
