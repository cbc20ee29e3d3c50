/*
 * Handles the button that chooses which elements go into the owner's zone filter. The constructor
 * restores a stored choice from the preference store, actionPerformed lets the user edit it in a
 * tree dialog and saves it back, and describeSelection turns the filter into the button caption.
 * The filter set lives in the owner's permissions object, so this class clears and refills shared
 * state rather than keeping its own copy.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

class TagPicker implements ActionListener {
  final ParameterPanel owner;
  /**
   * Every element of every category's channel, gathered once; its size is what describeSelection
   * compares against to detect that everything is chosen.
   */
  private final List<Element> selectedTags;
  
  TagPicker(ParameterPanel owner) {
    this.owner = owner;
    SignatureVisitor.isLive();
    // The filter is emptied first so that, when no preference is stored, the picker starts with
    // nothing selected.
    ParameterPanel.getPermissions(owner).zoneFilter.clear();
    selectedTags = new ArrayList();
    // When zones are not allowed this list stays empty, so the all-selected case in
    // describeSelection then matches only an empty filter.
    if (ParameterPanel.getPermissions(owner).allowsZones())
      for (Category category : Category.values()) {
        Bundle bundle = ParameterPanel.getSettings(owner).getChannel(category);
        selectedTags.addAll(bundle.getElements());
      } 
    String value = PreferenceStore.getStringForNode(ParameterPanel.getSettings(owner), labels[3], labels[2], null);
    if (value == null || value.length() == 0)
      return; 
    ParameterPanel.getPermissions(owner).zoneFilter.clear();
    // Names are trimmed and looked up only in the LOG channel; a name with no match is skipped, so
    // a stale preference just gives a smaller filter.
    for (String name : Splitter.split(value, ',')) {
      Element element = ParameterPanel.getSettings(owner).getChannel(Category.LOG).find(name
          .trim());
      if (element != null)
        ParameterPanel.getPermissions(owner).zoneFilter.add(element); 
    } 
  }
  
  public String describeSelection() {
    // Compares counts, not contents: 4 chosen out of 4 known shows the translated label, 1 shows
    // that element's name, and 3 out of 10 shows "3".
    if (ParameterPanel.getPermissions(owner).zoneFilter.size() == selectedTags.size())
      return TextUtil.translate(labels[1]); 
    if (ParameterPanel.getPermissions(owner).zoneFilter.size() == 1)
      return "" + firstOf(ParameterPanel.getPermissions(owner).zoneFilter).getName() + ""; 
    return String.valueOf(ParameterPanel.getPermissions(owner).zoneFilter.size());
  }
  
  /**
   * Called only when the set holds exactly one element, so the copied list is never empty there
   * and iteration order does not matter.
   */
  private Element firstOf(Set<Element> set) {
    List<Element> list = new ArrayList(set);
    return list.get(0);
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    SignatureVisitor.isLive();
    GroupTree2 tree = new GroupTree2(ParameterPanel.getSettings(owner), ParameterPanel.getPermissions(owner).zoneFilter);
    // Option type 2 gives OK and Cancel buttons and message type -1 a plain dialog. Any result
    // other than 0, the OK result, leaves the filter untouched, and that includes closing the
    // window.
    if (JOptionPane.showConfirmDialog(owner, new SizedTaskScrollPane(this, tree, tree), TextUtil.translate(labels[0]), 2, 
        -1) != 0)
      return; 
    // The shared filter is changed in place, not reassigned, so everything holding the owner's set
    // sees the new selection.
    ParameterPanel.getPermissions(owner).zoneFilter.clear();
    ParameterPanel.getPermissions(owner).zoneFilter.addAll(tree.getSelection());
    ParameterPanel.getRefreshButton(owner).setText(describeSelection());
    // Element names are concatenated in the set's iteration order and written to the preference
    // store for the owner's settings node.
    StringBuilder stringBuilder = new StringBuilder();
    for (Element element : ParameterPanel.getPermissions(owner).zoneFilter)
      stringBuilder.append(element.getName()).append("");
    PreferenceStore.putStringForNode(ParameterPanel.getSettings(owner), labels[4], labels[2], stringBuilder.toString());
  }
  
  private static final String[] labels = new String[5];
  
  static {
    Arrays.fill(labels, "");
    int count = unpack("", 5, 15, labels, 0);
    unpack("", 6, 40, labels, count);
  }
  
  // Decodes length-prefixed entries of data into target, starting at index; returns the next free index.
  private static int unpack(String data, int length, int key, String[] target, int index) {
    // Same length-prefixed layout as the other label tables: after each entry the next character
    // gives the following entry's length, and decoding ends when the position reaches the end of
    // data.
    int[] mask = { 72, 18, 79, 28, 27, 48, 62 };
    int position = 0;
    while (data.length() > 0) {
      char[] chars = data.substring(position, position + length).toCharArray();
      for (int k = 0; k < chars.length; k++)
        chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
      target[index++] = new String(chars).intern();
      position += length;
      if (position >= data.length())
        return index;
      length = data.charAt(position++);
    }
    return index;
  }
}
