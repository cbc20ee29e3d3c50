package app.tree;

/**
 * Marker type for the package-private constructors of the tree listeners.
 */
class ConstructorToken
{
    ConstructorToken()
    {
    }
}
