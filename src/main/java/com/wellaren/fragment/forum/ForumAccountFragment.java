/*
 * Shows a forum module's account screen as two cardslib cards: one with account actions and one
 * with links to people and statistics. Once the activity is created, a LoadCardsTask fills the
 * ForumSession for this module and then rebuilds both cards and the options menu from it. Filling
 * the session means loading the forum config and, if no user is set, loading the user with a login
 * restored from preferences. Each card row carries an action string, and its click listener turns
 * that string into an Intent for a forum activity that carries ARG_MODULE_ID. Submitted search
 * queries open the search screen, and signing out clears the session user and the stored login
 * before a SignOutTask signs out in storage.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumStorage;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.droid.tales.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The card, header and item classes inside are non-static, so they read forumSession, moduleId and
 * appContext straight from this fragment, which also acts as its own SearchView listener.
 */
public final class ForumAccountFragment
        extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{

    /**
     * Search item from the most recently inflated menu; onQueryTextSubmit collapses it after
     * starting a search.
     */
    protected MenuItem searchMenuItem;
    /**
     * Taken from the ARG_MODULE_ID argument, it picks the session in ForumStorage and is put into
     * every Intent this fragment builds.
     */
    protected long moduleId;
    /**
     * Set in onCreate. It supplies the theme config, preferences and forumStorage, and it is the
     * context used for card views and for starting activities.
     */
    protected ApplicationContext appContext;
    /**
     * Holder view from the activity layout; each finished load puts a newly built AccountCard into
     * it.
     */
    private CardViewNative accountCard;
    /**
     * Holder view for the StatisticsCard, refilled on each finished load in the same way as
     * accountCard.
     */
    private CardViewNative forumCard;
    /**
     * Session for moduleId, fetched once in onActivityCreated; loadData asks ForumStorage to fill
     * it, and the cards and menu read it.
     */
    private ForumSession forumSession;
    /**
     * Most recent load; the refresh item checks its status so that menu refreshes do not overlap.
     */
    private LoadCardsTask loadTask;
    /**
     * Set only when the search item is shown, so it can stay null when search is hidden.
     */
    private SearchView searchView;

    public ForumAccountFragment()
    {
        searchMenuItem = null;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext.
        appContext = (ApplicationContext)getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The theme string "DARK" picks the dark layout, and any other value gets the light one. A
        // null root means the layout's root params are not resolved against viewgroup.
        if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
            return layoutinflater.inflate(R.layout.forum_account_dark, null);
        else
            return layoutinflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Bundle.getLong gives 0 when the argument is absent, and that 0 then keys the session
        // lookup.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumSession = appContext.forumStorage.getSession(moduleId);
        // Both card holders stay hidden until a LoadCardsTask finishes and sets them visible.
        accountCard = (CardViewNative)getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        // The load starts here, not in onCreate, because it needs forumSession and the card
        // holders found above.
        loadTask = new LoadCardsTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.forum_browse_option_menu, menu);
        try
        {
            // The refresh item is looked up only so its icon can be tinted to match the action bar
            // below.
            MenuItem menuitem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search shows only when the session allows search or the user is signed in, and only
            // under MainActivity, whose component name is used for the searchable info. The first
            // time, this reflects the session before loading, and onPostExecute rebuilds the menu
            // afterwards.
            if((forumSession.canSearch() || forumSession.isSignedIn()) && (getActivity() instanceof MainActivity))
            {
                searchMenuItem.setVisible(true);
                // The action view is the SearchView declared for the search item in the menu
                // resource.
                searchView = (SearchView)searchMenuItem.getActionView();
                // A failure while setting up the SearchView is logged here, so the icon tinting
                // below still runs.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchmanager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
                    // getSearchableInfo may return null when the activity declares no searchable
                    // metadata, and that null is passed on to the view unchanged.
                    if(searchmanager != null)
                    {
                        SearchableInfo searchableinfo = searchmanager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableinfo);
                    }
                    // Routing submit and close to this fragment is what makes onQueryTextSubmit
                    // open the search screen.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch(Exception exception)
                {
                    ErrorLogger.log(exception);
                }
                // A white contrast colour gets white icons and any other gets black. parseColor
                // throws IllegalArgumentException on a malformed colour string, and the outer catch
                // logs it.
                if(ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    menuitem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                    return;
                } else
                {
                    menuitem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                    return;
                }
            } else
            {
                // With search hidden, only refresh stays in the menu, and its icon is left as the
                // menu resource sets it.
                searchMenuItem.setVisible(false);
                return;
            }
        }
        catch(Exception exception)
        {
            ErrorLogger.log(exception);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Only refresh is handled here; every item still goes to the superclass, whose result is
        // returned.
        switch(menuitem.getItemId())
        {
        case R.id.menu_refresh:
            // Only start a new load when no load is still running
            if(loadTask == null || loadTask.status == BackgroundTask.TaskCallback.FINISHED)
            {
                loadTask = new LoadCardsTask();
                loadTask.execute(new Void[0]);
            }
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 111 reloads the cards, and this reload starts even if another load is
        // running. Every other code reaches only the base class.
        if(requestCode == 111)
        {
            loadTask = new LoadCardsTask();
            loadTask.execute(new Void[0]);
        }
    }

    @Override
    public final boolean onClose()
    {
        // Returning false lets SearchView run its default close behaviour, which clears the query
        // and iconifies the view.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query)
    {
        // Example: submitting "pets" opens ForumSearchActivity with ARG_MODULE_ID set to moduleId
        // and ARG_SEARCH_QUERY set to "pets".
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing returns the toolbar to its icon. Returning true tells SearchView the submit
        // is handled, so it does not fire its own search intent.
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText)
    {
        // Returning false leaves text changes to SearchView's default handling, such as showing
        // suggestions.
        return false;
    }

    /**
     * Signs the module out in ForumStorage and clears the login that storage holds in memory. The
     * sign-out dialog in AccountItem clears the session user and the stored preferences before
     * starting it.
     */
    private final class SignOutTask extends BackgroundTask
    {

        /**
         * Result of forumStorage.signOut, kept after doInBackground returns.
         */
        private boolean loggedOut;

        private SignOutTask() { }

        @Override
        protected final void onPostExecute(Object obj)
        {
            try
            {
                isAdded();
            } catch(Exception exception) {
                ErrorLogger.log(exception);
            }
        }

        @Override
        protected final Object doInBackground()
        {
            // signOut runs first and the in-memory name and secret are cleared after it. A later
            // loadData that finds hasLogin() false then reloads the login from preferences, which
            // the dialog has already set to null.
            loggedOut = appContext.forumStorage.signOut(moduleId);
            ForumStorage storage = appContext.forumStorage;
            storage.loginName = null;
            storage.loginSecret = null;
            return null;
        }

        @Override
        protected final void onPreExecute() { }

        @Override
        protected final void onCancelled() { }
    }

    /**
     * Forum card: a plain title header plus rows for people and statistics, chosen from
     * forumSession at the moment the card is initialised.
     */
    public final class StatisticsCard extends CardWithList
    {

        /**
         * Row list, rebuilt from scratch on each initChildren call.
         */
        private List<CardWithList.ListObject> items;

        public StatisticsCard(Context context)
        {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader()
        {
            // StatisticsCard sets no avatarUrl on this header, so the header's icon view is
            // hidden.
            StatisticsHeader statisticsheader = new StatisticsHeader(mContext);
            statisticsheader.mTitle = getString(R.string.forum);
            return statisticsheader;
        }

        @Override
        protected final void initCard()
        {
            // Swiping is turned off so the card cannot be swiped away from the screen.
            setSwipeable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren()
        {
            items = new ArrayList<>();
            // Example: with guestMemberList "1" and a signed-out user, the card lists People and
            // Statistics. With any other value and no sign-in, it lists Statistics only. A null
            // forumConfig always hides People.
            // People are listed when the forum allows it for guests or the user is signed in
            if(forumSession.forumConfig != null && !forumSession.isPeopleHidden()
                    && (forumSession.forumConfig.guestMemberList != null && forumSession.forumConfig.guestMemberList.equals("1") || forumSession.isSignedIn()))
            {
                StatisticsItem statisticsitem = new StatisticsItem(this);
                statisticsitem.title = getString(R.string.people);
                statisticsitem.action = "PEOPLE";
                statisticsitem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(statisticsitem);
            }
            // The statistics row is added without a condition and last, so this card has one or
            // two rows.
            StatisticsItem statisticsitem1 = new StatisticsItem(this);
            statisticsitem1.title = getString(R.string.statistics);
            statisticsitem1.action = "STATISTICS";
            statisticsitem1.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsitem1);
            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject row, View view)
        {
            // The row views come from the layout named by getChildLayoutId; each of these ids must
            // exist there or the calls below fail.
            TextView textview = (TextView)view.findViewById(R.id.row_label);
            TextView textview1 = (TextView)view.findViewById(R.id.row_value);
            ImageView imageview = (ImageView)view.findViewById(R.id.icon);
            // The cast holds because initChildren adds only StatisticsItem rows to this card.
            StatisticsItem statisticsitem = (StatisticsItem)row;
            textview.setText(statisticsitem.title);
            textview1.setText(statisticsitem.value);
            imageview.setImageResource(statisticsitem.iconRes);
            // Icons get the same tint in both themes: alpha 200 of 255 over RGB 60, 178, 239.
            imageview.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId()
        {
            // The same "DARK" test as the fragment layout, so the rows match the screen theme.
            if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header for the forum card that can load an avatar with Fresco and colours its title by
         * theme.
         */
        public final class StatisticsHeader extends CardHeader
        {

            /**
             * Image URI for the icon; null or empty hides the icon view.
             */
            public String avatarUrl;

            @Override
            public final void setupInnerViewElements(View view)
            {
                if(view != null)
                {
                    // Each view lookup is null-checked, so the header layout may lack the icon or
                    // the title.
                    SimpleDraweeView simpledraweeview = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if(simpledraweeview != null)
                        if(TextUtils.isEmpty(avatarUrl))
                            simpledraweeview.setVisibility(View.GONE);
                        else
                            try
                            {
                                // setOldController lets Fresco reuse the drawee's previous
                                // controller when the header is rebound. A failure in Uri.parse or
                                // in building the controller is logged.
                                simpledraweeview.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(simpledraweeview.getController()).build());
                            }
                            catch(Exception exception)
                            {
                                ErrorLogger.log(exception);
                            }
                    TextView textview = (TextView)view.findViewById(R.id.card_header_title);
                    if(textview != null)
                    {
                        textview.setText(mTitle);
                        // The title colour resource depends on the theme, and either branch ends
                        // the method.
                        if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
                        {
                            textview.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            return;
                        } else
                        {
                            textview.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            return;
                        }
                    }
                }
            }

            public StatisticsHeader(Context context)
            {
                // Both card headers inflate this same header layout.
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }
        }


        /**
         * Row model: title, optional value text, icon resource, and an action string that the
         * click listener dispatches on.
         */
        public final class StatisticsItem extends CardWithList.DefaultListObject
        {

            public String title;
            public String value;
            public int iconRes;
            public String action;

            /**
             * Each row gets its own listener, attached through the card passed in.
             */
            public StatisticsItem(Card card)
            {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject row)
                    {
                        StatisticsItem statisticsitem = (StatisticsItem)row;
                        // Actions are matched by exact string against those set in initChildren;
                        // any other action makes the click do nothing.
                        if(statisticsitem.action.equals("STATISTICS"))
                        {
                            // Started from the application context with only the module id as an
                            // extra.
                            Intent intent1 = new Intent(appContext, ForumStatisticsActivity.class);
                            intent1.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent1);
                            return;
                        }
                        if(statisticsitem.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                            return;
                        } else
                        {
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Account card: the header shows the signed-in user or a generic title, and the rows depend on
     * sign-in state and forum permissions.
     */
    public final class AccountCard extends CardWithList
    {

        private List<CardWithList.ListObject> items;

        public AccountCard(Context context)
        {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader()
        {
            AccountHeader accountheader = new AccountHeader(mContext);
            // Example: a signed-in user with an empty name gets the generic account title and a
            // null avatarUrl, so AccountHeader shows the default avatar.
            if(forumSession.isSignedIn() && !TextUtils.isEmpty(forumSession.user.name))
            {
                accountheader.mTitle = forumSession.user.name;
                accountheader.avatarUrl = forumSession.user.avatarUrl;
            } else
            {
                accountheader.mTitle = getString(R.string.account);
            }
            return accountheader;
        }

        @Override
        protected final void initCard()
        {
            setSwipeable(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren()
        {
            // Rows are appended in a fixed order. Signed out with signUpEnabled "1", the card
            // shows Sign in then Sign up. Signed in with messaging and conversations allowed, it
            // shows Messages, Conversations, Profile and Sign out.
            items = new ArrayList<>();
            if(!forumSession.isSignedIn())
            {
                AccountItem accountitem = new AccountItem(this);
                accountitem.title = getString(R.string.sign_in);
                accountitem.action = "SIGNIN";
                accountitem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountitem);
            }
            // Sign-up needs the forum config to be loaded and signUpEnabled to be exactly "1";
            // without the config, a signed-out user sees only Sign in.
            if(!forumSession.isSignedIn() && forumSession.forumConfig != null
                    && forumSession.forumConfig.signUpEnabled != null && forumSession.forumConfig.signUpEnabled.equals("1"))
            {
                AccountItem accountitem1 = new AccountItem(this);
                accountitem1.title = getString(R.string.sign_up);
                accountitem1.action = "SIGNUP";
                accountitem1.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountitem1);
            }
            // Messages and Conversations each need sign-in plus their own session permission, so a
            // signed-in user may get neither, one or both.
            if(forumSession.isSignedIn() && forumSession.canMessage())
            {
                AccountItem accountitem2 = new AccountItem(this);
                accountitem2.title = getString(R.string.messages);
                accountitem2.action = "MESSAGE";
                accountitem2.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountitem2);
            }
            if(forumSession.isSignedIn() && forumSession.canConverse())
            {
                AccountItem accountitem3 = new AccountItem(this);
                accountitem3.title = getString(R.string.conversations);
                accountitem3.action = "CONVERSATION";
                accountitem3.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountitem3);
            }
            if(forumSession.isSignedIn())
            {
                AccountItem accountitem4 = new AccountItem(this);
                accountitem4.title = getString(R.string.profile);
                accountitem4.action = "PROFILE";
                accountitem4.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(accountitem4);
            }
            if(forumSession.isSignedIn())
            {
                AccountItem accountitem5 = new AccountItem(this);
                accountitem5.title = getString(R.string.sign_out);
                accountitem5.action = "SIGNOUT";
                accountitem5.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountitem5);
            }
            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject row, View view)
        {
            TextView textview = (TextView)view.findViewById(R.id.row_label);
            TextView textview1 = (TextView)view.findViewById(R.id.row_value);
            ImageView imageview = (ImageView)view.findViewById(R.id.icon);
            // The cast holds because this card adds only AccountItem rows.
            AccountItem accountitem = (AccountItem)row;
            textview.setText(accountitem.title);
            textview1.setText(accountitem.value);
            imageview.setImageResource(accountitem.iconRes);
            // Same tint as the statistics rows, so both cards look alike.
            imageview.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId()
        {
            if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Unlike StatisticsHeader, this header falls back to a default avatar matched to the theme
         * when no URL is set.
         */
        public final class AccountHeader extends CardHeader
        {

            public String avatarUrl;

            @Override
            public final void setupInnerViewElements(View view)
            {
                if(view != null)
                {
                    SimpleDraweeView simpledraweeview = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if(simpledraweeview != null)
                    {
                        try
                        {
                            // A null or empty avatarUrl picks a bundled drawable by theme; any
                            // other value is loaded as a URI. Each branch reuses the old
                            // controller and turns off auto-playing animations.
                            if(TextUtils.isEmpty(avatarUrl))
                            {
                                if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
                                {
                                    simpledraweeview.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(simpledraweeview.getController()).build());
                                } else
                                {
                                    simpledraweeview.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(simpledraweeview.getController()).build());
                                }
                            } else
                            {
                                simpledraweeview.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(simpledraweeview.getController()).build());
                            }
                        }
                        catch(Exception exception)
                        {
                            ErrorLogger.log(exception);
                        }
                    }
                    // The title is set after the image work, so a logged image failure still
                    // leaves the title shown.
                    TextView textview = (TextView)view.findViewById(R.id.card_header_title);
                    if(textview != null)
                    {
                        textview.setText(mTitle);
                        if(appContext.config.theme.PrimaryBgColor.equals("DARK"))
                        {
                            textview.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            return;
                        } else
                        {
                            textview.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            return;
                        }
                    }
                }
            }

            public AccountHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }
        }


        /**
         * Row model for the account card, with the same fields as StatisticsItem; its listener
         * maps account actions to screens.
         */
        public final class AccountItem extends CardWithList.DefaultListObject
        {

            public String title;
            public String value;
            public int iconRes;
            public String action;

            public AccountItem(Card card)
            {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject row)
                    {
                        // Actions are tested in order. SIGNIN, SIGNUP and SIGNOUT are checked only
                        // in the else branch of the PROFILE test.
                        AccountItem accountitem = (AccountItem)row;
                        if(accountitem.action.equals("MESSAGE"))
                        {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                            return;
                        }
                        if(accountitem.action.equals("CONVERSATION"))
                        {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                            return;
                        }
                        if(accountitem.action.equals("SETTINGS"))
                        {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                            return;
                        }
                        if(accountitem.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                            return;
                        }
                        if(accountitem.action.equals("PROFILE"))
                        {
                            // Profile opens only while signed in and passes the user's name and
                            // id; otherwise the click does nothing.
                            if(forumSession.isSignedIn())
                            {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumSession.user.name);
                                intent.putExtra("ARG_USER_ID", forumSession.user.id);
                                appContext.startActivity(intent);
                                return;
                            }
                        } else
                        {
                            if(accountitem.action.equals("SIGNIN"))
                            {
                                Intent intent3 = new Intent(appContext, ForumSignInActivity.class);
                                intent3.putExtra("ARG_MODULE_ID", moduleId);
                                // Started from the host activity, so the result goes to that
                                // activity under request code 3, or 7 for sign-up.
                                getActivity().startActivityForResult(intent3, 3);
                                return;
                            }
                            if(accountitem.action.equals("SIGNUP"))
                            {
                                Intent intent2 = new Intent(appContext, ForumSignUpActivity.class);
                                intent2.putExtra("ARG_MODULE_ID", moduleId);
                                getActivity().startActivityForResult(intent2, 7);
                                return;
                            }
                            if(accountitem.action.equals("SIGNOUT"))
                            {
                                (new AlertDialog.Builder(getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialoginterface, int which)
                                    {
                                        // The session user and the stored name and secret are
                                        // cleared first, then the storage sign-out task starts and
                                        // the navigation refreshes. The cast needs a MainActivity
                                        // host.
                                        forumSession.user = null;
                                        appContext.preferences.setForumLoginName(forumSession, null);
                                        appContext.preferences.setForumLoginSecret(forumSession, null);
                                        (new SignOutTask()).execute(new Void[0]);
                                        ((MainActivity)getActivity()).refreshNavigation();
                                    }
                                }).setNegativeButton(getString(R.string.no), null).show();
                                return;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the progress bar once its fade-out ends, because the animation alone leaves the view
     * visible after it finishes.
     */
    final class HideProgressListener
            implements Animation.AnimationListener
    {

        private ProgressBar progressBar;

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            // GONE also frees the bar's layout space.
            progressBar.setVisibility(View.GONE);
        }

        public HideProgressListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }
    }
    /**
     * Loads the session data, then rebuilds both cards, rebuilds the menu and fades out the
     * progress bar.
     */
    private final class LoadCardsTask extends BackgroundTask
    {

        @Override
        protected final void onPostExecute(Object obj)
        {
            // Skips all view work when the fragment is no longer attached, because getString and
            // getActivity need an attached fragment.
            if(isAdded())
            {
                // New card objects are built on each load from the session as it is now. setCard
                // fills an empty holder and replaceCard swaps out an existing card. The Boolean
                // from loadData is not read, so after a failed load the cards still show whatever
                // the session holds.
                AccountCard accountcard = new AccountCard(appContext);
                accountcard.init();
                if(accountCard.getCard() == null)
                    accountCard.setCard(accountcard);
                else
                    accountCard.replaceCard(accountcard);
                accountCard.setVisibility(View.VISIBLE);
                StatisticsCard statisticscard = new StatisticsCard(appContext);
                statisticscard.init();
                if(forumCard.getCard() == null)
                    forumCard.setCard(statisticscard);
                else
                    forumCard.replaceCard(statisticscard);
                forumCard.setVisibility(View.VISIBLE);
                // The menu was built before the session loaded; build it again so search follows it.
                getActivity().invalidateOptionsMenu();
                try
                {
                    // getView is null once the fragment's view is gone; the catch logs any other
                    // failure, such as a missing progress view.
                    if(getView() != null)
                    {
                        ProgressBar progressbar = (ProgressBar)getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideProgressListener(progressbar));
                        progressbar.startAnimation(animation);
                    }
                    return;
                }
                catch(Exception exception)
                {
                    ErrorLogger.log(exception);
                    return;
                }
            } else
            {
                return;
            }
        }

        @Override
        protected final Object doInBackground()
        {
            // The result is true when every load step succeeded and false when one threw.
            return loadData();
        }

        @Override
        protected final void onPreExecute()
        {
        }

        private Boolean loadData()
        {
            try
            {
                // The forum config is fetched only while the session has none, so later refreshes
                // reuse it.
                if(forumSession.forumConfig == null)
                    appContext.forumStorage.loadForumConfig(moduleId);
                // The user is loaded only while none is set. The sign-out dialog resets it to
                // null, so the next load tries again.
                if(forumSession.user == null)
                {
                    // The storage login is restored from preferences only when storage has none,
                    // and those values may be null after a sign-out.
                    if(!appContext.forumStorage.hasLogin())
                    {
                        String name = appContext.preferences.getForumLoginName(forumSession);
                        String secret = appContext.preferences.getForumLoginSecret(forumSession);
                        appContext.forumStorage.setLogin(name, secret);
                    }
                    appContext.forumStorage.loadUser(moduleId);
                }
            }
            catch(Exception exception)
            {
                ErrorLogger.log(exception);
                return false;
            }
            return true;
        }

        @Override
        protected final void onCancelled()
        {
            try
            {
                // On cancellation the progress bar is shown again; a null getView() throws here
                // and the exception is logged.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
                return;
            }
            catch(Exception exception)
            {
                ErrorLogger.log(exception);
            }
        }

    }

}
