/*
 * Checks the lock screens reached from Settings and the categories menu: adding a lock password
 * with its email, changing it, the account and about dialogs, and mailing a forgotten password.
 * The lock password and email are read from TinyDB, and the mail goes to a GreenMail SMTP server
 * listening on the port that GmailSender reads from iptv.smtp.port.
 */
package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import javax.mail.internet.MimeMessage;

public class LockScreensTest extends AppScreens {

    @Test
    public void addChannelLockChecksTheEmailAndThatThePasswordsAgree() throws Exception {
        AddChannelLock add = openAddLock();
        // The email is checked first; a bad one stops the save before the passwords are compared.
        saveLock(add, "not-an-email", "s3cret", "s3cret");
        assertEquals("Email Address is not valid.", message(add));

        saveLock(add, "owner@home.example", "s3cret", "other");
        assertEquals("Passwords do not match.", message(add));
        // A mismatch stores nothing.
        assertTrue(tinyDb().getString("lockPassword").isEmpty());

        saveLock(add, "owner@home.example", "s3cret", "s3cret");
        assertEquals("s3cret", tinyDb().getString("lockPassword"));
        assertEquals("owner@home.example", tinyDb().getString("email"));
    }

    @Test
    public void changeLockPasswordNeedsTheOldOne() throws Exception {
        addLock("owner@home.example", "s3cret");
        SettingActivity settings = settings();
        // With a lock password set, Settings' first row opens ChangeLockPassword instead of
        // AddChannelLock.
        tapSetting(settings, 0);
        ChangeLockPassword change = follow(settings);
        type(change, R.id.oldpassword, "wrong");
        type(change, R.id.newpassword, "n3w");
        type(change, R.id.confirmpassword, "n3w");
        change.findViewById(R.id.save).performClick();
        assertEquals("Old Password is not correct. . . .", message(change));

        type(change, R.id.oldpassword, "s3cret");
        change.findViewById(R.id.save).performClick();
        assertEquals("Password changed successfully. . . .", message(change));
        assertEquals("n3w", tinyDb().getString("lockPassword"));
    }

    @Test
    public void settingsOpenTheTokenScreenAccountInfoAndAbout() throws Exception {
        SettingActivity settings = settings();
        tapSetting(settings, 1);
        assertEquals(ChnageUsernamePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        tapSetting(settings, 2);
        assertEquals("Account Info", dialogTitle());
        // The username and expiry come from the panel's answer for the "demo" token.
        assertEquals("Username: demo\nAccount Expiry Date: 2028-01-01", dialogMessage());

        tapSetting(settings, 3);
        assertEquals("About", dialogTitle());
        assertEquals("IPTV\nVersion: 1.0", dialogMessage());
    }

    @Test
    public void forgottenPasswordIsMailedToTheStoredEmail() throws Exception {
        // Created but not yet started, so the first forgotten-password mail finds no server.
        GreenMail smtp = new GreenMail(new ServerSetup(Integer.getInteger("iptv.smtp.port"), "127.0.0.1", "smtp"));
        // The account the app's sender must log in as.
        smtp.setUser("sender@mail.example", "YOUR_SENDER_PASSWORD");
        try {
            addLock("owner@home.example", "s3cret");
            CategoriesActivity categories = categories("live");
            categories.onOptionsItemSelected(menu(categories).findItem(R.id.action_lock));
            LockPassword lock = follow(categories);
            // Clearing dialogs lets waitFor see only the dialog this click opens.
            ShadowDialog.reset();
            lock.findViewById(R.id.forgotPassword).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // A send failure shows the "Email Not Sent" dialog.
            assertEquals("Email Not Sent", dialogTitle());

            // With the server running, the same click now succeeds.
            smtp.start();
            ShadowDialog.reset();
            lock.findViewById(R.id.forgotPassword).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);

            assertEquals("Email Sent", dialogTitle());
            assertTrue(dialogMessage().endsWith("owner@home.example"));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("owner@home.example", mails[0].getAllRecipients()[0].toString());
            // The mail body carries the stored lock password.
            assertTrue(GreenMailUtil.getBody(mails[0]).contains("s3cret"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            smtp.stop();
        }
    }
}
