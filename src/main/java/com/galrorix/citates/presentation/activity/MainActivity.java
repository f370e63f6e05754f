/*
 * Runs the app's main screen: a drawer menu swaps list fragments into one container, tracks the
 * checked section in itemChecked, counts launches and sometimes asks the user to rate the app.
 * onCreate applies the stored theme before inflating the layout. It builds the toolbar before the
 * drawer toggle, which is bound to it, and restores itemChecked and isFlip before
 * initNavigationView reads itemChecked. isFlip is set to true only in onSaveInstanceState, so a
 * recreation from a saved bundle does not count as a launch. The review dialog appears when the
 * launch count is a multiple of five and the user has not opted out, and it is dismissed in
 * onPause.
 */
package com.galrorix.citates.presentation.activity;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.dialog.DialogThemeChanger;
import com.galrorix.citates.presentation.dialog.help.DialogHelpMain;
import com.galrorix.citates.presentation.fragment.AuthorListFragment;
import com.galrorix.citates.presentation.fragment.CitationListFragment;
import com.galrorix.citates.presentation.fragment.FavoriteCitationListFragment;
import com.galrorix.citates.presentation.fragment.MyCitationListFragment;
import com.galrorix.citates.presentation.fragment.TagListFragment;
import com.galrorix.citates.widget.Widget;
import com.galrorix.citates.widget.WidgetSearcher;
import com.galrorix.citates.widget.WidgetSettings;

/**
 * Главная активность приложения
 *          ↓
 * Список цитат
 * Список авторов
 * Список тегов
 * Избранные цитаты
 * Мои цитаты
 */
public class MainActivity extends AppCompatActivity {
    /**
     * A single state paired with a single color, so the ColorStateList built in initNavigationView
     * gives drawer text and icons that color whenever an item is enabled.
     */
    int[][] states = new int[][]{
            new int[]{android.R.attr.state_enabled}
    };
    private SharedPreferences prefs;
    private Methods m;
    /**
     * True only when onCreate receives a bundle written by onSaveInstanceState; it stops a
     * recreation from incrementing the open counter.
     */
    private boolean isFlip;
    private Dialog dialogReview;
    private Themes t;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Номер пункта, выбранного в боковом меню
     */
    private int itemChecked = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t = new Themes(this);
        // Done before setContentView so that whatever theme this applies is in effect when the
        // layout is inflated.
        Utils.onActivityCreateSetTheme(this, Integer.valueOf(Themes.getNumTheme()));
        setContentView(R.layout.exp_main);
        initToolBar();
        setSupportActionBar(toolbar);
        // Restored before initNavigationView because that method checks the menu item at position
        // itemChecked.
        if (savedInstanceState != null) {
            itemChecked = savedInstanceState.getInt("itemChecked", 0);
            isFlip = savedInstanceState.getBoolean("isFlip", false);
        }
        initNavigationView();

        m = new Methods(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Счетчик открытий программы>>>>>>>>>>>
        int mStartNumber = m.qGetOpenCount();
        // The counter grows only on a fresh start. For example, a stored 4 becomes 5 and is saved,
        // and 5 % 5 == 0 then triggers the review dialog below. On recreation mStartNumber keeps
        // the stored value unchanged.
        if (!isFlip) m.qSaveOpenCount(++mStartNumber);
        //Показать список цитат по умолчанию
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager brings back the previous fragment, so only a fresh
        // start adds the default citation list. A null result is treated the same as an empty one.
        if (fragmentManager.getFragments() == null || fragmentManager.getFragments().isEmpty()) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, CitationListFragment.newInstance(-1, "q"))
                    .commit();
            setTitle(R.string.title_section1);
        } else {
            // The restored list keeps its section's title.
            setTitle(new int[]{R.string.title_section1, R.string.title_section2, R.string.title_section3,
                    R.string.title_section4, R.string.title_section5}[itemChecked]);
        }
        //Счетчик открытий программы<<<<<<<<<<<
        //Диалог просьбы оценить приложение

        Boolean mReview = prefs.getBoolean("mReview", false);
        // Fires on counts 5, 10, 15 and so on. Once mReview is true the dialog never returns.
        if (mStartNumber % 5 == 0 && !mReview) {
            dialogReview = new Dialog(this);
            dialogReview.setTitle(R.string.app_name);
            // Not cancelable, so only the three buttons close it. Button1 opts out and opens the
            // store page, button2 keeps the flag false so the dialog comes back at the next
            // multiple of five, and button3 opts out without opening the store.
            dialogReview.setCancelable(false);
            dialogReview.setContentView(R.layout.dialog_review);
            dialogReview.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed4 = prefs.edit();
                    ed4.putBoolean("mReview", true);
                    ed4.apply();
                    m.mGoToGooglePlay();
                    dialogReview.cancel();
                }
            });
            dialogReview.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed4 = prefs.edit();
                    ed4.putBoolean("mReview", false);
                    ed4.apply();
                    dialogReview.cancel();
                }
            });
            dialogReview.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed4 = prefs.edit();
                    ed4.putBoolean("mReview", true);
                    ed4.apply();
                    dialogReview.cancel();
                }
            });
            // A failure to show is only logged, so onCreate still goes on to the help check.
            try {
                dialogReview.show();
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }
//Диалог про оценку>>>>>

        if (!m.qGetShowHelp1()) {
            // The help dialog appears on each start until qGetShowHelp1 returns true, and showHelp
            // saves that flag itself.
            showHelp();
        }
    }

    /**
     * Stores the number as a string through Themes, then hands the same number and this activity
     * to Utils.changeToTheme.
     */
    public void qChangeTheme(Integer num) {
        t.setNumTheme(String.valueOf(num));
        Utils.changeToTheme(this, num);
    }

    @Override
    public void onBackPressed() {

        // Back finishes the activity directly instead of using the default handling. The
        // transition set right after finish becomes the exit animation.
        finish();

        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
    }

    /**
     * Must run before setSupportActionBar and initNavigationView, which both use the toolbar
     * field.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    private void initNavigationView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        toggle.syncState();
        int[] colors;
        // Theme numbers below 21 get dark gray text and icons, and 21 and above get light gray.
        // For example, theme 23 gives #b7b7b7.
        if (Integer.parseInt(Themes.getNumTheme()) < 21) {
            colors = new int[]{Color.parseColor("#404040")};
        } else {
            colors = new int[]{Color.parseColor("#b7b7b7")};
        }
        String pName = this.getPackageName();
        final Resources mRes = this.getResources();

        ColorStateList stateList = new ColorStateList(states, colors);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setItemTextColor(stateList);
        navigationView.setItemIconTintList(stateList);
        // Indexes the menu by position, so sections 0 to 4 match the first five menu items in
        // order.
        navigationView.getMenu().getItem(itemChecked).setChecked(true);

        View headView = navigationView.inflateHeaderView(R.layout.exp_navigation_header);
        final LinearLayout nav = (LinearLayout) headView.findViewById(R.id.navnav);
        int themeHeader = Integer.parseInt(Themes.getNumTheme());
        // Themes above 20 share the header drawable of their number minus 20. For example, theme
        // 23 resolves to header_3.
        if (themeHeader > 20) {
            themeHeader -= 20;
        }
        // getIdentifier looks up the drawable by name at runtime and returns 0 when no resource
        // has that name.
        nav.setBackgroundResource(mRes.getIdentifier("header_" + themeHeader, "drawable", pName));
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.mGoToGooglePlay();
            }
        });
        // Every choice closes the drawer. The five section items check themselves, record their
        // index and replace the container. Other items open dialogs, activities or store pages and
        // leave itemChecked and the checked item unchanged.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.all_citations:
                        menuItem.setChecked(true);
                        itemChecked = 0;
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, CitationListFragment.newInstance(-1, "q"))
                                .commit();
                        setTitle(R.string.title_section1);
                        break;
                    case R.id.authors:
                        menuItem.setChecked(true);
                        itemChecked = 1;
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, AuthorListFragment.newInstance())
                                .commit();
                        setTitle(R.string.title_section2);
                        break;
                    case R.id.tags:
                        menuItem.setChecked(true);
                        itemChecked = 2;
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, TagListFragment.newInstance())
                                .commit();
                        setTitle(R.string.title_section3);
                        break;
                    case R.id.favorite_citations:
                        menuItem.setChecked(true);
                        itemChecked = 3;
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, FavoriteCitationListFragment.newInstance())
                                .commit();
                        setTitle(R.string.title_section4);
                        break;
                    case R.id.user_citations:
                        menuItem.setChecked(true);
                        itemChecked = 4;
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, MyCitationListFragment.newInstance())
                                .commit();
                        setTitle(R.string.title_section5);
                        break;
                    case R.id.change_theme:
                        DialogThemeChanger dialogThemeChanger = new DialogThemeChanger();
                        dialogThemeChanger.show(getSupportFragmentManager(), null);
                        break;
                    case R.id.widget_settings:
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
                        ComponentName thisWidget = new ComponentName(MainActivity.this, Widget.class);
                        int[] ids = widgetManager.getAppWidgetIds(thisWidget);
                        // With exactly one placed widget, its settings open directly with its ID.
                        // With zero or several, WidgetSearcher opens instead.
                        if (ids.length == 1) {
                            Intent widgetSettings = new Intent(getApplicationContext(), WidgetSettings.class);
                            widgetSettings.putExtra("widget_ID", ids[0]);
                            startActivity(widgetSettings);
                            overridePendingTransition(R.anim.act_slide_down_in, R.anim.act_slide_down_out);
                        } else {
                            Intent settings = new Intent(getApplicationContext(), WidgetSearcher.class);
                            startActivity(settings);
                            overridePendingTransition(R.anim.act_slide_down_in, R.anim.act_slide_down_out);
                        }
                        break;
                    case R.id.remove_ads:
                        m.mGoToGooglePlayPro();
                        break;
                    case R.id.settings:
                        Intent i = new Intent(MainActivity.this, Prefs.class);
                        startActivity(i);
                        break;
                    case R.id.bookmark:
                        // The bookmark fields come from preferences written elsewhere. When keys
                        // are missing, the extras fall back to "empty", -1, -1 and "".
                        if (!prefs.getBoolean("bookmarkis", false)) {
                            Toast.makeText(getApplicationContext(), "Закладка не создана", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent mIntent = new Intent(MainActivity.this, CitationPagerActivity.class);
                            // The stored author_id is passed under the extra name "Idee", and
                            // author_name under "author".
                            mIntent.putExtra("Type", prefs.getString("Type", "empty"));
                            mIntent.putExtra("Idee", prefs.getInt("author_id", -1));
                            mIntent.putExtra("position", prefs.getInt("position", -1));
                            mIntent.putExtra("author", prefs.getString("author_name", ""));
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
                        }
                        break;
                    case R.id.review:
                        m.mGoToGooglePlay();
                        break;
                    case R.id.about:
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setTitle(R.string.action_info);
                        dialog.setContentView(R.layout.dialog_info);
                        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m.mGoToGooglePlay();
                            }
                        });
                        dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m.mGoToGooglePlayDeveloper();
                            }
                        });
                        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m.mSendMail("");
                            }
                        });
                        dialog.findViewById(R.id.buttonPro).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m.mGoToGooglePlayPro();
                            }
                        });
                        dialog.findViewById(R.id.buttonPro).setVisibility(View.GONE);
                        dialog.show();
                        break;
                    case R.id.citations_export:
                        startActivity(new Intent(MainActivity.this, ExportActivity.class));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Each matching id is handled, and then the call always falls through to super, so the return
     * value comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ads) {
            m.mGoToGooglePlayPro();
        }
        if (id == R.id.help) {
            showHelp();
        }
        if (id == R.id.search) {
            Intent i = new Intent(MainActivity.this, CitationSearchActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
        }
        if (id == R.id.export) {
            startActivity(new Intent(MainActivity.this, ExportActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The flag is saved before the dialog is shown, so help counts as seen even if the user closes
     * it at once. It is also reachable from the help menu item.
     */
    public void showHelp() {
        FragmentManager manager = getSupportFragmentManager();
        DialogHelpMain dialogHelpMain = new DialogHelpMain();
        m.qSaveShowHelp1(true);
        dialogHelpMain.show(manager, "dialog_help");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the dialog's window does not outlive the paused activity. A later onCreate
        // can build it again if its conditions hold.
        if (dialogReview != null) dialogReview.dismiss();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("itemChecked", itemChecked);
        // Always true, so the next onCreate that receives this bundle treats it as a recreation.
        savedInstanceState.putBoolean("isFlip", true);
    }
}
