package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import javax.mail.internet.MimeMessage;

public class LockScreensTest extends AppScreens {

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String message(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.lblLoginMessage)).getText().toString();
    }

    /** Settings, reached from the live categories' menu. */
    static SettingActivity settings() throws Exception {
        CategoriesActivity categories = categories("live");
        categories.onOptionsItemSelected(menu(categories).findItem(R.id.action_settings));
        return follow(categories);
    }

    static void tapSetting(SettingActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.settings);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Sets the lock password and email through Settings' first row. */
    static void addLock(String email, String password) throws Exception {
        SettingActivity settings = settings();
        tapSetting(settings, 0);
        AddChannelLock add = follow(settings);
        type(add, R.id.email, email);
        type(add, R.id.newpassword, password);
        type(add, R.id.confirmpassword, password);
        add.findViewById(R.id.save).performClick();
        assertEquals("Password added successfully.", message(add));
    }

    @Test
    public void forgottenPasswordIsMailedToTheStoredEmail() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(Integer.getInteger("iptv.smtp.port"), "127.0.0.1", "smtp"));
        smtp.setUser("sender@mail.example", "YOUR_SENDER_PASSWORD");
        smtp.start();
        try {
            addLock("owner@home.example", "s3cret");
            CategoriesActivity categories = categories("live");
            categories.onOptionsItemSelected(menu(categories).findItem(R.id.action_lock));
            LockPassword lock = follow(categories);
            ShadowDialog.reset();

            lock.findViewById(R.id.forgotPassword).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);

            assertEquals("Email Sent", dialogTitle());
            assertTrue(dialogMessage().endsWith("owner@home.example"));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("owner@home.example", mails[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mails[0]).contains("s3cret"));
        } finally {
            smtp.stop();
        }
    }
}
