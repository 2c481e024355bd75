/*
 * Robolectric tests for the app's helper library: ServiceHandler requests, LibraryHelper date
 * reformatting and the validation field checks. The HTTP tests point the
 * ServiceHandler.SERVER_SETTING system property at a local echo server, so the host in the URL the
 * test passes is never reached. The echo reply lets each test read back the path, content type and
 * body that arrived. The stop method runs after every test, clearing that property and stopping
 * any echo server, so no setting carries into the next test; settingReplacesSchemeAndHostOnly
 * depends on this because it first checks the unset case.
 */
package com.bradario.ifmservice.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    /**
     * Set only by startEcho and null in tests that never start one, which is why stop checks it
     * before stopping.
     */
    private HttpServer echo;

    @After
    public void stop() {
        // Cleared before the null check so that tests which only set the property, such as
        // failedCallGivesNull, also leave nothing behind.
        System.clearProperty(ServiceHandler.SERVER_SETTING);
        if (echo != null) {
            // A delay of 0 stops the server at once instead of waiting for open exchanges to
            // finish.
            echo.stop(0);
        }
    }

    /** A server on this machine that answers each POST with its path, content type and body. */
    private String startEcho() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress on the
        // return line; backlog 0 takes the system default.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // The reply is three parts joined by newlines: the request URI, the Content-Type
            // header (the text "null" when absent, through string concatenation) and the raw body.
            // A multipart body holds newlines of its own, so the multipart test searches the reply
            // with contains instead of splitting it.
            byte[] body = (exchange.getRequestURI() + "\n" + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body, which can differ from its
            // character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        return "http://127.0.0.1:" + echo.getAddress().getPort();
    }

    @Test
    public void formPostGoesToTheSettingsServer() throws IOException {
        System.setProperty(ServiceHandler.SERVER_SETTING, startEcho());
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("id", "7"), new BasicNameValuePair("name", "A B"));
        // The https host is never contacted; the test expects the path to arrive at the local echo
        // server over plain http.
        String answer = new ServiceHandler().makeServiceCall("https://helpdesk.example/WebService/Properties", ServiceHandler.POST, params);
        String[] lines = answer.split("\n");
        assertEquals("/WebService/Properties", lines[0]);
        assertTrue(lines[1].startsWith("application/x-www-form-urlencoded"));
        // Form encoding turns the space in "A B" into "+", and the pairs keep their list order.
        assertEquals("id=7&name=A+B", lines[2]);
    }

    @Test
    public void multipartPostSendsFieldsAndFiles() throws IOException {
        System.setProperty(ServiceHandler.SERVER_SETTING, startEcho());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        List<NameValuePair> files = new ArrayList<>();
        files.add(new BasicNameValuePair("images1", photo.getAbsolutePath()));
        // The MULTIPART call takes the text fields and a separate list whose values are paths of
        // files to upload.
        String answer = new ServiceHandler().makeServiceCall("http://helpdesk.example/WebService/CreateTickets", ServiceHandler.MULTIPART,
                Arrays.asList(new BasicNameValuePair("userid", "7")), files);
        assertTrue(answer.contains("multipart/form-data"));
        // A blank line (CRLF CRLF) ends a part's headers, so "7" followed by CRLF is the content
        // of the userid part.
        assertTrue(answer.contains("name=\"userid\"") && answer.contains("\r\n\r\n7\r\n"));
        // The part is named after the list key, and the filename sent is the temp file's own name
        // rather than the key.
        assertTrue(answer.contains("name=\"images1\"; filename=\"" + photo.getName() + "\"") && answer.contains("JPEGDATA"));
    }

    @Test
    public void failedCallGivesNull() {
        // Port 1 on the loopback address normally has no listener, so the connection is refused
        // and the call is expected to return null rather than throw.
        System.setProperty(ServiceHandler.SERVER_SETTING, "http://127.0.0.1:1");
        assertNull(new ServiceHandler().makeServiceCall("http://helpdesk.example/WebService/Offers", ServiceHandler.POST, new ArrayList<>()));
    }

    @Test
    public void settingReplacesSchemeAndHostOnly() {
        // With the property unset, the URL comes back unchanged.
        assertEquals("http://helpdesk.example/WebService/X", ServiceHandler.serverUrl("http://helpdesk.example/WebService/X"));
        System.setProperty(ServiceHandler.SERVER_SETTING, "http://127.0.0.1:8089/");
        // Only the scheme, host and port are replaced; the path and query string are kept, and the
        // https URL becomes http.
        assertEquals("http://127.0.0.1:8089/webservice.php?opt=about", ServiceHandler.serverUrl("https://www.portal.example/webservice.php?opt=about"));
        // A URL with no path yields the setting itself, trailing slash included.
        assertEquals("http://127.0.0.1:8089/", ServiceHandler.serverUrl("http://helpdesk.example"));
    }

    @Test
    public void changeDateFormatReformatsOrKeepsTheValue() {
        // Worked example: 14:07 in the 24-hour input becomes 02:07 PM under the hh and a pattern
        // letters, and the day and month swap places.
        assertEquals("05-03-2026 02:07 PM", LibraryHelper.ChangeDateFormat("2026-03-05 14:07:00", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm a"));
        // Text that doesn't parse with the input pattern is expected back unchanged, not null.
        assertEquals("null", LibraryHelper.ChangeDateFormat("null", "yyyy-MM-dd", "dd-MM-yyyy"));
    }

    @Test
    public void validationMarksFailingFields() {
        // Robolectric supplies the application context, so a real EditText can be built
        // off-device.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        assertFalse(validation.hasText(field));
        // A failing check is expected to leave an error message on the field.
        assertNotNull(field.getError());
        field.setText("someone@");
        assertFalse(validation.isEmailAddress(field, true));
        field.setText("");
        // With false as the second argument an empty e-mail passes, while an empty phone with true
        // on the next line fails.
        assertTrue(validation.isEmailAddress(field, false));
        assertFalse(validation.isPhoneNumber(field, true));
        field.setText("12ab");
        assertFalse(validation.isPhoneNumber(field, false));
        field.setText("+97312345678");
        assertTrue(validation.isPhoneNumber(field, true));
        // A passing check is expected to clear the error left on the field by the earlier
        // failures.
        assertNull(field.getError());
    }
}
