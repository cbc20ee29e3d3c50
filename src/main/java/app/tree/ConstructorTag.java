package app.tree;

class ConstructorTag {
	// Marker for controlling access to TreePosition's constructor
}
