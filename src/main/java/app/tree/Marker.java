package app.tree;

class Marker {
}
