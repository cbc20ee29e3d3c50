package app.tree;

/** Tag type of the OptionStoreCloseListener constructor that OptionStore calls. */
class AccessMarkerOne {
}
