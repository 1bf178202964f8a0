/*
 * Robolectric tests of the log screen opened from the main menu. Each test writes or expects log
 * text, opens the screen, presses Submit and waits for the toast posted by the mail thread. The
 * SMTP host, port and optional account come from System properties that the tests set, pointing at
 * an in-process Wiser server on a free port. Because those properties are shared by the whole JVM,
 * they are cleared after every test.
 */
package com.cf.naspatinventory;

import static com.cf.naspatinventory.ListsTest.click;
import static com.cf.naspatinventory.ListsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Menu Log shows the app's log (the logcat stand-in in stubs/ on PATH prints the file
 * ShadowLog.stream writes to); Submit mails it to an SMTP server set by System properties.
 */
@RunWith(RobolectricTestRunner.class)
public class LogViewTest {

    @After
    public void clearSmtp() {
        // Clearing these keeps one test's server settings and account from reaching the next
        // test's Submit.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.smtp.user");
        System.clearProperty("mail.smtp.password");
    }

    /** Main screen > menu Log. */
    static LogView openLog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_log);
        return next(main, LogView.class);
    }

    static String log(LogView view) {
        return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
    }

    /** Clicks Submit and waits for the mail thread's toast. */
    static String submit(LogView view) throws InterruptedException {
        // The reset clears any earlier toast so the loop waits for this submit's own toast.
        ShadowToast.reset();
        click(view, "Submit");
        // Polls up to 300 × 100 ms = 30 s, idling the main looper each time so that a toast posted
        // from the mail thread gets shown. The result is null if no toast appears in time.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static void smtpAt(int port) {
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", Integer.toString(port));
    }

    @Test
    public void submitMailsTheShownLogToToAndCc() throws Exception {
        Log.i("LogViewTest", "bottle count saved");
        LogView view = openLog();
        assertTrue(log(view), log(view).contains("I/LogViewTest: bottle count saved"));

        // Port 0 lets the server take any free port, which getPortAllocated then reports.
        Wiser wiser = Wiser.port(0);
        wiser.start();
        try {
            smtpAt(wiser.getServer().getPortAllocated());
            assertEquals("Issue submitted.", submit(view));
            // A successful submit also closes the log screen.
            assertTrue(view.isFinishing());

            // Wiser keeps one copy per envelope recipient: the TO and the CC address.
            HashSet<String> to = new HashSet<String>();
            for (WiserMessage m : wiser.getMessages()) to.add(m.getEnvelopeReceiver());
            assertEquals(new HashSet<String>(Arrays.asList("issues@recipient.example", "copy@recipient.example")), to);
            // The stored raw data is parsed back into a MIME message to read its TO and CC headers
            // and its attachment.
            MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(wiser.getMessages().get(0).getData()));
            assertEquals(new InternetAddress("issues@recipient.example"), msg.getRecipients(Message.RecipientType.TO)[0]);
            assertEquals(new InternetAddress("copy@recipient.example"), msg.getRecipients(Message.RecipientType.CC)[0]);
            // Body part 1 is the attached log file, separate from the message text.
            Part file = ((Multipart) msg.getContent()).getBodyPart(1);
            assertTrue(file.getFileName(), file.getFileName().startsWith("naspatinventory_log_"));
            assertTrue(new String(file.getInputStream().readAllBytes()).contains("I/LogViewTest: bottle count saved"));
        } finally {
            wiser.stop();
        }
    }

    @Test
    public void submitLogsInWithTheAccountThatIsSet() throws Exception {
        // The server requires authentication and advertises it before STARTTLS, and the handler
        // accepts only the one user and password set below.
        Wiser wiser = Wiser.create(SMTPServer.port(0).requireAuth().showAuthCapabilitiesBeforeSTARTTLS(true)
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, pass, c) -> {
                    if (!(user + ":" + pass).equals("bar@mailer.example:s3cret")) throw new LoginFailedException();
                })));
        wiser.start();
        try {
            smtpAt(wiser.getServer().getPortAllocated());
            System.setProperty("mail.smtp.user", "bar@mailer.example");
            System.setProperty("mail.smtp.password", "s3cret");
            assertEquals("Issue submitted.", submit(openLog()));
            // Two stored copies, one per recipient, show that the login succeeded and the mail was
            // sent.
            assertEquals(2, wiser.getMessages().size());
        } finally {
            wiser.stop();
        }
    }

    @Test
    public void submitWithNoServerListeningShowsTheFailure() throws Exception {
        // Binding to port 0 and closing at once gives a port that nothing is listening on, so the
        // connection fails.
        ServerSocket free = new ServerSocket(0);
        free.close();
        smtpAt(free.getLocalPort());
        assertEquals("Failed to submit. Please check internet connection.", submit(openLog()));
    }
}
