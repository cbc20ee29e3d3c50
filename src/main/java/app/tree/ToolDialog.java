package app.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class ToolDialog {
   private final boolean debugMode = Display.isUnlicensed();
   protected final Workspace owner;
   protected BaseGraphPanel panel;
   protected JDialog dialog;
   private JTextField valueField;
   protected double zoom = 1.0D;
   private JCheckBox selectedBox;
   private LayersTool layersTool;
   private VertTool vertTool;
   private static final String[] labels;


   public ToolDialog(Workspace workspace, String caption, Window frame, BaseGraphPanel panel) {
      this.owner = workspace;
      this.panel = panel;
      this.dialog = new JDialog(frame);
      this.dialog.setTitle(caption);
      JToolBar toolBar = this.createToolBar();
      this.dialog.getContentPane().add(toolBar, TextUtil.place(labels[2]));
      this.dialog.getContentPane().add(new JScrollPane(panel));
      this.dialog.setSize(Flags.dialogSize(this.dialog, 80, 100));
      Flags.center((Component) this.dialog);
      this.dialog.setVisible(true);
   }

   private JToolBar createToolBar() {
      JToolBar bar = new JToolBar();
      bar.setFloatable(false);
      bar.add(new ZoomInAction(this));
      bar.add(new ZoomOutAction(this));
      bar.add(new FitAction(this));
      this.valueField = new JTextField();
      this.valueField.setColumns(5);
      Dimension size = this.valueField.getPreferredSize();
      this.valueField.setMaximumSize(size);
      this.valueField.setText(HumanNumbers.formatPercent(this.zoom));
      this.valueField.addActionListener((ev) -> {
         String valueText = this.valueField.getText();

         try {
            this.zoom = HumanNumbers.parsePercent(valueText);
            this.panel.setZoom(this.zoom);
         } catch (ParseException ex) {
            String message = TextUtil.text(labels[0]);
            String details = TextUtil.format(labels[3], valueText);
            DialogReporter.reportFault(message, this.owner, details);
         } catch (Exception ex) {
            DialogReporter.reportError(this.owner, TextUtil.text(labels[1]), ex);
         }

      });
      bar.add(this.valueField);
      bar.add(Box.createHorizontalGlue());
      if (this.panel instanceof LayeredPanel) {
         bar.add(new ToolButton(this, ToolKind.LAYERS));
         bar.add(new ToolButton(this, ToolKind.VERT));
         bar.add(new ToolButton(this, ToolKind.CIRCLE));
      }

      if (this.panel instanceof GraphViewPanel) {
         this.layersTool = new LayersTool(this.dialog, this.owner, this.panel);
         bar.add(this.layersTool.getComponent());
      }

      if (this.panel instanceof LayeredPanel) {
         this.vertTool = new VertTool(this.dialog, this.owner, (LayeredPanel)this.panel);
         bar.add(this.vertTool.getComponent());
      }

      JButton menuButton = new JButton(TextUtil.text(labels[4]));
      menuButton.addMouseListener(new PopupMouseListener(this, null));
      bar.add(menuButton);
      this.selectedBox = new JCheckBox(labels[5]);
      this.selectedBox.setSelected(this.panel.active);
      this.selectedBox.addActionListener(new ToggleAction(this));
      bar.add(this.selectedBox);
      bar.add(new CloseAction(this));
      bar.add(Box.createHorizontalGlue());
      return bar;
   }

   public void setVisible(boolean b) {
      this.dialog.setVisible(b);
   }

   public void reload() {
      this.panel.rebuild();
   }

   public void setItems(List<Object> list) {
      this.panel.setItems(list);
   }

   /** Sets the graph's zoom and shows it in the percent field. */
   private void zoomTo(double value) {
      this.zoom = value;
      this.valueField.setText(HumanNumbers.formatPercent(value));
      this.panel.setZoom(value);
   }

   /** Zooms in on the graph by a step (ZoomOutAction zooms out by the inverse step). */
   static class ZoomInAction extends AbstractAction {
      private final ToolDialog owner;
      private final double step;

      ZoomInAction(ToolDialog owner) {
         this(owner, "+", 1.25);
      }

      ZoomInAction(ToolDialog owner, String label, double step) {
         super(label);
         this.owner = owner;
         this.step = step;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.zoomTo(owner.zoom * step);
      }
   }

   static class ZoomOutAction extends ZoomInAction {
      ZoomOutAction(ToolDialog owner) {
         super(owner, "-", 0.8);
      }
   }

   /** Zooms the graph so that it fills the dialog. */
   static class FitAction extends AbstractAction {
      private final ToolDialog owner;

      FitAction(ToolDialog owner) {
         super("[ ]");
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.zoomTo(owner.panel.fitZoom());
      }
   }

   /** The check box of the tool bar: the graph follows the changes of the project (and redraws) while it is set. */
   static class ToggleAction extends AbstractAction {
      private final ToolDialog owner;

      ToggleAction(ToolDialog owner) {
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.panel.setActive(owner.selectedBox.isSelected());
      }
   }

   /** Hides the dialog; its window shows it again. */
   static class CloseAction extends AbstractAction {
      private final ToolDialog owner;

      CloseAction(ToolDialog owner) {
         super("X");
         this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         owner.setVisible(false);
      }
   }

   static LayersTool layersToolOf(ToolDialog dialog) {
      return dialog.layersTool;
   }

   static VertTool vertToolOf(ToolDialog dialog) {
      return dialog.vertTool;
   }

   static JCheckBox selectedBoxOf(ToolDialog dialog) {
      return dialog.selectedBox;
   }

   static {
      String[] decoded = new String[6];
      Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0005';
      int pos = -1;

      outer:
      while (encodedLength > 0) {
         int key = 110;
         pos++;
         String chunk = encoded.substring(pos, pos + chunkLength);
         int mode = -1;

         while(true) {
            int currentMode = mode;
            int previousMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int activeKey = key;
            int checkDone;
            if (charCount <= 1) {
               checkDone = 0;
            } else {
               checkDone = 1;
            }

            while(true) {
               if (checkDone != 0) {
                  int remaining = limit;
                  char[] pending = buffer;
                  int pendingKey = activeKey;
                  limit = remaining;
                  if (remaining <= index) {
                     String value = new String(buffer).intern();
                     int valueLength = limit;
                     switch(currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(pos);
                           break;
                        }

                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(pos);
                           continue outer;
                        }

                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0006';
                        pos = -1;
                        break;
                     }

                     key = 77;
                     pos++;
                     chunk = encoded.substring(pos, pos + chunkLength);
                     mode = 0;
                     break;
                  }

                  checkDone = 0;
                  continue;
               }

               int xorKey = activeKey;
               char[] target = buffer;
               int slot = index;

               while(true) {
                  char[] targetChars = target;
                  int slotIndex = slot;
                  int keyValue = xorKey;
                  char original = target[slot];
                  int mask;
                  switch(index % 7) {
                  case 0:
                     mask = 126;
                     break;
                  case 1:
                     mask = 93;
                     break;
                  case 2:
                     mask = 120;
                     break;
                  case 3:
                     mask = 110;
                     break;
                  case 4:
                     mask = 51;
                     break;
                  case 5:
                     mask = 109;
                     break;
                  default:
                     mask = 28;
                     break;
                  }

                  targetChars[slotIndex] = (char)(original ^ (keyValue ^ mask));
                  index++;
                  if (activeKey != 0) {
                     checkDone = 1;
                     break;
                  }

                  xorKey = activeKey;
                  target = buffer;
                  slot = activeKey;
               }
            }
         }
      }
      labels = decoded;
   }

}
