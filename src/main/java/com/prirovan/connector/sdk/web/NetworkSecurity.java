/*
 * Builds HMAC-SHA256 signed headers for an OkHttp request. generateHeader assembles a signing
 * string from the request line, the host and a GMT date. For POST, PUT or PATCH with a non-empty
 * body, it also adds an MD5 digest of the body. hmacSha256 signs that string with the secret, and
 * an Authorization header records the key id and the signed header names. The date is formatted
 * once, so the Date header matches the signed value.
 */
package com.prirovan.connector.sdk.web;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.prirovan.connector.sdk.logging.C1Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class NetworkSecurity {

    public static final String KEY = "API Key";
    public static final String SECRET = "Secret";

    public static final String ALGORITHM_HMAC_SHA256 = "HmacSHA256";

    /**
     * Encodes key and value with the platform default charset and returns Base64 without line
     * breaks. Returns null instead of throwing if HmacSHA256 is unavailable or the key is
     * rejected.
     */
    static String hmacSha256(String key, String value) {
        try {
            Mac sha256_HMAC = Mac.getInstance(ALGORITHM_HMAC_SHA256);
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(Charset.defaultCharset()), ALGORITHM_HMAC_SHA256);
            sha256_HMAC.init(secret_key);

            return Base64.encodeToString(sha256_HMAC.doFinal(value.getBytes(Charset.defaultCharset())), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Pair<String, String>> generateHeader(Request request, String apiKey, String secret, Date date) {
        List<Pair<String, String>> headers = new ArrayList<>();
        final String httpMethod = request.method();
        final String query = request.url().encodedQuery();
        final String path = request.url().encodedPath();
        // A GET to encoded path /v1/items with query a=1 gives "GET /v1/items?a=1 HTTP/1.1"; with
        // an empty query the "?" is dropped.
        String requestLine = httpMethod + " " + ((!TextUtils.isEmpty(query)) ? path + "?" + query : path)+ " HTTP/1.1";
        String address = "host: " + request.url().host();
        // Locale.US keeps day and month names in English on any device; the GMT zone plus the
        // literal " GMT" suffix yields the HTTP-date form.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = df.format(date) + " GMT";
        String httpLine = "date: " + dateString;
        String content = "";
        String contentHeader = "";
        if (httpMethod.equals("POST") || httpMethod.equals("PUT") || httpMethod.equals("PATCH")) {
            RequestBody body = request.body();
            if (null != body) {
                try {
                    // OkHttp reports -1 when the length is unknown, so both unknown-length and
                    // empty bodies skip hashing and sign no content-md5 line.
                    if (body.contentLength() > 0) {
                        contentHeader = "content-md5";
                        String bodyText = readBody(body);
                        String encHash = generateMD5(bodyText);
                        headers.add(new Pair<>(contentHeader, encHash));
                        content = "\n" + contentHeader +": " + generateMD5(bodyText);
                        // The leading space lets the name append to "request-line host date" in
                        // the Authorization headers list.
                        contentHeader = " " + contentHeader;
                    }
                } catch (IOException e) {
                    C1Logger.verbose(e.getMessage());
                }
            }
        }
        // For a POST with a body this is "POST /v1/items HTTP/1.1\nhost: <host>\ndate: <date>
        // GMT\ncontent-md5: <hash>"; the line order matches the headers list below.
        String signatureContent = requestLine + "\n" + address + "\n" + httpLine + content;
        final String signature = hmacSha256(secret, signatureContent);
        // This gives, for example, "Signature keyId=<key>,
        // algorithm=hmac-sha256,headers=request-line host date content-md5,signature=<sig>".
        String authHeader = String.format(Locale.US, "Signature keyId=%s, algorithm=%s," +
                        "headers=request-line host date" + contentHeader + ",signature=%s",
                apiKey, "hmac-sha256", signature);
        headers.add(new Pair<>("Host", request.url().host()));
        headers.add(new Pair<>("Date", dateString));
        // Always added as JSON, whatever the method or body.
        headers.add(new Pair<>("Content-Type", "application/json"));
        headers.add(new Pair<>("Authorization", authHeader));
        return headers;
    }

    /**
     * Hashes the text's default-charset bytes and returns the 16-byte digest as Base64 without
     * line breaks.
     */
    public static String generateMD5(final String text) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            C1Logger.error("Algorithm not available.", ex);
        }
        md.update(text.getBytes());
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
    }

    /**
     * Writes the body into an in-memory Okio buffer and decodes it as UTF-8, so the MD5 is taken
     * over that decoded text.
     */
    private static String readBody(RequestBody requestBody) {
        try {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "did not work";
        }
    }
}
