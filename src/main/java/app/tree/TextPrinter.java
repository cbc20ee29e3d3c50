package app.tree;

import java.io.PrintWriter;
import java.util.Arrays;

public class TextPrinter implements RowWriter
{
 private final PrintWriter out;
 private final Workspace context;
 private boolean pendingNewline;
 private boolean inBlock;

 private final static String[] labels=decode();
 
 public TextPrinter(PrintWriter out,Workspace context)
 {
  this.out=out;
  this.context=context;
  out.println(labels[3]);
  out.println(labels[19]);
  out.println(labels[27]);
  pendingNewline=true;
  inBlock=false;
 }

 private void finishLine()
 {
  if (pendingNewline) out.println(labels[23]);
  pendingNewline=false;
 }

 @Override
 public RowWriter writeBlank()
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
  }
  else out.println(labels[16]);

  return(this);
 }

 @Override
 public RowWriter writeInt(int val)
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
  }
  else out.printf(labels[18],val);

  return(this);
 }

 @Override
 public RowWriter writeDouble(double val)
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return(this);
  }

  if (val==0.0)
  {
   out.println(labels[7]);
   return(this);
  }

  String text=String.format(labels[20],val);

  out.printf(labels[9],text);

  return(this);
 }

 @Override
 public RowWriter writeString(String val)
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return(this);
  }

  if (val==null||val.isEmpty())
  {
   out.println(labels[15]);
   return(this);
  }

  out.print(labels[21]);

  if (val.length()>1&&val.charAt(0)=='-') out.print('_'); /* prefix a leading minus sign with an underscore */
  writeText(val);

  out.print(labels[12]);

  return(this);
 }

 @Override
 public RowWriter writePadded(int indent, String val)
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return(this);
  }

  out.print(labels[21]);
  for (int i=0;i<indent;i++) out.print(labels[22]);
  if (val!=null&&!val.isEmpty()) writeText(val);
  out.println(labels[29]);

  return(this);
 }

 @Override
 public RowWriter writeValue(Object o)
 {
  finishLine();

  if (o==null)
  {
   return(writeString(""));
  }
  else if (o instanceof String)
  {
   return(writeString((String)o));
  }
  else if (o instanceof Quantity)
  {
   Quantity val=(Quantity)o;

   if (context.isEditable())
   {
    out.printf(labels[11],HtmlReportWriter.colorSpan(labels[24],QuantityColors.colorOf(val)),val);
   }
   else
   {
    return(writeDouble(val.getDoubleValue()));
   }
  }
  else if (o instanceof Fee)
  {
   CashFlow cf=(CashFlow)o;
   out.printf(labels[5],HtmlReportWriter.colorSpan(labels[0],cf.getColor()),HtmlReportWriter.colorSpan(labels[26],cf.getBorderColor()),cf);
  }
  else
  {
   return(writeString(o.toString()));
  }

  return(this);
 }

 @Override
 public RowWriter beginQuote()
 {
  finishLine();

  if (inBlock)
  {
   DialogReporter.reportError(labels[6],labels[14]);
   return(this);
  }

  inBlock=true;
  out.print(labels[4]);

  return(this);
 }

 @Override
 public RowWriter writeRaw(String val)
 {
  if (!inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return(this);
  }

  writeText(val);

  return(this);
 }

 @Override
 public RowWriter endQuote()
 {
  if (!inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return(this);
  }

  inBlock=false;

  out.println(labels[12]);

  return(this);
 }

 @Override
 public void endRow()
 {
  if (inBlock)
  {
   DialogReporter.reportError(labels[13],labels[1]);
   return;
  }

  finishLine();

  out.println(labels[28]);
  pendingNewline=true;
 }

 @Override
 public void close()
 {

 }

 //===========================================================================

 private void writeText(String text)
 {
  if (text==null) return;
  if (text.isEmpty()) return;

  out.print(text);
 }

/**
 * @return the names joined by underscores, with '<', '>' and '&amp;' escaped in
 *         all names after the first, and a suffix appended.
 */

 public static String toIdentifier(String... name)
 {
  if (name==null||name.length==0) return(labels[8]);

  StringBuilder idBuffer=new StringBuilder(name[0]);

  for (int i=1;i<name.length;i++)
  {
   idBuffer.append('_');
   String word=name[i];

   for (char c:word.toCharArray()) idBuffer.append(escapeChar(c));
  }

  return(idBuffer+labels[17]);
 }

 private static String escapeChar(char c)
 {
  if (c=='<') return(labels[10]);
  if (c=='>') return(labels[25]);
  if (c=='&') return(labels[2]);

  return(String.valueOf(c));
 }

 private static String[] decode()
 {
  String[] r=new String[30];
  Arrays.fill(r, "");
  int n=unpack(r,0,"",'\u0007',110);
  unpack(r,n,"",'\u0005',44);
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
   case 0: return(109);
   case 1: return(93);
   case 2: return(31);
   case 3: return(80);
   case 4: return(121);
   case 5: return(62);
   default: return(43);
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
