package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentFiles
{
 private final static String [] keys = decode ();

 private static final int MAX_RECENT_FILES=8;

 private static List<FileChooser2> entries;
 private static List<File> recentDirs;

 private static void load()
 {
  loadEntries();
  loadDirs();
 }

 private static void loadEntries()
 {
  entries=new ArrayList<FileChooser2>();

  int count=0;
  try
  {
   String v=PreferenceStore.getString(keys[7],null);
   if (v==null) v=PreferenceStore.getString(keys[0],"");
   count=Integer.parseInt(v);
  }
  catch (Exception e) {}

  try
  {
   final String prefix=keys[8];
   for (int i=0;i<count;i++)
   {
    FileChooser2 entry=FileChooser2.forKey(prefix+i);

    if (entry!=null)
    {
     entries.add(entry);
    }
   }
  }
  catch (Exception e)
  {
   DialogReporter.reportError(TextUtil.format(keys[9]),e);
  }
 }

 private static void loadDirs()
 {
  int count=0;
  recentDirs=new ArrayList<File>();

  try
  {
   String v=PreferenceStore.getString(keys[1],null);
   count=Integer.parseInt(v);
  }
  catch (Exception e)
  {
  }

  try
  {
   final String prefix=keys[10];
   for (int i=0;i<count;i++)
   {
    String name=PreferenceStore.getString(prefix+i,null);
    if (name==null) continue;
    File dir=new File(name);
    if (dir.isDirectory()) recentDirs.add(dir);
   }
  }
  catch (Exception e)
  {
   DialogReporter.reportError(TextUtil.format(keys[5]),e);
  }
 }

 public static List getRecent()
 {
  if (entries==null) load();;
  List recent=new ArrayList();
  recent.addAll(entries);
  recent.addAll(recentDirs);
  return(recent);
 }

 public static void clear()
 {
  if (entries!=null) entries.clear();
  if (recentDirs!=null) recentDirs.clear();
  save();
 }

 public static FileChooser2 open(DocumentHandler io)
 {
  FileChooser2 fc2;

  if (RecentFiles.entries==null)
  {
   return(new FileChooser2(io));
  }

  int i=indexOf(io.toString());

  if (i>=0)
  {
   fc2=entries.remove(i);
   fc2.setSource(io);
  }
  else
  {
   fc2=new FileChooser2(io);
  }
  entries.add(0,fc2);

  File dir=fc2.getDirectory();
  if (dir!=null)
  {
   recentDirs.remove(dir);
   recentDirs.add(0,dir);

   if (recentDirs.size()>MAX_RECENT_FILES) recentDirs.remove(recentDirs.size()-1);
  }

  save();

  return(fc2);
 }

 private static int indexOf(String filename)
 {
  if (filename==null) return(-1);

  for (int i=0;i<entries.size();i++)
  {
   String s=entries.get(i).toString();
   if (s!=null&&s.equals(filename)) return(i);
  }

  return(-1);
 }

 private static void save()
 {
  File dir;

  // The folders' count is written first: where both counts have one key, the projects' count stands, and the
  // folders that it counts beyond theirs are not found.
  int count=Math.min(MAX_RECENT_FILES,recentDirs.size());
  PreferenceStore.putString(keys[2],String.valueOf(count));

  final String dirPrefix=keys[3];

  for (int i=0;i<count;i++)
  {
   dir=recentDirs.get(i);
   String key=dirPrefix+i;
   try
   {
    PreferenceStore.putString(key,dir.getCanonicalPath());
   }
   catch (IOException e) {}
  }

  count=Math.min(MAX_RECENT_FILES,entries.size());
  PreferenceStore.putString(keys[4],String.valueOf(count));

  final String prefix1=keys[6];

  for (int i=0;i<count;i++)
  {
   FileChooser2 fc2=entries.get(i);
   String key=prefix1+i;
   if (fc2!=null) fc2.forwardMessage(key);
  }
 }

 private static String[] decode()
 {
  String[] r=new String[11];
  Arrays.fill(r, "");
  int n=unpack(r,0,"",'\t',57);
  unpack(r,n,"",'\u0007',126);
  return(r);
 }

 /**
  * Splits a packed segment into length-prefixed chunks (the first chunk's
  * length is passed in) and stores the descrambled chunks from index n on.
  * @return the next free index.
  */

 private static int unpack(String[] r,int n,String s,char len,int key)
 {
  int pos=0;
  while (s.length() > 0)
  {
   r[n++]=descramble(s.substring(pos,pos+len).toCharArray(),key);
   pos+=len;
   if (pos>=s.length()) return(n);
   len=s.charAt(pos++);
  }
  return n;
 }

 private static int mask(int i)
 {
  switch (i%7)
  {
   case 0: return(124);
   case 1: return(2);
   case 2: return(80);
   case 3: return(21);
   case 4: return(59);
   case 5: return(45);
   default: return(20);
  }
 }

 private static String descramble(char[] data,int key)
 {
  int i=0;
  do
  {
   data[i]^=key^mask(i);
   i++;
  }
  while (i<data.length);
  return(new String(data).intern());
 }

}
