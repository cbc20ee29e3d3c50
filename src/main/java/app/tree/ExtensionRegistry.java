package app.tree;

class ExtensionRegistry {
}
