/*
 * Shows a cross table that compares this panel's question, split into answer groups, with a second
 * question taken from a QuestionnaireFilter, and reports the contingency strength below the chart.
 * Filter callbacks pick the second question and its group selections. rebuildSets recreates both
 * render data sets, and updateResult recomputes the statistic. The button under the table edits
 * the primary groups through AnswerGroupDialog. createContent must run before any callback or
 * setGroups call, because those repaint the canvas and write to the result view.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GroupsQuestionPanel extends QuestionPanel4 implements GroupSelectionListener {
	
	private InfoLabelPanel resultView;

	private JPanel canvas;

	/**
	 * Cross-table painter, used by paintContent only once a secondary set exists.
	 */
	private HistogramRenderer3 chart = new CrossTablePainter( ChartStyles.getPlainOptions(), getDefaultFont() );

	private ResponseRenderData primarySet;

	private ResponseRenderData secondarySet;

	/**
	 * Primary groups: each array marks which answers of this panel's question belong to one group.
	 */
	private List<boolean[]> groups;

	private List<boolean[]> secondaryGroups;

	private ResultAggregator questionData;

	/**
	 * Second question of the cross table, or null when there is none; secondaryGroups holds its
	 * selections.
	 */
	private Question2 selectedSubject;

	public GroupsQuestionPanel( Question2 survey, ResultAggregator data ) {
		super( new NormalizedQuestion( survey ), data, 200, 300 );

		this.questionData = data;
		
		primarySet = new ResponseRenderData( questionData, survey );
		
		// Standardgruppen: Jede Antwort einzeln
		groups = new ArrayList<boolean[]>();
		
		List<Integer> countAll = questionData.countAnswers( getSurvey(), false );
		int answerCount = getSurvey().getAnswerCount();
		// Answers never given get no group, so counts [3, 0, 5] yield {T,F,F} and {F,F,T}.
		for( int i = 0; i < answerCount; i++ ) {
			boolean[] current = new boolean[answerCount];
			current[i] = countAll.get( i ) > 0;
			
			if( current[i] ) {
				groups.add( current );
			}
		}
		
		primarySet.setFilter( groups );
	}

	/**
	 * Recreates both data sets rather than patching them, then consolidates the primary set
	 * against the secondary one, which may be null.
	 */
	private void rebuildSets() {
		primarySet = new ResponseRenderData( questionData, survey );
		primarySet.setFilter( groups );

		if( selectedSubject == null ) {
			secondarySet = null;
		} else {
			secondarySet = new ResponseRenderData( questionData, selectedSubject );
			secondarySet.setFilter( secondaryGroups );
		}

		primarySet.consolidate( secondarySet );
	}

	@Override
	public void paintLegend( Graphics2D g, Quality quality ) {
		// legend not rendered
	}

	@Override
	public void paintContent( Graphics2D g, Dimension size ) {
		if( secondarySet != null ) {
			chart.paint( g, size, primarySet, secondarySet, null, null, null, null );
		}
	}

	@Override
	public Dimension getDefaultSize() {
		return new Dimension( 300, 200 );
	}
	
	public boolean hasLargeGroups() {
		if( primarySet.getEntries().size() > 7 
				|| secondarySet.getEntries().size() > 7 ) {
			return true;
		}
		
		return false;
	}
	
	private boolean isGroupingAllowed() {
		// The statistic is computed only when both sets are present, the primary question is not
		// multiple choice, and each side has at most seven entries.
		return ( secondarySet != null && primarySet != null ) && 
				primarySet.getSettings().getType() != QuestionType4.MULTIPLE_CHOICE_QUESTION &&
				secondarySet.getEntries().size() <= 7 &&
				primarySet.getEntries().size() <= 7;
	}

	@Override
	protected JComponent createTable( int scale, ColumnMode mode, boolean yAxisOnly ) {
		
		JPanel panel = new ScrollablePanel( new LC() );
		panel.setOpaque( false );
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0,0,11,0);

		panel.add( super.createTable( scale, mode, yAxisOnly ), new CC().growX().wrap() );
		
		c.anchor = GridBagConstraints.PAGE_START;
		c.weighty = 1.0;
		c.insets = new Insets( 0, 0, 0, 0 );

		JButton button = new JButton( "Gruppen festlegen" );

		button.addActionListener( (ae) -> {
 			// The dialog is limited to seven groups, matching the seven-entry limit in
 			// isGroupingAllowed.
 			List<boolean[]> newGroups = AnswerGroupDialog.showDialog( getSurvey(), questionData, groups, 7, this );
			setGroups( newGroups );
		} );

		panel.add( button, new CC() );
			
		return panel;
	}
	
	/**
	 * Replaces the primary groups, then refreshes the sets, the canvas and the statistic in that
	 * order, since updateResult reads the rebuilt sets.
	 */
	protected void setGroups( List<boolean[]> groups ) {
		this.groups = groups;
		rebuildSets();

		canvas.repaint();
		updateResult( selectedSubject, secondaryGroups );
		validate();
	}

	@Override
	protected JComponent createContent() {
		JPanel panel = new ScrollablePanel( new LC().fill() );
		panel.setOpaque( false );
				
		canvas = new GroupsCanvas( this );
		canvas.setOpaque( false );
		
		panel.add( canvas, new CC().grow().push().wrap() );
		
		resultView = new InfoLabelPanel();
		panel.add( resultView, new CC() );
		
		return panel;
	}

	@Override
	public void onChange( QuestionnaireFilter filter ) {
		// If the filter holds this panel's own question, no second question is taken. Otherwise
		// its first question becomes the second one, and an empty filter clears the result view.
		if( ! filter.containsQuestion( getSurvey() ) ) {
			// only consider first question
			
			Iterator<Question2> iterator = filter.questionIterator();
			if( iterator.hasNext() ) {
				onQuestionAdded( filter, iterator.next() );
			} else {
				resultView.setInfo( null );
			}
		}
		
		// Registers this panel so later question changes arrive through the other callbacks.
		filter.addListener( this );
		
		validate();
	}

	@Override
	public void onQuestionUpdated( QuestionnaireFilter filter, Question2 question ) {
		if( filter.containsQuestion( getSurvey() ) ) {
			// only second question is affected
			return;
		}

		// Only an existing second question picks up the new selections; the statistic is
		// recomputed either way.
		if( selectedSubject != null ) {
			secondaryGroups = filter.getGroupSelections( question );
			rebuildSets();
		}
		
		canvas.repaint();
		updateResult( selectedSubject, secondaryGroups );
		validate();			
	}
	
	@Override
	public void onQuestionAdded( QuestionnaireFilter filter, Question2 question ) {
		if( filter.containsQuestion( getSurvey() ) ) {
			// only consider secondary question
			selectedSubject = null;
		} else {
			selectedSubject = question;
			secondaryGroups = filter.getGroupSelections( question );
		}

		rebuildSets();
		canvas.repaint();
		updateResult( selectedSubject, secondaryGroups );
		validate();
	}
	
	protected void updateResult( Question2 second, List<boolean[]> secondaryGroups ) {
		ContingencyStrength result = null;
		
		if( isGroupingAllowed() ) {
			try {
				// A failing computation is shown as no result instead of being propagated.
				ContingencyTable crosstabData = questionData.computeCrosstable( survey, groups, second, secondaryGroups );
				result = crosstabData.getResult();
			} catch( StatisticsException e ) {
				result = null;
			}
		}
		
		resultView.setInfo( result );
	}

	@Override
	public void onQuestionRemoved( QuestionnaireFilter filter, Question2 question ) {
		if( question == getSurvey() ) {
			selectedSubject = question;
		} else if( filter.getQuestionCount() > 0 && ! filter.containsQuestion( getSurvey() ) ) {
			selectedSubject = filter.questionIterator().next();
			secondaryGroups = filter.getGroupSelections( selectedSubject );
		} else {
			selectedSubject = null;
		}
		
		rebuildSets();
		canvas.repaint();
		
		// The statistic is refreshed for the filter's first remaining question, or cleared when
		// none is left.
		if( filter.getQuestionCount() < 1 ) {
			resultView.setInfo( null );
		} else {
			Question2 next = filter.questionIterator().next();
			updateResult( next, filter.getGroupSelections( next ) );
		}
		
		validate();
	}

	@Override
	public void onEditableChanged( QuestionnaireFilter filter, boolean editable ) {
	}

	@Override
	public float getScale() {
		return 4.5f;
	}

	@Override
	public ColumnMode getColumnLayout() {
		return ColumnMode.NONE;
	}
}
