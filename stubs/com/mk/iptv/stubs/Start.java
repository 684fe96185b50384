package com.mk.iptv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mk.iptv.MainActivity;
import com.mk.iptv.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * Start of the app under Robolectric, its host here: starts the panel stand-in and a local SMTP
 * server (GreenMail) at the addresses the settings name (pom.xml), stores the token given as
 * -Dtoken (default demo), opens the launcher, taps Live TV and prints the categories it lists.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        HttpServer panel = PanelServer.start(URI.create(System.getProperty("iptv.panel")).getPort());
        GreenMail smtp = new GreenMail(new ServerSetup(Integer.getInteger("iptv.smtp.port"), "127.0.0.1", "smtp"));
        smtp.setUser("sender@mail.example", "YOUR_SENDER_PASSWORD");
        smtp.start();
        try {
            String token = System.getProperty("token", "demo");
            RuntimeEnvironment.getApplication().getSharedPreferences("com.mk.iptv", 0).edit()
                    .putString("username", token).putString("password", token).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Launcher: Live TV | Movies");
            main.findViewById(R.id.liveTv).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            Activity categories = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            View progress = categories.findViewById(R.id.categoryProgress);
            for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ListAdapter list = ((android.widget.ListView) categories.findViewById(R.id.categoriesList)).getAdapter();
            System.out.println("Live TV categories:");
            for (int i = 0; list != null && i < list.getCount(); i++)
                System.out.println("  " + ((com.mk.iptv.bo.Category) list.getItem(i)).name);
        } finally {
            smtp.stop();
            panel.stop(0);
        }
    }
}
