package de.talvano.zensus.paper.decider;

import SourceFile.CorrectionVerifying;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.Set;

/**
 * decider that does not report the single sel mark count reasons, except for matrikel questions.
 */
public class CheckNone extends KlausStandardNC
{
   public CheckNone()
   {
      super();
   }

   /**
    * constructor that uses given {@link CorrectionVerifying} strategy
    * 
    * @param verify
    *           verifying strategy
    */
   public CheckNone( CorrectionVerifying verify )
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

      // Matrikel questions keep the single choice checks; all other types have these two reasons
      // removed.
      if ( q.getType() != QuestionType.MATRIKEL )
      {
         s.remove( SINGLE_SEL_TWO_OR_MORE_MARKED );
         s.remove( SINGLE_SEL_NO_CROSSED_ONE_CORRECTED );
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
      return new CheckNone( correctionVerifyingStrategy );
   }
}
