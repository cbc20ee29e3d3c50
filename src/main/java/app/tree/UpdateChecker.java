/*
 * Asks a remote server whether this app is allowed to proceed and checks its answer. A string
 * table is decoded once when the class loads, and up to two server URLs are built from it.
 * performCheck builds a signed request with buildRequest and computeSignature, then sends it
 * through fetchResponse, which tries each URL in turn. It returns true when there is no device id
 * or no response. Otherwise it requires four echoed request fields to match and the recomputed
 * signature to equal the one in the response, and then returns the response's boolean flag.
 */
package app.tree;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateChecker {

    /**
     * Shared source for newNonce; each request gets a fresh random long.
     */
    private static final java.util.Random random = new java.util.Random();
    /**
     * Filled once by the static block; fetchResponse tries the URLs in list order.
     */
    private static final List<URL> endpoints = new ArrayList<>();
    /**
     * Declared before the static block, so the table is decoded before the block reads strings[4]
     * and strings[20]; Java runs static initializers in the order they appear.
     */
    private static final String[] strings = resolveStrings();
    static {
        // A URL that fails to parse is skipped, so the list may end up with zero, one or two
        // entries.
        for (String url : new String[] {strings[4], strings[20]}) {
            try {
                endpoints.add(new URL(url));
            } catch (Exception ignored) {
            }
        }
        DebugLog.logPair(strings[36], endpoints);
    }

    // Decodes the string table from two blocks of XOR-encoded, length-prefixed chunks.
    private static String[] resolveStrings() {
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 6;
        int position = -1;
        int baseKey = 38;
        boolean lastBlock = false;
        // Pre-filled with empty strings so that any slot the blocks do not reach reads as ""
        // rather than null.
        String[] result = new String[45];
        Arrays.fill(result, "");
        int offset = 0;

        while (encodedLength > 0) {
            String encryptedData = encoded.substring(++position, position + chunkLength);
            char[] characters = encryptedData.toCharArray();
            int i = 0;
            do {
                // Each character is XORed with the block key and a key that depends on its place
                // within the chunk, so index 0 of the first block uses 38 ^ 30.
                characters[i] ^= baseKey ^ getKeyForPosition(i);
                i++;
            } while (i < characters.length);
            // Decoded strings go into consecutive slots across both blocks, and the count must
            // stay within the array's 45 slots.
            result[offset++] = new String(characters).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Returns after the second block ends; otherwise it resets to the second block and
            // loops again.
            if (lastBlock) {
                return result;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 4;
            position = -1;
            baseKey = 86;
            lastBlock = true;
        }
        return result;
    }

    /**
     * Retrieves the key character for a specific position
     * Cycles through different key values based on position modulo
     * 
     * @param position Position index
     * @return Key value for this position
     */
    private static int getKeyForPosition(int position) {
        int mod = position % 7;
        switch (mod) {
            case 0:
                return 30;
            case 1:
                return 55;
            case 2:
                return 61;
            case 3:
                return 25;
            case 4:
                return 54;
            case 5:
                return 44;
            default:
                return 55;
        }
    }


    /**
     * Takes deviceId from DeviceIdProvider when the caller passes null or empty. The debug level
     * read from configuration controls logging only: at level 2 or higher the device id is logged,
     * and at 0 or higher the outcomes are logged.
     */
    static boolean performCheck(final String appName, final int versionCode, String deviceId)
            throws Exception {
        final int debugLevel = ConfigReader.readInt(strings[14], 0);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = DeviceIdProvider.getDeviceId();
        }
        if (debugLevel >= 2) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[7] + deviceId);
        }

        if (deviceId.isEmpty()) {
            return true;
        }


        final JsonObject requestData = buildRequest(appName, versionCode, deviceId);

        DebugLog.logPair(strings[8], (Object) requestData.toJson());
        Crypto.record(requestData.toJson());


        // Throws the last IOException if every URL fails, so network failure propagates instead of
        // returning true.
        final JsonObject response = fetchResponse(requestData);

        if (debugLevel >= 0) {
            LogConsole.refreshMenuAndLog(
                    LogLevel.INFO,
                    strings[28] + (response == null ? 0 : response.size()));
        }

        if (response == null) {
            Crypto.record(null);
        }

        if (response == null) {
            return true;
        } else {


            DebugLog.logPair(strings[17], (Object) response.toJson());
            Crypto.record(response.toJson());

            // The four fields must appear in both objects and be equal, which ties the response to
            // this request's values; any mismatch or missing field returns false.
            if (!fieldsMatch(strings[10], requestData, response)) {
                if (debugLevel >= 0) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[29]);
                }

                return false;
            }

            if (!fieldsMatch(strings[38], requestData, response)) {
                if (debugLevel >= 0) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[19]);
                }

                return false;
            }

            if (!fieldsMatch(strings[27], requestData, response)) {
                if (debugLevel >= 0) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[40]);
                }

                return false;
            }

            if (!fieldsMatch(strings[11], requestData, response)) {
                if (debugLevel >= 0) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[21]);
                }

                return false;
            }

            DebugLog.logPair(strings[26], (Object) response.getString(strings[1]));
            // This logged signature uses the response's own version value, while the one compared
            // below always uses -1 in that place.
            DebugLog.logPair(strings[15],
                    (Object) computeSignature(
                            response.getString(strings[10]),
                            response.getString(strings[38]),
                            response.getString(strings[27]),
                            response.getString(strings[11]),
                            Long.parseLong(response.getString(strings[25])),
                            response.getInt(strings[16], 0),
                            response.getBoolean(strings[3], false)));


            // Long.parseLong throws NumberFormatException if the timestamp field is missing or not
            // numeric, and performCheck passes that on to its caller.
            String sig = computeSignature(
                    response.getString(strings[10]),
                    response.getString(strings[38]),
                    response.getString(strings[27]),
                    response.getString(strings[11]),
                    Long.parseLong(response.getString(strings[25])),
                    -1,
                    response.getBoolean(strings[3], false));

            String responseSig = response.getString(strings[1]);

            if (!sig.equals(responseSig)) {

                if (debugLevel >= 0) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[34]);
                }


                return false;
            }



            if (debugLevel >= 0) {
                LogConsole.refreshMenuAndLog(LogLevel.INFO,
                        strings[32]
                            + response.getBoolean(strings[3], false));
            }

            // Defaults to false when the response lacks the flag.
            final boolean result = response.getBoolean(
                    strings[3], false);

            return result;
        }
    }

    private static boolean fieldsMatch(final String key, final JsonObject requestData,
            final JsonObject response) {
        // A null value on either side counts as a mismatch, not as equality.
        final String requestValue = requestData.getString(key);
        if (requestValue == null) {
            return false;
        }
        final String responseValue = response.getString(key);
        if (responseValue == null) {
            return false;
        }
        return requestValue.equals(responseValue);

    }

    private static JsonObject buildRequest(final String packageName, final int versionCode,
            final String deviceId) {
        // Whole minutes since the epoch; for example, 1,700,000,000,000 ms becomes 28,333,333.
        final long requestTimestamp = System.currentTimeMillis() / 1000 / 60;
        final String appVersion =
                String.format(
                        strings[18],
                        Versions.getMajor(),
                        Versions.getMinor());
        final String sessionToken = newNonce();

        final JsonObject payload = JsonObject.createObject();
        payload.put(strings[37], (Object) strings[12]);
        payload.put(strings[33], (Object) String.valueOf(requestTimestamp));
        payload.put(strings[39], (Object) appVersion);
        payload.put(strings[44], (Object) deviceId);
        payload.put(strings[0], (Object) packageName);
        payload.putInt(strings[31], versionCode);
        payload.put(strings[41], (Object) sessionToken);
        // Signs the same nonce, version, device id, package, timestamp and version code that are
        // placed in the payload, always with success set to false.
        payload.put(strings[22],
                (Object) computeSignature(sessionToken, appVersion, deviceId, packageName, requestTimestamp, versionCode, false));
        payload.put(strings[6], (Object) Versions.getVersion());

        return payload;
    }

    private static String computeSignature(String sessionToken, String appVersion,
            String deviceId, String packageName, long requestTimestamp, int versionCode,
            boolean success) {

        DebugLog.logPair(strings[5], (Object) sessionToken);
        DebugLog.logPair(strings[38], (Object) appVersion);
        DebugLog.logPair(strings[2], (Object) deviceId);
        DebugLog.logPair(strings[24], (Object) packageName);
        DebugLog.logPair(strings[25], requestTimestamp);
        DebugLog.logPair(strings[16], versionCode);
        DebugLog.logPair(strings[3], success);

        try {
            // The hash of appVersion is fed in both first and last, so it brackets the other
            // fields; their order must match on both sides for signatures to agree.
            final String appVersionHash = Crypto.hashKey(appVersion);

            final java.security.MessageDigest digest =
                    java.security.MessageDigest.getInstance(strings[13]);
            digest.update(appVersionHash.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(sessionToken.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(deviceId.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(packageName.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(String.valueOf(requestTimestamp).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(String.valueOf(versionCode).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(String.valueOf(success).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest.update(appVersionHash.getBytes(java.nio.charset.StandardCharsets.UTF_8));

            final String base64Encoded = java.util.Base64
                    .getEncoder()
                    .encodeToString(digest.digest());

            // Keeps at most 32 Base64 characters; for example, a 32-byte digest encodes to 44
            // characters and is cut to 32, while a 20-byte digest gives 28 characters and is
            // returned whole.
            if (base64Encoded.length() <= 32) {
                return base64Encoded;
            }

            return base64Encoded.substring(0, 32);
        } catch (final java.security.NoSuchAlgorithmException exception) {
            // If the digest algorithm is unavailable, a fixed string from the table is returned
            // instead of a hash.
            return strings[23];
        }
    }

    private static JsonObject fetchResponse(final JsonObject requestData)
            throws IOException {
        IOException lastError = null;
        // Returns the first response that reads and parses without an IOException; a failing URL
        // is logged and the next one is tried.
        for (final URL endpoint : endpoints) {
            final long startTime = System.currentTimeMillis();
            try {
                final HttpURLConnection connection =
                        (HttpURLConnection) endpoint.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod(strings[43]);
                connection.setRequestProperty(strings[9], strings[30]);
                // Only the connect phase has a 3000 ms limit; no read timeout is set here.
                connection.setConnectTimeout(3000);

                final OutputStreamWriter writer =
                        new OutputStreamWriter(connection.getOutputStream());
                writer.write(requestData.toJson());
                writer.close();

                final String responseText = readResponse(connection);
                connection.disconnect();

                return ResponseParser.parse(responseText);
            } catch (final IOException exception) {
                lastError = exception;
                DebugLog.logThrowable(exception);
            } finally {
                final long endTime = System.currentTimeMillis();
                // Runs on success and on failure, logging how long each URL took in milliseconds.
                DebugLog.logPair(endpoint.toString(), endTime - startTime);
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        // No server was asked (no address names one): there is no answer.
        return null;
    }

    /**
     * Any read error is swallowed, so the caller gets whatever text arrived, possibly empty, and
     * has it parsed as usual. The reader uses the platform default charset.
     */
    private static String readResponse(final HttpURLConnection connection) {
        final StringBuilder response = new StringBuilder();
        try (InputStreamReader reader =
                new InputStreamReader(connection.getInputStream())) {
            final char[] buffer = new char[1024];
            int bytesRead;
            while ((bytesRead = reader.read(buffer)) >= 0) {
                response.append(buffer, 0, bytesRead);
            }
        } catch (final Exception exception) {
        }

        return response.toString();
    }

    private static String newNonce() {
        // The nonce is the random long formatted with a pattern from the table.
        return String.format(strings[42], random.nextLong());
    }
}
