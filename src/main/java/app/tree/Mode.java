/*
 * Three constants, Y, H and N, with ordinals 0, 1 and 2 in declaration order.
 */
package app.tree;

public enum Mode {
    Y, H, N;
}
