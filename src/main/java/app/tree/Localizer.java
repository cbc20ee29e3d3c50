/*
 * Keeps the program's current language and Locale in static state and turns message ids into
 * display text through a Properties map of translations. A static initializer fills a 276-entry
 * string table, picks a starting language and calls applyLocale. applyLocale resolves a Locale,
 * installs it as the JVM and JOptionPane default, and loads one of ten fixed bundles into the map.
 * setLocale replaces the language and locale, clears the map and reruns applyLocale, so every
 * later translate call reads the new bundle. translate returns the id itself whenever the active
 * bundle has no entry for it.
 */
package app.tree;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

public class Localizer {
  /**
   * Language name set by the static initializer or by setLocale; setLocale may store null, in
   * which case applyLocale refills it from the locale or from TextUtil.
   */
  private static String language;
  /**
   * Active Locale; null only between the reset in setLocale and the next applyLocale, which leaves
   * it non-null because each of its branches assigns one.
   */
  private static Locale locale;
  /**
   * Message id to text map for the active bundle, shared by every caller and emptied by setLocale
   * before a new bundle is loaded.
   */
  private static final Properties translations;
  
  /**
   * Decoded strings read by fixed index; every language code, country code, message id and
   * translation in this class comes from this table.
   */
  private static final String[] stringTable;

  static {
    // Decodes the string table: each chunk is prefixed by its length and XOR-masked
    String[] table = new String[276];
    // Pre-filling means slots the decoder never reaches hold an empty string rather than null,
    // which matters because Properties, a Hashtable, throws NullPointerException on a null key or
    // value in put.
    Arrays.fill(table, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is set here rather than read from a prefix character; every later
    // length comes from the data itself.
    int chunkLength = 20;
    // Starting at -1 lets the increment at the top of the loop land on index 0 for the first chunk
    // and, for later chunks, step past the length character read at the bottom.
    int pos = -1;
    int key = 11;
    // Two encoded blocks are processed in turn; this flag ends the loop after the second one.
    boolean secondPart = false;
    while (dataLength > 0) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int jdx = 0;
      do {
        int mask;
        // The mask repeats every 7 characters and is combined with the block key, so character 0
        // is XORed with 11 ^ 106 = 97 in the first block and with 5 ^ 106 = 111 in the second.
        switch (jdx % 7) {
          case 0: mask = 106; break;
          case 1: mask = 10; break;
          case 2: mask = 74; break;
          case 3: mask = 72; break;
          case 4: mask = 88; break;
          case 5: mask = 25; break;
          default: mask = 104; break;
        }
        chars[jdx] = (char) (chars[jdx] ^ (key ^ mask));
        jdx++;
      } while (jdx < chars.length);
      // count is the next free slot; the table has room for 276 chunks across both blocks
      // together.
      table[count++] = new String(chars).intern();
      // After this step pos points at the length character of the next chunk; its char code
      // becomes the next chunk length, so a character with code 5 means a 5-character chunk.
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // At the end of the first block the loop switches to the second with a fresh length,
      // position and key; at the end of the second it stops.
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 18;
      pos = -1;
      key = 5;
      secondPart = true;
    }
    stringTable = table;
    // translations must exist before applyLocale runs, since every bundle loader writes into it.
    translations = new Properties();
    
    // The starting language comes from TextUtil.lookupOrDefault with stringTable[97] as its second
    // argument; locale is still null at this point, so applyLocale chooses the Locale from this
    // language.
    language = TextUtil.lookupOrDefault(stringTable[230], stringTable[97]);
    applyLocale();
  }

  /**
   * Returns the active bundle's text for msgid, or msgid itself when there is no entry, so an
   * untranslated id is shown as is rather than as null; a null msgid makes getProperty throw
   * NullPointerException.
   */
  public static String translate(String msgid) {
    String xlation = translations.getProperty(msgid);
    if (xlation == null) return msgid;
    return xlation;
  }

  /**
   * Switches language and locale for the whole process; a null or empty country leaves locale null
   * so applyLocale derives it from language.
   */
  public static void setLocale(String language, String country) {
    Localizer.language = language;
    // Reset so a locale from an earlier call never survives a call that passes no country.
    locale = null;
    if (country != null && country.length() > 0) {
      try {
        // The country argument is split at the first underscore, so "pt_BR" gives new Locale("pt",
        // "BR").
        int usr = country.indexOf('_');
        locale = new Locale(country.substring(0,usr), country.substring(usr+1));
      } catch(Exception e) {
        // Without an underscore indexOf returns -1 and substring(0, -1) throws, so the whole
        // string becomes both parts; "fr" gives new Locale("fr", "fr"), which Locale normalizes to
        // fr_FR.
        locale = new Locale(country, country);
      }
    }

    // Bundle loaders only add entries, so without this clear, ids from the old bundle that the new
    // one lacks would keep their old text; loadBundle1 shares no ids with the others, for example.
    translations.clear();
    applyLocale();
  }

  /**
   * Fills in whichever of language and locale is missing, installs the locale globally and loads
   * the bundle for it. An explicit locale wins: language is derived from it only when language is
   * null.
   */
  private static void applyLocale() {
    if (language == null) {
      if (locale != null) {
        language = locale.getLanguage();
      } else {
        // Used only when neither a language nor a locale is known, which happens after
        // setLocale(null, null) or with a null language and an empty country.
        language = TextUtil.lookupOrDefault(stringTable[59], stringTable[12]);
      }
    }
    // Each recognised language maps to a fixed Locale, matched ignoring case; any other name falls
    // through to Locale.US.
    if (locale == null) {
      if (language.equalsIgnoreCase(stringTable[200])) {
        locale = new Locale(stringTable[137], stringTable[107]);
      } else if (language.equalsIgnoreCase(stringTable[194])) {
        locale = Locale.GERMAN;
      } else if (language.equalsIgnoreCase(stringTable[97])) {
        locale = Locale.UK;
      } else if (language.equalsIgnoreCase(stringTable[254])) {
        locale = new Locale(stringTable[130], stringTable[93]);
      } else if (language.equalsIgnoreCase(stringTable[140])) {
        locale = Locale.FRENCH;
      } else if (language.equalsIgnoreCase(stringTable[136])) {
        locale = new Locale(stringTable[149], stringTable[175]);
      } else if (language.equalsIgnoreCase(stringTable[41])) {
        locale = new Locale(stringTable[100], stringTable[265]);
      } else if (language.equalsIgnoreCase(stringTable[94])) {
        locale = Locale.ITALIAN;
      } else if (language.equalsIgnoreCase(stringTable[168])) {
        locale = new Locale(stringTable[10], stringTable[118]);
      } else if (language.equalsIgnoreCase(stringTable[217])) {
        // Here the matched language string is reused as the Locale's language part.
        locale = new Locale(stringTable[217], stringTable[125]);
      } else if (language.equalsIgnoreCase(stringTable[172])) {
        locale = new Locale(stringTable[167], stringTable[197]);
      } else {
        locale = Locale.US;
      }
    }

    // These calls change the JVM-wide default and the default for option dialogs, so code
    // elsewhere that formats with the default Locale follows each setLocale call.
    Locale.setDefault(locale);
    JOptionPane.setDefaultLocale(locale);

    // The bundle is chosen from the resolved Locale's language, not from the language field, so a
    // locale built by setLocale decides the bundle even when the language argument names something
    // else. Any language not listed uses loadBundle2, the same bundle chosen for stringTable[97].
    if (locale.getLanguage().equalsIgnoreCase(stringTable[108])) {
      loadBundle1();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[97])) {
      loadBundle2();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[130])) {
      loadBundle3();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[13])) {
      loadBundle4();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[249])) {
      loadBundle5();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[100])) {
      loadBundle6();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[65])) {
      loadBundle7();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[10])) {
      loadBundle8();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[217])) {
      loadBundle9();
    } else if (locale.getLanguage().equalsIgnoreCase(stringTable[167])) {
      loadBundle10();
    } else {
      loadBundle2();
    }
  }

  /**
   * Fills twenty entries under its own set of ids, none of which the other loaders use, so while
   * it is active translate returns the id unchanged for every id the other bundles fill.
   */
  private static void loadBundle1() {
    translations.put(stringTable[68], stringTable[113]);
    translations.put(stringTable[1], stringTable[116]);
    translations.put(stringTable[138], stringTable[242]);
    translations.put(stringTable[53], stringTable[69]);
    translations.put(stringTable[60], stringTable[2]);
    translations.put(stringTable[184], stringTable[215]);
    translations.put(stringTable[205], stringTable[99]);
    translations.put(stringTable[193], stringTable[126]);
    translations.put(stringTable[166], stringTable[121]);
    translations.put(stringTable[204], stringTable[119]);
    translations.put(stringTable[22], stringTable[150]);
    translations.put(stringTable[36], stringTable[55]);
    translations.put(stringTable[231], stringTable[85]);
    translations.put(stringTable[74], stringTable[132]);
    translations.put(stringTable[245], stringTable[268]);
    translations.put(stringTable[250], stringTable[226]);
    translations.put(stringTable[78], stringTable[201]);
    translations.put(stringTable[169], stringTable[243]);
    translations.put(stringTable[234], stringTable[62]);
    translations.put(stringTable[253], stringTable[33]);
  }

  /**
   * Fills twenty-five entries; the one for stringTable[86] maps the id to itself, giving the same
   * result translate would give with no entry at all.
   */
  private static void loadBundle2() {
    translations.put(stringTable[47], stringTable[114]);
    translations.put(stringTable[86], stringTable[86]);
    translations.put(stringTable[9], stringTable[262]);
    translations.put(stringTable[187], stringTable[220]);
    translations.put(stringTable[225], stringTable[48]);
    translations.put(stringTable[189], stringTable[64]);
    translations.put(stringTable[185], stringTable[73]);
    translations.put(stringTable[165], stringTable[11]);
    translations.put(stringTable[141], stringTable[18]);
    translations.put(stringTable[56], stringTable[29]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[148]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[239]);
    translations.put(stringTable[110], stringTable[214]);
    translations.put(stringTable[267], stringTable[219]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[76]);
    translations.put(stringTable[237], stringTable[57]);
    translations.put(stringTable[123], stringTable[49]);
    translations.put(stringTable[133], stringTable[161]);
    translations.put(stringTable[228], stringTable[43]);
  }

  /**
   * Uses stringTable[181] where loadBundle2 uses stringTable[225], and uses stringTable[57], [49]
   * and [161] as ids, whereas loadBundle2 uses them as translations.
   */
  private static void loadBundle3() {
    translations.put(stringTable[47], stringTable[162]);
    translations.put(stringTable[86], stringTable[263]);
    translations.put(stringTable[9], stringTable[192]);
    translations.put(stringTable[187], stringTable[275]);
    translations.put(stringTable[181], stringTable[14]);
    translations.put(stringTable[189], stringTable[223]);
    translations.put(stringTable[185], stringTable[104]);
    translations.put(stringTable[165], stringTable[236]);
    translations.put(stringTable[141], stringTable[0]);
    translations.put(stringTable[56], stringTable[135]);
    translations.put(stringTable[246], stringTable[207]);
    translations.put(stringTable[111], stringTable[77]);
    translations.put(stringTable[38], stringTable[182]);
    translations.put(stringTable[271], stringTable[258]);
    translations.put(stringTable[110], stringTable[216]);
    translations.put(stringTable[267], stringTable[255]);
    translations.put(stringTable[37], stringTable[16]);
    translations.put(stringTable[117], stringTable[61]);
    translations.put(stringTable[143], stringTable[153]);
    translations.put(stringTable[24], stringTable[269]);
    translations.put(stringTable[272], stringTable[91]);
    translations.put(stringTable[57], stringTable[27]);
    translations.put(stringTable[49], stringTable[49]);
    translations.put(stringTable[161], stringTable[90]);
    translations.put(stringTable[232], stringTable[112]);
  }

  /**
   * Twenty entries; the ids stringTable[246], [38], [37], [117], [143] and [24] get the same
   * translations as in loadBundle2, and there is no entry for stringTable[181] or [225].
   */
  private static void loadBundle4() {
    translations.put(stringTable[47], stringTable[72]);
    translations.put(stringTable[86], stringTable[86]);
    translations.put(stringTable[9], stringTable[274]);
    translations.put(stringTable[187], stringTable[70]);
    translations.put(stringTable[189], stringTable[241]);
    translations.put(stringTable[185], stringTable[174]);
    translations.put(stringTable[165], stringTable[222]);
    translations.put(stringTable[141], stringTable[17]);
    translations.put(stringTable[56], stringTable[80]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[196]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[20]);
    translations.put(stringTable[110], stringTable[264]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[267], stringTable[40]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[5]);
  }

  /**
   * Twenty entries; stringTable[272] maps to stringTable[198], a translation shared with
   * loadBundle6, loadBundle8 and loadBundle10.
   */
  private static void loadBundle5() {
    translations.put(stringTable[47], stringTable[15]);
    translations.put(stringTable[86], stringTable[45]);
    translations.put(stringTable[9], stringTable[190]);
    translations.put(stringTable[187], stringTable[191]);
    translations.put(stringTable[189], stringTable[102]);
    translations.put(stringTable[185], stringTable[52]);
    translations.put(stringTable[165], stringTable[6]);
    translations.put(stringTable[141], stringTable[163]);
    translations.put(stringTable[56], stringTable[273]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[84]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[211]);
    translations.put(stringTable[110], stringTable[28]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[267], stringTable[95]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[198]);
  }

  /**
   * Same twenty ids as loadBundle5, with stringTable[246] and [38] sharing translations with most
   * other bundles.
   */
  private static void loadBundle6() {
    translations.put(stringTable[47], stringTable[261]);
    translations.put(stringTable[86], stringTable[199]);
    translations.put(stringTable[9], stringTable[66]);
    translations.put(stringTable[187], stringTable[131]);
    translations.put(stringTable[189], stringTable[89]);
    translations.put(stringTable[185], stringTable[170]);
    translations.put(stringTable[165], stringTable[50]);
    translations.put(stringTable[141], stringTable[164]);
    translations.put(stringTable[56], stringTable[244]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[44]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[54]);
    translations.put(stringTable[110], stringTable[87]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[267], stringTable[259]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[198]);
  }

  /**
   * Twenty-four entries; stringTable[110] maps to itself, and the last four ids match the trailing
   * ids of loadBundle3 and loadBundle9.
   */
  private static void loadBundle7() {
    translations.put(stringTable[47], stringTable[115]);
    translations.put(stringTable[86], stringTable[213]);
    translations.put(stringTable[9], stringTable[203]);
    translations.put(stringTable[187], stringTable[229]);
    translations.put(stringTable[189], stringTable[270]);
    translations.put(stringTable[185], stringTable[202]);
    translations.put(stringTable[165], stringTable[63]);
    translations.put(stringTable[141], stringTable[8]);
    translations.put(stringTable[56], stringTable[19]);
    translations.put(stringTable[246], stringTable[206]);
    translations.put(stringTable[111], stringTable[157]);
    translations.put(stringTable[38], stringTable[183]);
    translations.put(stringTable[271], stringTable[224]);
    translations.put(stringTable[110], stringTable[110]);
    translations.put(stringTable[267], stringTable[124]);
    translations.put(stringTable[37], stringTable[42]);
    translations.put(stringTable[117], stringTable[208]);
    translations.put(stringTable[143], stringTable[30]);
    translations.put(stringTable[24], stringTable[146]);
    translations.put(stringTable[272], stringTable[154]);
    translations.put(stringTable[57], stringTable[81]);
    translations.put(stringTable[49], stringTable[152]);
    translations.put(stringTable[161], stringTable[51]);
    translations.put(stringTable[232], stringTable[122]);
  }

  /**
   * Twenty-one entries; besides loadBundle3, it is the only loader that fills stringTable[181].
   */
  private static void loadBundle8() {
    translations.put(stringTable[47], stringTable[105]);
    translations.put(stringTable[86], stringTable[120]);
    translations.put(stringTable[9], stringTable[178]);
    translations.put(stringTable[187], stringTable[256]);
    translations.put(stringTable[181], stringTable[173]);
    translations.put(stringTable[189], stringTable[79]);
    translations.put(stringTable[185], stringTable[227]);
    translations.put(stringTable[165], stringTable[218]);
    translations.put(stringTable[141], stringTable[75]);
    translations.put(stringTable[56], stringTable[34]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[83]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[252]);
    translations.put(stringTable[110], stringTable[39]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[267], stringTable[179]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[198]);
  }

  private static void loadBundle9() {
    // Case 0 runs when the locale's country equals stringTable[151] ignoring case, and the default
    // branch for any other country. The default label comes first in the source, which does not
    // change which branch runs; its break stops control falling into case 0.
    switch (locale.getCountry().equalsIgnoreCase(stringTable[151])?0:1) {
      default:
        translations.put(stringTable[47], stringTable[82]);
        translations.put(stringTable[86], stringTable[67]);
        translations.put(stringTable[9], stringTable[158]);
        translations.put(stringTable[187], stringTable[25]);
        translations.put(stringTable[189], stringTable[159]);
        translations.put(stringTable[185], stringTable[248]);
        translations.put(stringTable[165], stringTable[221]);
        translations.put(stringTable[141], stringTable[260]);
        translations.put(stringTable[56], stringTable[127]);
        translations.put(stringTable[246], stringTable[139]);
        translations.put(stringTable[111], stringTable[188]);
        translations.put(stringTable[38], stringTable[186]);
        translations.put(stringTable[271], stringTable[31]);
        translations.put(stringTable[110], stringTable[235]);
        translations.put(stringTable[37], stringTable[233]);
        translations.put(stringTable[267], stringTable[71]);
        translations.put(stringTable[117], stringTable[26]);
        translations.put(stringTable[143], stringTable[21]);
        translations.put(stringTable[24], stringTable[92]);
        translations.put(stringTable[272], stringTable[145]);
        break;
      case 0:
        translations.put(stringTable[47], stringTable[128]);
        translations.put(stringTable[86], stringTable[98]);
        translations.put(stringTable[9], stringTable[176]);
        translations.put(stringTable[187], stringTable[156]);
        translations.put(stringTable[189], stringTable[103]);
        translations.put(stringTable[185], stringTable[58]);
        translations.put(stringTable[165], stringTable[147]);
        translations.put(stringTable[141], stringTable[101]);
        translations.put(stringTable[56], stringTable[23]);
        translations.put(stringTable[246], stringTable[139]);
        translations.put(stringTable[111], stringTable[247]);
        translations.put(stringTable[38], stringTable[186]);
        translations.put(stringTable[271], stringTable[134]);
        translations.put(stringTable[110], stringTable[235]);
        translations.put(stringTable[37], stringTable[160]);
        translations.put(stringTable[267], stringTable[212]);
        translations.put(stringTable[117], stringTable[88]);
        translations.put(stringTable[143], stringTable[238]);
        translations.put(stringTable[24], stringTable[171]);
        translations.put(stringTable[272], stringTable[3]);
    }
    // These four entries are added after either country variant, so both variants share them.
    translations.put(stringTable[57], stringTable[209]);
    translations.put(stringTable[49], stringTable[177]);
    translations.put(stringTable[161], stringTable[106]);
    translations.put(stringTable[232], stringTable[142]);
  }

  /**
   * Twenty entries following the same id set as loadBundle5 and loadBundle6.
   */
  private static void loadBundle10() {
    translations.put(stringTable[47], stringTable[180]);
    translations.put(stringTable[86], stringTable[7]);
    translations.put(stringTable[9], stringTable[35]);
    translations.put(stringTable[187], stringTable[129]);
    translations.put(stringTable[189], stringTable[240]);
    translations.put(stringTable[185], stringTable[46]);
    translations.put(stringTable[165], stringTable[32]);
    translations.put(stringTable[141], stringTable[266]);
    translations.put(stringTable[56], stringTable[96]);
    translations.put(stringTable[246], stringTable[139]);
    translations.put(stringTable[111], stringTable[4]);
    translations.put(stringTable[38], stringTable[186]);
    translations.put(stringTable[271], stringTable[251]);
    translations.put(stringTable[110], stringTable[155]);
    translations.put(stringTable[37], stringTable[109]);
    translations.put(stringTable[267], stringTable[257]);
    translations.put(stringTable[117], stringTable[195]);
    translations.put(stringTable[143], stringTable[144]);
    translations.put(stringTable[24], stringTable[210]);
    translations.put(stringTable[272], stringTable[198]);
  }

  /**
   * Both getters return the static state last set by applyLocale; getLocale is non-null once class
   * initialization has completed.
   */
  public static String getLanguage() { return language; }
  public static Locale getLocale() { return locale; }
  /**
   * Numeric ids are looked up by their decimal text, so 42 becomes "42" and a negative id keeps
   * its minus sign.
   */
  public static String translate(int id) { return translate(String.valueOf(id)); }
}
