/*
 * Keeps an integer average of level cell values, scoring L0 through L5 as 0 to 5, and maps it back
 * to a level; merging adds totals and counts so partial averages combine exactly.
 */
package app.tree;

public class LevelAverage {
	private final Workspace context;
	
	private int total;
	private int count;
	
	private boolean hasNotApplicable = false;
	
	public LevelAverage(Workspace context) {
		this.context = context;
	}
	
	public LevelAverage(Workspace context, CellValue init) {
		this.context = context;
		add(init);
	}
	
	public void merge(LevelAverage other) {
		if (other != null) {
			total += other.total;
			count += other.count;
			hasNotApplicable |= other.hasNotApplicable;
		}
	}
	
	/**
	 * Null and unrecognised values are ignored; not-applicable only sets a flag, never raising
	 * count.
	 */
	public void add(CellValue value) {
		if (value == null) {
			return;
		}
		
		if (value == CellValue.L0) {
			count++;
		} 
		else if (value == CellValue.L1) { 
			total++; count++; 
		} 
		else if (value == CellValue.L2) { 
			total += 2; count++; 
		} 
		else if (value == CellValue.L3) { 
			total += 3; count++; 
		} 
		else if (value == CellValue.L4) { 
			total += 4; count++; 
		} 
		else if (value == CellValue.L5) { 
			total += 5; count++; 
		}
		else if (value.isNotApplicable()) {
			hasNotApplicable = true;
		}
	}
	
	public CellValue average() {
		if (count == 0) {
			// NA only when no level was added but some not-applicable was.
			if (hasNotApplicable) {
				return CellValue.NA;
			}
			return null;
		}
		
		// Division truncates: L1 and L2 give 3 / 2 = 1, so L1.
		return switch (total / count) {
			case 0 -> CellValue.L0;
			case 1 -> CellValue.L1;
			case 2 -> CellValue.L2;
			case 3 -> CellValue.L3;
			case 4 -> CellValue.L4;
			case 5 -> CellValue.L5;
			default -> null;
		};
	}
}
