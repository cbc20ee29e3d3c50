package app.tree;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import info.clearthought.layout.TableLayoutConstraints;

public class ParameterPanel extends JPanel {
   private final JComboBox<String> periodCombo;
   private final JTextField dateField;
   private final ToolbarModel registry;
   private final List<Record> items;
   private JButton browseButton;
   private JButton resetButton;
   private JButton clearButton;
   private JButton refreshButton;
   private JButton exportButton;
   private JComboBox<Record> primaryCombo;
   private JComboBox<Record> secondaryCombo;
   private JComboBox<LevelEntry> methodCombo;
   private JComboBox<String> sourceCombo;
   private JComboBox<Catalog> scenarioCombo;
   private JComboBox<String> itemCombo;
   private final JRadioButton firstRadio;
   private final JRadioButton secondRadio;
   private final JRadioButton thirdRadio;
   private final JRadioButton maturityRadio;
   private final JRadioButton maturityAmountRadio;
   private final JRadioButton percentRadio;
   private final JCheckBox firstCheckBox;
   private final JCheckBox secondCheckBox;
   private final JCheckBox thirdCheckBox;
   private final Workspace settings;
   private final ModelQuery permissions;
   private final Catalog initialScenario;
   private static final String[] strings;

   public ParameterPanel(Workspace settings, ModelQuery permissions, Catalog scenario) {
      try {
         String[] keys = strings;
         this.firstRadio = new JRadioButton(TextUtil.localize(keys[4]));
         boolean trace = SignatureVisitor.isLive();
         this.secondRadio = new JRadioButton(keys[20]);
         this.thirdRadio = new JRadioButton(keys[65]);
         this.maturityRadio = new JRadioButton(ExportContext.MATURITY.toString());
         this.maturityAmountRadio = new JRadioButton(ExportContext.MATURITY_A.toString());
         this.percentRadio = new JRadioButton(ExportContext.PERCENT.toString());
         boolean firstCheck = trace;
         this.firstCheckBox = new JCheckBox(TextUtil.localize(keys[59]));
         this.secondCheckBox = new JCheckBox(TextUtil.localize(keys[42]));
         this.thirdCheckBox = new JCheckBox(TextUtil.localize(keys[61]));
         this.settings = settings;
         this.registry = settings.getBuffers();
         this.items = this.registry.getItems();
         this.permissions = permissions;
         this.initialScenario = scenario;
         double[] columns = new double[]{-2.0D, -2.0D};
         double[] rows = new double[0];
         SizedGridLayout grid = new SizedGridLayout(columns, rows);
         grid.setHGap(5);
         grid.setVGap(2);
         this.setLayout(grid);
         JLabel periodLabel = new JLabel(TextUtil.localizeAs(keys[39], TextCase.Sentence), 4);
         Vector periodNames = PreferencesEditor.getPeriodNames();
         int lastPeriod = settings.getPreferencesEditor().getLastPeriod();
         String[] periodArray = new String[lastPeriod + 1];

         for(int i = 0; i <= lastPeriod; ++i) {
            try {
               periodArray[i] = (String)periodNames.get(i);
            } catch (Exception e) {
               throw unwrapException(e);
            }

            if (!firstCheck) {
               break;
            }
         }

         this.periodCombo = new JComboBox(periodArray);
         String savedSelection = PreferenceStore.getStringForNode(settings, keys[5], keys[30], String.valueOf(lastPeriod));

         int saved;
         try {
            saved = Integer.parseInt(savedSelection);
         } catch (Exception e) {
            saved = lastPeriod;
         }

         this.periodCombo.setSelectedIndex(Math.min(lastPeriod, saved));
         this.addRow(grid, periodLabel, this.periodCombo);
         JLabel dateLabel = new JLabel(TextUtil.localizeAs(keys[32], TextCase.Sentence), 4);
         Date today = new Date();
         String todayText = DateFormat.getDateInstance().format(today);
         this.dateField = new JTextField(todayText);
         this.addRow(grid, dateLabel, this.dateField);
         if (permissions.allowsAssets()) {
            JLabel itemsLabel = new JLabel(TextUtil.localizeAs(keys[34], TextCase.Sentence), 4);
            this.browseButton = new JButton(TextUtil.localize(keys[1]));
            ChooseItemsAction browseAction = new ChooseItemsAction(this);

            try {
               this.browseButton.addActionListener(browseAction);
               this.browseButton.setText(browseAction.getSummary());
               this.addRow(grid, itemsLabel, this.browseButton);
            } catch (Exception e) {
               throw unwrapException(e);
            }

            if (permissions.allowsByPlane() && settings.getDocumentList().size() > 1) {
               keys = strings;
               JLabel directionLabel = new JLabel(TextUtil.localizeAs(keys[68], TextCase.Sentence), 4);
               ButtonGroup directionGroup = new ButtonGroup();
               directionGroup.add(this.firstRadio);
               JRadioButton backwardRadio = new JRadioButton(TextUtil.localize(keys[57]));
               directionGroup.add(backwardRadio);
               String dirSelection = PreferenceStore.getStringForNode(settings, keys[5], keys[68], keys[21]);

               try {
                  if (dirSelection.equalsIgnoreCase(keys[21])) {
                     this.firstRadio.setSelected(true);
                     if (!trace) {
                        backwardRadio.setSelected(true);
                     }
                  } else {
                     backwardRadio.setSelected(true);
                  }
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               JPanel radioPanel = new JPanel();
               radioPanel.add(this.firstRadio);
               radioPanel.add(backwardRadio);
               this.addRow(grid, directionLabel, radioPanel);
            }
         }

         if (permissions.allowsSources() && settings.getHistory().getSize() > 0 && Display.isStandard()) {
            keys = strings;
            JLabel resetLabel = new JLabel(TextUtil.localizeAs(keys[41], TextCase.Sentence), 4);
            this.resetButton = new JButton(TextUtil.localize(keys[12]));
            ResetButtonListener resetListener = new ResetButtonListener(this);
            this.resetButton.addActionListener(resetListener);
            this.resetButton.setText(resetListener.getResetSummary());
            this.addRow(grid, resetLabel, this.resetButton);
         }

         if (permissions.allowsPlanes() && settings.getDocumentList().size() > 1) {
            keys = strings;
            JLabel clearLabel = new JLabel(TextUtil.localizeAs(keys[69], TextCase.Sentence), 4);
            this.clearButton = new JButton(TextUtil.localize(keys[12]));
            ClearButtonListener clearListener = new ClearButtonListener(this);
            this.clearButton.addActionListener(clearListener);
            this.clearButton.setText(clearListener.getClearSummary());
            this.addRow(grid, clearLabel, this.clearButton);
         }

         int taggedCount = 0;
         Category[] categories = Category.values();
         int categoryCount = categories.length;

         for(int index = 0; index < categoryCount; ++index) {
            Category category = categories[index];
            taggedCount += settings.getChannel(category).getElements().size();
            if (!trace) {
               break;
            }
         }

         if (permissions.allowsZones() && taggedCount > 0) {
            keys = strings;
            JLabel categoryLabel = new JLabel(TextUtil.localizeAs(keys[43], TextCase.Sentence), 4);
            this.refreshButton = new JButton(TextUtil.localize(keys[12]));
            TagPicker categoryListener = new TagPicker(this);
            this.refreshButton.addActionListener(categoryListener);
            this.refreshButton.setText(categoryListener.describeSelection());
            this.addRow(grid, categoryLabel, this.refreshButton);
         }

         if (permissions.allowsCas() && settings.getTabs().size() > 1) {
            JLabel tagLabel = new JLabel(TextUtil.localizeAs(keys[31], TextCase.Sentence), 4);
            JButton tagButton = new JButton(settings.getTabs().getSelected().getName());
            tagButton.addActionListener(new ScenarioListener(this, null));
            this.addRow(grid, tagLabel, tagButton);
         }

         if (!Display.isEnterprise() && permissions.allowsPhases()) {
            keys = strings;
            JLabel exportLabel = new JLabel(TextUtil.localizeAs(keys[52], TextCase.Sentence), 4);
            this.exportButton = new JButton(TextUtil.localize(keys[12]));
            ExportButtonListener exportListener = new ExportButtonListener(this);
            this.exportButton.addActionListener(exportListener);
            this.exportButton.setText(exportListener.getExportSummary());
            this.addRow(grid, exportLabel, this.exportButton);
         }

         if (permissions.allowsPhase()) {
            JLabel primaryLabel = new JLabel(TextUtil.localizeAs(keys[17], TextCase.Sentence), 4);
            this.primaryCombo = new JComboBox();
            Iterator records = this.items.iterator();

            while(records.hasNext()) {
               Record item = (Record)records.next();

               try {
                  this.primaryCombo.addItem(item);
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               if (!trace) {
                  break;
               }
            }

            String currentPrimary = PreferenceStore.getStringForNode(settings, keys[5], keys[28], (String)null);
            Record currentRecord = settings.getBuffers().findItem(currentPrimary);

            try {
               if (currentRecord != null) {
                  this.primaryCombo.setSelectedIndex(currentRecord.getIndex());
               } else if (!this.items.isEmpty()) {
                  this.primaryCombo.setSelectedIndex(this.lastRegistryIndex());
                  if (!trace) {
                     this.primaryCombo.setSelectedIndex(currentRecord.getIndex());
                  }
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            this.addRow(grid, primaryLabel, this.primaryCombo);
         }

         if (permissions.allowsPhaseTarget()) {
            JLabel secondaryLabel = new JLabel(TextUtil.localizeAs(keys[24], TextCase.Sentence), 4);
            this.secondaryCombo = new JComboBox();
            Iterator records = this.items.iterator();

            while(records.hasNext()) {
               Record item = (Record)records.next();

               try {
                  this.secondaryCombo.addItem(item);
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               if (!trace) {
                  break;
               }
            }

            String currentSecondary = PreferenceStore.getStringForNode(settings, keys[5], keys[38], (String)null);
            Record secondaryRecord = this.registry.findItem(currentSecondary);

            try {
               if (secondaryRecord != null) {
                  this.secondaryCombo.setSelectedIndex(secondaryRecord.getIndex());
               } else if (!this.items.isEmpty()) {
                  this.secondaryCombo.setSelectedIndex(this.secondLastScenarioIndex());
                  if (!trace) {
                     this.secondaryCombo.setSelectedIndex(secondaryRecord.getIndex());
                  }
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            this.addRow(grid, secondaryLabel, this.secondaryCombo);
         }

         if (permissions.allowsUpTo()) {
            keys = strings;
            JLabel methodLabel = new JLabel(TextUtil.localizeAs(keys[18], TextCase.Sentence), 4);
            this.methodCombo = new JComboBox(LevelEntry.buildLevels(settings, true, true));

            try {
               String freqSelection = PreferenceStore.getStringForNode(settings, keys[5], keys[55], "");
               this.methodCombo.setSelectedIndex(Integer.parseInt(freqSelection));
            } catch (Exception e) {
               this.methodCombo.setSelectedIndex(2);
            }

            this.addRow(grid, methodLabel, this.methodCombo);
         }

         if (!Display.isEnterprise() && permissions.allowsEvl()) {
            keys = strings;
            JLabel sourceLabel = new JLabel(TextUtil.localizeAs(keys[35], TextCase.Sentence), 4);
            this.sourceCombo = new JComboBox();
            this.sourceCombo.addItem(TextUtil.localize(keys[64]));
            this.sourceCombo.addItem(TextUtil.localize(keys[33]));
            this.sourceCombo.addItem(TextUtil.localize(keys[9]));
            Iterator variations = settings.getSearchResults().getDefaultCookies().iterator();

            while(variations.hasNext()) {
               Cookie variation = (Cookie)variations.next();

               try {
                  this.sourceCombo.addItem(variation.getDisplayName());
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               if (!trace) {
                  break;
               }
            }

            String currentSource = PreferenceStore.getStringForNode(settings, keys[5], keys[15], (String)null);

            try {
               sourceSelection: {
                  if (keys[8].equals(currentSource)) {
                     this.sourceCombo.setSelectedItem(TextUtil.localize(keys[8]));
                     if (trace) {
                        break sourceSelection;
                     }
                  }

                  if (strings[63].equals(currentSource)) {
                     this.sourceCombo.setSelectedItem(TextUtil.localize(strings[63]));
                     if (trace) {
                        break sourceSelection;
                     }
                  }

                  if (strings[14].equals(currentSource)) {
                     this.sourceCombo.setSelectedItem(TextUtil.localize(strings[14]));
                     if (trace) {
                        break sourceSelection;
                     }
                  }

                  Cookie currentVariation = settings.getSearchResults().findDefault(currentSource);
                  if (currentVariation != null) {
                     this.sourceCombo.setSelectedItem(currentVariation.getDisplayName());
                  }
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            this.addRow(grid, sourceLabel, this.sourceCombo);
         }

         scenarioSection: {
            if (permissions.allowsApp()) {
               JLabel scenarioLabel = new JLabel(TextUtil.localizeAs(strings[23], TextCase.Sentence), 4);
               this.scenarioCombo = new JComboBox();
               Iterator catalogs = ResourceHub.getFilteredItems().iterator();

               while(catalogs.hasNext()) {
                  Catalog entry = (Catalog)catalogs.next();

                  try {
                     this.scenarioCombo.addItem(entry);
                  } catch (Exception e) {
                     throw unwrapException(e);
                  }

                  if (!trace) {
                     break scenarioSection;
                  }
               }

               String currentScenario = PreferenceStore.getStringForNode(settings, keys[5], keys[19], (String)null);
               Catalog scenarioEntry = Catalog.findByAlias(currentScenario);

               try {
                  if (scenarioEntry != null) {
                     this.scenarioCombo.setSelectedItem(scenarioEntry);
                  }
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               try {
                  this.addRow(grid, scenarioLabel, this.scenarioCombo);
                  this.scenarioCombo.addActionListener((event) -> {
                     Catalog selectedScenario = (Catalog)this.scenarioCombo.getSelectedItem();
                     this.populateItemCombo(selectedScenario);
                  });
               } catch (Exception e) {
                  throw unwrapException(e);
               }

               if (trace) {
                  break scenarioSection;
               }
            }

            if (scenario != null) {
               JLabel fixedLabel = new JLabel(TextUtil.localizeAs(strings[50], TextCase.Sentence), 4);
               JTextField scenarioField = new JTextField(scenario.toString());
               scenarioField.setEditable(false);
               this.addRow(grid, fixedLabel, scenarioField);
            }
         }

         if (permissions.allowsSelection()) {
            JLabel itemLabel = new JLabel(TextUtil.localizeAs(strings[6], TextCase.Sentence), 4);
            this.itemCombo = new JComboBox();
            this.populateItemCombo(this.getScenario());
            this.addRow(grid, itemLabel, this.itemCombo);
         }

         if (permissions.allowsExtra() || permissions.allowsExpertise()) {
            keys = strings;
            JLabel flagLabel = new JLabel(TextUtil.localizeAs(keys[56], TextCase.Sentence), 4);
            String currentFlags = PreferenceStore.getStringForNode(settings, keys[5], keys[47], keys[51]);
            this.applyFlagBit(this.firstCheckBox, currentFlags, 0);
            this.applyFlagBit(this.secondCheckBox, currentFlags, 1);
            this.applyFlagBit(this.thirdCheckBox, currentFlags, 2);
            JPanel checkPanel = new JPanel();

            try {
               if (permissions.allowsExtra()) {
                  checkPanel.add(this.firstCheckBox);
                  checkPanel.add(this.secondCheckBox);
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            try {
               if (permissions.allowsExpertise()) {
                  checkPanel.add(this.thirdCheckBox);
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            this.addRow(grid, flagLabel, checkPanel);
         }

         keys = strings;
         JLabel zeroLabel = new JLabel(TextUtil.localizeAs(keys[16], TextCase.Sentence), 4);
         ButtonGroup zeroGroup = new ButtonGroup();
         zeroGroup.add(this.secondRadio);
         zeroGroup.add(this.thirdRadio);
         String zeroSelection = PreferenceStore.getStringForNode(settings, keys[5], keys[58], keys[53]);

         try {
            if (zeroSelection.equalsIgnoreCase(keys[66])) {
               this.secondRadio.setSelected(true);
               if (!trace) {
                  this.thirdRadio.setSelected(true);
               }
            } else {
               this.thirdRadio.setSelected(true);
            }
         } catch (Exception e) {
            throw unwrapException(e);
         }

         JPanel zeroPanel = new JPanel();
         zeroPanel.add(this.secondRadio);
         zeroPanel.add(this.thirdRadio);
         this.addRow(grid, zeroLabel, zeroPanel);
         if (permissions.allowsM()) {
            keys = strings;
            JLabel maturityLabel = new JLabel(TextUtil.localizeAs(keys[45], TextCase.Sentence), 4);
            ButtonGroup maturityGroup = new ButtonGroup();
            maturityGroup.add(this.maturityRadio);
            maturityGroup.add(this.maturityAmountRadio);
            maturityGroup.add(this.percentRadio);
            String maturitySelection = PreferenceStore.getStringForNode(settings, keys[5], keys[60], "");

            try {
               maturityChoice: {
                  if (maturitySelection.equalsIgnoreCase("")) {
                     this.maturityRadio.setSelected(true);
                     if (trace) {
                        break maturityChoice;
                     }
                  }

                  if (maturitySelection.equalsIgnoreCase(strings[22])) {
                     this.maturityAmountRadio.setSelected(true);
                     if (trace) {
                        break maturityChoice;
                     }
                  }

                  this.percentRadio.setSelected(true);
               }
            } catch (Exception e) {
               throw unwrapException(e);
            }

            JPanel maturityPanel = new JPanel();
            maturityPanel.add(this.maturityRadio);
            maturityPanel.add(this.maturityAmountRadio);
            maturityPanel.add(this.percentRadio);
            this.addRow(grid, maturityLabel, maturityPanel);
         }

      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   private int lastRegistryIndex() {
      return this.registry.getAllItems().size() - 1;
   }

   private int secondLastScenarioIndex() {
      return this.registry.getItemsFor(this.initialScenario).size() - 1;
   }

   private void applyFlagBit(JCheckBox checkBox, String flags, int index) {
      try {
         if (flags.charAt(index) == '1') {
            checkBox.setSelected(true);
         }

      } catch (Exception e) {
      }
   }

   private void addRow(SizedGridLayout grid, JLabel label, JComponent field) {
      int row = grid.getRowCount();
      grid.insertRow(row, -2.0D);
      String[] keys = strings;
      this.add(label, keys[46].isEmpty() ? new TableLayoutConstraints(0, row) : keys[46] + row);
      this.add(field, keys[67].isEmpty() ? new TableLayoutConstraints(1, row) : keys[67] + row);
   }

   private void populateItemCombo(Catalog scenario) {
      boolean trace = SignatureVisitor.isLive();
      if (this.itemCombo != null) {
         Vector entries = new Vector();
         if (this.permissions.allowsShape()) {
            entries.add(TextUtil.localize(strings[13]));
         }

         String[] keys = strings;
         entries.add(TextUtil.localize(keys[50]));
         entries.add(TextUtil.localize(keys[27]));
         if (scenario != null) {
            Iterator variations = scenario.getSchema().getCookies().iterator();

            while(variations.hasNext()) {
               entries.add(((Cookie)variations.next()).getDisplayName());
               if (!trace) {
                  break;
               }
            }

            variations = this.settings.getSearchResults().getCookies(scenario).iterator();

            while(variations.hasNext()) {
               entries.add(((Cookie)variations.next()).getDisplayName());
               if (!trace) {
                  return;
               }
            }
         }

         DefaultComboBoxModel model = new DefaultComboBoxModel(entries);
         this.itemCombo.setModel(model);
      }

   }

   public String getSelectedPeriod() {
      PreferenceStore.putStringForNode(this.settings, strings[5], strings[30], String.valueOf(this.periodCombo.getSelectedIndex()));
      return (String)this.periodCombo.getSelectedItem();
   }

   public String getDate() {
      return this.dateField.getText();
   }

   public Record getPrimarySelection() {
      boolean trace = SignatureVisitor.isLive();
      if (this.items.size() <= 0) {
         return null;
      } else {
         Record primarySelection;
         if (this.primaryCombo == null) {
            primarySelection = this.registry.getItem(this.lastRegistryIndex());
            if (!trace) {
               primarySelection = (Record)this.primaryCombo.getSelectedItem();
            }
         } else {
            primarySelection = (Record)this.primaryCombo.getSelectedItem();
         }

         PreferenceStore.putStringForNode(this.settings, strings[5], strings[10], primarySelection.getName());
         return primarySelection;
      }
   }

   public Record getSecondarySelection() {
      boolean trace = SignatureVisitor.isLive();
      if (this.items.size() <= 0) {
         return null;
      } else {
         Record secondarySelection;
         if (this.secondaryCombo == null) {
            secondarySelection = this.registry.getItem(this.secondLastScenarioIndex());
            if (!trace) {
               secondarySelection = (Record)this.secondaryCombo.getSelectedItem();
            }
         } else {
            secondarySelection = (Record)this.secondaryCombo.getSelectedItem();
         }

         PreferenceStore.putStringForNode(this.settings, strings[5], strings[11], secondarySelection.getName());
         return secondarySelection;
      }
   }

   String getMethodName() {
      LevelEntry entry = (LevelEntry)this.methodCombo.getSelectedItem();
      return entry.getLevel().describe(this.settings);
   }

   public CellValue getFrequency() {
      boolean trace = SignatureVisitor.isLive();
      CellValue frequency;
      if (this.methodCombo == null) {
         frequency = CellValue.NA;
         if (!trace) {
            frequency = ((LevelEntry)this.methodCombo.getSelectedItem()).getLevel();
         }
      } else {
         frequency = ((LevelEntry)this.methodCombo.getSelectedItem()).getLevel();
      }

      PreferenceStore.putStringForNode(this.settings, strings[5], strings[40], frequency.getCode());
      return frequency;
   }

   String getSource() {
      return this.sourceCombo == null ? "" : (String)this.sourceCombo.getSelectedItem();
   }

   public int getSourceIndex() {
      boolean trace = SignatureVisitor.isTestMode();
      if (this.sourceCombo == null) {
         return 0;
      } else {
         int sourceIndex = this.sourceCombo.getSelectedIndex();
         String item = (String)this.sourceCombo.getSelectedItem();
         String name;
         if (TextUtil.localize(strings[8]).equals(item)) {
            name = strings[8];
            if (!trace) {
               PreferenceStore.putStringForNode(this.settings, strings[5], strings[29], name);
               return sourceIndex;
            }
         }

         if (TextUtil.localize(strings[63]).equals(item)) {
            name = strings[63];
            if (!trace) {
               PreferenceStore.putStringForNode(this.settings, strings[5], strings[29], name);
               return sourceIndex;
            }
         }

         if (TextUtil.localize(strings[14]).equals(item)) {
            name = strings[14];
            if (trace) {
               name = item;
            }
         } else {
            name = item;
         }

         PreferenceStore.putStringForNode(this.settings, strings[5], strings[29], name);
         return sourceIndex;
      }
   }

   public Catalog getScenario() {
      Catalog selected;
      if (this.initialScenario != null) {
         selected = this.initialScenario;
         return this.settings.addSource(selected);
      } else if (this.scenarioCombo == null) {
         return null;
      } else {
         selected = (Catalog)this.scenarioCombo.getSelectedItem();
         if (selected != null) {
            PreferenceStore.putStringForNode(this.settings, strings[37], strings[3], selected.getName());
         }

         return this.settings.addSource(selected);
      }
   }

   public ExportContext getMaturityType() {
      if (this.maturityRadio.isSelected()) {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[7], "");
         return ExportContext.MATURITY;
      } else if (this.maturityAmountRadio.isSelected()) {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[60], strings[62]);
         return ExportContext.MATURITY_A;
      } else if (this.percentRadio.isSelected()) {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[60], "");
         return ExportContext.PERCENT;
      } else {
         return ExportContext.PERCENT;
      }
   }

   boolean isFirstSelected() {
      return this.checkFirstRadio(this.firstRadio);
   }

   private boolean checkFirstRadio(JRadioButton radio) {
      boolean trace = SignatureVisitor.isLive();
      if (this.firstRadio.isSelected()) {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[26], strings[48]);
         if (!trace) {
            PreferenceStore.putStringForNode(this.settings, strings[5], strings[68], strings[49]);
         }
      } else {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[68], strings[49]);
      }

      return radio.isSelected();
   }

   boolean isSecondSelected() {
      return this.checkSecondRadio(this.secondRadio);
   }

   boolean isThirdSelected() {
      return this.checkSecondRadio(this.thirdRadio);
   }

   private boolean checkSecondRadio(JRadioButton radio) {
      boolean trace = SignatureVisitor.isLive();
      if (this.secondRadio.isSelected()) {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[25], strings[54]);
         if (!trace) {
            PreferenceStore.putStringForNode(this.settings, strings[5], strings[58], strings[2]);
         }
      } else {
         PreferenceStore.putStringForNode(this.settings, strings[5], strings[58], strings[2]);
      }

      return radio.isSelected();
   }

   boolean isFirstFlagSet() {
      String flags = "";
      flags = flags + (this.firstCheckBox.isSelected() ? "" : "");
      flags = flags + (this.secondCheckBox.isSelected() ? "" : "");
      flags = flags + (this.thirdCheckBox.isSelected() ? "" : "");
      PreferenceStore.putStringForNode(this.settings, strings[5], strings[44], flags);
      return this.firstCheckBox.isSelected();
   }

   boolean isSecondFlagSet() {
      String flags = "";
      flags = flags + (this.firstCheckBox.isSelected() ? "" : "");
      flags = flags + (this.secondCheckBox.isSelected() ? "" : "");
      flags = flags + (this.thirdCheckBox.isSelected() ? "" : "");
      PreferenceStore.putStringForNode(this.settings, strings[5], strings[47], flags);
      return this.secondCheckBox.isSelected();
   }

   boolean isThirdFlagSet() {
      String flags = "";
      flags = flags + (this.firstCheckBox.isSelected() ? "" : "");
      flags = flags + (this.secondCheckBox.isSelected() ? "" : "");
      flags = flags + (this.thirdCheckBox.isSelected() ? "" : "");
      PreferenceStore.putStringForNode(this.settings, strings[5], strings[47], flags);
      return this.thirdCheckBox.isSelected();
   }

   Set<Object> getSelectedItems() {
      try {
         Catalog scenario = this.getScenario();
         String selection = (String)this.itemCombo.getSelectedItem();
         if (selection.equals(TextUtil.localize(strings[0]))) {
            return null;
         } else if (selection.equals(TextUtil.localize(strings[50]))) {
            return this.collectAllItems(scenario);
         } else if (selection.equals(TextUtil.localize(strings[36]))) {
            return this.collectFilteredItems(scenario);
         } else if (scenario == null) {
            return null;
         } else {
            Cookie variant = scenario.getSchema().find(selection);
            if (variant == null) {
               variant = this.settings.getSearchResults().find(scenario, selection);
            }

            return variant == null ? null : this.collectItemsFor(scenario, variant);
         }
      } catch (Exception e) {
         return null;
      }
   }

   private Set<Object> collectAllItems(Catalog scenario) {
      return this.collectItems(scenario, "");
   }

   private Set<Object> collectFilteredItems(Catalog scenario) {
      return this.collectItems(scenario, "");
   }

   private Set<Object> collectItems(Catalog scenario, String prefix) {
      boolean trace = SignatureVisitor.isTestMode();
      Set<Object> selected = new HashSet();
      boolean it = trace;
      selected.add(scenario);
      Iterator roots = scenario.getItems().iterator();

      while(roots.hasNext()) {
         Node rootItem = (Node)roots.next();
         this.collectItemTree(selected, rootItem, prefix);
         if (it) {
            break;
         }
      }

      return selected;
   }

   private void collectItemTree(Set<Object> selected, Node parent, String prefix) {
      boolean trace = SignatureVisitor.isLive();
      if (prefix.equals("") && !parent.isVisible()) {
         return;
      } else if (prefix.equals("") && !parent.isVisible() && !parent.isSelectable()) {
         return;
      } else {
         selected.add(parent);
         Iterator children = parent.getChildren().iterator();

         while(children.hasNext()) {
            Node group = (Node)children.next();
            this.collectItemTree(selected, group, prefix);
            if (!trace) {
               break;
            }
         }

      }
   }

   private Set<Object> collectItemsFor(Catalog scenario, Cookie anchor) {
      boolean trace = SignatureVisitor.isTestMode();
      Set<Object> matched = new HashSet();
      Iterator roots = scenario.getItems().iterator();

      while(roots.hasNext()) {
         Node root = (Node)roots.next();
         this.collectMatching(matched, root, anchor);
         if (trace) {
            break;
         }
      }

      return matched;
   }

   private void collectMatching(Set<Object> matched, Node target, Cookie anchor) {
      boolean trace = SignatureVisitor.isTestMode();
      matched.add(target);
      boolean node = trace;
      if (target.isReady() && anchor.matches(target)) {
         Iterator children = target.getChildren().iterator();

         do {
            if (!children.hasNext()) {
               return;
            }

            Node groupNode = (Node)children.next();
            TreeItem2 items = groupNode.getBranch();
            if (items != null) {
               this.collectMatchingChild(matched, items, anchor);
            }

            ConfigNode subFolder = groupNode.getBody();
            if (subFolder != null) {
               this.collectMatching(matched, subFolder, anchor);
            }
         } while(!node);

      }
   }

   private void collectMatchingChild(Set<Object> matched, TreeItem2 target, Cookie anchor) {
      boolean trace = SignatureVisitor.isLive();
      matched.add(target);
      boolean repeat = trace;
      if (target.hasChildren() && anchor.matches(target)) {
         Iterator children = target.getChildren().iterator();

         do {
            if (!children.hasNext()) {
               return;
            }

            TreeItem2 child = (TreeItem2)children.next();
            this.collectMatchingChild(matched, child, anchor);
         } while(repeat);

      }
   }

   // Static accessors for the panel's state.
   static Workspace getSettings(ParameterPanel panel) {
      return panel.settings;
   }

   static ModelQuery getPermissions(ParameterPanel panel) {
      return panel.permissions;
   }

   static JButton getBrowseButton(ParameterPanel panel) {
      return panel.browseButton;
   }

   static JButton getResetButton(ParameterPanel panel) {
      return panel.resetButton;
   }

   static JButton getClearButton(ParameterPanel panel) {
      return panel.clearButton;
   }

   static Catalog getInitialScenario(ParameterPanel panel) {
      return panel.initialScenario;
   }

   static ToolbarModel getRegistry(ParameterPanel panel) {
      return panel.registry;
   }

   static JButton getExportButton(ParameterPanel panel) {
      return panel.exportButton;
   }

   static JButton getRefreshButton(ParameterPanel panel) {
      return panel.refreshButton;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static Exception unwrapException(Exception error) {
      return error;
   }

   static {
      // Decodes the string table from two encoded blobs, each a sequence of length-prefixed chunks.
      String[] decoded = new String[70];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\t';
      int offset = -1;
      int key = 79;
      boolean lastBlob = false;

      while (blobLength > 0) {
         ++offset;
         char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 48;
                  break;
               case 1:
                  mask = 73;
                  break;
               case 2:
                  mask = 103;
                  break;
               case 3:
                  mask = 80;
                  break;
               case 4:
                  mask = 92;
                  break;
               case 5:
                  mask = 67;
                  break;
               default:
                  mask = 127;
            }

            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((offset += chunkLength) < blobLength) {
            chunkLength = blob.charAt(offset);
         } else if (lastBlob) {
            break;
         } else {
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            key = 62;
            lastBlob = true;
         }
      }

      strings = decoded;
   }
}
