/*
 * Base of the Robolectric screen tests: it starts the PanelServer HTTP server once per test class
 * and clears the cached panel answer before each test. The helpers walk the app as a user would,
 * from the launcher to categories, channels, settings and the lock screens, building each next
 * screen from the intent that the previous one started. Loading runs off the main thread, so
 * waitFor polls a condition while running the main looper's pending tasks.
 */
package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.app.AlertDialog;
import android.widget.TextView;

import com.mk.iptv.bo.JsonData;
import com.mk.iptv.stubs.PanelServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.concurrent.Callable;

/** Drives the app from its launcher, against the panel stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    static HttpServer panel;

    @BeforeClass
    public static void startPanel() throws Exception {
        // Only the port of the iptv.panel URI is used; without that property URI.create gets null
        // and throws.
        panel = PanelServer.start(URI.create(System.getProperty("iptv.panel")).getPort());
    }

    @AfterClass
    public static void stopPanel() {
        panel.stop(0);
    }

    @Before
    public void forgetPanelAnswer() {
        // JsonData.json is static, so without this reset a screen could show an answer left by an
        // earlier test, possibly fetched with another token.
        JsonData.json = null;
    }

    static SharedPreferences prefs() {
        // Same file name as MainActivity reads; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.mk.iptv", 0);
    }

    static TinyDB tinyDb() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    /** The launcher, with the token stored first where one is given. */
    static MainActivity launcher(String token) {
        if (token != null)
            prefs().edit().putString("username", token).putString("password", token).commit();
        // setup runs create, start and resume, so onCreate's token check and button wiring happen
        // here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the screen that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call follows a newer
        // start; with none started this throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as stream_type.
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds; each round runs pending main-looper tasks
        // so results posted from background threads reach the views.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle, then the assertion fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /** Live TV or Movies from the launcher, once the panel's answer is shown. */
    static CategoriesActivity categories(String streamType) throws Exception {
        return categories(launcher("demo"), streamType);
    }

    static CategoriesActivity categories(MainActivity main, String streamType) throws Exception {
        // Any stream type other than "live" clicks the Movies button.
        main.findViewById(streamType.equals("live") ? R.id.liveTv : R.id.movies).performClick();
        final CategoriesActivity categories = follow(main);
        // The progress bar turning INVISIBLE marks that the panel's answer is shown.
        waitFor(() -> categories.progressbar.getVisibility() == View.INVISIBLE);
        return categories;
    }

    /** Taps the category row named `name` and waits for its channels. */
    static ChannelsActivity channels(CategoriesActivity categories, String name) throws Exception {
        tap(categories.lv, name);
        final ChannelsActivity channels = follow(categories);
        waitFor(() -> channels.progressbar.getVisibility() == View.INVISIBLE);
        return channels;
    }

    static int row(AbsListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows currently laid out as children are searched, and the match is on the end of
        // the text, so a row name with a prefix still matches.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.channelName)).getText().toString().endsWith(text))
                return i;
        throw new AssertionError("no row " + text);
    }

    static void tap(AbsListView list, String text) {
        int i = row(list, text);
        // Position and id are both the child index, which holds while the list is scrolled to the
        // top.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Long-presses the row and picks `choice` from its context menu. */
    static void contextMenu(AbsListView list, String text, String choice) {
        // Robolectric shows the context menu as an AlertDialog, so the latest dialog is the menu
        // just opened.
        list.showContextMenuForChild(list.getChildAt(row(list, text)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++)
            if (menu.getListView().getItemAtPosition(i).toString().equals(choice)) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu item " + choice);
    }

    /** The options menu that the screen makes. */
    static Menu menu(Activity activity) {
        // A fresh menu on each call; tests pass its items straight to onOptionsItemSelected.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lblLoginMessage)).getText().toString();
    }

    /** Settings, reached from the live categories' menu. */
    static SettingActivity settings() throws Exception {
        CategoriesActivity categories = categories("live");
        // Reached with the "demo" token through the live categories screen.
        categories.onOptionsItemSelected(menu(categories).findItem(R.id.action_settings));
        return follow(categories);
    }

    static void tapSetting(SettingActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.settings);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** AddChannelLock, reached through Settings' first row while no lock password is set. */
    static AddChannelLock openAddLock() throws Exception {
        SettingActivity settings = settings();
        // Row 0 opens AddChannelLock only while no lock password is stored; once one is set it
        // opens ChangeLockPassword.
        tapSetting(settings, 0);
        return follow(settings);
    }

    static void saveLock(AddChannelLock add, String email, String password, String confirm) {
        type(add, R.id.email, email);
        type(add, R.id.newpassword, password);
        type(add, R.id.confirmpassword, confirm);
        add.findViewById(R.id.save).performClick();
    }

    /** Sets the lock password and email through Settings' first row. */
    static void addLock(String email, String password) throws Exception {
        AddChannelLock add = openAddLock();
        saveLock(add, email, password, password);
        assertEquals("Password added successfully.", message(add));
    }

    static String dialogTitle() {
        // alertTitle is the title view of the support library's alert dialog layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialogButton(int which) {
        // which is a view id, such as android.R.id.button1 for the positive button.
        ShadowDialog.getLatestDialog().findViewById(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
