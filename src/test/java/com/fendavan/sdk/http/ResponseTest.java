package com.fendavan.sdk.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Response.hasError (any code outside 200-399, and -1 when nothing came back) and its body: read
 * only for JSON, from the error stream for error codes, line breaks dropped, and cut after the
 * line that reaches RESPONSE_BODY_LIMIT characters.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    @Test
    public void hasErrorOutsideTwoHundredToThreeNinetyNine() {
        Response response = new Response();
        assertTrue(response.hasError());
        for (int code : new int[]{0, 199, 400, 401, 404, 500}) {
            response.code = code;
            assertTrue(String.valueOf(code), response.hasError());
        }
        for (int code : new int[]{200, 204, 302, 399}) {
            response.code = code;
            assertFalse(String.valueOf(code), response.hasError());
        }
    }

    @Test
    public void bodyIsReadForJsonUpToTheLimit() throws Exception {
        assertEquals("", new Response(connection(200, "text/html", text("<p>\n</p>"))).body);
        Response error = new Response(connection(404, "application/json; charset=utf-8", text("{\n\"a\": 1\n}")));
        assertEquals("{\"a\": 1}", error.body);

        // The limit is 5 * 1024 * 1024 characters, checked before each line: of eight lines of a
        // million characters, five stay under it, so the sixth is still read and the seventh not.
        final int line = 1000000;
        InputStream big = new InputStream() {
            private long at;

            @Override
            public int read() {
                return at >= 8L * (line + 1) ? -1 : at++ % (line + 1) == line ? '\n' : 'a';
            }
        };
        assertEquals(6 * line, new Response(connection(200, "application/json", big)).body.length());
    }

    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private static HttpURLConnection connection(final int code, final String contentType, final InputStream body)
            throws IOException {
        return new HttpURLConnection(new URL("http://localhost/")) {
            @Override
            public int getResponseCode() {
                return code;
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                if (code >= 400) {
                    throw new IOException("error code " + code);
                }
                return body;
            }

            @Override
            public InputStream getErrorStream() {
                return code >= 400 ? body : null;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
    }
}
