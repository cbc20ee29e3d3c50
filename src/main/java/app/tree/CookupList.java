package app.tree;

class CookupList {
}
