package de.talvano.zensus.paper.decider;

import SourceFile.CorrectionVerifying;
import SourceFile.QuestionResolver;
import SourceFile.AnswerState;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * checks whether a correction is necessary by comparing computed crosses with expected crosses.
 */
public class CheckMarksMatchExpected extends KlausStandardNC
{
   public CheckMarksMatchExpected()
   {
      super();
   }

   /**
    * constructor that uses given {@link CorrectionVerifying} strategy
    * 
    * @param verifyStrategy
    *           verifying strategy
    */
   public CheckMarksMatchExpected( CorrectionVerifying verifyStrategy )
   {
      super( verifyStrategy );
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

      final QuestionResolver converter = getQuestionIdConverter( q );
      if ( converter == null )
      {
         s.add( PERMUTATION_NOT_SET );
         return s;
      }

      final QuestionType qt = q.getType();
      if ( qt == QuestionType.SINGLE_SEL_QUESTION || qt == QuestionType.MULTI_SEL_QUESTION )
      {
         final Frage f = Frage.loadFromDB2( converter.resolve( q.getId() ) );

         // Kept as a set, so duplicate marked ids count once.
         final Set<Integer> marked = new HashSet<>( q.getMarkedCheckboxAnswerIds() );
         final List<Integer> values = f.getIntValues();

         final Set<Integer> correctMarked = new HashSet<>();
         Integer neutralIx = null;
         // Uses the answer index as the id and compares it directly with the marked answer ids.
         for ( int i = 0; i < values.size(); i++ )
         {
            final AnswerState kind = AnswerState.fromCode( values.get( i ) );
            if ( kind.matches( true ) )
            {
               correctMarked.add( i );
            }
            else if ( kind == AnswerState.NEUTRAL )
            {
               neutralIx = i;
            }
         }
         // a crossed neutral answer is fine if nothing else is crossed
         if ( neutralIx != null && marked.contains( neutralIx ) )
         {
            // The neutral answer must be the only mark; with it, the expected marks are not
            // checked.
            if ( marked.size() != 1 )
               s.add( NeedsCorrectionDecider.NEUTRAL_AND_OTHER_ANSWER_CROSSED );
         }
         // otherwise the marks have to equal the expected marks
         else
         {
            // Sizes and containment are both checked, so the sets must be equal, with no extra and
            // no missing marks.
            if ( marked.size() != correctMarked.size() || !marked.containsAll( correctMarked ) )
            {
               s.add( NeedsCorrectionDecider.MARKS_AND_EXPECTED_MARKS_DIFFER_NO_NEUTRAL );
            }
         }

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
      return new CheckMarksMatchExpected( correctionVerifyingStrategy );
   }
}
