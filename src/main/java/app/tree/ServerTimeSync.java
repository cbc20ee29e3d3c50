/*
 * Measures how far a server's clock is from the local clock with one HTTP request to url, reading
 * a date header from the reply. offset is the server time minus local time in milliseconds, so
 * adding it to System.currentTimeMillis approximates server time. On success it records delayMs in
 * the shared ProcessInfo state, raises ProcessInfo's count by one up to 5 and sets status 0. On
 * failure it lowers the count by one down to 0, clears the status and logs the exception, leaving
 * offset unchanged.
 */
package app.tree;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

class ServerTimeSync
{
    private final String url;
    /**
     * Zero until a fetch succeeds. A failed fetch keeps the previous value.
     */
    private long offset = 0;

    private ServerTimeSync(String url)
    {
        this.url = url;
    }

    public long getOffset()
    {
        return offset;
    }

    private void fetchOffset(int delayMs)
    {
        HttpURLConnection con = null;

        try
        {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(strings[2]);
            con.setDoOutput(true);
            // Connecting may take up to 30 s and reading up to 10 s. A timeout throws and goes to
            // the failure path below.
            con.setConnectTimeout(30000);
            con.setReadTimeout(10000);
            con.connect();

            // getHeaderFieldDate returns the default 0 when the header is missing or unparsable.
            // The check below treats that, and any value under 1000 ms, as an error.
            long serverTime = con.getHeaderFieldDate(strings[0], 0L);

            if (serverTime < 1000L)
            {
                throw new IllegalArgumentException(strings[1] + serverTime);
            }

            // Example: a server time of 1,000,500 ms and a local time of 1,000,000 ms give an
            // offset of 500. The request's travel time is not subtracted.
            offset = serverTime - System.currentTimeMillis();

            // The write happens while holding the state object's own lock, so it cannot interleave
            // with other code synchronized on that object.
            synchronized (ProcessInfo.getState())
            {
                ProcessInfo.getState().set(delayMs);
            }

            // The count is capped at 5, so 2 becomes 3 and 5 stays 5. The failure branch floors it
            // at 0.
            ProcessInfo.setCount(Math.min(ProcessInfo.getCount() + 1, 5));
            ProcessInfo.setStatus(0);
        }
        catch (Exception e)
        {
            ProcessInfo.setCount(Math.max(ProcessInfo.getCount() - 1, 0));
            ProcessInfo.clearStatus();
            DebugLog.logPair(strings[3], e);
        }

        finally
        {
            // Runs whether or not the fetch failed. con is still null only if creating the URL or
            // opening the connection threw.
            if (con != null)
            {
                con.disconnect();
            }
        }
    }

    /**
     * Request method, header name and message texts used by fetchOffset, filled by the static
     * block below.
     */
    private static final String[] strings;

    // Decodes the string table: length-prefixed segments, each XOR-ed with a key and a 7-value mask
    static
    {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 4;
        int pos = -1;
        int key = 87;
        boolean lastPart = false;

        for (; dataLength > 0;)
        {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;

            do
            {
                chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 82 : i % 7 == 1 ? 94 : i % 7 == 2 ? 122 : i % 7 == 3 ? 17 : i % 7 == 4 ? 34 : i % 7 == 5 ? 41 : 42)));
                i++;
            }
            while (i < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += segmentLength;

            if (pos < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            lastPart = true;
            data = "";
            dataLength = data.length();
            segmentLength = 4;
            pos = -1;
            key = 107;
        }

        strings = decoded;
    }
}
