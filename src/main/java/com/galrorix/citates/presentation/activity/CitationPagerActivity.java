/*
 * Shows citations one per page in a swipeable pager, with star, copy, share, previous and next
 * buttons below it. onCreate chooses one cursor by the "Type" intent extra. That cursor is then
 * shared by the pager adapter, the page listener, the bookmark code and onDestroy, and each of
 * them moves it to the row it needs. curID follows the citation on the selected page: favorites
 * rows carry it in "citates_id", other rows in "_id". The buttons act on curID, and setBookmark
 * stores the type, position, count and author id in the default preferences.
 */
package com.galrorix.citates.presentation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.Citation;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.domain.util.PreferenceUtils;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.dialog.help.DialogHelpCitationView;
import com.galrorix.citates.presentation.fragment.CitationFragment;

public class CitationPagerActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Star button whose icon is switched between filled and outline to match whether curID is in
     * the favorites table.
     */
    private ImageButton vStar;
    private Methods methods;
    /**
     * Answers favorite checks and performs the inserts and deletes for the star button.
     */
    private InnerDbOpenHelper mInnerDbOpenHelper;
    private Integer curID = 0; //Текущий id(_id) цитаты(для добавления в избранное)
    private ViewPager mViewPager;
    /**
     * Cursor shared by every page. The adapter, the page listener and setBookmark all read or move
     * it, so its row position is only valid right after a moveToPosition.
     */
    private Cursor mCitates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());
        setContentView(R.layout.activity_view_pager);
        Toolbar toolbarTop = (Toolbar) findViewById(com.galrorix.citatespro.R.id.toolbar);
        toolbarTop.setTitleTextColor(Color.WHITE);
        toolbarTop.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.viewPaggg);

        methods = new Methods(this);

        // On API 19 and lower, each button's background is looked up by name from the theme
        // number. For example, theme 3 resolves "button_selector_3" in the drawable folder. If no
        // such drawable exists, getIdentifier returns 0.
        if (Build.VERSION.SDK_INT <= 19) {
            Context context = this.getApplication();
            String pName = context.getPackageName();
            Resources mRes = context.getResources();
            findViewById(R.id.buttonCopy).setBackgroundResource(mRes.getIdentifier("button_selector_" + Themes.getNumTheme(), "drawable", pName));
            findViewById(R.id.buttonShare).setBackgroundResource(mRes.getIdentifier("button_selector_" + Themes.getNumTheme(), "drawable", pName));
            findViewById(R.id.buttonStar).setBackgroundResource(mRes.getIdentifier("button_selector_" + Themes.getNumTheme(), "drawable", pName));
            findViewById(R.id.buttonPrev).setBackgroundResource(mRes.getIdentifier("button_selector_" + Themes.getNumTheme(), "drawable", pName));
            findViewById(R.id.buttonNext).setBackgroundResource(mRes.getIdentifier("button_selector_" + Themes.getNumTheme(), "drawable", pName));
        }
        vStar = (ImageButton) findViewById(R.id.buttonStar);
        vStar.setOnClickListener(this);
        findViewById(R.id.buttonCopy).setOnClickListener(this);
        findViewById(R.id.buttonShare).setOnClickListener(this);
        findViewById(R.id.buttonPrev).setOnClickListener(this);
        findViewById(R.id.buttonNext).setOnClickListener(this);

        // Previous and next are made visible only when the preference is on. Otherwise they keep
        // the visibility the layout gives them.
        if (PreferenceUtils.isShowPrevNextButton(this)) {
            findViewById(R.id.buttonPrev).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonNext).setVisibility(View.VISIBLE);
        }

        mInnerDbOpenHelper = new InnerDbOpenHelper(this);

        CitationLab lab = CitationLab.get(this);

        // Вызов цитат из бд в зависимости от типа переданных данных
        final String type = getIntent().getStringExtra("Type");
        // type must be non-null, so a missing "Type" extra throws here. Tag and author lists are
        // queried by the "Idee" id, so a bookmark opened in a new process finds them too.
        if (type.equals("tag")) {
            // For tag lists the toolbar title also comes from the "author" extra.
            mCitates = lab.getCitationsByTag(getIntent().getIntExtra("Idee", -1));
            getSupportActionBar().setTitle(getIntent().getStringExtra("author"));
        } else if (type.equals("author") || type.equals("textViewAuthor")) {
            mCitates = lab.getCitationsByAuthor(getIntent().getIntExtra("Idee", -1));
            getSupportActionBar().setTitle(getIntent().getStringExtra("author"));
        } else if (type.equals("favorite")) {
            // Favorites come from InnerObjectManager, not from CitationLab, and their rows hold
            // the citation id in "citates_id".
            mCitates = InnerObjectManager.get(this).FavoritesCitateID(null);
            getSupportActionBar().setTitle("Избранные");
        } else if (type.equals("search")) {
            mCitates = lab.getCitationsCursorByContent();
            getSupportActionBar().setTitle("Поиск");
        } else {
            // Any other type, including an unrecognised one, shows the full citation list.
            mCitates = lab.getCitations();
        }

        // The first row fixes curID and the star before any page event. The cursor must hold at
        // least one row here, because getInt is read from it right away.
        mCitates.moveToPosition(0);
        // Получение id(_id) цитаты(для добавления в избранное)
        if (getIntent().getStringExtra("Type").equals("favorite")) {
            curID = mCitates.getInt(mCitates.getColumnIndex("citates_id"));
        } else {
            curID = mCitates.getInt(mCitates.getColumnIndex("_id"));
        }

        if (mInnerDbOpenHelper.isFavorite(curID)) {
            vStar.setImageResource(R.drawable.ic_star);
        } else {
            vStar.setImageResource(R.drawable.ic_star_border);
        }

        // The listener is registered before setCurrentItem below. When the start page is not 0,
        // the jump fires onPageSelected, which updates the subtitle and star. For page 0 no
        // selection event is sent, which is why the star was set above.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                // Position is 0-based and the subtitle is 1-based: position 4 in a 10-row cursor
                // shows "5 из 10".
                getSupportActionBar().setSubtitle(String.valueOf(position + 1) + " из " + mCitates.getCount());
                // The adapter may have moved the shared cursor while building neighbouring pages,
                // so it is repositioned before the id is read.
                mCitates.moveToPosition(position);

                if (getIntent().getStringExtra("Type").equals("favorite")) {
                    curID = mCitates.getInt(mCitates.getColumnIndex("citates_id"));
                } else {
                    curID = mCitates.getInt(mCitates.getColumnIndex("_id"));
                }

                /* если цитата находится в избранном */
                if (mInnerDbOpenHelper.isFavorite(curID)) {
                    vStar.setImageResource(R.drawable.ic_star);
                } else {
                    vStar.setImageResource(R.drawable.ic_star_border);
                }
            }

            // Ignore these two events.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // FragmentStatePagerAdapter builds each page on demand, and the page count follows the
        // cursor's row count.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return mCitates.getCount();
            }
            @Override
            public Fragment getItem(int pos) {
                // getItem moves the shared cursor as a side effect. Readers that come later move
                // it back themselves.
                mCitates.moveToPosition(pos);
                int ID;
                if (getIntent().getStringExtra("Type").equals("favorite")) {
                    ID = mCitates.getInt(mCitates.getColumnIndex("citates_id"));
                } else {
                    ID = mCitates.getInt(mCitates.getColumnIndex("_id"));
                }
                // The fragment receives only the id and the type; the citation itself is looked up
                // from those two values.
                return CitationFragment.newInstance(ID, getIntent().getStringExtra("Type"));
            }
        });

        // The "position" extra is 1-based, and a missing extra opens page 0. For example,
        // "position" 7 opens index 6. setBookmark writes the same 1-based form.
        Integer pos = getIntent().getIntExtra("position", 1) - 1;
        mViewPager.setCurrentItem(pos);

        final int count = mCitates.getCount();
        // The initial subtitle is set directly, since no page event fires when the start page is
        // 0.
        getSupportActionBar().setSubtitle(String.valueOf(pos + 1) + " из " + count);

        // The help dialog shows on first use only. Its flag is saved before show, so the dialog
        // never appears a second time even if this visit ends early. On later visits the second
        // open counter is brought level with the first whenever the two differ.
        if (!(methods.qGetShowHelp2())) {
            FragmentManager manager = getSupportFragmentManager();
            DialogHelpCitationView myDialogHelpFragment = new DialogHelpCitationView();
            methods.qSaveShowHelp2(true);
            myDialogHelpFragment.show(manager, "dialog_help");
        } else {
            int i1 = methods.qGetOpenCount();
            int i2 = methods.qGetOpenCount2();
            if (i1 != i2) {
                methods.qSaveOpenCount2(i1);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item leaves res true; only unhandled items take the superclass result.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
                break;
            case R.id.bookmark:
                setBookmark();
                Toast.makeText(this, "Закладка создана", Toast.LENGTH_SHORT).show();
                break;
            case R.id.help:
                FragmentManager manager = getSupportFragmentManager();
                DialogHelpCitationView myDialogHelpFragment = new DialogHelpCitationView();
                // Help opened from the menu cannot be dismissed by back or an outside tap. The
                // first-run dialog keeps the default setting.
                myDialogHelpFragment.setCancelable(false);
                myDialogHelpFragment.show(manager, "dialog_help2");
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


    //Закрытие соединения при выходе
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the favorites cursor is closed here; cursors for the other types come from
        // CitationLab. This check also reads "Type" from the intent and needs it non-null.
        if (mCitates != null && getIntent().getStringExtra("Type").equals("favorite")) {
            mCitates.close();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
    }

    public void onClick(View v) {
        // The citation is looked up by the current page's id on every click. The star, copy and
        // share buttons read its content, author and tag.
        Citation mCitation = CitationLab.get(this).getCitation(curID);
        switch (v.getId()) {
            case R.id.buttonStar:
                // Toggle: the icon is switched first, then the row is deleted or inserted. A new
                // favorite stores copies of the content, author and tag under curID.
                if (mInnerDbOpenHelper.isFavorite(curID)) {
                    ((ImageButton) v).setImageResource(R.drawable.ic_star_border);
                    mInnerDbOpenHelper.deleteFavorite(curID);
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.ic_star);
                    mInnerDbOpenHelper.insertFavorite(curID, mCitation.getContent(), mCitation.getAuthor(), mCitation.getTag());
                }
                break;
            case R.id.buttonCopy:
                methods.qClipboard(mCitation.getContent(), mCitation.getAuthor());
                break;
            case R.id.buttonShare:
                methods.qShare(mCitation.getContent(), mCitation.getAuthor());
                break;
            case R.id.buttonPrev:
                Integer current = mViewPager.getCurrentItem();
                // Previous stops at the first page, so nothing happens at index 0.
                if (current != 0) mViewPager.setCurrentItem(current - 1);
                break;
            case R.id.buttonNext:
                Integer count = mViewPager.getAdapter().getCount();
                current = mViewPager.getCurrentItem();
                // Next stops at the last page: with 10 pages, index 9 does not move.
                if (current != count - 1) mViewPager.setCurrentItem(current + 1);
        }
    }

    /**
     * Bookmark fields are written in one editor and saved with apply, which commits
     * asynchronously. The position is stored 1-based to match the "position" extra, and author_id
     * is the "Idee" extra, or -1 when it is absent.
     */
    public void setBookmark() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean("bookmarkis", true);
        prefs.putString("Type", getIntent().getStringExtra("Type"));
        prefs.putInt("position", mViewPager.getCurrentItem() + 1);
        prefs.putInt("count", mCitates.getCount());
        prefs.putInt("author_id", getIntent().getIntExtra("Idee", -1));
        prefs.putString("author_name", getIntent().getStringExtra("author"));
        prefs.apply();
    }
}
