/*
 * Undoable command that sets a link from source back to a recorded state. undo uses the enter
 * weights and redo uses the exit weights. When the matching weights are null, the source's link to
 * target is removed instead. The setters must be called before undo or redo for the command to set
 * a link rather than remove it.
 */
package app.tree;

public class PairedCommand implements Command {
   private final ModuleNode source;
   private final ModuleNode target;
   private VariantWeights enterFilter;
   private VariantWeights exitFilter;

   public PairedCommand(ModuleNode source, ModuleNode target) {
      this.source = source;
      this.target = target;
   }

   public void setEnterFilter(VariantWeights enterFilter) {
      this.enterFilter = enterFilter;
   }

   public void setExitFilter(VariantWeights exitFilter) {
      this.exitFilter = exitFilter;
   }

   @Override
   public void undo() {
      int flag = TreeItem.getFlagOffset();
      // A null enter state means there was no link before the change, so undo removes the link to
      // target.
      if(this.enterFilter == null) {
         this.source.removeLink(this.target);
         if(flag != 0) {
            return;
         }
      }

      this.source.setLink(this.enterFilter);
   }

   @Override
   public void redo() {
      int flag = TreeItem.getFlagOffset();
      // A null exit state means the change removed the link, so redo removes it again.
      if(this.exitFilter == null) {
         this.source.removeLink(this.target);
         if(flag != 0) {
            return;
         }
      }

      this.source.setLink(this.exitFilter);
   }
}
