/*
 * Table from LogLevel ordinal to 1, 2 or 3 for ERROR, WARNING and INFO; other levels keep 0, and
 * each NoSuchFieldError catch skips a constant missing at run time.
 */
package app.tree;

class SeverityOrdinals {
   static final int[] ordinals = new int[LogLevel.values().length];

   static {
      try {
         ordinals[LogLevel.ERROR.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LogLevel.WARNING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LogLevel.INFO.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }
   }
}
