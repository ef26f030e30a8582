package SourceFile;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

/**
 * The view container for the recognition of scanned forms
 */
public class RecognizerPage extends ViewPerspective implements ViewRegistry {

	protected AbstractView tabGroups[][];

	/**
	 * Both start panels exist up front, and getActivePanel chooses between them.
	 */
	private final ScanPanel defaultPanel = new ScanPanel( this );

	private final PdfFormImportView alternatePanel = new PdfFormImportView( this );
	private CornersRecoView filePanel;
	protected StatusPanel recognizer;

	public RecognizerPage() {
		super();
	}

	/**
	 * return tabbed panels. Each tabbed view in the resulting array is a separate tab.
	 * 
	 * @return the views to present
	 */
	@Override
	protected AbstractView[][] getViewGroups() {

		if (tabGroups == null) {

			// The tab order is the processing order. The verification tabs appear only for stages
			// the context supports, so tab positions vary.
			List views = new LinkedList<>();
			views.add( new HelpTextItem[] { defaultPanel } );
			views.add( new HelpTextItem[] { alternatePanel } );

			// filePanel is set only here, so stop() relies on getViewGroups having run first.
			filePanel = new CornersAnnotationView( this );
			views.add( new HelpTextItem[] { filePanel } );
			views.add( new HelpTextItem[] { new RecognizePanel( this ) } );

			if (Application.isVerificationSupported( ProcessingStage.DIGIT_VERIFICATION )) {
				views.add( new HelpTextItem[] { new DigitVerifyView( this ) } );
			}
			if (Application.isVerificationSupported( ProcessingStage.CROSSES_VERIFICATION )) {
				views.add( new HelpTextItem[] { new RecoCrossesView( this, "start_control_normal", "tb_help_normal" ) } );
			}
			if (Application.isVerificationSupported( ProcessingStage.NEED_CORRECTION )) {
				views.add( new HelpTextItem[] { new LastProblemInspectionView( this ) } );
			}
			views.add( new HelpTextItem[] { new UploadView( this ) } );
			views.add( new HelpTextItem[] { new FreeTextScoringPanel( this ) } );
			// Added as returned, not wrapped in a one-element array like the other entries.
			views.add( ComponentFactory.getDefaultEkes() );

			views.add( new HelpTextItem[] { new CalibrationView( this ) } );
			tabGroups = toViewGroups( views );
		}
		return tabGroups;
	}

	/**
	 * @return the panel with which the processing starts
	 */
	protected AbstractView getActivePanel() {
		return KlausApplication.hasPdfFormFirstParticipant() ? alternatePanel : defaultPanel;
	}

	@Override
	public void start() {
		switchView( getActivePanel() );
		refresh3();
	}

	@Override
	protected AbstractView getFallbackView() {
		return getActivePanel();
	}

	@Override
	public void stop() {
		switchView( filePanel );
		refresh3();
	}

	@Override
	public boolean isActive2() {
		return false;
	}

	@Override
	protected ActivatableView createSummaryWidget() {
		if (recognizer == null) {
			// The cast assumes the navigation model is a StatusPanel; any other type throws
			// ClassCastException.
			recognizer = (StatusPanel) Application.getNavigationModel();
		}
		return recognizer;
	}

	@Override
	public String getTitle() {
		return Messages.getString( "reco.ti" );
	}

	@Override
	public String getShortTitle() {
		return Messages.getString( "klausmain.bt.recognizer" );
	}

	@Override
	public String getKey() {
		return "klaus_icon_bogenverarbeitung";
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void refresh() {

		// The finally block runs even if the superclass refresh throws, so the file index,
		// registrations and active view are still updated.
		try {
			super.refresh();
		} finally {
			Application.getScanDirectories().recountAll();
			refreshViews();

			ImageFileChangedDialog.setViewRegistry( (ViewRegistry) this );
			ImageFileChangedDialog.setView( defaultPanel );

			// Falls back to the start panel when no view is active or the current one became
			// disabled.
			if (getActiveView() == null
					|| !getActiveView().isEnabled()) {
				switchView( getActivePanel() );
			}
		}
	}

	@Override
	public String getSubtitle() {
		// Sentinel: blocks silently while the perspective is locked by the recognition lock.
		if (KlausApplication.isRecoPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}
		// Recognition needs at least one stored questionnaire.
		if (!AnswerDao.anyExist()) {
			return Messages.getString( "klausreco.er.noactivationnoquestionnaires" );
		} else {
			return super.getSubtitle();
		}
	}

	/**
	 * Notifies the active view that it is shown, then updates the state.
	 */
	@Override
	public void updateState() {
		if (getActiveView() != null) {
			// The active view is notified before the superclass state update runs.
			getActiveView().onShow();
		}
		super.updateState();
	}

	/**
	 * Binds the view to its button
	 */
	@Override
	protected JComponent wrapButton( AbstractButton button, AbstractView view ) {
		// Assumes every view is a HelpTextItem and every button an IconToggleButton2.
		bindView( (HelpTextItem) view, (IconToggleButton2)button );
		return button;
	}

	@Override
	public void dispose() {
		refreshViews();
		releaseResources();
	}

	/**
	 * Releases the page's components and builds it again, as every page's dispose does. The views
	 * keep their buttons, which the rebuild binds to them again, so refreshViews still reaches the
	 * buttons on the screen.
	 */
	private void releaseResources() {
		super.dispose();
	}

	@Override
	protected CC createButtonConstraints() {
		return super.createButtonConstraints().growX();
	}
}
