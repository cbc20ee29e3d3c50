/*
 * Empty package-private type; its instances are passed to constructors that accept a token and
 * ignore it.
 */
package app.tree;

class AccessToken {
}
