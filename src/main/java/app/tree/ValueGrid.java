/*
 * Stores one value per NameRegistry entry as a vector of diagonal values until the first
 * off-diagonal write, which promotes it to a full square matrix. After promotion, values is null,
 * so a reader must check which of getValues and getMatrix returns an array.
 */
package app.tree;

public class ValueGrid {
	private int[] values = new int[NameRegistry.count()];
	private int[][] matrix;

	public void set(int n, int weight, int value) {
		// Promotion copies the diagonal into the new matrix; for example, set(2,2,7) followed by
		// set(1,3,5) gives matrix[2][2] = 7 and matrix[1][3] = 5.
		if (n != weight && matrix == null) {
			matrix = new int[values.length][values.length];
			for (int x = 0; x < values.length; x++) {
				matrix[x][x] = values[x];
			}
			values = null;
		}
		if (values != null) {
			values[n] = value;
		}
		if (matrix != null) {
			matrix[n][weight] = value;
		}
	}

	static int[] getValues(ValueGrid grid) {
		return grid.values;
	}

	static int[][] getMatrix(ValueGrid grid) {
		return grid.matrix;
	}
}
