/*
 * TypeBox fixed at level 0 whose rank, computed once, is the lowest source rank minus one, but
 * never above 0.
 */
package app.tree;

class RootTypeBox extends TypeBox {
	
	private int order = 1;
	
	
	RootTypeBox(ModuleNode mc, GraphViewPanel pm, Placement p) {
		super(mc, pm, p);
	}
	
	
	@Override
	int getLevel() { return 0; }
	
	
	@Override
	int getRank() {
		boolean lux = Checks.getMarkers() != null;
		if(order > 0) {
			order = 0;
			for(TypeBox klass : sources) {
				if(lux) break;
				order = Math.min(order, klass.getRank() - 1);
			}
		}
		return order;
	}
}
