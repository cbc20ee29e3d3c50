/*
 * Builds the same ordinal-to-case table as ControlKindMap, but ControlLink gets 4 and Reference
 * gets 5 here, the reverse of that table. Kinds not listed map to 0.
 */
package app.tree;

class LinkKindMap
{
    static final int[] ordinals = new int[NodeKind.values().length];

    static {
        // A constant missing at run time throws NoSuchFieldError, which is caught so that only its
        // entry is skipped.
        try {
            ordinals[NodeKind.Control.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.Question.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.See.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.ControlLink.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.Reference.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.VRerefence.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[NodeKind.FamilyLink.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
