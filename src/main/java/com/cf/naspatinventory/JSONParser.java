/*
 * Builds a form-encoded body from the pairs and POSTs it with HttpURLConnection. It reads the
 * whole reply as UTF-8 text and parses it as a single JSON object. I/O and JSON failures return
 * null instead of throwing, so callers treat null as failure.
 */
package com.cf.naspatinventory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts name-value pairs form-encoded to the sync server and reads its JSON reply.
 */
public class JSONParser {

    /**
     * Returns null when the server can't be reached or its reply is no JSON object, so the caller's
     * own checks decide.
     */
    public static JSONObject sendJson(String url, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair p : params) {
                // Adds the separator only between pairs, as in a=1&b=2.
                if (body.length() > 0) body.append("&");
                // A null value is sent empty, so a missing store id goes as store_id=.
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            // For HTTP error statuses getInputStream throws an IOException, which ends in null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            conn.disconnect();
            // The whole reply must be one object; an array or trailing text fails with
            // JSONException.
            return new JSONObject(sb.toString());
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
