/*
 * Serves as the abstract base of tree-model items, with static helpers that branch either on the
 * concrete type (TreeItem2 or Node) or on whether getBranch or getBody returns a value. A static
 * initializer fills a text table that supplies the log messages, a fallback title and the dump
 * formats. The propagate methods write YES/NO decisions into the Assignment that Tab keeps for
 * each NodeGroup, moving down child scopes or copying from the parent scope. The evaluation
 * methods (update, applyResult, resultOf, score) hand work to the branch through the evaluator's
 * lookup and to the body through its scorer.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Base class for tree model item.
 */

public abstract class TreeNode2 {

	private static final String[] TEXTS;

	static {
		String[] _texts = new String[6];
		// Slots are prefilled so any index the blobs do not reach still reads as a non-null
		// string.
		Arrays.fill(_texts, "");
		int _count = 0;
		String _blob = "";
		int _blobLength = _blob.length();
		char _chunkLength = 0x22;
		int _pos = -1;
		int _key = 45;
		boolean _secondBlob = false;
		while (_blobLength > 0) {
			_pos++;
			// The loop reads length-prefixed chunks. The first length, 0x22 (34), is given, so the
			// first chunk spans indices 0 to 33. The character at index 34 holds the next length,
			// and the _pos++ here skips it, so the next chunk starts at 35.
			char[] _chars = _blob.substring(_pos, _pos + _chunkLength).toCharArray();
			int _index = 0;
			// the first character is decoded before the length check
			do {
				int _mask;
				switch (_index % 7) {
					case 0:
						_mask = 0x31;
						break;
					case 1:
						_mask = 0x20;
						break;
					case 2:
						_mask = 0x5d;
						break;
					case 3:
						_mask = 0x5c;
						break;
					case 4:
						_mask = 0x3e;
						break;
					case 5:
						_mask = 0x0d;
						break;
					default:
						_mask = 0x04;
				}
				_chars[_index] = (char) (_chars[_index] ^ (_key ^ _mask));
				_index++;
			} while (_index < _chars.length);
			_texts[_count++] = new String(_chars).intern();
			_pos += _chunkLength;
			if (_pos < _blobLength) {
				_chunkLength = _blob.charAt(_pos);
				continue;
			}
			// After the first blob runs out, the loop switches once to a second blob with its own
			// key and starting chunk length. After the second blob it stops.
			if (_secondBlob) {
				break;
			}
			_blob = "";
			_blobLength = _blob.length();
			_chunkLength = 0x02;
			_pos = -1;
			_key = 0x78;
			_secondBlob = true;
		}
		TEXTS = _texts;
	}

	public abstract NodeKind getSpec();
	public abstract void setSpec(NodeKind spec);

	/**
	 * The node must not be null, because the fallback calls node.getClass(). Types other than
	 * TreeItem2 and Node get logged and treated as having no children.
	 */
	public static List<? extends TreeNode2> getChildren(TreeNode2 node) {
		if (node instanceof TreeItem2) {
			return ((TreeItem2) node).getChildren();
		}
		if (node instanceof Node) {
			return ((Node) node).getChildren();
		}

		DebugLog.logPair(TEXTS[3], node.getClass());
		return Collections.emptyList();
	}

	public static boolean hasChildren(TreeNode2 node) {
		return !getChildren(node).isEmpty();
	}

	public static String getTitle(TreeNode2 node) {
		if (node instanceof TreeItem2) {
			return ((TreeItem2) node).getText();
		}
		if (node instanceof Node) {
			return ((Node) node).getText();
		}
		DebugLog.logPair(TEXTS[5], node.getClass());
		return TEXTS[4];
	}

	/**
	 * The branch takes priority over the body. If neither is present, the class is logged and null
	 * is returned.
	 */
	public static ItemSet getStyleFor(TreeNode2 node, NodeGroup scope) {
		TreeItem2 _branch = node.getBranch();
		if (_branch != null)
			return _branch.resolveStyle(scope);

		ConfigNode _leaf = node.getBody();
		if (_leaf != null)
			return _leaf.resolveStyle(scope);

		DebugLog.logPair(TEXTS[1], node.getClass());
		return null;
	}

	public static void appendTree(StringBuilder _out, TreeNode2 _item) {
		if (_item == null)
			return;

		TreeItem2 _branch = _item.getBranch();
		if (_branch != null) {
			appendTree(_out, _branch);
			return;
		}
		// When an item has no branch, it must be a Node, or this cast throws ClassCastException.
		Node _node = (Node) _item;
		switch (_node.getSpec()) {
			case Node:
			case Root:
			case Catalog:
				appendTree(_out, _node);
				break;

			case NodeDef:
				appendTree(_out, _node.getBranch());
				break;

			case NodeGroup:
			case NodeText:
				appendTree(_out, _node.getBody());
				break;
		}
	}

	private static void appendTree(StringBuilder _out, TreeItem2 _branch) {
		TreeItem2 _parent = _branch.getParentNode();
		if (_parent != null)
			appendTree(_out, _parent);
		// Ancestors are appended first through the recursion, so the output lists the root first
		// and this item last, one per line.
		_out.append(_branch).append('\n');
	}

	private static void appendTree(StringBuilder _out, Node _node) {
		Node _parent = _node.getParentNode();
		if (_parent != null)
			appendTree(_out, _parent);
		_out.append(_node).append('\n');
	}

	public static int dumpTree(StringBuilder _out, TreeNode2 _item) {
		if (_item == null)
			return 0;

		if (_item instanceof TreeItem2) {
			return dumpBranch(_out, (TreeItem2) _item);
		}
		Node _node = (Node) _item;
		switch (_node.getSpec()) {
			case Node:
			case Root:
			case Catalog:
				return dumpNode(_out, _node);

			case NodeDef:
				return dumpBranch(_out, _node.getBranch());

			case NodeGroup:
			case NodeText:
				return dumpNode(_out, _node.getBody());
		}
		return 0;
	}

	/**
	 * Gives the nesting level of the branch: the root is 0 and each level adds 1. The format gets
	 * 30 per level, so depth 2 passes 60. The returned level lets the caller add one for its own
	 * line.
	 */
	private static int dumpBranch(StringBuilder _out, TreeItem2 _branch) {
		int _nesting = 0;
		TreeItem2 _parent = _branch.getParentNode();
		if (_parent != null)
			_nesting = 1 + dumpBranch(_out, _parent);
		_out.append(String.format(TEXTS[2], _nesting * 30, _branch));
		return _nesting;
	}

	private static int dumpNode(StringBuilder _out, Node _node) {
		int _nesting = 0;
		Node _parent = _node.getParentNode();
		if (_parent != null)
			_nesting = 1 + dumpNode(_out, _parent);
		_out.append(String.format(TEXTS[0], _nesting * 30, _node));
		return _nesting;
	}

	public abstract void apply(Layout layout);

	public abstract void setFlag(ItemAttribute flag);

	public abstract Layout getLayout();

	public abstract int getDepth();

	public abstract void attach(NodeGroup scope, ItemSet parentStyle);

	public Node asLeaf() {
		return this instanceof Node ? (Node) this : null;
	}

	public LinkNode asBranchOrNull() {
		return this instanceof LinkNode ? (LinkNode) this : null;
	}

	public ObjectRef asTextOrNull() {
		return this instanceof ObjectRef ? (ObjectRef) this : null;
	}

	public abstract ConfigNode getBody();
	public abstract TreeItem2 getBranch();

	public abstract String getKey();

	public abstract boolean isVisible();
	public abstract boolean isExpanded();

	public abstract ItemSet resolveStyle(NodeGroup scope);

	public abstract void accept(Assignment asg, NodeGroup scope, boolean deep);

	public final void propagate(Tab _ts, NodeGroup _scope, Decision _state) {
		int _neg = Workspace.getFlag();

		// YES stores true. NO stores false and, when the workspace flag is zero, re-reads the
		// decision from the assignment. A null state is taken entirely from the assignment.
		Assignment _asg = _ts.styleFor(_scope);
		if (_state != null) {
			if (_state == Decision.YES) {
				_asg.assign(this, true);
			}
			if (_state == Decision.NO) {
				_asg.assign(this, false);
				if (_neg == 0) _state = _asg.decide(this);
			}
		} else _state = _asg.decide(this);

		// Only YES or NO decisions are pushed into child scopes. Any other decision skips that
		// step.
		if (_state == Decision.YES) {
			propagateDown(_ts, _scope, _state);
			if (_neg != 0) return;
		}
		if (_state == Decision.NO) {
			propagateDown(_ts, _scope, _state);
			if (_neg != 0) return;
		}

		for (TreeNode2 item: getChildren(this)) {
			item.propagate(_ts, _scope, _asg.decide(item));
			if (_neg == 0) return;
		}
	}

	private void propagateDown(Tab _ts, NodeGroup _scope, Decision _state) {
		int _neg = Workspace.getDepth();

		Iterator<NodeGroup> _it = _scope.getChildren().iterator();
		while (_it.hasNext()) {
			NodeGroup _next = _it.next();
			// Every descendant scope receives true unless the state is NO, visited depth-first.
			_ts.styleFor(_next).assign(this, _state != Decision.NO);
			propagateDown(_ts, _next, _state);
			if (_neg != 0) return;
		}
	}

	public final void propagateFromParent(Tab _ts, NodeGroup _scope) {
		int _neg = Workspace.getFlag();

		ConfigNode _body = getBody();
		// Items whose body is dirty keep their own assignment and ignore the parent scope.
		if (_body != null && _body.isDirty()) return;

		NodeGroup _parent = _scope.getParent();
		// A root scope has no parent to copy from, so nothing happens.
		if (_parent == null) return;

		Assignment _pa = _ts.styleFor(_parent);
		Assignment _asg = _ts.styleFor(_scope);

		// Only YES or NO from the parent is copied. Any other decision leaves this scope's
		// assignment as it is.
		Decision _state = _pa.decide(this);
		if (_state == Decision.YES)
			_asg.assign(this, true);
		if (_state == Decision.NO)
			_asg.assign(this, false);

		for (TreeNode2 _item: getChildren(this)) {
			_item.propagateFromParent(_ts, _scope);
			if (_neg == 0) return;
		}
	}

	public abstract Icon getIcon();
	public abstract String getText();
	public abstract String getTooltip();

	public abstract void writeTo(CompactXmlWriter _output, String _lang);

	public abstract void dispose(NodeGroup scope);

	public abstract void release(NodeGroup scope);

	public abstract int getIndex();
	public abstract TreeNode2 getParentNode();

	/**
	 * Unlike resultOf, this runs both the branch and the body steps when both are present.
	 */
	public void update(Evaluator eval, Record _rs, boolean _extend, boolean _empty) {
		TreeItem2 _branch = getBranch();
		if (_branch != null)
			eval.getLookup().propagate(_branch, _rs, _empty);

		ConfigNode _body = getBody();
		if (_body != null)
			_body.update(eval.getScorer(), _rs, _extend, _empty);
	}

	public void applyResult(Evaluator eval, Record _rs, CellValue _value) {
		TreeItem2 _branch = getBranch();
		if (_branch != null)
			eval.getLookup().assignStrength(_branch, _rs, _value, false);

		ConfigNode _body = getBody();
		if (_body != null)
			_body.applyResult(eval.getScorer(), _rs, _value);
	}

	/**
	 * The branch result wins over the body. Null means neither is present.
	 */
	public CellValue resultOf(Evaluator eval, Record _rs) {
		TreeItem2 _branch = getBranch();
		if (_branch != null)
			return eval.getLookup().strengthOf(_branch, _rs);

		ConfigNode _body = getBody();
		if (_body != null)
			return _body.resolveMode(eval.getScorer(), _rs);

		return null;
	}

	/**
	 * Any exception from the lookup or the body estimate yields 0.0, the same as a missing body.
	 */
	public double score(ScoreEvaluator2 eval, Record _rs) {
		try {
			TreeItem2 _branch = getBranch();
			if (_branch != null)
				return eval.getLookup().weightOf(_branch, _rs);

			ConfigNode _body = getBody();
			return _body == null ? 0.0 : _body.estimate(eval, _rs);

		} catch (Exception _ex) {
			return 0.0;
		}
	}

	public static boolean isBodyPresent(TreeNode2 node) {
		if (node == null)
			return false;

		if (node.getBody() == null)
			return false;

		// Returns true only when a body exists and is pinned.
		return node.getBody().isPinned();
	}

	public abstract boolean isSelectable();

	public static boolean hasOptions(TreeNode2 item, Workspace space) {
		if (item == null)
			return false;

		// Returns false whenever the preferences editor holds no entries, before the item is
		// looked at. After that, a branch is checked for references and otherwise a body for
		// ancestors.
		if (space.getPreferencesEditor().getCount() == 0)
			return false;

		TreeItem2 _branch = item.getBranch();
		if (_branch != null)
			return _branch.getReferences().length > 0;

		ConfigNode _leaf = item.getBody();
		if (_leaf != null)
			return _leaf.getAncestors().length > 0;

		return false;
	}

	public static boolean hasOptionsFor(TreeNode2 item, NodeGroup scope) {
		if (item == null)
			return false;

		// A scope with no items of its own never offers options. Otherwise the check defers to the
		// scope owner's workspace.
		if (scope.hasNoOwnItems())
			return false;

		return hasOptions(item, scope.getOwner());
	}

	public abstract void accept(Match match);

	public abstract int getSize(int default_);

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean isDefault() {
		return false;
	}
}
