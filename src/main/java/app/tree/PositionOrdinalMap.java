/*
 * Maps each Position constant's ordinal to a small case number, 1 to 3 for HERE, PLANE_BELOW and
 * PHASE_BEFORE, and leaves 0 for all others. Catching NoSuchFieldError lets the table load even if
 * one of those constants is absent at run time.
 */
package app.tree;

class PositionOrdinalMap {
   static final int[] positionOrdinals = new int[Position.values().length];

   static {
      try {
         positionOrdinals[Position.HERE.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         positionOrdinals[Position.PLANE_BELOW.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         positionOrdinals[Position.PHASE_BEFORE.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

   }
}
