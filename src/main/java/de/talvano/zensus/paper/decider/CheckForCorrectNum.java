package de.talvano.zensus.paper.decider;

import SourceFile.CorrectionVerifying;
import SourceFile.QuestionResolver;
import SourceFile.AnswerState;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * as the name suggests: checks whether the number of crossed answers is correct.
 */
public class CheckForCorrectNum extends KlausStandardNC
{
   public CheckForCorrectNum()
   {
      super();
   }

   /**
    * constructor that uses given {@link CorrectionVerifying} strategy
    * 
    * @param verify
    *           verifying strategy
    */
   public CheckForCorrectNum( CorrectionVerifying verify )
   {
      super( verify );
   }

   /**
    * creates new set with reasons to correct checkbox state manually
    */
   @Override
   protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons( RecoQuestionData q )
   {
      final Set<NeedsCorrectionReason> s = super.getCheckboxNeedsCorrectionReasons( q );

      // report errors for any questions but not for numeric questions
      if ( q.isNumberQuestion() )
         return s;

      // values can only be validated if there is a question id converter
      final QuestionResolver converter = getQuestionIdConverter( q );
      // Without a converter the question cannot be mapped to its attribute, so expected values
      // cannot be checked.
      if ( converter == null )
      {
         s.add( PERMUTATION_NOT_SET );
         return s;
      }

      // in multi sel questions the number of marked answers (not counting neutral) has to match the number of expected answers,
      // in kprim questions every option needs a mark
      final List<Integer> marked = q.getMarkedCheckboxAnswerIds();
      if ( isMultiSel( q ) )
      {
         final Frage f = Frage.loadFromDB2( converter.resolve( q.getId() ) );
         final List<Integer> values = f.getIntValues();

         if ( f.isKPrim() )
         {
            // each option has two checkboxes at i+1 and i+2, one of them has to be marked
            for ( int i = 0; i < values.size(); i += 2 )
            {
               if ( !marked.contains( i + 1 ) && !marked.contains( i + 2 ) )
               {
                  s.add( NeedsCorrectionDecider.K_PRIM_NONE_SELECTED );
                  // Reports only the first option with no mark.
                  return s;
               }
            }
            return s;
         }

         final List<String> possibles = f.getValues( Language.getDefaultLanguage() );

         int numPossibles = 0;
         final List<String> possibleVals = new LinkedList<>();
         Integer neutralIx = null;
         for ( int i = 0; i < values.size(); i++ )
         {
            final AnswerState kind = AnswerState.fromCode( values.get( i ) );
            if ( kind.matches( true ) )
            {
               numPossibles++;
               possibleVals.add( possibles.get( i ) );
            }
            else if ( kind == AnswerState.NEUTRAL )
            {
               neutralIx = i;
            }
         }
         int numMarked = marked.size();
         // A marked neutral answer does not count toward the number of expected marks.
         if ( neutralIx != null && marked.contains( neutralIx ) )
         {
            numMarked--;
         }

         if ( numPossibles != numMarked )
         {
            s.add( new NeedsCorrectionDecider.IncorrectNumRecognized( possibleVals, numPossibles, numMarked ) );
         }
      }
      // single sel
      else
      {
         // A single choice question needs exactly one mark.
         if ( marked.isEmpty() )
            s.add( NOTHING_MARKED_SINGSEL );
         else if ( marked.size() > 1 )
            s.add( SINGLE_SEL_TWO_OR_MORE_MARKED );
      }

      return s;
   }

   /**
    * creates new {@link NeedsCorrectionDecider} and thereby using the same verification strategy
    * 
    * @return copy of this decider
    */
   @Override
   public NeedsCorrectionDecider copy()
   {
      return new CheckForCorrectNum( correctionVerifyingStrategy );
   }
}
