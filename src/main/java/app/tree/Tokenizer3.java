/*
 * Splits one script command into tokens from left to right, keeping a read position that each call
 * advances. nextToken cuts at the next space or ';'. nextUntil cuts at the earliest of the given
 * separators or ';'. findNextDelimiter stores its result in tokenEnd and nextPos, and nextUntil
 * reads those fields straight afterwards.
 */
package app.tree;

class Tokenizer3
{
	private final String text;
	private int position = 0;
	private int tokenEnd;
	private int nextPos;

	/**
	 * Gives ScriptParser the whole command text so it can report a failed file load.
	 */
	static String getText(Tokenizer3 t)
	{
		return t.text;
	}

	Tokenizer3(String text)
	{
		this.text = text;
	}

	/**
	 * A space at the current position yields an empty token, so "a  b" gives "a", then "", then
	 * "b".
	 */
	String nextToken()
	{
		boolean flag = CatalogItemBase.getFlag();
		int idx = this.position;

		while (true)
		{
			int ic;
			if (idx < this.text.length())
			{
				ic = this.text.charAt(idx);
			}
			else
			{
				ic = idx;
				if (flag)
				{
					if (idx <= this.position)
					{
						return null;
					}

					String rest = this.text.substring(this.position);
					this.position = this.text.length();
					return rest.trim();
				}
			}

			if (ic == 32 || ic == 59)
			{
				String token = this.text.substring(this.position, idx);
				this.position = idx + 1;
				return token.trim();
			}

			++idx;
		}
	}

	String nextUntil(String... seps)
	{
		this.findNextDelimiter(seps);
		if (this.nextPos < 0)
		{
			return null;
		}
		else
		{
			String substr = this.text.substring(this.position, this.tokenEnd);
			// Moving to nextPos rather than tokenEnd skips over the matched separator.
			this.position = this.nextPos;
			return substr.trim();
		}
	}

	private void findNextDelimiter(String... delimiters)
	{
		this.tokenEnd = 10000;
		this.nextPos = -1;
		boolean flag = CatalogItemBase.isUnflagged();
		int found;
		int i = 0;

		while (true)
		{
			if (i >= delimiters.length)
			{
				found = this.text.indexOf(";", this.position);
				break;
			}

			String delim = delimiters[i];
			found = this.text.indexOf(delim, this.position);
			if (flag)
			{
				break;
			}

			if (found < this.tokenEnd)
			{
				this.tokenEnd = found;
				this.nextPos = this.tokenEnd + delim.length();
			}

			i++;
		}

		if (found < this.tokenEnd)
		{
			this.tokenEnd = found;
			this.nextPos = this.tokenEnd + 1;
		}
	}
}
