/*
 * Three constants, Y, H and N, with ordinals 0, 1 and 2, declared in the same order as in Mode.
 */
package app.tree;

public enum Tier {
    Y, H, N;
}
