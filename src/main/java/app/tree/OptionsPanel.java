package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Instances of the class {@code OptionsPanel} are operation panels that
 * allow the user to view and save current options.
 */

public class OptionsPanel extends JPanel {

  private final String title;

  /** The workspace where this panel is used. */
  private final Workspace settings;

  /** The internal tree of choices. */
  private JTree tree;

  /** Flag showing whether to include options for a theme group. */
  private boolean showThemeGroup;

  /** Flag showing whether to include options for a font size group. */
  private boolean showSizeGroup;

  /** Flag showing whether to include options for a layout group. */
  private boolean showLayoutGroup;

  /** Flag showing whether to include options for a speed group. */
  private boolean showSpeedGroup;

  /** Flag showing whether to include options for a mode group. */
  private boolean showModeGroup;

  /** Flag showing whether to include options for an order group. */
  private boolean showOrderGroup;

  /** Flag showing whether to include options for a menu group. */
  private boolean showMenuGroup;

  /** Flag showing whether to include options for an editor font group. */
  private boolean showFontGroup;

  /** Flag showing whether to include options for a result table group. */
  private boolean showTableGroup;

  /** Flag showing whether to include options for an align group. */
  private boolean showAlignGroup;

  /** Flag showing whether to include options for a check group. */
  private boolean showCheckGroup;

  /** Flag showing whether to include options for a year group. */
  private boolean showYearGroup;

  /** Flag showing whether to include options for a style group. */
  private boolean showStyleGroup;

  /** Flag showing whether to include options for a boxes group. */
  private boolean showBoxesGroup;

  /** Flag showing whether to include the flag box. */
  private boolean showFlagBox;

  /** Flag for a render group; not read when building the tree. */
  private boolean showRenderGroup;

  /** Flag showing whether to include options for a two-choice group. */
  private boolean showTwoChoiceGroup;

  /** Flag showing whether to include options for a character buttons group. */
  private boolean showCharGroup;

  /** Flag showing whether to include options for a page group. */
  private boolean showPageGroup;

  /** Flag showing whether to include options for a two-option group. */
  private boolean showTwoOptionGroup;

  /** Flag showing whether to include options for a plain option group. */
  private boolean showPlainGroup;

  /** Flag showing whether to include options for a color scheme group. */
  private boolean showColorGroup;

  private JRadioButton themeSystem;

  private JRadioButton themeLight;

  private JRadioButton themeDark;

  private JRadioButton sizeSmall;

  private JRadioButton sizeMedium;

  private JRadioButton sizeLarge;

  private JRadioButton sizeExtraLarge;

  private JRadioButton sizeAuto;

  private JRadioButton layoutGrid;

  private JRadioButton layoutList;

  private JRadioButton speedFast;

  private JRadioButton speedMedium;

  private JRadioButton speedSlow;

  private JRadioButton modeOn;

  private JRadioButton modeOff;

  private JRadioButton orderFirst;

  private JRadioButton orderSecond;

  private JRadioButton menuLeft;

  private JRadioButton menuRight;

  private JRadioButton fontSmall;

  private JRadioButton fontLarge;

  private JRadioButton tableOn;

  private JRadioButton tableOff;

  private JRadioButton alignLeft;

  private JRadioButton alignRight;

  private JRadioButton yearFive;

  private JRadioButton yearSix;

  private JRadioButton styleA;

  private JRadioButton styleB;

  private JRadioButton twoChoiceA;

  private JRadioButton twoChoiceB;

  private JRadioButton[] charButtons;

  private JRadioButton[] numberButtons;

  private final Map<String, JCheckBox> boxesByName;

  private JCheckBox flagBox;

  private JCheckBox checkBox;

  private JRadioButton wideA;

  private JRadioButton wideB;

  private JRadioButton plainA;

  private JRadioButton plainB;

  private JRadioButton colorA;

  private JRadioButton colorB;

  private JRadioButton colorC;

  /* Constructors */

  /**
   * Creates a default panel for the given workspace.
   *
   * @param workspace the workspace whose settings are shown
   */
  public OptionsPanel(Workspace workspace) {

    super(new FlowLayout(FlowLayout.LEFT));

    // Save workspace

    title = strings[46];
    boxesByName = new HashMap<>();

    this.setBackground(Color.WHITE);
    settings = workspace;

    showThemeGroup = true;
    showLayoutGroup = true;
    showSizeGroup = true;
    showSpeedGroup = true;
    showModeGroup = true;
    showOrderGroup = true;
    showMenuGroup = true;
    showFontGroup = true;
    showTableGroup = true;
    showAlignGroup = true;
    showCheckGroup = true;
    showYearGroup = ResourceHub.hasMatchingItem();
    showStyleGroup = true;
    showBoxesGroup = true;
    showFlagBox = true;
    showRenderGroup = true;
    showTwoChoiceGroup = true;
    showCharGroup = true;
    showPageGroup = Versions.supports(2022);
    showTwoOptionGroup = true;
    showPlainGroup = true;
    showColorGroup = true;

    // Allow minimal set of options

    if (Display.isEnterprise()) {
      showThemeGroup = false;
      showLayoutGroup = false;
      showSizeGroup = false;
      showSpeedGroup = false;
      showModeGroup = false;
      showOrderGroup = false;
      showMenuGroup = false;
      showFontGroup = false;
      showTableGroup = false;
      showAlignGroup = false;
      showCheckGroup = false;
      showFlagBox = false;
      showTwoChoiceGroup = false;

      showCharGroup = true;
      showPageGroup = Versions.supports(2022);
    }

    // Disallow some options

    if (Display.isPro()) {
      showFlagBox = false;
      showOrderGroup = false;
      showRenderGroup = false;
      showTwoOptionGroup = false;

      showCharGroup = true;
      showPageGroup = Versions.supports(2022);
    }

    // Create hierarchy and tree of choices

    buildTree();
  }

  /**
   * Creates a custom panel for the given workspace, including only the
   * named groups.
   *
   * @param workspace the workspace whose settings are shown
   * @param items the names of items to be included
   */
  public OptionsPanel(Workspace workspace, String... items) {

    super(new FlowLayout(FlowLayout.LEFT));

    boolean flags = Flags.isSet();

    title = strings[46];
    boxesByName = new HashMap<>();

    settings = workspace;

    for (String name : items) {

      showThemeGroup |= name.equals(strings[85]);
      showSizeGroup |= name.equals(strings[43]);
      showLayoutGroup |= name.equals(strings[20]);
      showSpeedGroup |= name.equals(strings[2]);
      showModeGroup |= name.equals(strings[66]);
      showOrderGroup |= name.equals(strings[94]);
      showMenuGroup |= name.equals(strings[36]);
      showFontGroup |= name.equals(strings[62]);
      showTableGroup |= name.equals(strings[51]);
      showAlignGroup |= name.equals(strings[98]);
      showCheckGroup |= name.equals(strings[80]);
      showYearGroup |= name.equals(strings[77]);
      showStyleGroup |= name.equals(strings[4]);
      showBoxesGroup |= name.equals(strings[73]);
      showFlagBox |= name.equals(strings[18]);
      showRenderGroup |= name.equals(strings[84]);
      showTwoChoiceGroup |= name.equalsIgnoreCase(strings[74]);
      showCharGroup |= name.equalsIgnoreCase(strings[7]);
      showPageGroup |= name.equalsIgnoreCase(strings[37]);
      showPlainGroup |= name.equalsIgnoreCase(strings[25]);
      showColorGroup |= name.equalsIgnoreCase(strings[34]);
      showTwoOptionGroup |= name.equalsIgnoreCase(strings[52]);

      if (!flags) {
        return;
      }
    }

    // Create hierarchy and tree of choices

    buildTree();
  }

  /**
   * Builds the internal hierarchical tree of options.
   */
  @SuppressWarnings("unused")
  private void buildTree() {

    boolean flags = Flags.isSet();
    boolean noLimits = Display.isUnlicensed();
    int code, part1, part2;
    String name, text;

    setBackground(Color.WHITE);

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(TextUtil.lookup(strings[16]));

    code = TextUtil.versionCode();
    part1 = code / 100;
    part2 = code % 100;

    text = String.format(strings[32], part1, part2);
    root.add(new DefaultMutableTreeNode(text));

    PreferencesEditor rules = settings.getPreferencesEditor();

    // Add theme group

    if (showThemeGroup) {

      this.themeSystem = new JRadioButton(String.format(strings[27],
          TextUtil.lookup(strings[86]), TextUtil.lookup(strings[31])));
      themeLight = new JRadioButton(String.format(strings[96],
          TextUtil.lookup(strings[9]), TextUtil.lookup(strings[82])));
      themeDark = new JRadioButton(String.format(strings[10],
          TextUtil.lookup(strings[9]), TextUtil.lookup(strings[71]),
          TextUtil.lookup(strings[48])));

      this.themeSystem.setBackground(Color.WHITE);
      themeLight.setBackground(Color.WHITE);
      themeDark.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.themeSystem);
      usage.add(themeLight);
      usage.add(themeDark);

      themeChoice: {
        if (rules.getThemeMode() == 2) {
          themeDark.setSelected(true);
          if (flags) {
            break themeChoice;
          }
        }

        if (rules.getThemeMode() == 1) {
          themeLight.setSelected(true);
          if (!flags) {
            this.themeSystem.setSelected(true);
          }

        } else {
          this.themeSystem.setSelected(true);
        }
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[65]));
      root.add(group);

      group.add(new DefaultMutableTreeNode(this.themeSystem));
      group.add(new DefaultMutableTreeNode(themeLight));
      group.add(new DefaultMutableTreeNode(themeDark));

      if (noLimits) {
        this.themeSystem.setEnabled(false);
        themeLight.setEnabled(false);
        themeDark.setEnabled(false);
      }
    }

    // Add font size group

    if (showSizeGroup) {

      this.sizeSmall = new JRadioButton(TextUtil.lookup(strings[49]));
      this.sizeMedium = new JRadioButton(TextUtil.lookup(strings[55]));
      this.sizeLarge = new JRadioButton(TextUtil.lookup(strings[47]));
      this.sizeExtraLarge = new JRadioButton(TextUtil.lookup(strings[99]));
      this.sizeAuto = new JRadioButton(strings[95]);

      this.sizeSmall.setBackground(Color.WHITE);
      this.sizeMedium.setBackground(Color.WHITE);
      this.sizeLarge.setBackground(Color.WHITE);
      this.sizeExtraLarge.setBackground(Color.WHITE);
      this.sizeAuto.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.sizeSmall);
      usage.add(this.sizeMedium);
      usage.add(this.sizeLarge);
      usage.add(this.sizeExtraLarge);
      usage.add(this.sizeAuto);

      code = rules.getSize();
      this.sizeSmall.setSelected(code == 0);
      this.sizeMedium.setSelected(code == 1);
      this.sizeLarge.setSelected(code == 3);
      this.sizeExtraLarge.setSelected(code == 4);
      this.sizeAuto.setSelected(code == 2);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[67]));
      root.add(group);

      group.add(new DefaultMutableTreeNode(this.sizeSmall));
      group.add(new DefaultMutableTreeNode(this.sizeMedium));
      group.add(new DefaultMutableTreeNode(this.sizeLarge));
      group.add(new DefaultMutableTreeNode(this.sizeExtraLarge));
      group.add(new DefaultMutableTreeNode(this.sizeAuto));
    }

    // Add layout group

    if (showLayoutGroup) {

      this.layoutGrid = new JRadioButton(TextUtil.lookup(strings[90]));
      this.layoutList = new JRadioButton(TextUtil.lookup(strings[6]));

      this.layoutGrid.setBackground(Color.WHITE);
      this.layoutList.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.layoutGrid);
      usage.add(this.layoutList);

      code = rules.getLayout();
      this.layoutGrid.setSelected(code == 0);
      this.layoutList.setSelected(code == 1);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[59]));
      root.add(group);

      group.add(new DefaultMutableTreeNode(this.layoutGrid));
      group.add(new DefaultMutableTreeNode(this.layoutList));
    }

    // Add speed group

    if (showSpeedGroup) {

      this.speedFast = new JRadioButton(TextUtil.lookup(strings[89]));
      this.speedMedium = new JRadioButton(TextUtil.lookup(strings[54]));
      this.speedSlow = new JRadioButton(TextUtil.lookup(strings[0]));

      this.speedFast.setBackground(Color.WHITE);
      this.speedMedium.setBackground(Color.WHITE);
      this.speedSlow.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.speedFast);
      usage.add(this.speedMedium);
      usage.add(this.speedSlow);

      this.speedFast.setSelected(rules.isSpeedFast());
      this.speedMedium.setSelected(rules.isSpeedMedium());
      this.speedSlow.setSelected(rules.isSpeedSlow());

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[79]));
      root.add(group);

      group.add(new DefaultMutableTreeNode(this.speedFast));
      group.add(new DefaultMutableTreeNode(this.speedMedium));
      group.add(new DefaultMutableTreeNode(this.speedSlow));

      if (noLimits) {
        this.speedFast.setEnabled(false);
        speedMedium.setEnabled(false);
        speedSlow.setEnabled(false);
      }
    }

    // Add style group

    if (showStyleGroup) {

      this.styleA = new JRadioButton(TextUtil.lookup(strings[100]));
      this.styleB = new JRadioButton(TextUtil.lookup(strings[64]));

      this.styleA.setBackground(Color.WHITE);
      this.styleB.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.styleA);
      usage.add(this.styleB);

      code = rules.getStyle();
      this.styleA.setSelected(code == 0);
      this.styleB.setSelected(code == 1);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[100]));
      root.add(group);

      group.add(new DefaultMutableTreeNode(this.styleA));
      group.add(new DefaultMutableTreeNode(this.styleB));
    }

    // Add box group and page group

    DefaultMutableTreeNode extraGroup;

    groups: {
      if (showBoxesGroup) {

        DefaultMutableTreeNode bufferGroup =
            new DefaultMutableTreeNode(TextUtil.lookup(strings[3]));
        root.add(bufferGroup);

        for (Record buffer : settings.getBuffers().getItems()) {

          name = buffer.getName();

          JCheckBox chosenBox = new JCheckBox(buffer.toString());
          chosenBox.setBackground(Color.WHITE);

          chosenBox.setSelected(rules.isBoxSelected(name));
          boxesByName.put(name, chosenBox);

          bufferGroup.add(new DefaultMutableTreeNode(chosenBox));

          // Without the flag the remaining groups go below the box group
          if (!flags) {
            extraGroup = bufferGroup;
            break groups;
          }
        }
      }

      if (showPageGroup) {

        numberButtons = new JRadioButton[4];

        ButtonGroup choices = new ButtonGroup();

        DefaultMutableTreeNode numberGroup =
            new DefaultMutableTreeNode(strings[24]);
        root.add(numberGroup);

        for (int i = 0; i < numberButtons.length; i++) {

          numberButtons[i] = new JRadioButton(String.valueOf(i));
          numberButtons[i].setBackground(Color.WHITE);

          choices.add(numberButtons[i]);

          if (rules.getPage() == i) {
            numberButtons[i].setSelected(true);
          }

          if (noLimits) {
            numberButtons[i].setSelected(false);
          }

          numberGroup.add(new DefaultMutableTreeNode(numberButtons[i]));

          if (!flags) break;
        }
      }

      // Add the group of further options

      extraGroup = new DefaultMutableTreeNode(TextUtil.lookup(strings[61]));
    }

    if (showCharGroup) {

      char letter;

      charButtons = new JRadioButton[strings[46].length()];

      ButtonGroup charChoices = new ButtonGroup();

      DefaultMutableTreeNode charGroup =
          new DefaultMutableTreeNode(strings[28]);
      extraGroup.add(charGroup);

      for (int i = 0; i < charButtons.length; i++) {

        letter = strings[46].charAt(i);

        if (!flags) break;

        charButtons[i] = new JRadioButton(letter == '\t' ? strings[76] : String.valueOf(letter));
        charButtons[i].setBackground(Color.WHITE);

        charChoices.add(charButtons[i]);

        if (rules.getSeparator() == letter) {
          charButtons[i].setSelected(true);
        }

        if (noLimits) {
          charButtons[i].setSelected(false);
        }

        charGroup.add(new DefaultMutableTreeNode(charButtons[i]));
      }
    }

    // Add further groups

    if (showTwoChoiceGroup) {

      this.twoChoiceA = new JRadioButton(Localizer.translate(strings[70]));
      this.twoChoiceB = new JRadioButton(Localizer.translate(strings[40]));

      this.twoChoiceA.setBackground(Color.WHITE);
      this.twoChoiceB.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.twoChoiceA);
      usage.add(this.twoChoiceB);

      twoChoice: {
        if (rules.getTwoChoice() == 1) {
          this.twoChoiceA.setSelected(true);
          if (flags) {
            break twoChoice;
          }
        }

        if (rules.getTwoChoice() == 2) {
          this.twoChoiceB.setSelected(true);
        }
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[15]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.twoChoiceA));
      group.add(new DefaultMutableTreeNode(this.twoChoiceB));

      if (noLimits) {
        this.twoChoiceA.setEnabled(false);
        twoChoiceB.setEnabled(false);
      }
    }

    if (showMenuGroup) {

      this.menuLeft = new JRadioButton(TextUtil.lookup(strings[35]));
      this.menuRight = new JRadioButton(TextUtil.lookup(strings[75]));

      this.menuLeft.setBackground(Color.WHITE);
      this.menuRight.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.menuLeft);
      usage.add(this.menuRight);

      code = rules.getMenu();
      this.menuLeft.setSelected(code == 0);
      this.menuRight.setSelected(code == 1);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[21]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.menuLeft));
      group.add(new DefaultMutableTreeNode(this.menuRight));

      if (noLimits) {
        this.menuLeft.setEnabled(false);
        menuRight.setEnabled(false);
      }
    }

    if (showFontGroup) {

      this.fontSmall = new JRadioButton(TextUtil.lookup(strings[72]));
      this.fontLarge = new JRadioButton(TextUtil.lookup(strings[83]));

      this.fontSmall.setBackground(Color.WHITE);
      this.fontLarge.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.fontSmall);
      usage.add(this.fontLarge);

      code = rules.getFont();
      this.fontSmall.setSelected(code == 0);
      this.fontLarge.setSelected(code == 1);

      DefaultMutableTreeNode group = new DefaultMutableTreeNode(
          String.format(strings[5], TextUtil.lookup(strings[41]), TextUtil.lookup(strings[21])));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.fontSmall));
      group.add(new DefaultMutableTreeNode(this.fontLarge));

      if (noLimits) {
        this.fontSmall.setEnabled(false);
        fontLarge.setEnabled(false);
      }
    }

    if (showPlainGroup) {

      this.plainA = new JRadioButton(TextUtil.lookup(strings[39]));
      this.plainB = new JRadioButton(TextUtil.lookup(strings[50]));

      this.plainA.setBackground(Color.WHITE);
      this.plainB.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.plainA);
      usage.add(this.plainB);

      plainChoice: {
        if (rules.getPlain() == 0) {
          this.plainA.setSelected(true);
          if (flags) {
            break plainChoice;
          }
        }

        if (rules.getPlain() == 1) {
          this.plainB.setSelected(true);
        }
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(strings[29]);
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.plainA));
      group.add(new DefaultMutableTreeNode(this.plainB));

      if (noLimits) {
        this.plainA.setEnabled(false);
        plainB.setEnabled(false);
      }
    }

    if (showColorGroup) {

      this.colorA = new JRadioButton(TextUtil.lookup(strings[78]));
      this.colorB = new JRadioButton(TextUtil.lookup(strings[12]));
      this.colorC = new JRadioButton(TextUtil.lookup(strings[69]));

      this.colorA.setBackground(Color.WHITE);
      this.colorB.setBackground(Color.WHITE);
      this.colorC.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.colorA);
      usage.add(this.colorB);
      usage.add(colorC);

      colorChoice: {
        if (rules.getColor() == 0) {
          this.colorA.setSelected(true);
          if (flags) {
            break colorChoice;
          }
        }

        if (rules.getColor() == 1) {
          this.colorB.setSelected(true);
          if (flags) {
            break colorChoice;
          }
        }
        if (rules.getColor() == 2) {
          this.colorC.setSelected(true);
        }
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[60]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.colorA));
      group.add(new DefaultMutableTreeNode(this.colorB));
      group.add(new DefaultMutableTreeNode(this.colorC));

      if (noLimits) {
        this.colorA.setEnabled(false);
        colorB.setEnabled(false);
        colorC.setEnabled(false);
      }
    }

    // Add mode group

    if (showModeGroup) {

      this.modeOn = new JRadioButton(TextUtil.lookup(strings[58]));
      this.modeOff = new JRadioButton(TextUtil.lookup(strings[45]));

      this.modeOn.setBackground(Color.WHITE);
      this.modeOff.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.modeOn);
      usage.add(this.modeOff);

      if (rules.isModeOn()) {
        this.modeOn.setSelected(true);
        if (!flags) {
          this.modeOff.setSelected(true);
        }
      } else {
        this.modeOff.setSelected(true);
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[13]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.modeOn));
      group.add(new DefaultMutableTreeNode(this.modeOff));

      if (noLimits) {
        this.modeOn.setEnabled(false);
        modeOff.setEnabled(false);
      }
    }

    // Add table group

    if (showTableGroup && !noLimits) {

      this.tableOn = new JRadioButton(TextUtil.lookup(strings[44]));
      this.tableOff = new JRadioButton(TextUtil.lookup(strings[87]));

      this.tableOn.setBackground(Color.WHITE);
      this.tableOff.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.tableOn);
      usage.add(this.tableOff);

      code = rules.getTable();
      this.tableOn.setSelected(code == 0);
      this.tableOff.setSelected(code == 1);

      DefaultMutableTreeNode group = new DefaultMutableTreeNode(
          String.format(strings[81], TextUtil.lookupCased(strings[56], TextCase.Lower), TextUtil.lookup(strings[97])));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.tableOn));
      group.add(new DefaultMutableTreeNode(this.tableOff));
    }

    if (showFlagBox) {

      this.flagBox = new JCheckBox(TextUtil.lookup(strings[92]));
      this.flagBox.setBackground(Color.WHITE);

      flagBox.setSelected(rules.isFlagged());

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[92]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.flagBox));

      if (noLimits) {
        this.flagBox.setEnabled(false);
      }
    }

    // Add order group

    if (showOrderGroup) {

      this.orderFirst = new JRadioButton(TextUtil.lookup(strings[22]));
      this.orderSecond = new JRadioButton(TextUtil.lookup(strings[1]));

      this.orderFirst.setBackground(Color.WHITE);
      this.orderSecond.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.orderFirst);
      usage.add(this.orderSecond);

      boolean second = rules.isOrderSecond();
      this.orderFirst.setSelected(second == false);
      this.orderSecond.setSelected(second == true);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[93]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.orderFirst));
      group.add(new DefaultMutableTreeNode(this.orderSecond));

      if (noLimits) {
        this.orderFirst.setEnabled(false);
        orderSecond.setEnabled(false);
      }
    }

    if (showTwoOptionGroup) {

      this.wideA = new JRadioButton(TextUtil.lookup(strings[63]));
      this.wideB = new JRadioButton(TextUtil.lookup(strings[88]) + strings[38] +
          TextUtil.lookup(strings[63]));

      this.wideA.setBackground(Color.WHITE);
      this.wideB.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.wideA);
      usage.add(this.wideB);

      wideChoice: {
        if (rules.getWide() == 0) {
          this.wideA.setSelected(true);
          if (flags) {
            break wideChoice;
          }
        }

        if (rules.getWide() == 1) {
          this.wideB.setSelected(true);
        }
      }

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[30]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.wideA));
      group.add(new DefaultMutableTreeNode(this.wideB));

      if (noLimits) {
        this.wideA.setEnabled(false);
        wideB.setEnabled(false);
      }
    }

    // Add align group

    if (showAlignGroup) {

      this.alignLeft = new JRadioButton(strings[33]);
      this.alignRight = new JRadioButton(strings[14]);

      this.alignLeft.setBackground(Color.WHITE);
      this.alignRight.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.alignLeft);
      usage.add(this.alignRight);

      code = rules.getAlign();
      this.alignLeft.setSelected(code == 0);
      this.alignRight.setSelected(code == 3);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[26]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.alignLeft));
      group.add(new DefaultMutableTreeNode(this.alignRight));

      if (noLimits) {
        this.alignLeft.setEnabled(false);
        alignRight.setEnabled(false);
      }
    }

    // Add check group

    if (showCheckGroup) {

      checkBox = new JCheckBox(strings[68]);
      this.checkBox.setBackground(Color.WHITE);

      checkBox.setSelected(rules.isChecked());

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(strings[91]);
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(checkBox));

      if (noLimits) {
        checkBox.setEnabled(false);
      }
    }

    // Add year group

    if (showYearGroup) {

      this.yearFive = new JRadioButton(String.format(strings[23],
          TextUtil.lookup(strings[57]), 5));
      this.yearSix = new JRadioButton(String.format(strings[42],
          TextUtil.lookup(strings[19]), 6));

      this.yearFive.setBackground(Color.WHITE);
      this.yearSix.setBackground(Color.WHITE);

      ButtonGroup usage = new ButtonGroup();

      usage.add(this.yearFive);
      usage.add(this.yearSix);

      code = rules.getYear();
      this.yearFive.setSelected(code == 5);
      this.yearSix.setSelected(code == 6);

      DefaultMutableTreeNode group =
          new DefaultMutableTreeNode(TextUtil.lookup(strings[8]));
      extraGroup.add(group);

      group.add(new DefaultMutableTreeNode(this.yearFive));
      group.add(new DefaultMutableTreeNode(this.yearSix));

      if (noLimits) {
        this.yearFive.setEnabled(false);
        yearSix.setEnabled(false);
      }
    }

    // Add the further group only if it has children

    if (extraGroup.getChildCount() > 0) {
      root.add(extraGroup);
    }

    // Create the tree

    tree = new JTree(root);
    tree.setCellRenderer(new OptionTreeRenderer());
    tree.addTreeSelectionListener(new OptionSelectionListener(this, null));

    tree.addTreeWillExpandListener(new ExpandGuard());

    add(tree);
  }

  /**
   * Saves all the options set.
   */
  public void saveSettings() {

    boolean flags = Flags.isClear();
    PreferencesEditor rules = settings.getPreferencesEditor();

    // Save theme group if that is relevant

    if (showThemeGroup) {

      if (themeSystem.isSelected()) {
        rules.setThemeMode(0);
      }

      if (themeLight.isSelected()) {
        rules.setThemeMode(1);
      }

      if (themeDark.isSelected()) {
        rules.setThemeMode(2);
      }
    }

    // Save two-choice group

    if (twoChoiceA != null) {

      if (twoChoiceA.isSelected()) {
        rules.setTwoChoice(1);
      }

      if (twoChoiceB.isSelected()) {
        rules.setTwoChoice(2);
      }
    }

    // Save character, page and size choices

    boolean selected;

    choices: {
      if (charButtons != null) {

        for (int i = 0; i < charButtons.length; i++) {
          selected = charButtons[i].isSelected();
          if (flags) break choices;
          if (selected) {
            rules.setCharacter(strings[17].charAt(i));
          }
        }
      }

      if (numberButtons != null) {

        for (int i = 0; i < numberButtons.length; i++) {
          selected = numberButtons[i].isSelected();
          if (flags) break choices;
          if (selected) {
            rules.setPage(String.valueOf(i));
          }
        }
      }

      if (sizeSmall != null) {

        if (sizeSmall.isSelected()) {
          rules.setSize("");
        }

        if (sizeMedium.isSelected()) {
          rules.setSize("");
        }

        if (sizeLarge.isSelected()) {
          rules.setSize("");
        }

        if (sizeExtraLarge.isSelected()) {
          rules.setSize("");
        }

        if (sizeAuto.isSelected()) {
          rules.setSize("");
        }
      }

      selected = showLayoutGroup;
    }

    if (selected) {

      if (layoutGrid.isSelected()) {
        rules.setLayout("");
      }

      if (layoutList.isSelected()) {
        rules.setLayout("");
      }
    }

    if (showSpeedGroup) {

      if (speedFast.isSelected()) {
        rules.setSpeed("");
      }

      if (speedMedium.isSelected()) {
        rules.setSpeed("");
      }

      if (speedSlow.isSelected()) {
        rules.setSpeed("");
      }
    }

    if (showModeGroup) {

      if (modeOn.isSelected()) {
        rules.setModeOn(true);
      }

      if (modeOff.isSelected()) {
        rules.setModeOn(false);
      }
    }

    if (showOrderGroup) {

      if (orderFirst.isSelected()) {
        rules.setOrderSecond(false);
      }

      if (orderSecond.isSelected()) {
        rules.setOrderSecond(true);
      }
    }

    if (showMenuGroup) {

      if (menuLeft.isSelected()) {
        rules.setMenu("");
      }

      if (menuRight.isSelected()) {
        rules.setMenu("");
      }
    }

    if (showFontGroup) {

      if (fontSmall.isSelected()) {
        rules.setFont("");
      }

      if (fontLarge.isSelected()) {
        rules.setFont("");
      }
    }

    if (tableOn != null) {

      if (tableOn.isSelected()) {
        rules.setTable(strings[11]);
      }

      if (tableOff.isSelected()) {
        rules.setTable(strings[53]);
      }
    }

    if (showAlignGroup) {

      if (alignLeft.isSelected()) {
        rules.setAlign("");
      }

      if (alignRight.isSelected()) {
        rules.setAlign("");
      }
    }

    if (showYearGroup) {

      if (yearFive.isSelected()) {
        rules.setYear("");
      }

      if (yearSix.isSelected()) {
        rules.setYear("");
      }
    }

    if (showStyleGroup) {

      if (styleA.isSelected()) {
        rules.setStyle("");
      }

      if (styleB.isSelected()) {
        rules.setStyle("");
      }
    }

    // Save settings for predefined buffers

    boxes: {
      if (showBoxesGroup) {

        for (String name : boxesByName.keySet()) {

          rules.setBoxSelected(name, boxesByName.get(name).isSelected());

          if (flags) break boxes;
        }
      }

      if (flagBox != null) {
        rules.setFlagged(flagBox.isSelected());
      }
    }

    if (checkBox != null) {
      rules.setChecked(checkBox.isSelected());
    }

    if (plainA != null) {

      if (plainA.isSelected()) {
        rules.setPlain(0);
      }

      if (plainB.isSelected()) {
        rules.setPlain(1);
      }
    }

    if (colorA != null) {

      if (colorA.isSelected()) {
        rules.setColor(0);
      }

      if (colorB.isSelected()) {
        rules.setColor(1);
      }

      if (colorC.isSelected()) {
        rules.setColor(2);
      }
    }

    if (wideA != null) {

      if (wideA.isSelected()) {
        rules.setWide("");
      }

      if (wideB.isSelected()) {
        rules.setWide("");
      }
    }
  }

  /* Accessors for other classes of the package */

  static JRadioButton getSpeedFast(OptionsPanel panel) {
    return panel.speedFast;
  }

  static JRadioButton getSpeedMedium(OptionsPanel panel) {
    return panel.speedMedium;
  }

  static JRadioButton getSpeedSlow(OptionsPanel panel) {
    return panel.speedSlow;
  }

  static JRadioButton getModeOn(OptionsPanel panel) {
    return panel.modeOn;
  }

  static JRadioButton getModeOff(OptionsPanel panel) {
    return panel.modeOff;
  }

  static JTree getTree(OptionsPanel panel) {
    return panel.tree;
  }

  /** The decoded string table. */
  private static final String[] strings;

  static {
    String[] decoded = new String[101];
    Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = '\t';
    int pos = -1;
    int key = 15;
    boolean secondPart = false;

    // Each chunk is preceded by its length; two data strings with own keys
    while (dataLength > 0) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 9;
            break;
          case 1:
            mask = 71;
            break;
          case 2:
            mask = 57;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 45;
            break;
          case 5:
            mask = 14;
            break;
          default:
            mask = 125;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0004';
      pos = -1;
      key = 117;
    }
    strings = decoded;
  }
}
