/*
 * Shows the app's log dump on screen and lets the user mail it as an attachment. onCreate captures
 * the log once into the text view. onSubmit saves that text to a timestamped private file, and on
 * a background thread SendMail sends it with a short body naming the store from shared
 * preferences. The result is reported by a toast posted to the main thread, after which the screen
 * closes.
 */
package com.cf.naspatinventory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class LogView extends Activity {
	private Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_view);
		ctx = this;
		try {

		    // -d makes logcat print what is buffered and exit, so the read loop below ends instead
		    // of waiting for new lines.
		    Process process = Runtime.getRuntime().exec("logcat -d com.cf.naspatinventory");
		    BufferedReader bufferedReader = new BufferedReader(
		    new InputStreamReader(process.getInputStream()));

		    StringBuilder log = new StringBuilder();
		    String line;
		    while ((line = bufferedReader.readLine()) != null) {
		    // Each line ends with \n\r; this same text is what onSubmit later writes to the file.
		    log.append(line + "\n\r");
		    }
		    bufferedReader.close();
		    process.destroy();

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(log.toString());
		} catch (IOException e) {
			((TextView) findViewById(R.id.textView1)).setText(e.toString());
		}
	}
	
	public void onSubmit(View view) {
		Context cc = getBaseContext();
		
		SharedPreferences sharedPref = cc.getSharedPreferences("NASPAT",Context.MODE_PRIVATE);
		// Missing preference values come back as null, and string concatenation then puts the word
		// "null" into the subject and body.
		final String store_name = sharedPref.getString("store_name", null);
		String town_name = sharedPref.getString("town_name", null);
		String user_id = sharedPref.getString("store_id", null);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date today = new Date();
	    // The timestamp goes down to the second, so each submission writes a new file name.
	    final String fileName = "naspatinventory_log_" + formatter.format(today) + ".txt";
	   
	    	    
	    TextView tv = (TextView) findViewById(R.id.textView1);
	    String out_error = "";
	    
	    if (tv.getText().toString() != null) {
            out_error = tv.getText().toString();
        }
	    
	    try {
            // try-with-resources closes the stream before the mail thread reads the file back.
            try (FileOutputStream fos = openFileOutput(
            		fileName,
		            Context.MODE_PRIVATE)) {
            	fos.write(out_error.getBytes());
            }
            
            // Sending runs on its own thread because Android does not allow network access on the
            // main thread; the thread reports back only through backgroundThreadShortToast.
            Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					 if(SendMail(getFilesDir().getAbsolutePath() + "//"+ fileName,"issues@recipient.example",store_name + " issuing a report","Attached file contains logcat data of " + store_name).equals("sent")){
				            	backgroundThreadShortToast(ctx,"Issue submitted.");
				            	finish();
				            }else{
				            	backgroundThreadShortToast(ctx,"Failed to submit. Please check internet connection.");
				            	finish();
				            }
				}
			});  
            t.start();
				     
        } catch (Exception ew) {
        	// Catches failures in writing the file or starting the thread. Mail errors happen
        	// later on the worker thread and are reported by its toasts.
        	Toast.makeText(ctx, "Failed to submit: " + ew.getMessage(), Toast.LENGTH_SHORT).show();
        }

	}
	
	/**
	 * Posts the toast to the main looper so it can be called from any thread; a null context or
	 * message shows nothing.
	 */
	public static void backgroundThreadShortToast(final Context context,final String msg) {
	    if (context != null && msg != null) {
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	               Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	            }
	        });
	    }
	}
	
	/**
	 * Returns "sent" once the transport accepts the message and "failed" on any
	 * MessagingException. The message has a text part and the file as a named attachment, with one
	 * CC and one TO recipient.
	 */
	public String SendMail(String filename,String to,String sub,String body) {
		String s = "";
        try {
            String d_email = "sender@mailer.example", m_to = to, m_subject = sub, m_text= body;
            String cc_email = "copy@recipient.example";
            
            
            Properties props = new Properties();
            // Authentication and STARTTLS are required, so the session logs in with
            // SMTPAuthenticator's credentials and upgrades the connection before sending.
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            // Host and port can be set as System properties; the defaults are the mail service's.
            props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.office365.com"));
            props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
            
            Authenticator auth = new SMTPAuthenticator();
	    	 Session session = Session.getInstance(props,auth);
	    	 session.setDebug(false);
            Message msg = new MimeMessage(session);
	        MimeBodyPart mbp1 = new MimeBodyPart();
	        mbp1.setText(m_text);
	        MimeBodyPart mbp2 = new MimeBodyPart();
	        
	        FileDataSource fds = new FileDataSource (filename);
	        
	        mbp2.setDataHandler(new DataHandler(fds));
	        mbp2.setFileName(fds.getName());

	        // Create the Multipart.  Add BodyParts to it.
	        Multipart mp = new MimeMultipart();
	        mp.addBodyPart(mbp1);
	        mp.addBodyPart(mbp2);
	        msg.setContent(mp);
	        
	        
            msg.setSubject(m_subject);
           
            
            msg.setFrom(new InternetAddress(d_email));
            msg.setReplyTo(new InternetAddress[] { new InternetAddress( d_email) });

            msg.addRecipient(Message.RecipientType.CC, new InternetAddress(
                    cc_email));
            
            msg.addRecipient(Message.RecipientType.TO, new InternetAddress(m_to));

            
            for (Address ad : msg.getAllRecipients()) {
                Log.d("All  : ", ad.toString());
            }

            // Sends to the CC and TO addresses together in one transport call.
            Transport.send(msg, msg.getAllRecipients());

            Log.d("Email : ", "Sent");
            s = "sent";
        } catch (MessagingException e) {
            Log.d("Email : ", "Sending failed");
            s = "failed";
        }

        return s;

}
	/**
	 * Returns the login whenever the mail session asks for it: the System properties
	 * mail.smtp.user (default the sender address) and mail.smtp.password; no password is built in.
	 */
	private class SMTPAuthenticator extends Authenticator {

		 public PasswordAuthentication getPasswordAuthentication() {
		    String username = System.getProperty("mail.smtp.user", "sender@mailer.example");
		    String password = System.getProperty("mail.smtp.password", "");
		    return new PasswordAuthentication(username, password);
		 }
		
	}
	
}
