/*
 * Supplies a cell's option list and computes its value by evaluating the context's node against
 * the current top record. The constructor fills the option map once, from eleven fee indexes when
 * the workspace is editable or from the controller's quantities otherwise. getValue resolves the
 * record, key and node, then dispatch uses Display.isPro() to choose between two solvers. Each
 * solver is fetched from the workspace on first use and kept in a field. Editable workspaces yield
 * a cash flow, with null replaced by Fee.EMPTY, and others yield a quantity, with null replaced by
 * Quantity.zero().
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

class SumValue extends CellValue2 {

	private final OptionMap options;

	public SumValue(ActionContext context) {
		super(context);
		final Workspace workspace = context.getWorkspace();
		if (workspace.isEditable()) {
			options = new OptionMap(TextUtil.lookup(names[0]), false);
			// Maps each index from 0 through 10 to its Fee key, eleven entries in all.
			for (int i = 0; i < 11; i++) {
				options.put(Fee.ofIndex(i), i);
			}
		} else {
			options = new OptionMap(TextUtil.lookup(names[1]), true);
			ArgList argList = workspace.getController();
			// Each controller quantity is keyed by its text form and stored with its double value.
			for (int i = 0; i < argList.size(); i++) {
				Quantity input = argList.getQuantity(i);
				options.put(input.toString(), input.getDoubleValue());
			}
		}
	}

	@Override
	boolean isEmpty() {
		return true;
	}

	@Override
	OptionMap getDefinition() {
		return options;
	}

	/**
	 * Both solvers stay null until their evaluate method first runs; after that the same instance
	 * is reused for every call.
	 */
	private CandidateSolver interpreter;

	private CandidateSolver compiler;

	@Override
	Object getValue() {
		Record top = getTopFrame();
		// A sentinel record stands for no frame, so null is passed to the solvers in its place.
		if (top.isSentinel()) {
			top = null;
		}
		ThreatEntry context = getContext();
		ModuleNode input = getInput();
		// Evaluation needs a node, so its absence raises an exception with the message looked up
		// from names[2].
		if (input == null) {
			throw new IllegalArgumentException(TextUtil.lookup(names[2]));
		}

		return dispatch(top, input, context);
	}

	private Object dispatch(Record top, ModuleNode input, ThreatEntry context) {
		return Display.isPro() ? evaluateCompiled(top, input, context) : evaluateInterpreted(top, input, context);
	}

	private Object evaluateInterpreted(Record top, ModuleNode input, ThreatEntry context) {
		if (interpreter == null) {
			interpreter = this.context.getWorkspace().getRenderer();
		}

		// Only this path passes the catalog scope; the compiled path works from the record, node
		// and key alone.
		CatalogKey space = getScope();
		if (this.context.getWorkspace().isEditable()) {
			// In an editable workspace the flow comes from getBounds; otherwise evaluateSum
			// produces a quantity.
			CashFlow flow = interpreter.getBounds(top, input, context, space);
			return flow == null ? Fee.EMPTY : flow;
		}
		Quantity item = interpreter.evaluateSum(top, input, context, space);
		return item == null ? (Object) Quantity.zero() : (Object) item;
	}

	private Object evaluateCompiled(Record top, ModuleNode input, ThreatEntry context) {
		if (compiler == null) {
			compiler = this.context.getWorkspace().getPrinter();
		}

		if (this.context.getWorkspace().isEditable()) {
			CashFlow flow = compiler.evaluateFlow(top, input, context);
			return flow == null ? Fee.EMPTY : flow;
		}
		Quantity q = compiler.evaluateValue(top, input, context);

		return q == null ? (Object) Quantity.zero() : (Object) q;
	}

	private ModuleNode getInput() {
		return context.getNode();
	}

	private ThreatEntry getContext() {
		return context.getKey();
	}

	private CatalogKey getScope() {
		return context.getCatalogKey();
	}

	private Record getTopFrame() {
		Record top = context.getRecord();
		// Falls back to the last workspace buffer item; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		if (top == null) {
			List nav = context.getWorkspace().getBuffers()
					.getItems();
			top = (Record) nav.get(nav.size() - 1);
		}
		return top;
	}

	/**
	 * Loaded once when the class loads. Entries 0 and 1 title the option map, and entry 2 is the
	 * missing-input message.
	 */
	private static final String[] names = loadNames();

	// Decodes the string table; after the first entry each entry is preceded by its length.
	private static String[] loadNames() {
		final String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		int decodedIndex = 0;
		String encoded = "";
		final int encodedLength = encoded.length();
		char wordLength = '\021';
		char[] chars;
		int keyOffset = -1;
		if (encodedLength > 0) do {
			keyOffset += 1;
			chars = encoded.substring(keyOffset, keyOffset + wordLength)
					.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 107;
					break;
				}
				chars[i] = (char) (chars[i] ^ (13 ^ mask));
				i++;
			} while (i < chars.length);
			decoded[(decodedIndex++)] = new String(chars).intern();
			keyOffset += wordLength;
			if (keyOffset < encodedLength)
				wordLength = encoded.charAt(keyOffset);
		} while (keyOffset < encodedLength);
		return decoded;
	}
}
