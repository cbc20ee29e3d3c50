package app.tree;

/** Tag type of the Region constructor that other classes call. */
class RegionTag {
}
