package app.tree;

import java.util.Arrays;

public class NodeLoader2 {

  private static final String[] names;

  static {
    // Each packed string holds chunks; the first chunk is 6 chars long,
    // every further chunk is preceded by a char giving its length.
    String[] decoded = new String[18];
    Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int key = 14;
    boolean firstPart = true;
    char len = '\u0006';
    int pos = -1;
    while (packed.length() > 0) {
      pos++;
      decoded[count++] = decode(packed.substring(pos, pos + len), key);
      pos += len;
      if (pos < packed.length()) {
        len = packed.charAt(pos);
        continue;
      }
      if (!firstPart) {
        break;
      }
      firstPart = false;
      packed = "";
      key = 79;
      len = '\u0006';
      pos = -1;
    }
    names = decoded;
  }

  private static String decode(final String chunk, final int key) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 32;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 49;
          break;
        case 3:
          mask = 92;
          break;
        case 4:
          mask = 6;
          break;
        case 5:
          mask = 112;
          break;
        default:
          mask = 19;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  public static void loadNodes(final Node2 root) {
    boolean release = Evaluator.isRelease();

    for (final Node2 nodeData : root.getElementsByAnyTag(names[9])) {
      TreeItem2 node = buildNode(nodeData);
      if (node == null && release) {
        continue;
      }

      TreeItem2 anchor = findNodeByAttr(nodeData, names[11]);
      if (anchor != null) {
        TreeItem2 parent = anchor.getParentNode();
        parent.insertChild(parent.getChildren().indexOf(anchor) + 1, node);
        if (release) {
          continue;
        }
      }

      TreeItem2 parent = findNodeByAttr(nodeData, names[3]);
      if (parent != null) {
        parent.insertChild(-1, node);
        if (release) {
          continue;
        }
      }

      TreeItem2 sibling = findNodeByAttr(nodeData, names[4]);
      if (sibling != null) {
        TreeItem2 sibParent = sibling.getParentNode();
        sibParent.insertChild(sibParent.getChildren().indexOf(sibling), node);
        if (release) {
          continue;
        }
      }

      ResourceHub.getDefaultCatalog().addNode(node);

      if (!release) {
        break;
      }
    } // nodeData loop
  } // loadNodes


  private static TreeItem2 buildNode(final Node2 nodeData) {
    boolean release = Evaluator.isRelease();
    TreeItem2 node = null;

    try {
      String label = nodeData.getAttr(names[15]);
      if (StringUtil.isBlank(label)) {
        return null;
      }

      node = new TreeItem2(label);
      node.setText(nodeData.getText());

      String[] nd = names;

      if (nodeData.hasAttr(nd[0])) {
        node.setImportance(Severity.fromCode(nodeData.getIntAttr(nd[13], Severity.IMPORTANT.ordinal())));
      }

      // outside release mode the first tag of a block jumps past the next block
      build: {
        toChildren: {
          toClose: {
            toOpen: {
              if (nodeData.hasAttr(nd[10])) {
                SettingsNode block = getOrCreateBlock(node);
                for (String tag : nodeData.getAttr(nd[14]).split(nd[16])) {
                  block.onBegin(tag.trim());
                  if (!release) {
                    break toOpen;
                  }
                } // tag loop
              }

              nd = names;

              if (nodeData.hasAttr(nd[1])) {
                SettingsNode block = getOrCreateBlock(node);
                for (String tag : nodeData.getAttr(nd[12]).split(nd[2])) {
                  block.onEnd(tag.trim());
                  if (!release) {
                    break toClose;
                  }
                } // tag loop
              }
            }

            nd = names;

            if (nodeData.hasAttr(nd[17])) {
              SettingsNode block = getOrCreateBlock(node);
              for (String tag : nodeData.getAttr(nd[5]).split(nd[2])) {
                block.onOpen(tag.trim());
                if (!release) {
                  break toChildren;
                }
              } // tag loop
            }
          }

          nd = names;

          if (nodeData.hasAttr(nd[7])) {
            SettingsNode block = getOrCreateBlock(node);
            for (String tag : nodeData.getAttr(nd[8]).split(nd[2])) {
              block.onClose(tag.trim());
              if (!release) {
                break build;
              }
            } // tag loop
          }
        }

        for (final Node2 child : nodeData.getElementsByTag(names[6])) {
          TreeItem2 childNode = buildNode(child);
          if (!release) {
            return childNode;
          }
          if (childNode != null) {
            ResourceHub.getDefaultCatalog().insertNode(node, childNode);
          }
        }
      }

    } catch (Exception e) {
      DebugLog.unwrap(e);
    }
    return node;
  }

  private static SettingsNode getOrCreateBlock(TreeItem2 node) {
    SettingsNode block = node.getSettings();
    if (block == null) {
      block = new RuleSelector();
      node.setSettings(block);
    }
    return block;
  }

  private static TreeItem2 findNodeByAttr(final Node2 nodeData, final String attrName) {
    String id = nodeData.getAttr(attrName);
    if (StringUtil.isBlank(id)) {
      return null;
    }
    return ResourceHub.findItem(id);
  }

}
