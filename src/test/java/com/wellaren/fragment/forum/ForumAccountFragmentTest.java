/*
 * Drives MainActivity and its forum account screen under Robolectric, against a ForumServer on
 * port 18080. AsyncTask work is diverted to a paused executor, so a background load runs only when
 * a test calls load() or runAll(). That also lets a test count the queued tasks. Each test sets
 * the server's settings and maybe a saved login, then starts the screen. It checks card titles and
 * rows, menu icons, started screens and their extras, theme colours, and what reaches the error
 * log.
 */
package com.wellaren.fragment.forum;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.droid.tales.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.util.ErrorLogger;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ForumAccountFragmentTest
{

    /**
     * runAll() runs every queued task and returns how many ran, which tests use to count pending
     * loads.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private ApplicationContext app;
    private ForumServer server;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // AsyncTasks, including those BackgroundTask creates, now wait in the executor instead of
        // running on their own.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The JVM has no native library folder for the image library to search; the application starts after this.
        SoLoader.setInTestMode();
        // With lazy loading, this call creates the application and runs its onCreate, reading
        // config.json.
        app = (ApplicationContext)RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        // Frees port 18080 for the next test; tests that never call serve leave server null.
        if(server != null)
            server.stop();
    }

    /** Starts the forum server of config.json with these settings and one member, ann. */
    private void serve(String signUp, String guestMembers, String guestSearch, String messaging) throws IOException
    {
        // The fourth argument is reused by %4$s, so messaging sets messagesEnabled and
        // conversationsEnabled together. For example, serve("1","1","1","0") turns both off. The
        // member ann has id 7.
        server = ForumServer.start(18080, String.format("{\"settings\": {\"signUpEnabled\": \"%s\", \"guestMemberList\": \"%s\","
                + " \"guestSearch\": \"%s\", \"messagesEnabled\": \"%s\", \"conversationsEnabled\": \"%4$s\"}, \"members\": [{\"id\": 7,"
                + " \"name\": \"ann\", \"secret\": \"open sesame\", \"avatarUrl\": \"http://127.0.0.1:18080/ann.png\"}]}",
                signUp, guestMembers, guestSearch, messaging));
    }

    /**
     * Writes only the preferences for module 1; tests then start or refresh the screen so that a
     * load picks the login up.
     */
    private void saveLogin(String secret)
    {
        ForumSession session = app.forumStorage.getSession(1);
        app.preferences.setForumLoginName(session, "ann");
        app.preferences.setForumLoginSecret(session, secret);
    }

    private void start()
    {
        // setup() takes the activity through create, start, resume and visible, so the fragment is
        // attached before load runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        load();
    }

    /** Runs the background tasks and what they post to the main thread, until none is left. */
    private void load()
    {
        // Idling first delivers what setup posted; each pass then runs queued background work and
        // idles, so that results reach the main thread. It loops because a finished task may queue
        // another, and stops once a pass runs none.
        shadowOf(getMainLooper()).idle();
        while(executor.runAll() > 0)
            shadowOf(getMainLooper()).idle();
    }

    private ViewGroup card(int id)
    {
        return activity.findViewById(id);
    }

    private String title(int card)
    {
        return ((TextView)card(card).findViewById(R.id.card_header_title)).getText().toString();
    }

    private List<String> rows(int card)
    {
        List<String> rows = new ArrayList<>();
        // Child 0 is the card header, so rows start at index 1.
        for(int i = 1; i < card(card).getChildCount(); i++)
            rows.add(((TextView)card(card).getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        return rows;
    }

    private void tap(int card, String row)
    {
        // The +1 undoes the header offset used in rows().
        card(card).getChildAt(rows(card).indexOf(row) + 1).performClick();
        // Lets the click's posted work run, such as starting a screen or showing a dialog.
        shadowOf(getMainLooper()).idle();
    }

    private Intent started(Class<?> screen)
    {
        // Plain starts are read from the application's shadow, matching
        // ApplicationContext.startActivity.
        return check(screen, shadowOf(app).getNextStartedActivity());
    }

    private void startedForResult(Class<?> screen, int requestCode)
    {
        // Starts for a result are recorded on the activity, with their request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        check(screen, started.intent);
    }

    private Intent check(Class<?> screen, Intent intent)
    {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default 0 makes a missing extra fail; 1 is the id the fragment is given, as the
        // first test asserts.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private boolean avatarShows(String uri)
    {
        SimpleDraweeView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // The controller names the URI of its image request in its description.
        return avatar.getController().toString().contains("ImageRequest{uri=" + uri + ",");
    }

    private MenuItem menuItem(int id)
    {
        Menu menu = shadowOf(activity).getOptionsMenu();
        return menu.findItem(id);
    }

    private boolean logged()
    {
        // Any entry under ErrorLogger's tag counts as logged.
        return !ShadowLog.getLogsForTag(ErrorLogger.TAG).isEmpty();
    }

    @Test
    public void opensTheScreenAndShowsTheCardsOnceLoaded() throws IOException
    {
        serve("1", "1", "1", "1");
        // Built without load(), so the state before any background work can be checked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForumAccountFragment fragment = (ForumAccountFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(1, fragment.getArguments().getLong("ARG_MODULE_ID"));
        assertEquals(View.GONE, card(R.id.card_account).getVisibility());
        assertEquals(View.GONE, card(R.id.card_forum).getVisibility());
        load();
        assertEquals(View.VISIBLE, card(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, card(R.id.card_forum).getVisibility());
        // The progress view is checked only after a further second of main-thread time has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The expected light colour means config.json's theme is not "DARK".
        assertEquals(app.getColor(R.color.theme_light_bg), ((ColorDrawable)fragment.getView().getBackground()).getColor());
    }

    @Test
    public void signedOutAccountCardOffersSignInAndSignUp() throws IOException
    {
        serve("1", "1", "1", "1");
        start();
        assertEquals("Account", title(R.id.card_account));
        // With no user, the avatar is the light default drawable, addressed as "res:/" plus its
        // resource id.
        assertTrue(avatarShows("res:/" + R.drawable.default_avatar_light));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
    }

    @Test
    public void savedLoginSignsInAndShowsTheUsersRows() throws IOException
    {
        serve("1", "1", "1", "1");
        saveLogin("open sesame");
        start();
        assertEquals("ann", title(R.id.card_account));
        assertTrue(avatarShows("http://127.0.0.1:18080/ann.png"));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        // Proves the POST /signin reached the server, which records the name.
        assertTrue(server.signedIn.contains("ann"));
    }

    @Test
    public void accountRowsOpenTheirScreens() throws IOException
    {
        serve("1", "1", "1", "1");
        start();
        tap(R.id.card_account, "Sign in");
        // Sign in and Sign up are opened for a result, with request codes 3 and 7.
        startedForResult(ForumSignInActivity.class, 3);
        tap(R.id.card_account, "Sign up");
        startedForResult(ForumSignUpActivity.class, 7);
        saveLogin("open sesame");
        // Replaces the fragment so a fresh load signs in with the login just saved.
        activity.refreshNavigation();
        load();
        tap(R.id.card_account, "Messages");
        started(ForumMessageActivity.class);
        tap(R.id.card_account, "Conversations");
        started(ForumConversationActivity.class);
        tap(R.id.card_account, "Profile");
        Intent profile = started(ForumProfileActivity.class);
        assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
        // Id 7 and the name come from the member JSON that serve() sends.
        assertEquals(7, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenSignsOutAndShowsTheSignedOutRows() throws IOException
    {
        serve("1", "1", "1", "1");
        saveLogin("open sesame");
        start();
        tap(R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of the forum?", shadowOf(dialog).getMessage().toString());
        // Cancelling must leave the user signed in, so the rows are unchanged after loading.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        load();
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        tap(R.id.card_account, "Sign out");
        ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        load();
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        // Sign-out clears the saved login; the empty server set shows /signout reached it.
        assertNull(app.preferences.getForumLoginName(app.forumStorage.getSession(1)));
        assertTrue(server.signedIn.isEmpty());
    }

    @Test
    public void forumCardListsPeopleAndStatisticsAndOpensThem() throws IOException
    {
        serve("1", "1", "1", "1");
        start();
        assertEquals("Forum", title(R.id.card_forum));
        // guestMemberList "1" lets a guest see People.
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        tap(R.id.card_forum, "People");
        started(ForumPeopleActivity.class);
        tap(R.id.card_forum, "Statistics");
        started(ForumStatisticsActivity.class);
    }

    @Test
    public void searchShowsWithWhiteIconsOnADarkBarAndOpensTheSearch() throws IOException
    {
        serve("1", "1", "1", "1");
        start();
        MenuItem search = menuItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The icons' colour follows the bar's colour; the configured bar takes white icons.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        search.expandActionView();
        ((SearchView)search.getActionView()).setQuery("dragons", true);
        // Submitting the query opens the search with it, and the search view collapses again.
        assertEquals("dragons", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshAndResult111ReloadTheCards() throws IOException
    {
        serve("1", "1", "1", "1");
        start();
        // Saved after start, so only the refresh can pick the login up.
        saveLogin("open sesame");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Two refresh taps before anything runs leave one queued task, not two.
        assertEquals(1, executor.runAll());
        load();
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        ForumAccountFragment fragment = (ForumAccountFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Intent request = new Intent(app, ForumSettingsActivity.class);
        fragment.startActivityForResult(request, 3);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // A result for request code 3 queues no load.
        assertEquals(0, executor.runAll());
        fragment.startActivityForResult(request, 111);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // Only request code 111 with RESULT_OK queues a reload.
        assertEquals(1, executor.runAll());
    }

    @Test
    public void signUpOnlyWhenTheForumEnablesIt() throws IOException
    {
        serve("0", "1", "1", "1");
        start();
        // signUpEnabled "0" drops Sign up.
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
    }

    @Test
    public void messagesAndConversationsOnlyWhenTheForumAllowsThem() throws IOException
    {
        serve("1", "1", "1", "0");
        saveLogin("open sesame");
        start();
        // Because of %4$s, "0" turns off both Messages and Conversations.
        assertEquals(Arrays.asList("Profile", "Sign out"), rows(R.id.card_account));
    }

    @Test
    public void peopleForGuestsOnlyWhenTheForumListsMembersToGuests() throws IOException
    {
        serve("1", "0", "1", "1");
        start();
        // guestMemberList "0" hides People from guests; once signed in, People returns.
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        saveLogin("open sesame");
        activity.refreshNavigation();
        load();
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void hiddenPeopleAreNeverListed() throws IOException
    {
        // Set before saveLogin, because getSession creates the session and copies hidePeople into
        // it only then.
        app.config.forum.hidePeople = true;
        serve("1", "1", "1", "1");
        saveLogin("open sesame");
        start();
        // People stays hidden even when signed in with guestMemberList "1".
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void searchHiddenWhenGuestsMayNotSearchAndNoOneIsSignedIn() throws IOException
    {
        serve("1", "1", "0", "1");
        start();
        // guestSearch "0" with no saved login leaves the search item hidden.
        assertFalse(menuItem(R.id.menu_search).isVisible());
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndAvatar() throws IOException
    {
        // Set before start, so the screen is built with the dark layouts.
        app.config.theme.PrimaryBgColor = "DARK";
        serve("1", "1", "1", "1");
        start();
        // The dark background belongs to the card's grandparent view.
        assertEquals(app.getColor(R.color.theme_dark_bg), ((ColorDrawable)((View)card(R.id.card_account).getParent().getParent()).getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_dark_title), ((TextView)card(R.id.card_forum).findViewById(R.id.row_label)).getCurrentTextColor());
        assertTrue(avatarShows("res:/" + R.drawable.default_avatar_dark));
    }

    @Test
    public void blackIconsOnALightBar() throws IOException
    {
        // Under getContrastColor's rule this colour gives 0.299×255 + 0.587×235 + 0.114×59 ≈
        // 220.9. That is at least 128, so black icons are expected.
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        serve("1", "1", "1", "1");
        start();
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menuItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void wrongSecretIsLoggedAndLeavesTheUserSignedOut() throws IOException
    {
        serve("1", "1", "1", "1");
        // The server answers 403 to a wrong secret. The call then throws an IOException such as
        // "/signin refused: HTTP 403", which is logged.
        saveLogin("guess");
        start();
        assertTrue(logged());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
    }

    @Test
    public void serverNotAnsweringIsLoggedAndTheCardsStillShow()
    {
        // No serve(), so nothing listens on the port, and each request fails and is logged.
        start();
        assertTrue(logged());
        // With no settings loaded, Sign up and People are left out, while Sign in and Statistics
        // remain.
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void malformedBarColourIsLoggedAndTheScreenStillOpens() throws IOException
    {
        // Color.parseColor throws IllegalArgumentException; MainActivity catches and logs it, then
        // carries on.
        app.config.theme.ActionBarBgColor = "not a colour";
        serve("1", "1", "1", "1");
        start();
        assertTrue(logged());
        assertEquals(View.VISIBLE, card(R.id.card_account).getVisibility());
    }
}
