/*
 * Uploads a file to a content server run with com.sun.net.httpserver on loopback, downloads it
 * back and compares the bytes. The /upload handler answers an empty POST with 204. For a multipart
 * POST it stores the File part under f1 and returns a FileTransferHttpInfoDocument whose URL
 * points at /files/f1. The /files/ handler serves the stored bytes. The settings row
 * FtHttpServerAddr is pointed at the server before RcsSettings.createInstance, and then
 * HttpUploadManager and HttpDownloadManager run against it.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.settings.RcsSettingsData;
import com.brasavik.rcs.provider.settings.RcsSettingsProvider;
import com.brasavik.rcs.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTransferTest {

    /**
     * Shared between the two handlers, which run on the server's thread and not on the test
     * thread; keyed by file id.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Collects the whole stream; read returns -1 at its end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Plain search for pattern in data starting at index from, copying each window; returns -1 if
     * the pattern is absent.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Content server: an empty POST is accepted as is, a multipart POST keeps its File part and
     * answers the file transfer info, a GET returns a kept file
     */
    private void upload(HttpExchange exchange, int port) throws Exception {
        byte[] body = read(exchange.getRequestBody());
        // An empty body gets 204 with response length -1, which means no body.
        if (body.length == 0) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        // The boundary is everything after boundary= in Content-Type.
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
        int part = indexOf(body, "name=\"File\"".getBytes(StandardCharsets.US_ASCII), 0);
        // The part's content starts after the blank line that ends its headers, hence the +4 for
        // CRLF CRLF.
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), part) + 4;
        // The content ends before the closing delimiter, so the File part must be the last part.
        // Example: 40000 bytes uploaded give end - start = 40000, the size reported below.
        int end = indexOf(body, ("\r\n--" + boundary + "--").getBytes(StandardCharsets.US_ASCII), start);
        files.put("f1", Arrays.copyOfRange(body, start, end));

        FileTransferHttpInfoDocument info = new FileTransferHttpInfoDocument();
        info.setFilename("photo.jpg");
        info.setFileType("image/jpeg");
        info.setFileSize(end - start);
        info.setFileUrl("http://127.0.0.1:" + port + "/files/f1");
        // Valid for one hour from now: 3600000 milliseconds.
        info.setTransferValidity(System.currentTimeMillis() + 3600000L);
        byte[] answer = info.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Test
    public void fileIsUploadedToAndDownloadedFromTheContentServer() throws Exception {
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/upload", exchange -> {
            try {
                upload(exchange, port);
            } catch (Exception e) {
                // Any failure in parsing or storing answers 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.createContext("/files/", exchange -> {
            // Dropping the 7 characters of /files/ leaves the file id f1.
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(7));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        server.start();
        try {
            // The content server the settings name is this test's server
            ContentValues values = new ContentValues();
            // Stored through the content resolver under the key FtHttpServerAddr before
            // RcsSettings.createInstance runs.
            values.put(RcsSettingsData.KEY_VALUE, "http://127.0.0.1:" + port + "/upload");
            app.getContentResolver().update(RcsSettingsData.getContentUri(app), values, RcsSettingsData.KEY_KEY + "=?",
                    new String[] {"FtHttpServerAddr"});
            RcsSettings.createInstance(app);

            // 40000 bytes of i*7 truncated to a byte, so the downloaded copy can be checked byte
            // for byte.
            byte[] data = new byte[40000];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 7);
            }
            File file = File.createTempFile("photo", ".jpg");
            Files.write(file.toPath(), data);
            MmContent content = new MmContent(file.getPath(), "image/jpeg", data.length);
            content.setName("photo.jpg");

            FileTransferHttpInfoDocument info = FileTransferHttpInfoParser.parse(
                    new HttpUploadManager(content, null, null).uploadFile());
            assertEquals("photo.jpg", info.getFilename());
            assertEquals(data.length, info.getFileSize());

            File local = new File(file.getParentFile(), "received.jpg");
            HttpDownloadManager download = new HttpDownloadManager(
                    new MmContent(info.getFileUrl(), info.getFileType(), info.getFileSize()), null, local.getPath());
            // The download uses the URL, type and size from the parsed info and writes to
            // received.jpg next to the temp file.
            assertTrue(download.downloadFile());
            assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        } finally {
            // Stops at once, with no delay for open exchanges.
            server.stop(0);
        }
    }
}
