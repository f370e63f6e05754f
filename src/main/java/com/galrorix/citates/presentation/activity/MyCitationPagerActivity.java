/*
 * Shows the user's own quotes one per page in a ViewPager, backed by one cursor of rows from
 * InnerObjectManager.MyCitateID(null). The pager adapter moves that shared cursor to each page it
 * builds and makes a MyCitationFragment from the row's _id and the intent's "Type" extra. The
 * page-change listener moves the same cursor to keep curID and the "N из M" subtitle in step with
 * the visible page. The copy and share buttons act on the quote found by curID, and the prev and
 * next buttons step the pager. The delete menu item removes the current row, re-queries the cursor
 * and installs a new adapter; the cursor is closed in onDestroy.
 */
package com.galrorix.citates.presentation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.dialog.help.DialogHelpCitationView;
import com.galrorix.citates.presentation.fragment.MyCitationFragment;

/**
 * Активность для просмотра цитаты с возможностью перехода между цитатам с помощью свайпов, кнопок и тд.
 */
public class MyCitationPagerActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Объект для получения списка текстов
	 */
    private Cursor mCitates;
	
	/**
	 * Настройки приложения
	 */
    private SharedPreferences bookmark;
	
	/**
	 * Объект для получения методов
	 */
    private Methods methods;
	
	/**
	 ** Переменная для позиции фрагмента
	 */
    private Integer position;
	
	/**
	 * Объект для текущего значения ID просмотренной цитаты, получаемый регулярно при переключении
	 */
    private Integer curID = 0;
	
	/**
	 ** ViewPager, переменные для свайпов
	 */
    private ViewPager mViewPager;
	
	/**
	 * Панель действий активности
	 */
	private ActionBar actionBar;
	
	
	
	/**
	 ** СОЗДАВАЕМ АКТИВНОСТЬ
	 */

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// This runs before setContentView, so whatever Utils applies for the stored theme number
		// is in place when the layout is inflated.
		Utils.onActivityCreateSetTheme (this, Integer.valueOf(Themes.getNumTheme()));
		
		bookmark = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The value defaults to false when the preference was never saved. Only when it is true
		// are the prev and next buttons made visible below; otherwise they keep the layout's
		// visibility.
		Boolean showButtons = bookmark.getBoolean("sShow_buttons", false);
		
		setContentView(R.layout.activity_view_pager);
		
		/** УСТАНАВЛИВАЕМ ТУЛБАР */
		Toolbar toolbar = (Toolbar) findViewById( com.galrorix.citatespro.R.id.toolbar );
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setSubtitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		/** КОНЕЦ - УСТАНАВЛИВАЕМ ТУЛБАР */

		methods = new Methods(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPaggg);
		
		if (showButtons) {
			findViewById(R.id.buttonPrev).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonNext).setVisibility(View.VISIBLE);
		}
		
		// On API 19 and below, each button gets a drawable looked up by name from the theme
		// number. For theme "3" that is button_selector_3.
		if (Build.VERSION.SDK_INT <= 19) {
			Context context = getApplication();
			String pName = context.getPackageName();
			Resources mRes = context.getResources();
            findViewById (R.id.buttonCopy) .setBackgroundResource ( mRes.getIdentifier ("button_selector_" + Themes.getNumTheme(), "drawable", pName));
			findViewById (R.id.buttonShare).setBackgroundResource ( mRes.getIdentifier ("button_selector_" + Themes.getNumTheme(), "drawable", pName));
			findViewById (R.id.buttonStar) .setBackgroundResource ( mRes.getIdentifier ("button_selector_" + Themes.getNumTheme(), "drawable", pName));
			findViewById (R.id.buttonPrev) .setBackgroundResource ( mRes.getIdentifier ("button_selector_" + Themes.getNumTheme(), "drawable", pName));
			findViewById (R.id.buttonNext) .setBackgroundResource ( mRes.getIdentifier ("button_selector_" + Themes.getNumTheme(), "drawable", pName));
		}
		
		findViewById(R.id.buttonCopy).setOnClickListener(this);
		findViewById(R.id.buttonShare).setOnClickListener(this);
		findViewById(R.id.buttonPrev).setOnClickListener(this);
		findViewById(R.id.buttonNext).setOnClickListener(this);
		// The star button gets no click listener here and is hidden.
		findViewById(R.id.buttonStar).setVisibility(View.GONE);
		
		actionBar = getSupportActionBar();
		
		// Reading row 0 right after the query requires it to return at least one row with an _id
		// column.
		mCitates = InnerObjectManager.get(this).MyCitateID(null);
		
		mCitates.moveToPosition(0);
		// curID starts at row 0. For a start page other than 0, the later setCurrentItem changes
		// the page and fires onPageSelected, which overwrites curID. For page 0 nothing fires, so
		// this value is the one the buttons use.
		curID = mCitates.getInt(mCitates.getColumnIndex("_id"));
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int
				positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				
				// The subtitle is 1-based: page index 2 of 5 reads "3 из 5".
				actionBar.setSubtitle(String.valueOf(position + 1) + " из " + mCitates.getCount());
				
                // The adapter's getItem moves this same cursor when it builds neighbouring pages.
                // So the cursor is moved here before reading _id, rather than trusting where it
                // was left.
                mCitates.moveToPosition(position);
                curID = mCitates.getInt(mCitates.getColumnIndex("_id"));
				
			}
		});
		
		/**
		 *  УСТАНАВЛИВАЕМ ФРАГМЕНТ,
		 * + ПОЛУЧАЕМ ПОЗИЦИЮ
		 */
		FragmentManager fm = getSupportFragmentManager();
		
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public int getCount() {
				// The count is read from the field on each call, so it always matches the cursor
				// currently held.
				return mCitates.getCount();
			}
			
			@Override
			public android.support.v4.app.Fragment getItem(int pos) {
                // This must move before reading _id because the cursor is shared with the page
                // listener and the button handlers.
                mCitates.moveToPosition(pos);
				
				// The fragment receives only the row id and the "Type" extra, not the row data.
				return MyCitationFragment.newInstance(mCitates.getInt(mCitates.getColumnIndex("_id")), getIntent().getStringExtra("Type"));

			}
		});
		
		// The "position" extra is 1-based; a missing extra defaults to 1, which is index 0. For
		// example, extra 4 gives index 3 and the subtitle "4 из N".
		position = getIntent().getIntExtra("position", 1) - 1;
		
		mViewPager.setCurrentItem(position);
		
		actionBar.setSubtitle(String.valueOf(position + 1) + " из " + mCitates.getCount());
		
		/** КОНЕЦ - УСТАНАВЛИВАЕМ ФРАГМЕНТ */

    }
	
	
	@Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
				
				// The row to delete comes from the pager's current page, not from curID.
				position = mViewPager.getCurrentItem();
				
				mCitates.moveToPosition(position);
				
				InnerObjectManager.get(this).deleteMyCitate( mCitates.getInt(mCitates.getColumnIndex("_id")) );
				
				
				FragmentManager fragmentManager = getSupportFragmentManager();

				
				// Re-querying makes the count reflect the deletion. The field is reassigned, so
				// both adapters read the new cursor.
				mCitates = InnerObjectManager.get(this).MyCitateID(null);
				
				// A new adapter is set so the pager rebuilds its pages from the re-queried cursor.
				mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
						@Override
						public int getCount() {
							return mCitates.getCount();
						}

						@Override
						public android.support.v4.app.Fragment getItem(int pos) {
							mCitates.moveToPosition(pos);
							return MyCitationFragment.newInstance(mCitates.getInt(mCitates.getColumnIndex("_id")),getIntent().getStringExtra("Type"));
							
						}
					});

				
				// When the last quote is deleted, the screen closes with the same slide-right
				// animation as Back.
				if (mCitates.getCount() == 0) {
                    
					finish();
					overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
					
				} else {
					
					// This steps back when the final page was removed. For example, with 5 rows
					// and index 4 deleted, the count becomes 4, position 4 equals the count and
					// becomes 3, and the subtitle reads "4 из 4".
					if (position == mCitates.getCount()) {
						position -= 1;
					}
					mViewPager.setCurrentItem(position);
					
					actionBar.setSubtitle(String.valueOf(position + 1) + " из " + mCitates.getCount());
					
					// setCurrentItem does not report the page the new adapter already shows, so
					// curID is taken from its row here, as onPageSelected does.
					mCitates.moveToPosition(position);
					curID = mCitates.getInt(mCitates.getColumnIndex("_id"));
					
                }

                
            return true;
			
            // The toolbar's up arrow closes the screen exactly as Back does.
            case android.R.id.home:
				
                finish();
				overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
				
            return true;

		// The help dialog cannot be dismissed by tapping outside. It is shown under the tag
		// "dialog_help2" in the fragment manager.
		case R.id.help:
			FragmentManager manager = getSupportFragmentManager ();
			DialogHelpCitationView myDialogHelpFragment = new DialogHelpCitationView ();
			myDialogHelpFragment.setCancelable(false); //не закрывать при нажатии на кнопку
			myDialogHelpFragment.show (manager, "dialog_help2");
			return true;
			
            default:
				
            return super.onOptionsItemSelected(item);
        }
    }
	
	
	/**
	 ** ЗАКРЫВАЕМ КУРСОРЫ ПРИ ДЕСТРОЕ
	 */

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // mCitates stays null if onCreate never reached the query.
        if (mCitates != null) {
            mCitates.close();
        }
    }
	
	
	/**
	 ** Изменяем анимацию кнопки НАЗАД (выход из онкреэйта)
	 */

    @Override
    public void onBackPressed () {
        // Back calls finish directly rather than super, so the slide-right exit animation replaces
        // the default one.
        finish();
		overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
    }


	/**
	 ** ОБРАБАТЫВАЕМ НАЖАТИЕ КНОПОК
	 */
	
	@Override
    public void onClick (View view) {

        // The quote is looked up by curID before the switch, for every button including prev and
        // next.
        MyCitation mCitation = InnerObjectManager.get(this).getMyCitate(curID);
        switch (view.getId()) {
				
            case R.id.buttonCopy:
				
                methods.qClipboard(mCitation.getContent(), mCitation.getAuthor());
				
				break;
				
            case R.id.buttonShare:
				
                methods.qShare(mCitation.getContent(), mCitation.getAuthor());
				
				break;
				
			case R.id.buttonPrev:
				Integer prevPosition = mViewPager.getCurrentItem();
				// On the first page, Prev does nothing.
				if (prevPosition != 0) {
					mViewPager.setCurrentItem(prevPosition - 1);
				}
				break;

			case R.id.buttonNext:
				Integer count = mViewPager.getAdapter().getCount();
				Integer nextPosition = mViewPager.getCurrentItem();
				// On the last page, Next does nothing. For example, with 5 pages, index 4 is not
				// advanced.
				if (nextPosition != count - 1) {
					mViewPager.setCurrentItem(nextPosition + 1);
				}
				break;

        }
    }
}
