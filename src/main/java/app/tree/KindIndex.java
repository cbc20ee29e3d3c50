/*
 * Maps Category ordinals to the case numbers ResourceHub.resolveForKind switches on: LOG 1, PHYS
 * 2, TEMPEST 3, others 0; a missing constant's NoSuchFieldError is ignored.
 */
package app.tree;

class KindIndex {
    static final int[] indexByKind;
    
    static {
        indexByKind = new int[Category.values().length];
        try {
            KindIndex.indexByKind[Category.LOG.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            KindIndex.indexByKind[Category.PHYS.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            KindIndex.indexByKind[Category.TEMPEST.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
