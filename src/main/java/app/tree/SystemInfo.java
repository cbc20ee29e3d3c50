package app.tree;

import java.util.Arrays;
import java.util.Iterator;

public class SystemInfo {
    private static final String[] keys;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[45];
        Arrays.fill(decoded, "");
        int decodedCount = 0;
        String payload = "";
        int payloadLength = "".length();
        char divisor = '\u0003';
        int index = -1;
        outer:
        while (payloadLength > 0) {
            int key = 122;
            index++;
            String chunk = payload.substring(index, index + divisor);
            int state = -1;
            while (true) {
                int currentState = state;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int out = 0;
                int currentKey = key;
                boolean checkEnd = charsLength > 1;
                while (true) {
                    if (checkEnd) {
                        if (charsLength <= out) {
                            String keyGroup = new String(chars).intern();
                            switch (currentState) {
                                case 0:
                                    decoded[decodedCount++] = keyGroup;
                                    if ((index += divisor) < payloadLength) {
                                        divisor = payload.charAt(index);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[decodedCount++] = keyGroup;
                                    if ((index += divisor) < payloadLength) {
                                        divisor = payload.charAt(index);
                                        continue outer;
                                    }
                                    payload = "";
                                    payloadLength = "".length();
                                    divisor = '\u000f';
                                    index = -1;
                                    break;
                            }
                            key = 105;
                            index++;
                            chunk = payload.substring(index, index + divisor);
                            state = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int targetKey = currentKey;
                    int target = out;
                    while (true) {
                        char original = chars[target];
                        int mask;
                        switch (out % 7) {
                            case 0:
                                mask = 84;
                                break;
                            case 1:
                                mask = 44;
                                break;
                            case 2:
                                mask = 86;
                                break;
                            case 3:
                                mask = 5;
                                break;
                            case 4:
                                mask = 113;
                                break;
                            case 5:
                                mask = 71;
                                break;
                            default:
                                mask = 61;
                                break;
                        }
                        chars[target] = (char) (original ^ (targetKey ^ mask));
                        out++;
                        if (currentKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        targetKey = currentKey;
                        target = currentKey;
                    }
                }
            }
        }
        keys = decoded;
    }

    public static String readOsFamily() {
        String key = keys[26];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[29]))
                return "0";
            else if (value.startsWith(keys[11]))
                return "1";
            else if (value.startsWith(keys[15]))
                return "2";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readBootFlag() {
        String key = keys[4];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(""))
                return "2";
            else if (value.startsWith(""))
                return "2";
            else if (value.startsWith(""))
                return "0";
            else if (value.startsWith(keys[25]))
                return "1";
            else if (value.startsWith(keys[17]))
                return "3";
            else if (value.startsWith(""))
                return "4";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readCpuCount() {
        String key = keys[1];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(""))
                return "1";
            else if (value.startsWith(""))
                return "0";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readScreenMode() {
        String key = keys[27];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[39]))
                return "0";
            else if (value.startsWith(keys[32]))
                return "1";
            else if (value.startsWith(keys[35]))
                return "2";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readColorDepth() {
        String key = keys[23];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[14]))
                return "0";
            else if (value.startsWith(keys[31]))
                return "0";
            else if (value.startsWith(keys[7]))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readVersionNumber() {
        String key = keys[12];
        String value = TextUtil.readValue(key);

        if (value != null) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (TextUtil.hasValue(key))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
            }
        }
        key = keys[37];

        if ((value = TextUtil.readValue(key)) != null) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (TextUtil.hasValue(key))
                return "2";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
            }
        }

        return null;
    }

    public static String readRegion() {
        String key = keys[19];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[8]))
                return "0";
            else if (value.startsWith(keys[22]))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readBrowserKind() {
        String key = keys[3];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[42]))
                return "0";
            else if (value.startsWith(keys[38]))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readLaunchMode() {
        String key = keys[30];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[18]))
                return "0";
            else if (value.startsWith(keys[0]))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readGpuKind() {
        String key = keys[34];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(""))
                return "0";
            else if (value.startsWith(""))
                return "1";
            else if (value.startsWith(""))
                return "2";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readUserTier() {
        String key = keys[10];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (TextUtil.hasValue(key))
            {
                return "";
            } else {
                return "";
            }
        }

        return null;
    }

    public static String readThemeKind() {
        String key = keys[43];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (value.startsWith(keys[20]))
                return "0";
            else if (value.startsWith(keys[5]))
                return "1";
            else if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    public static String readLanguageCode() {
        String key = keys[2];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (TextUtil.hasValue(key))
            {
                return "";
            } else {
                return "";
            }
        }

        return null;
    }

    public static String readDisplayScale() {
        String key = keys[16];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (TextUtil.hasValue(key))
            {
                return "";
            } else {
                return "";
            }
        }

        return null;
    }

    public static String readNetworkType() {
        String key = keys[33];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[28], keys[9] + key, value);
            if (value.startsWith(keys[44]))
            {
                return "";
            } else if (value.startsWith(keys[41]))
            {
                return "";
            } else if (isInteger(value))
            {
                return value;
            } else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[6], keys[40] + key, value);
                return null;
            }
        }
        return null;
    }

    public static String readBootFlag2() {
        String key = keys[24];
        String value = TextUtil.readValue(key);

        if (value != null && !value.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, keys[36], keys[40] + key, value);
            if (isInteger(value))
                return value;
            else {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], keys[40] + key, value);
                return null;
            }
        }

        return null;
    }

    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void forEachSetting(PreferencesEditor editor) {
        int mode = DialogReporter.getMode();
        Iterator it = TextUtil.allKeys().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            try {
                editor.put(key.substring(keys[21].length()), TextUtil.valueFor(key));
            } catch (Exception ignored) {
                LogConsole.logFormatted(LogLevel.ERROR, keys[13], key, TextUtil.describe(key));
            }
            if (mode == 0) {
                break;
            }
        }
    }
}
