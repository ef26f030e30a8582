package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Panel for question that require selection of values from a fixed set.
 * Opposed to the panel for free response.
 *
 */

public class AnswerOptionsPanel
		extends MigPanel
{
	@SuppressWarnings( "unused" )
	private static final Logger LOG = Logger.getLogger( AnswerOptionsPanel.class.getName() );

	/**
	 * Longer option labels are cut to this length, and the full text goes to the tooltip.
	 */
	private static int maxLabelLength = 60;

	/*
	 * Fields
	 */

	private JScrollPane scrollPane;

	private boolean useIndexValues;

	private boolean hasNoneOption;

	private List<String> values = new ArrayList<>();

	private List<ListenedCheckBox> checkBoxes = new ArrayList<>();

	private ValueChangeListener context;

	/*
	 * Constructor
	 */

	public AnswerOptionsPanel( ValueChangeListener context )
	{
		super( new LC().wrapAfter( 1 ).insets( "5" ) );
		this.context = context;
		this.scrollPane = GuiFactory.createScrollPane( (Component) this );
	}

	/*
	 * Getter
	 */

	public JComponent getComponent()
	{
		return scrollPane;
	}

	private String getValue( int i )
	{
		return values.get( i );
	}

	// options without a checkbox count as checked
	private boolean isChecked( int i )
	{
		return checkBoxes.size() <= i || checkBoxes.get( i ).isSelected();
	}

	/*
	 * Other methods
	 */

	private void populate( List<String> values, @Nullable List<String> selectedValues,
						boolean usingIndices, boolean hasNoneOption )
	{
		useIndexValues = usingIndices;
		this.hasNoneOption = hasNoneOption;

		removeAll();
		this.values.clear();
		checkBoxes.clear();

		int count = values == null ? 0 : values.size();

		for ( int i = 0; i < count; i++ )
		{
			String value = values.get( i );

			// missing values are labeled with their 1-based index
			if ( value == null )
			{
				value = String.valueOf( ( i + 1 ) );
			}

			this.values.add( value );

			boolean selected = false;

			// without given selection all options are selected
			if ( selectedValues == null )
			{
				selected = true;
			}
			else if ( !useIndexValues && selectedValues.contains( value ) )
			{
				selected = selectedValues.contains( value );
			}
			else if ( useIndexValues )
			{
				// The none option is saved as "-99" and not by its index, so it is looked up by
				// that code when it is the last option.
				if ( hasNoneOption && ( count == i + 1 ) && selectedValues.contains( "-99" ) )
				{
					selected = true;
				}

				else
				{
					// Otherwise an index option is selected when its 1-based number is listed,
					// e.g. "3" for the third option.
					selected = selectedValues.contains( String.valueOf( ( i + 1 ) ) );
				}
			}

			String labelText = Stuff.truncate( MarkupFormatter.stripAllMarkup( value ), maxLabelLength );
			ListenedCheckBox checkBox = new ListenedCheckBox( labelText, context, selected );
			// Adds a tooltip only when stripping markup or truncating has changed the text.
			if ( !Messages.equalsCollated( labelText, value ) )
			{
				checkBox.setToolTipText( value );
			}
			checkBoxes.add( checkBox );
			add( checkBox );
		}
	}

	// Removes all options
	public void clearSelection()
	{
		populate( null, null, false, false );
	}

	/**
	 * Initialize the options panel with values and pre-select the given options.
	 *
	 * @param rawValues
	 *            Optional. Values to display.
	 * @param selectedOptions
	 *            optional: options to select
	 */
	public void setOptions( List<String> rawValues, @Nullable List<String> selectedOptions )
	{
		populate( rawValues, selectedOptions, false, false );
	}

	/**
	 * Initialize the options panel with indices and pre-select the given options.
	 *
	 * @param rawValues
	 *            Optional. Values to display.
	 * @param selectedOptions
	 *            optional: options to select
	 * @param hasNoneOption
	 *            whether the last option is the none option ("-99")
	 */
	public void setOptions( List<String> rawValues, @Nullable List<String> selectedOptions,
							boolean hasNoneOption )
	{
		populate( rawValues, selectedOptions, true, hasNoneOption );
	}

	/**
	 * Same as {@link #setOptions(List, List, boolean)}: the options are shown with their indices.
	 */
	public void setIndexOptions( List<String> rawValues, @Nullable List<String> selectedOptions,
							boolean hasNoneOption )
	{
		setOptions( rawValues, selectedOptions, hasNoneOption );
	}

	/**
	 * Initialize the options panel with indices and values and pre-select the given options.
	 *
	 * @param rawValues
	 *            value to render for index.
	 * @param labelStart
	 *            optional: label to render for lowest option.
	 * @param labelEnd
	 *            optional: label to render for highest option.
	 * @param selectedOptions
	 *            optional: options to select
	 * @param isScaledQuestion
	 *            if set, the last value is treated as the none option and gets no end label
	 */
	public void setOptionsWithLabels( List<String> rawValues, String labelStart, String labelEnd,
									@Nullable List<String> selectedOptions, boolean isScaledQuestion )
	{
		// A blank first value becomes "1"; a start label is appended after a dash, e.g. "1 –
		// poor".
		rawValues.set( 0, ( Stuff.isBlank( rawValues.get( 0 ) ) ? "1" : rawValues.get( 0 ) ) + ( Stuff.isEmpty( labelStart, true ) ? "" : " – " + labelStart ) );
		// For a scaled question the last entry is the none option, so the end label goes on the
		// one before it; e.g. with 6 entries pos is 4.
		int pos = rawValues.size() - 1 - ( isScaledQuestion ? 1 : 0 );
		rawValues.set( pos, ( Stuff.isBlank( rawValues.get( pos ) ) ? Integer.toString( pos + 1 ) : rawValues.get( pos ) ) + ( Stuff.isEmpty( labelEnd, true ) ? "" : " – " + labelEnd ) );
		// Blank middle values are replaced by their 1-based index; the none entry after pos keeps
		// its value.
		for ( int i = 1 ; i < pos ; i++ )
		{
			rawValues.set( i, Stuff.isBlank( rawValues.get( i ) ) ? Integer.toString( i + 1 ) : rawValues.get( i ) );
		}

		populate( rawValues, selectedOptions, true, isScaledQuestion );
	}

	public static List<String> getOptionLabels( Frage question )
	{
		List<String> labels = new ArrayList<>();
		if ( question.isScaled() )
		{
			AnswerRange range = question.getScale();
			if ( range.hasTranslations() )
			{
				Map<ScaleAnswer, String> labelMap = range.getOptionMap( Language.CANONICAL_LANGUAGE );
				if ( labelMap == null )
				{
					labelMap = Collections.emptyMap();
				}
				// One label per scale step, looked up by the step's key; a missing translation
				// gives a null entry.
				for ( int i = 0; i < range.getSteps(); i++ )
				{
					labels.add( labelMap.get( ScaleAnswer.fromScaleIndex( i ) ) );
				}
			}
			else
			{
				labels.add( range.getMinText( Language.CANONICAL_LANGUAGE ) );
				// Without translations, the middle steps are numbered in parentheses between the
				// min and max text, e.g. 5 steps give min, "(2)", "(3)", "(4)", max.
				for ( int i = 2; i < range.getSteps(); i++ )
				{
					labels.add( "(" + i + ")" );
				}
				labels.add( range.getMaxText( Language.CANONICAL_LANGUAGE ) );
			}

		}
		else
		{
			labels.addAll( question.getValues( Language.CANONICAL_LANGUAGE ) );
		}

		// The refuse label and then the other labels follow the regular options, in this order.
		if ( question.hasRefuse() )
		{
			labels.add( question.getRefuseValue( Language.CANONICAL_LANGUAGE ) );
		}

		if ( question.hasOther() )
		{
			labels.addAll( question.getOtherValues( Language.CANONICAL_LANGUAGE ) );
		}

		return labels;

	}

	// Returns the checked options, as 1-based indices when index values are used
	public List<String> getSelectedValues()
	{
		List<String> selectedOptions = new ArrayList<>();

		int valueCount = values.size();
		for ( int i = 0; i < valueCount; i++ )
		{
			if ( isChecked( i ) )
			{
				if ( useIndexValues )
				{
					// the none option is stored as "-99"
					if ( hasNoneOption && i + 1 >= valueCount )
					{
						selectedOptions.add( "-99" );
					}
					else
					{
						selectedOptions.add( "" + ( i + 1 ) );
					}
				}
				else
				{
					selectedOptions.add( getValue( i ) );
				}
			}
		}
		return selectedOptions;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		scrollPane.setEnabled( enabled );
		for ( ListenedCheckBox box : checkBoxes )
		{
			box.setEnabled( enabled );
		}
	}
}
