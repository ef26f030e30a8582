/*
 * Builds a panel for one question inside a questionnaire filter, with the question text on the
 * left and, on the right, a histogram of the answers plus controls for choosing answer groups. The
 * constructor picks the layout from the filter's grouping type and the answer count. It then
 * registers a SurveyPanelListener on the filter and hands it the group button or the checkbox
 * arrays. Checkbox clicks and the group dialog both write back through filter.setGroupSelections,
 * while setGroups pushes new groups into the shared ColoredRenderer that HistogramPanel paints.
 * Subclasses supply the button title and the hint widgets.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public abstract class AbstractQuestionPanel extends ScrollablePanel {
	protected JRadioButton firstRadio;

	protected JRadioButton secondRadio;

	/**
	 * One array per group, indexed by answer, so checkBoxes.get(g)[a] is the box for answer a in
	 * group g; the click handlers reach across groups through it.
	 */
	private final List<JCheckBox[]> checkBoxes = new ArrayList<JCheckBox[]>();

	private final JPanel chartPanel;
	private final JPanel optionsPanel;

	private final SurveyPanelListener selectionTracker;

	/**
	 * Package-visible because HistogramPanel paints through it; setGroups replaces its highlight
	 * filters.
	 */
	final ColoredRenderer histogram;

	
	public AbstractQuestionPanel( 
			QuestionnaireFilter filter, final Question2 question, ResultAggregator aggregator ) {
		// Two columns: the question text aligned left and the chart area aligned right.
		super( new MigLayout(
			new LC().hideMode( 2 ).fill().insetsAll( "2" ).gridGap( "0", "0" ),
				new AC().align( "left" ).gap().align( "right" ) ) );

		// Created before any widgets, so the later branches can hand it the group button or the
		// checkbox arrays.
		selectionTracker = new SurveyPanelListener( question, this );

		setOpaque( true );
		setBackground( ChartStyles.colorOf( "question.bg" ) );
		setBorder( BorderFactory.createLineBorder( ChartStyles.colorOf( "question.border" ), 1 ) );

		int answerCount = question.getAnswerCount();
		// Correlation mode, or ten answers or fewer, shows the full question with its summary in a
		// narrow scroll pane. Longer answer lists get a title cut to 50 characters, docked on top,
		// with the full text as a tooltip.
		if( filter.getGroupingType() == GroupingType.CORRELATION || answerCount <= 10 ) {
			String htmlQuestion = HtmlTags.wrapDivWidth(
				"200px",
				HtmlTags.wrapParagraph( HtmlTags.wrapStrong( question.toHtml( 200 ) ) ) +
					HtmlTags.wrapParagraph( question.getHtmlSummary() ) );

			htmlQuestion = HtmlTags.wrapHtml( htmlQuestion );

			JLabel qElement = WidgetFactory.getInstance().createPlainLabel();
			qElement.setText( htmlQuestion );
			qElement.setOpaque( true );
			qElement.setBackground( ChartStyles.colorOf( "question.bg" ) );

			JScrollPane scrollPane = SwingHelpers.createScrollPane( qElement,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

			scrollPane.setOpaque( true );
			scrollPane.setBorder( BorderFactory.createLineBorder( ChartStyles.colorOf( "question.border" ), 0 ) );

			add( scrollPane, new CC().alignY( "top" ).width( "70%" ).minWidth( "210" ).maxWidth( "230" ).growX() );
		} else {
			String title = QuestionPanel4.normalizeText( Stuff.truncate( question.getRawText(), 50 ) );
			title = HtmlTags.wrapHtml( title );
			String qLong = HtmlTags.wrapHtml( QuestionPanel4.normalizeText( question.getRawText() ) );
			JLabel label = WidgetFactory.getInstance().createPlainLabel();
			label.setText( title );
			label.setToolTipText( qLong );

			add( label, new CC().dockNorth() );
		}

		SettingsMap settings;
		if( filter.getGroupingType() == GroupingType.GROUPS_FLEXIBLE ) {
			settings = ChartStyles.getPrimaryPlainOptions();
		} else {
			settings = ChartStyles.getDefaultChartOptions();
		}

		List<String> labels = question.getLabels();
		SurveyResultData data = SurveyResultData.create( aggregator, question, labels );

		histogram = new ColoredRenderer( settings, QuestionPanel4.getDefaultFont() );

		// Flexible grouping keeps the renderer's own colors; every other mode highlights groups in
		// the two subset colors.
		if( filter.getGroupingType() != GroupingType.GROUPS_FLEXIBLE ) {
			List<Color> colors = new ArrayList<Color>();
			colors.add( ChartStyles.colorOf( "histogram.first.subset" ) );
			colors.add( ChartStyles.colorOf( "histogram.second.subset" ) );

			histogram.setHighlightColors( colors );
		}

		// The same stored selections seed the histogram highlights here and the checkbox states in
		// buildCheckBoxes.
		List<boolean[]> filtersInitially = filter.getGroupSelections( question );
		histogram.setHighlightFilters( filtersInitially );

		ScrollablePanel content = new ScrollablePanel( new LC().insetsAll( "0" ).gridGap( "0", "0" ) );
		content.setOpaque( false );

		chartPanel = new HistogramPanel( this, null, data );
		chartPanel.setOpaque( false );

		filter.addListener( selectionTracker );

		content.add( chartPanel, new CC().grow().push().wrap() );

		optionsPanel = new ScrollablePanel( new LC().insetsAll( "0" ).fill().gridGap( "0", "0" ) );
		optionsPanel.setOpaque( false );

		// One of three control sets is built: no extra controls for correlation, a dialog button
		// for flexible grouping or more than ten answers, and otherwise a checkbox row per group.
		if( filter.getGroupingType() == GroupingType.CORRELATION ) {

			// With no stored selection yet, one group containing every answer is added; for
			// example, four answers give {true, true, true, true}.
			if( filtersInitially.size() == 0 ) {
				boolean[] first = new boolean[answerCount];

				for( int answerIndex = 0; answerIndex < answerCount; answerIndex++ ) {
					first[answerIndex] = true;
				}

				filtersInitially.add( first );
			}

			settings.setValue( ColorKey.PROFILE_PRIMARY_LINE_COLOR, ChartStyles.colorOf( "histogram.first.subset" ) );
		} else if( filter.getGroupingType() == GroupingType.GROUPS_FLEXIBLE || answerCount > 10 ) {
			final JButton chooseGroups = new JButton( getTitle() );
			
			selectionTracker.setButton( chooseGroups );

			chooseGroups.setEnabled( filter.isEditable() );

			// The dialog result replaces the question's selections in the filter; this handler
			// does not touch the panel's own widgets.
			chooseGroups.addActionListener( (ae) -> {
				List<boolean[]> result = QuestionPanel3.showGroupDialog( filter, question, aggregator, this, getTitle() );

				filter.setGroupSelections( question, result );
			} );

			ScrollablePanel buttonPanel = new ScrollablePanel( new LC().hideMode( 2 ).fill().insetsAll( "0" ) );
			buttonPanel.setOpaque( false );

			buttonPanel.add( chooseGroups, new CC().growX().spanX().gapTop( "0" ).maxWidth( "200" ).alignX( "center" ) );

			addHintRow( filter, question, buttonPanel );
			
			content.add( buttonPanel, new CC().alignX( "center" ) );
		} else {
			// The per-answer counts decide which checkboxes are shown.
			buildCheckBoxes( filter, question, aggregator.countAnswers( question, false ) );
		}

		content.add( optionsPanel, new CC().grow() );

		add( content, new CC().grow().push().width( "30%" ).minWidth( "150" ).minHeight( "130" ) );
	}

	protected abstract void addHintRow(QuestionnaireFilter filter, Question2 question, ScrollablePanel buttonPanel);

	protected abstract String getTitle();

	/**
	 * Builds one row of checkboxes per group and keeps the boxes in step with the filter's
	 * selection arrays; the number of groups comes from the grouping type's value.
	 * filter.getGroupSelections(question) must hold at least that many arrays, because each row
	 * reads its entry by index.
	 */
	private void buildCheckBoxes( QuestionnaireFilter filter, final Question2 question, List<Integer> occurences ) {
		final List<String> components = question.getAnswers();

		final List<boolean[]> filters = filter.getGroupSelections( question );

		for( int i = 0; i < filter.getGroupingType().getValue(); i++ ) {
			final int index = i;
			JCheckBox[] components_checkboxes = new JCheckBox[components.size()];
			final boolean[] filterInstances = filters.get( index );

			checkBoxes.add( components_checkboxes );

			for( int componentIndex = 0; componentIndex < components.size(); componentIndex++ ) {
				final int selectionIndex = componentIndex;

				final JCheckBox box = new JCheckBox();
				components_checkboxes[selectionIndex] = box;

				box.setEnabled( filter.isEditable() );
				// Answers with a count below one are hidden, but they keep their slot in the
				// index-based lookups.
				box.setVisible( occurences.get( selectionIndex ) >= 1 );

				// A missing or shorter stored array leaves the remaining boxes unchecked.
				if( filterInstances != null && filterInstances.length > selectionIndex ) {
					box.setSelected( filterInstances[selectionIndex] );
				}

				box.addActionListener( (ae) -> {
					List<boolean[]> currFilters = filter.getGroupSelections( question );

					boolean[] currentFilter = currFilters.get( index );
					// The flag is flipped rather than copied from the box, so it stays correct
					// only while the stored array mirrors the boxes.
					currentFilter[selectionIndex] = !currentFilter[selectionIndex];

					int groupCount = checkBoxes.size();
					// Checking an answer in one group removes it from every other group, so each
					// answer belongs to at most one group. For example, with two groups, checking
					// answer 3 in group 1 clears box and flag 3 of group 0. Unchecking an answer
					// leaves the other groups alone.
					if( groupCount > 1 && currentFilter[selectionIndex] ) {

						for( int otherFilterIndex = 0; otherFilterIndex < groupCount; otherFilterIndex++ ) {
							if( index != otherFilterIndex ) {
								JCheckBox otherBox = checkBoxes.get( otherFilterIndex )[selectionIndex];
								otherBox.setSelected( false );

								boolean[] otherFilter = currFilters.get( otherFilterIndex );
								otherFilter[selectionIndex] = false;
							}
						}
					}

					// The whole list, including flags cleared in other groups, is written back in
					// one call.
					filter.setGroupSelections( question, currFilters );
				} );
			}

			// Wrapping after the box count keeps all boxes of one group on a single row.
			ScrollablePanel localOptionsPanel = new ScrollablePanel( new LC().wrapAfter( components_checkboxes.length ).insetsAll( "0" ).fill()
					.gridGap( "0", "0" ) );
			localOptionsPanel.setOpaque( false );
			for( JCheckBox box : checkBoxes.get( index ) ) {
				box.setBackground( ChartStyles.colorOf( "question.bg" ) );

				ScrollablePanel panel = new ScrollablePanel( new LC().insetsAll( "0" ).fill() );

				panel.add( box, new CC() );
				panel.setOpaque( false );

				localOptionsPanel.add( panel, new CC().alignX( "center" ) );
			}
			// The row width is capped at eight text heights per box.
			optionsPanel.add( localOptionsPanel, new CC().grow().maxWidth( String.valueOf( UnitConverter.textHeight( 8.0f ) * checkBoxes.get( index ).length ) )
					.wrap() );
		}

		// Only multiple-choice questions get the subclass hint under the rows.
		if( question.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION ) {
			addHintToPanel( filter, question, optionsPanel );
		}

		// Handed over after every row exists, so the tracker sees all groups.
		selectionTracker.setCheckBoxes( checkBoxes );
	}

	/**
	 * Redraws only the chart; the checkboxes and the group button keep their state.
	 */
	public void setGroups( List<boolean[]> groups ) {
		histogram.setHighlightFilters( groups );

		chartPanel.repaint();
	}

	protected abstract void addHintToPanel(QuestionnaireFilter filter, Question2 question, JPanel optionsPanel);

	void registerListener( QuestionnaireFilter filter ) {
		// Adds the tracker as a pending listener, in addition to the regular listener registered
		// in the constructor.
		filter.addPendingListener( selectionTracker );
	}
}
