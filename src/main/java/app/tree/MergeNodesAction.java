/*
 * Builds a new card from two or more selected cards. It gathers the cards under the selected tree
 * nodes and picks as base the one that comes first in the project's item order. It then builds a
 * card from that base and folds every other card's settings, items, tags, attributes, comment and
 * links into it, then combines per-key values over all selected cards. The result goes to a
 * LoginForm with this action as callback, and onResult inserts it into the tree right after the
 * base card. selectedNodes, target and merged carry state from actionPerformed to onResult.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Класс, инкапсулирующий команду создания новой карточки путем слияния нескольких карточек
 */
class MergeNodesAction extends AbstractAction implements Callback
{

	/**
	 * Cards gathered from the current selection; being a set, a card reached through several
	 * selected nodes counts once.
	 */
	private Set<ModuleNode> selectedNodes;
	/**
	 * Base card, the earliest selected card in project order; onResult places the new card right
	 * after it.
	 */
	private ModuleNode target;
	/**
	 * Card under construction, built from target and filled in by actionPerformed and the merge
	 * helpers.
	 */
	private ModuleNode merged;

	final TreeViewFrame owner;

	private static final String[] STRINGS;
	static {
		String[] strings = new String[5];
		Arrays.fill(strings, "");
		// The second unpack starts at the count returned by the first, so both packed sources fill
		// consecutive slots of one array.
		int count = unpack("", (char) 14, 60, strings, 0);
		unpack("", (char) 12, 94, strings, count);
		STRINGS = strings;
	}

	// Разбирает упакованную строку на части с префиксом длины и расшифровывает каждую
	private static int unpack(String packed, char firstLength, int seed, String[] out, int count)
	{
		int length = packed.length();
		char partLength = firstLength;
		int pos = -1;
		while (length > 0) {
			pos++;
			out[count++] = decode(packed.substring(pos, pos + partLength), seed);
			pos += partLength;
			if (pos >= length) return count;
			partLength = packed.charAt(pos);
		}
		// Reached only when packed is empty: nothing is written and count is returned as given.
		return count;
	}

	/**
	 * XORs each char with seed ^ mask, where mask cycles through seven fixed values by i % 7;
	 * applying it twice with the same seed restores the input. The result is interned.
	 */
	private static String decode(String part, int seed)
	{
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 127; break;
			case 1: mask = 27; break;
			case 2: mask = 76; break;
			case 3: mask = 27; break;
			case 4: mask = 1; break;
			case 5: mask = 11; break;
			default: mask = 122; break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

	MergeNodesAction(TreeViewFrame o)
	{
		owner = o;
		TextUtil.setActionName(this, STRINGS[3]);
		setEnabled(!owner.isReadOnly());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A non-negative limit stops the merge once the project already holds that many items,
		// e.g. limit 100 with 100 items; a negative limit never stops it.
		int i = TextUtil.parseCount(STRINGS[1]);
		if (i >= 0 && owner.getProject().getItemCount() >= i) return;
		selectedNodes = new HashSet<ModuleNode>();
		// One selected tree node can stand for several cards, so collectItemsOf expands it and the
		// set drops repeats.
		for (DefaultMutableTreeNode n: owner.getSelectedNodes()) {
			Object o = n.getUserObject();
			Set<ModuleNode> items = owner.collectItemsOf(o);
			selectedNodes.addAll(items);
		}
		// Fewer than two distinct cards leaves nothing to merge.
		if (selectedNodes.size() < 2) return;
		target = findCommonTarget(selectedNodes);
		if (target == null) return;
		// Because merged starts from target, target itself is skipped below and only the other
		// cards are folded in.
		merged = new ModuleNode(target);
		for (ModuleNode j : selectedNodes) {
			if (j == target) continue;
			// категориальные ключи подпапки
			for (HeaderField p : j.getSettings().getEntries()) {
				merged.getSettings().add(p);
			}
			// иерархические связи
			merged.addItems(j.getItemSet().getItems());
			// теги
			merged.absorbTags(j);
			// свойства
			mergeProperty(merged, STRINGS[4], j);
			mergeProperty(merged, STRINGS[0], j);
			mergeProperty(merged, STRINGS[2], j);
			// техняя заметка
			String notes = StringUtil.merge(merged.getComment(), j.getComment());
			// A null result from StringUtil.merge keeps the current comment.
			if (notes != null) merged.setComment(notes);
			// сетевые связи получателю
			for (Map.Entry<ModuleNode, VariantWeights> entry: j.getIncomingLinks().entrySet()) {
				ModuleNode s = entry.getKey();
				VariantWeights stat = entry.getValue();
				// Every card s that links to j gets an equal link to merged, carrying j's weights.
				VariantWeights copy = new VariantWeights(s, merged, stat);
				s.setLinkTo(merged, copy);
			}
			// сетевые связи источнику
			for (Map.Entry<ModuleNode, VariantWeights> entry: j.getOutgoingLinks().entrySet()) {
				VariantWeights stat = entry.getValue();
				// Outgoing links keep j's destination but start from merged.
				VariantWeights copy = new VariantWeights(merged, stat.getDestination(), stat);
				merged.setLinkTo(stat.getDestination(), copy);
			}
		}
		// значения классификаторов
		for (CatalogKey ptype : NameRegistry.getEntries()) mergeSlot(ptype);
		for (Adjustment m : owner.getSettings().getStats().getItems()) mergeJoint(m);
		for (Record s : owner.getSettings().getBuffers().getItems()) mergeItem(s);
		// попробуем сохранить объект
		LoginForm dialog = new LoginForm(merged, this, owner.getFilePath(), owner.getFrame().getGraphicsConfiguration());
		owner.activate();
	}

	private void mergeProperty(ModuleNode target, String tag, ModuleNode o)
	{
		// For each attribute name found in either map, StringUtil.merge combines o's value with
		// target's and writes it into target's map in place; a null result leaves the entry
		// untouched. A missing map for tag makes keySet throw NullPointerException.
		Map<String, String> pu = target.getAttributes().get(tag);
		Map<String, String> po = o.getAttributes().get(tag);
		Set<String> names = new HashSet<String>();
		names.addAll(pu.keySet());
		names.addAll(po.keySet());
		for (String name : names) {
			String atr = StringUtil.merge(po.get(name), pu.get(name));
			if (atr != null) pu.put(name, atr);
		}
	}

	private ModuleNode findCommonTarget(Set<ModuleNode> grp)
	{
		// Returns the first project item found in grp, so the base is the earliest selected card
		// in project order, not the first one clicked; null when no project item is in grp.
		for (Iterator<ModuleNode> iter = owner.getProject().getAllItems().iterator(); iter.hasNext(); ) {
			ModuleNode o = iter.next();
			if (grp.contains(o)) return o;
		}
		return null;
	}

	private void mergeSlot(CatalogKey ptype)
	{
		// Magnitudes are folded with Quantity.max starting from null, key sets are unioned and
		// non-empty labels are joined with a blank line in the set's iteration order, e.g. "a",
		// "", "b" give "a\n\nb". Cards without a value are skipped; if none has one, merged keeps
		// what it had.
		Quantity symb = null;
		Set<Footnote> names = new HashSet<Footnote>();
		StringBuilder comment = new StringBuilder();
		for (ModuleNode j : selectedNodes) {
			Slot value = j.getValue(ptype);
			if (value == null) continue;
			symb = Quantity.max(owner.getSettings(), symb, value.pickMagnitude());
			names.addAll(value.getKeys());
			String notes = value.getLabel();
			if (notes != null && !notes.isEmpty()) {
				if (comment.length() > 0) comment.append('\n').append('\n');
				comment.append(notes);
			}
		}
		if (symb == null) return;
		Slot symb2 = new Slot(owner.getSettings(), symb, names, comment.toString());
		merged.setValue(ptype, symb2);
	}

	private void mergeJoint(Adjustment ptype)
	{
		// Same folding as mergeSlot, over position values keyed by an Adjustment.
		Quantity symb = null;
		Set<Footnote> names = new HashSet<Footnote>();
		StringBuilder comment = new StringBuilder();
		for (ModuleNode j : selectedNodes) {
			Slot value = j.getPositionValue(ptype);
			if (value == null) continue;
			symb = Quantity.max(owner.getSettings(), symb, value == null ? null : value.pickMagnitude());
			names.addAll(value.getKeys());
			String notes = value.getLabel();
			if (notes != null && !notes.isEmpty()) {
				if (comment.length() > 0) comment.append('\n').append('\n');
				comment.append(notes);
			}
		}
		if (symb == null) return;
		Slot symb2 = new Slot(owner.getSettings(), symb, names, comment.toString());
		merged.setPositionValue(ptype, symb2);
	}

	private void mergeItem(Record item)
	{
		// Values combine from CellValue.ANY, positions from null, choices are unioned, notes are
		// joined as in mergeSlot and weights are summed, e.g. 0.5 and 1.5 give 2.0. sign stays
		// null when no card has a value, and then nothing is stored.
		Adjustment sign = null;
		CellValue prev = CellValue.ANY;
		Set<Choice> keys = new HashSet<Choice>();
		double weight = 0;
		StringBuilder comment = new StringBuilder();
		for (ModuleNode j : selectedNodes) {
			Descriptor sv = j.getSettingValue(item);
			if (sv == null) continue;
			prev = CellValue.combine(prev, sv.getValue());
			sign = Adjustment.combine(sign, sv.getPosition());
			keys.addAll(sv.getChoices());
			weight += sv.getWeight();
			String notes = sv.getNote();
			if (notes != null && !notes.isEmpty()) {
				if (comment.length() > 0) comment.append('\n').append('\n');
				comment.append(notes);
			}
		}
		if (sign == null) return;
		Descriptor sv = new Descriptor(merged, item, sign, prev, weight);
		sv.getChoices().addAll(keys);
		sv.setNote(comment.toString());
		merged.putSettingValue(sv);
	}

	@Override
	public void onResult(int result)
	{
		// A result of 1, or a blank name, leaves the tree unchanged.
		if (result == 1) return;
		ModuleNode item = merged;
		ModuleNode item2 = target;
		if (item.getName() == null || item.getName().isEmpty()) return;
		// Добавить в дерево после item2
		DefaultMutableTreeNode parentNode = owner.getTree().findNode(item2.getContainer());
		// The new node goes under target's container at idx+1, directly after target's node.
		int idx = parentNode.getIndex(owner.getTree().findNode(item2));
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(item);
		owner.getTreeModel().insertNodeInto(newNode, parentNode, idx+1);
		owner.activate();
		owner.getTree().clearSelection();
		// Выбрать карточку
		for (ModuleNode o: selectedNodes) {
			owner.getTree().revealNode(o);
		}
	}
}
