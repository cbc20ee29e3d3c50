package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Lets the user pick a set of items and stores the choice in the preferences.
 */

class ChooseItemsAction implements ActionListener
{
    ChooseItemsAction(ParameterPanel panel)
    {
        owner = panel;
        Context2 assets = ParameterPanel.getSettings(panel).getPages();
        String s = PreferenceStore.getStringForNode(ParameterPanel.getSettings(panel), strings[4], strings[1], null);
        if (s == null || s.length() == 0)
            return;
        ParameterPanel.getPermissions(panel).assetFilter.clear();
        for (String id : Splitter.split(s, ','))
        {
            ModuleNode asset = assets.findItem(id.trim());
            if (asset != null)
                ParameterPanel.getPermissions(panel).assetFilter.add(asset);
        }
    }

    public String getSummary()
    {
        if (ParameterPanel.getPermissions(owner).assetFilter.size() == ParameterPanel.getSettings(owner).getPages().getItemCount())
            return TextUtil.translate(strings[3]);
        if (ParameterPanel.getPermissions(owner).assetFilter.size() == 1)
            return "" + firstOf(ParameterPanel.getPermissions(owner).assetFilter).getName() + "";
        return String.valueOf(ParameterPanel.getPermissions(owner).assetFilter.size());
    }

    private ModuleNode firstOf(Set<ModuleNode> nodes)
    {
        return new ArrayList<ModuleNode>(nodes).get(0);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        GroupTree tree = new GroupTree(ParameterPanel.getSettings(owner), ParameterPanel.getPermissions(owner).assetFilter, false);
        OptionDialog dlg = new OptionDialog(TextUtil.translate(strings[2]), tree, owner.getGraphicsConfiguration());
        int rc = dlg.showDialog();
        if (rc != 0)
            return;
        ParameterPanel.getPermissions(owner).assetFilter.clear();
        ParameterPanel.getPermissions(owner).assetFilter.addAll(tree.getSelectedItems());
        ParameterPanel.getBrowseButton(owner).setText(getSummary());
        StringBuilder sb = new StringBuilder();
        for (ModuleNode asset : ParameterPanel.getPermissions(owner).assetFilter)
            sb.append(asset.getName()).append("");
        PreferenceStore.putStringForNode(ParameterPanel.getSettings(owner), strings[0], strings[2], sb.toString());
    }

    final ParameterPanel owner;

    private static final String[] strings;

    static
    {
        // decodes the string table, stored in two blocks with different keys
        int[] mask = {67, 46, 69, 79, 95, 85, 108};
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0006';
        int key = 41;
        boolean lastBlock = false;
        int pos = -1;
        while (dataLength > 0)
        {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = "".length();
            partLength = '\u0010';
            key = 79;
            lastBlock = true;
            pos = -1;
        }
        strings = decoded;
    }
}
