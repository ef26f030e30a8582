/*
 * Maps RecoState ordinals to the case numbers 1, 2 and 3 for EMPTY, MARKED and CORRECTED; every
 * other state keeps 0. Each entry sits in its own try, so one failure leaves the others set.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoState;

class RecoStateSwitchMap {
   static final int[] $SwitchMap$de$talvano$zensus$paper$RecoState = new int[RecoState.values().length];

   static {
      try {
         $SwitchMap$de$talvano$zensus$paper$RecoState[RecoState.EMPTY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$de$talvano$zensus$paper$RecoState[RecoState.MARKED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$de$talvano$zensus$paper$RecoState[RecoState.CORRECTED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
