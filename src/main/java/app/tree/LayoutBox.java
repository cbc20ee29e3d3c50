/*
 * Pixel position and width of one DiagramWindow page box.
 */
package app.tree;

class LayoutBox {
	
	int x, y, width;
	final DiagramWindow owner;
	
	LayoutBox(DiagramWindow window, int ui, int slave, int i) {
		owner = window;
		x = ui;
		y = slave;
		width = i;
	}
}
