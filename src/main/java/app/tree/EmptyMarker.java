/*
 * Holds no state: a package-private class with one empty constructor.
 */
package app.tree;

class EmptyMarker
{
  EmptyMarker()
  {

  }
}
