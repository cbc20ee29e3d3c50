/*
 * Records a cell value for a record in one of two maps on the owner's history, keyed by this
 * writer's channel, the record and whichever of the provider's branch or body is present. The
 * channel, provider and owner are fixed at construction and shared by every call to cacheEntry. A
 * static block builds the message text once, when the class loads; cacheEntry logs that text with
 * the provider when neither map is written.
 */
package app.tree;

class CacheWriter {
   NodeGroup channel;
   TreeNode2 provider;
   final MetadataLoader owner;
   private static final String ERROR_MESSAGE;

   // Decodes the message string.
   static {
      char[] chars = "".toCharArray();
      int end = chars.length;
      int index = 0;
      int key = 56;
      int decoded;
      if (end == 1) {
         decoded = 0;
      } else {
         decoded = 1;
      }
      // Each decode pass XORs the character at index with the key combined with a salt chosen by
      // index % 7, then moves index on; for example, index 8 gives 8 % 7 = 1, so salt 90 and a
      // mask of 56 ^ 90. The loop ends once index reaches the array length.
      while (true) {
         if (decoded == 0) {
            int mask = key;
            int target = index;
            while (true) {
               char original = chars[target];
               int salt;
               switch (index % 7) {
                  case 0:
                     salt = 123;
                     break;
                  case 1:
                     salt = 90;
                     break;
                  case 2:
                     salt = 56;
                     break;
                  case 3:
                     salt = 108;
                     break;
                  case 4:
                     salt = 50;
                     break;
                  case 5:
                     salt = 26;
                     break;
                  default:
                     salt = 7;
                     break;
               }
               chars[target] = (char) (original ^ (mask ^ salt));
               index++;
               if (key != 0) {
                  break;
               }
               mask = key;
               target = key;
            }
            decoded = 1;
            continue;
         }
         if (end <= index) {
            break;
         }
         decoded = 0;
      }
      ERROR_MESSAGE = new String(chars).intern();
   }

   CacheWriter(MetadataLoader owner, NodeGroup channel, TreeNode2 provider) {
      this.owner = owner;
      this.channel = channel;
      this.provider = provider;
   }

   public void cacheEntry(Record record, CellValue value) {
      int level = SqlWriter.getLevel();
      TreeItem2 branch = this.provider.getBranch();
      ConfigNode body = this.provider.getBody();
      if (branch != null) {
         // The branch takes precedence: when level is 0, a value stored here returns before the
         // body is read.
         MetadataLoader.access(this.owner).getHistory().getMemberMap().put(new MemberKey(this.channel, record, branch), value);
         if (level == 0) {
            return;
         }
      }

      if (body != null) {
         // This is reached only when there is no branch, or when level is nonzero.
         MetadataLoader.access(this.owner).getHistory().getRenameMap().put(new TargetKey(this.channel, record, body), value);
         if (level == 0) {
            return;
         }
      }

      // With level 0 this runs only when both branch and body are null.
      DebugLog.logPair(ERROR_MESSAGE, this.provider);
   }
}
