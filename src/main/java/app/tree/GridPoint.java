package app.tree;

/** A column/row pair */
class GridPoint
{
	int column;
	int row;

	GridPoint(int col, int r)
	{
		this.column = col;
		this.row = r;
	}

	/**
	 * Generate a description of this point
	 */
	@Override
	public String toString()
	{
		return String.format(FORMAT, column, row);
	}

	private final static String FORMAT = unmask("".toCharArray());
	
	/** Reverses the XOR masking of an embedded string constant */
	private static String unmask(char[] chars)
	{
		int index = 0;
		if (chars.length > 0) do
		{
			int key;
			switch (index % 7)
			{
				case 0:
					key = 49;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 95;
					break;
				case 5:
					key = 94;
					break;
				default:
					key = 94;
					break;
			}
			chars[index] = (char) (chars[index] ^ (111 ^ key));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
}
