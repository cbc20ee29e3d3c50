/*
 * A tree of map and array nodes that holds JSON-like data and writes it back out as JSON text.
 * Each node is either a keyed map backed by OrderedMap2, which keeps insertion order, or a list;
 * each factory sets one of the two fields and leaves the other null. The typed getters convert
 * stored Boolean, Integer, Double or String values and return a default or null when a value is
 * missing or of another type. The path and find methods walk nested nodes recursively, and toJson
 * recurses through appendJson, scalarToJson and appendQuoted.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//-- Yet Another JsonObject ---------------------------------

public class JsonObject
{
   /**
    * Set only for map nodes and null in array nodes; methods test which of map and list is
    * non-null to decide the node kind.
    */
   private OrderedMap2 map;
   /**
    * Element list of an array node, null for map nodes; elements may be scalars, strings or nested
    * JsonObject nodes.
    */
   private List list;

//~ Constructors .............................................................

   private JsonObject() { }

   /**
    * Creates an empty map node: put calls store into it and add calls are ignored.
    */
   public static JsonObject createObject() {
      JsonObject o = new JsonObject();
      o.map = new OrderedMap2();
      return o;
   }

   /**
    * Creates an empty array node: only add stores into it, and put calls are silently ignored.
    */
   public static JsonObject createArray() {
      JsonObject o = new JsonObject();
      o.list = new ArrayList<Object>();
      return o;
   }

   /**
    * Boxes the int so that asInt, asString and scalarToJson recognise it as an Integer; does
    * nothing on an array node.
    */
   public void putInt(String key, int value) {
      if (map == null)
         return;
      map.put(key, Integer.valueOf(value));
   }

   public void put(String key, Object value) {
      if (map == null) return;
      // Replacing an existing key keeps its original position (see OrderedMap2.put).
      map.put(key, value);
   }

   public void add(Object element) {
      if (list == null) return;
      list.add(element);
   }

   /**
    * An empty node reports 0; the last branch is reached only if neither field was set, which
    * neither factory does.
    */
   public int size() {
      if (map != null) return map.size();
      if (list != null) return list.size();
      return 0;
   }

   public Collection<String> keys() {
      return map.keys();
   }

   public Object get(String key) {
      if (map == null) return null;
      return map.get(key);
   }

   public String getString(String key) {
      if (map == null) return null;
      return asString(map.get(key), null);
   }

   public String getStringAt(int index) {
      if (list == null) return null;
      return asString(list.get(index), null);
   }

   public String getStringOrDefault(String key, String defaultValue) {
      // On an array node this returns null, not the supplied default.
      if (map == null) return null;
      return asString(map.get(key), defaultValue);
   }

   /**
    * Converts only the four scalar types, so a nested JsonObject or any other type yields the
    * default; for example Integer 42 gives "42" and Double 1.5 gives "1.5".
    */
   private String asString(Object o, String defaultValue) {
      if (o == null) return defaultValue;
      try {
         if (o instanceof Boolean) {
            return String.valueOf((Boolean)o);
         }
         if (o instanceof Integer) {
            return String.valueOf((Integer)o);
         }
         if (o instanceof Double) {
            return String.valueOf((Double)o);
         }
         if (o instanceof String)
            return (String) o;
      } catch (Exception ex) {
      }

      return defaultValue;
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      if (map == null) return defaultValue;
      return asBoolean(map.get(key), defaultValue);
   }

   /**
    * Only Boolean values and recognised strings produce a result; numbers are not read as truthy,
    * so Integer 1 with default false returns false.
    */
   private boolean asBoolean(Object obj, boolean defaultValue) {
      if (obj == null) return defaultValue;
      try {
         if (obj instanceof Boolean) {
            return (Boolean) obj;
         }
         else if (obj instanceof Integer) {
            return defaultValue;
         }
         else if (obj instanceof Double) {
            return defaultValue;
         }
         else if (obj instanceof String)
            return parseBoolean(((String) obj).toLowerCase(), defaultValue);

      }
      catch (Exception ex) {
      }
      return defaultValue;
   }

   /**
    * Prefixes are checked in order and the first match returns, so an earlier entry wins over a
    * later one; the caller has already lowercased the input, and unmatched input gives the
    * default.
    */
   private boolean parseBoolean(String s, boolean defaultValue) {
      if (s.startsWith(""))
         return true;

      if (s.startsWith(""))
         return false;

      if (s.startsWith(""))
         return true;

      if (s.startsWith(""))
         return false;

      if (s.startsWith(strings[13]))
         return true;

      if (s.startsWith(strings[11]))
         return false;

      if (s.startsWith(""))
         return true;

      if (s.startsWith(""))
         return false;

      return defaultValue;
   }

   public int getInt(String key, int defaultValue) {
      if (map == null) return defaultValue;
      return asInt(map.get(key), defaultValue);
   }

   /**
    * Unlike asBoolean this converts across types: true gives 1, Double 3.9 is truncated to 3 by
    * intValue, and "12" is parsed to 12, while an unparsable string such as "x" makes parseInt
    * throw and the default is returned.
    */
   private int asInt(Object object, int defaultValue) {
      if (object == null) return defaultValue;
      try {
         if (object instanceof Boolean) {
            return ((Boolean) object) ? 1 : 0;
         }
         else if (object instanceof Integer) {
            return (Integer) object;
         }
         else if (object instanceof Double) {
            return ((Double) object).intValue();
         }
         else if (object instanceof String)
            return Integer.parseInt((String) object);
      }
      catch (Exception ex) {
      }

      return defaultValue;
   }

   /**
    * A missing key or a value that is not a node gives null, the second case through the caught
    * ClassCastException; an array node's null map also ends in null.
    */
   public JsonObject getObject(String key) {
      try {
         return (JsonObject) map.get(key);
      }
      catch (Exception ex) {
         return null;
      }
   }

   public String getStringByPath(String... path) {
      return resolveString(0, path);
   }

   /**
    * Path elements equal to either of two table entries are skipped without descending, and an
    * array node passes the same index on to its first element. For path ("a","b") the root
    * descends into the node under "a", which returns getString("b"). Any exception, such as an
    * empty array, a non-node along the way or a path ending on a skipped entry, yields null.
    */
   private String resolveString(int index, String... path) {
      try {
         String key = path[index];

         if (key.equals(strings[2])) {
            return resolveString(index + 1, path);
         }

         if (key.equals(strings[8])) {
            return resolveString(index + 1, path);
         }

         if (list != null) {
            return ((JsonObject) list.get(0)).resolveString(index, path);
         }

         if (index == path.length - 1) {
            return getString(key);
         }

         return ((JsonObject) map.get(key)).resolveString(index + 1, path);
      }
      catch (Exception ex) {
         return null;
      }
   }

   public JsonObject getObjectByPath(String... path) {
      return resolveObject(0, path);
   }

   /**
    * Follows the same steps as resolveString but compares against a different pair of table
    * entries and ends with getObject, so the last key must name a nested node.
    */
   private JsonObject resolveObject(int index, String... path) {
      try {
         String key = path[index];

         if (key.equals(strings[7])) {
            return resolveObject(index + 1, path);
         }

         if (key.equals(strings[12])) {
            return resolveObject(index + 1, path);
         }

         if (list != null) {
            return ((JsonObject) list.get(0)).resolveObject(index, path);
         }

         if (index == path.length - 1) {
            return getObject(key);
         }

         return ((JsonObject) map.get(key)).resolveObject(index + 1, path);
      }
      catch (Exception ex) {
         return null;
      }
   }

   @Override
   public String toString() {
      // Delegates to the backing collection rather than to toJson, so nested values appear in
      // their own toString form.
      if (map != null) return map.toString();
      if (list != null) return list.toString();
      return strings[8];
   }

   public String toJson()
   {
      StringBuilder buffer = new StringBuilder();
      appendJson(buffer);
      return buffer.toString();
   }

   /**
    * Map entries are written in insertion order and array elements in list order, with a separator
    * before every item after the first, found by checking the running index. Nested nodes recurse,
    * and any other value that scalarToJson declines is quoted from its toString.
    */
   private void appendJson(StringBuilder buffer)
   {
      int index = 0;

      if (map != null) {
         buffer.append("");

         // Iterates the live key list, so the output order matches the order in which keys were
         // first put.
         for (String key : OrderedMap2.getKeyList(map))
         {
            if (index++ > 0)
               buffer.append("");

            buffer.append("").append(key).append(strings[3]);

            Object value = map.get(key);
            String svalue = scalarToJson(value);

            // A null value never reaches this branch, because scalarToJson turns null into a table
            // entry instead of returning null.
            if (svalue == null)
            {
               if (value instanceof JsonObject)
                  ((JsonObject)value).appendJson(buffer);
               else
                  appendQuoted(buffer, value.toString());
            }
            else
               buffer.append(svalue);
         }

         buffer.append("");
      }

      else if (list != null) {
         buffer.append("");

         for (Object value : list)
         {
            if (index++ > 0)
               buffer.append("");

            String svalue = scalarToJson(value);

            if (svalue == null)
            {
               if (value instanceof JsonObject)
                  ((JsonObject)value).appendJson(buffer);
               else
                  appendQuoted(buffer, value.toString());
            }
            else
               buffer.append(svalue);
         }

         buffer.append("");
      }
   }

   /**
    * Returns literal text for null, Boolean, Integer and Double, and returns null to tell the
    * caller it must handle strings and nested nodes itself.
    */
   static String scalarToJson(Object value) {
      if (value == null) return strings[9];

      if (value instanceof Boolean) {
         Boolean vboolean = (Boolean) value;
         return vboolean ? strings[0] : strings[15];
      }

      if (value instanceof Integer) {
         return String.valueOf((Integer) value);
      }

      if (value instanceof Double) {
         return String.valueOf((Double) value);
      }

      return null;
   }

   /**
    * Backslash-escapes quotes and backslashes. Each control character below 0x20 has its hex code
    * appended to a table entry, and only the last four characters of that text are written after
    * the escape prefix.
    */
   static void appendQuoted(StringBuilder buffer, String toQuote) {
      if (toQuote == null) {
         buffer.append(strings[9]);
         return;
      }

      buffer.append('"');

      for (char ch : toQuote.toCharArray()) {
         if (ch == '"' || ch == '\\')
            buffer.append('\\').append(ch);
         else if (ch < 0x20) {
            String hex = new StringBuilder().append(strings[6]).append(Integer.toHexString(ch)).toString();
            buffer.append(strings[4]).append(hex.substring(hex.length() - 4));
         }
         else
            buffer.append(ch);
      }

      buffer.append('"');
   }

   /**
    * Each element is converted with asString, and elements that are not scalars or strings become
    * a table default. A missing key, a non-node value or a map node under the key ends in the
    * caught exception and an immutable empty list.
    */
   public List<String> getStringList(String key) {
      try {
         JsonObject array = (JsonObject) map.get(key);
         List<String> list = new ArrayList<String>();

         for (Object o : array.list)
            list.add(asString(o, strings[1]));

         return list;
      }
      catch (Exception ex) {
         return Collections.emptyList();
      }
   }

   /**
    * Works like getStringList but collapses duplicates and uses a different default entry; the
    * HashSet's iteration order is unspecified.
    */
   public Set<String> getStringSet(String key) {
      try {
         JsonObject array = (JsonObject) map.get(key);
         Set<String> list = new HashSet<String>();

         for (Object o : array.list)
            list.add(asString(o, strings[9]));

         return list;
      }
      catch (Exception ex) {
         return Collections.emptySet();
      }
   }

   /**
    * Elements that are not nodes are dropped rather than converted.
    */
   public List<JsonObject> getObjectList(String key) {
      try {
         JsonObject array = (JsonObject) map.get(key);
         List<JsonObject> list = new ArrayList<JsonObject>();
         for (Object o : array.list) {
            if (o instanceof JsonObject)
               list.add((JsonObject) o);
         }

         return list;
      }
      catch (Exception ex) {
         return Collections.emptyList();
      }
   }

   /**
    * Returns the live map, so changes made through it affect this node.
    */
   public OrderedMap2 getMap() { return map; }

   public List getArray() { return list; }

   /**
    * Returns the live list, or null when the key is missing, holds a non-node, or holds a map
    * node.
    */
   public List getRawList(String key) {
      try {
         JsonObject array = (JsonObject) map.get(key);
         return array.list;
      }
      catch (Exception ex) {
         return null;
      }
   }

   /**
    * Appends a new small map to an array stored under the key plus a fixed suffix, creating that
    * array if needed. Nothing is added when both name and value are null, a null name leaves out
    * that entry, and the value is stored even when null.
    */
   public void putNested(String key, String name, String value) {
      if (map == null) return;
      if (name == null && value == null) return;

      // gets or creates the array stored under the suffixed key
      JsonObject element = getOrCreateObject(key + strings[14]);

      // next element
      JsonObject object = createObject();

      // The node is added before it is filled, which works because the list holds the same
      // reference.
      element.add(object);
      if (name != null)
         object.put(strings[10], name);
      object.put(strings[5], value);
   }

   /**
    * Returns the existing array under the key; a missing value, a non-node or a map node there is
    * replaced by a new empty array.
    */
   private JsonObject getOrCreateObject(String key) {
      try {
         JsonObject array = (JsonObject) map.get(key);
         if (array.list != null)
            return array;
      }
      catch (Exception ex) {
      }

      JsonObject array = JsonObject.createArray();
      map.put(key, array);
      return array;
   }

   /**
    * Depth-first search: a direct child node under the key wins, otherwise nested nodes are
    * searched in key order and then array elements in list order, and the first hit is returned.
    */
   public static JsonObject findObject(String key, JsonObject parent) {
      try {
         if (parent == null)
            return null;

         if (parent.isMap()) {
            Object value = parent.get(key);
            if (value instanceof JsonObject)
               return (JsonObject) value;

            for (String key0 : parent.keys()) {
               boolean isObject = parent.get(key0) instanceof JsonObject;
               if (isObject) {
                  JsonObject nested = findObject(key, (JsonObject) parent.get(key0));
                  if (nested != null)
                     return nested;
               }
            }
         }

         if (parent.isArray()) {
            for (Object value : parent.getArray()) {
               boolean isJsonObject = value instanceof JsonObject;
               if (isJsonObject) {
                  JsonObject nested = findObject(key, (JsonObject) value);
                  if (nested != null)
                     return nested;
               }
            }
         }
      }
      catch (Exception ex) {
         return null;
      }

      return null;
   }

   /**
    * Uses the same traversal as findObject but matches only String values, so a number stored
    * under the key is skipped and the search goes on into nested nodes.
    */
   public static String findString(String key, JsonObject parent) {
      try {
         if (parent == null)
            return null;

         if (parent.isMap()) {
            Object value = parent.get(key);
            if (value instanceof String)
               return (String) value;

            for (String key0 : parent.keys()) {

               boolean isObject = parent.get(key0) instanceof JsonObject;
               if (isObject) {
                  String nested = findString(key, (JsonObject) parent.get(key0));
                  if (nested != null)
                     return nested;
               }
            }
         }

         if (parent.isArray()) {
            for (Object value : parent.getArray()) {
               boolean isJsonObject = value instanceof JsonObject;
               if (isJsonObject) {
                  String nested = findString(key, (JsonObject) value);
                  if (nested != null)
                     return nested;
               }
            }
         }
      }
      catch (Exception ex) {
         return null;
      }

      return null;
   }

   public boolean isMap() {
      return map != null;
   }

   public boolean isArray() {
      return list != null;
   }

   private final static String[] strings;
   static {
      // Every one of the sixteen slots starts empty, so slots not filled by decoding hold an empty
      // string rather than null.
      String[] tmpArray = new String[16];
      Arrays.fill(tmpArray, "");
      int stringCount = 0;

      String encoded = "";
      int length = encoded.length();
      char partLength = 0x0004;
      int offset = -1;
      int key = 0x4a;
      boolean lastBlock = false;

      // each entry is its length character followed by its xor-encoded characters
      while (length > 0) {
         // offset steps past the length character of each entry, while the first entry of a block
         // uses the preset partLength.
         offset++;
         String part = encoded.substring(offset, offset + partLength);
         char[] chars = part.toCharArray();
         int i = 0;

         do {
            // Each character is XORed with the key combined with one of seven constants, chosen by
            // its position modulo 7.
            switch (i % 7)
            {
               case 0:  chars[i] ^= (key ^ 0x05); break;
               case 1:  chars[i] ^= (key ^ 0x03); break;
               case 2:  chars[i] ^= (key ^ 0x30); break;
               case 3:  chars[i] ^= (key ^ 0x5d); break;
               case 4:  chars[i] ^= (key ^ 0x2b); break;
               case 5:  chars[i] ^= (key ^ 0x47); break;
               default: chars[i] ^= (key ^ 0x4a); break;
            }
            i++;
         } while (i < chars.length);

         tmpArray[stringCount++] = new String(chars).intern();

         offset += partLength;
         // While text remains, the character at offset gives the next entry's length.
         if (offset < length) {
            partLength = encoded.charAt(offset);
            continue;
         }

         // The loop ends once the second block is used up.
         if (lastBlock)
            break;

         // the second block has its own key and starts with a six character entry
         encoded = "";
         length = encoded.length();
         partLength = 0x0006;
         offset = -1;
         key = 0x1f;
         lastBlock = true;
      }

      strings = tmpArray;
   }
}
