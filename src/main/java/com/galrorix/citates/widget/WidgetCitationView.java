/*
 * Shows one citation opened from a widget, chosen by the "citation_ID" and "citation_type" extras
 * of the starting intent. The types "all" and "filter" are read through WidgetCitationLab, while
 * "favorite" and "my" are read through InnerObjectManager; the result is copied into mCitation,
 * which every button and menu action later reads. The star button adds or removes the citation in
 * the favourites kept by InnerDbOpenHelper, and copy and share pass the content and author to
 * Methods. The menu offers the author's biography and an error report, except for own citations.
 */
package com.galrorix.citates.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.Author;
import com.galrorix.citates.data.entity.Citation;
import com.galrorix.citates.data.entity.FavoriteCitation;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;

public class WidgetCitationView extends AppCompatActivity implements
		View.OnClickListener {

	/** Объект текущей цитаты */
	private Citation mCitation = new Citation();
	/** Id текущей цитаты */
	private Integer mID;
	/** Тип текущей цитаты */
	private String mType;
	/** Объект для доступа к БД */
	private InnerDbOpenHelper mInnerDbOpenHelper;
	/** Настройки программы */
	private SharedPreferences prefs;
	
	/**
	 * Runs clipboard, share and mail actions for the buttons and the menu.
	 */
	private Methods methods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//подключаем тему
		new Themes(this);
		// The theme is set before setContentView so the layout is inflated with the chosen theme.
		Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());
		//подключаем layout
		setContentView(R.layout.exp_widget_citation_view);
		Toolbar toolbar = (Toolbar) findViewById(com.galrorix.citatespro.R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//подключаем БД
		mInnerDbOpenHelper = new InnerDbOpenHelper(this);
		
		methods = new Methods(this);
		
		// Получаем данные, переданные интентом
		Intent intent = getIntent();
		// Falls back to -1 when the extra is absent.
		mID = intent.getIntExtra("citation_ID", -1);
		mType = intent.getStringExtra("citation_type");
		// Запоминаем ид цитаты
		mCitation.setId(mID);
		// The intent must carry "citation_type", since equals is called on it directly; a type
		// other than the four handled leaves content, author and tag unset.
		if (mType.equals("all") || mType.equals("filter")) {
			//заполняем цитату данными
			Citation tempCitation = WidgetCitationLab.get(this).getCitation(mID);
			mCitation.setContent(tempCitation.getContent());
			mCitation.setAuthor(tempCitation.getAuthor());
			mCitation.setTag(tempCitation.getTag());
		} else if (mType.equals("favorite")) {
			//заполняем цитату данными
			FavoriteCitation tempCitation = InnerObjectManager.get(this).getFavoriteCitation(mID);
			// A favourite taken out or an own citation deleted since the widget showed it opens nothing.
			if (tempCitation == null) {
				// Returning right after finish keeps the code below from filling views with a
				// citation that does not exist.
				finish();
				return;
			}
			mCitation.setContent(tempCitation.getContent());
			mCitation.setAuthor(tempCitation.getAuthor());
			mCitation.setTag(tempCitation.getTag());
		} else if (mType.equals("my")) {
			//заполняем цитату данными
			MyCitation tempCitation = InnerObjectManager.get(this).getMyCitate(mID);
			if (tempCitation == null) {
				finish();
				return;
			}
			mCitation.setContent(tempCitation.getContent());
			mCitation.setAuthor(tempCitation.getAuthor());
			// Own citations have no tag, so an empty one is shown and the star and tag views are
			// hidden.
			mCitation.setTag("");
			//если это личная цитата
			findViewById(R.id.buttonStar).setVisibility(View.GONE);
			findViewById(R.id.textView8).setVisibility(View.GONE);
		}
        
		// Запоняем данные цитаты
		((EditText) findViewById(R.id.textViewContent)).setText(mCitation.getContent());
        ((TextView) findViewById(R.id.textViewAuthor)).setText(mCitation.getAuthor());
        ((TextView) findViewById(R.id.textView8)).setText(mCitation.getTag());
        //если версия андроида 4.4 или ниже, покрашу иконки
        if (Build.VERSION.SDK_INT <= 19) {
			
        	// On API 19 and below each button's background is found by name, e.g. theme number 3
        	// gives the drawable "button_selector_3" in this package.
        	Context context = getApplication();
    		String pName = context.getPackageName();
    		Resources mRes = context.getResources();
			findViewById(R.id.buttonCopy).setBackgroundResource(mRes.getIdentifier("button_selector_"+Themes.getNumTheme(), "drawable", pName));
			findViewById(R.id.buttonShare).setBackgroundResource(mRes.getIdentifier("button_selector_"+Themes.getNumTheme(), "drawable", pName));
			findViewById(R.id.buttonStar).setBackgroundResource(mRes.getIdentifier("button_selector_"+Themes.getNumTheme(), "drawable", pName));
			
		}
        //присваиваю кнопкам листенер
     	findViewById(R.id.buttonStar).setOnClickListener(this);
     	findViewById(R.id.buttonCopy).setOnClickListener(this);
     	findViewById(R.id.buttonShare).setOnClickListener(this);
     	
		//Если в избранном в установливаем картинку закрашенной звездочки
		if (mInnerDbOpenHelper.isFavorite(mID)) {
			((ImageButton) findViewById(R.id.buttonStar)).setImageResource(R.drawable.ic_star);
		} else {
			((ImageButton) findViewById(R.id.buttonStar)).setImageResource(R.drawable.ic_star_border);
		}
		//подключаем размер шрифта
        setTextSize();
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.buttonStar:
			//Если в избранном удаляем
			if (mInnerDbOpenHelper.isFavorite(mID)) {
				((ImageButton) v).setImageResource(R.drawable.ic_star_border);
				mInnerDbOpenHelper.deleteFavorite(mID);
			//Если еще не избранное вставляем
			} else {
				((ImageButton) v).setImageResource(R.drawable.ic_star);
				// The favourite stores the content, author and tag held in mCitation, not just the
				// id.
				mInnerDbOpenHelper.insertFavorite(mID, 
						mCitation.getContent(), 
						mCitation.getAuthor(), 
						mCitation.getTag());
			}
		break;
		case R.id.buttonCopy:
			methods.qClipboard(mCitation.getContent(), mCitation.getAuthor());
			break;
		case R.id.buttonShare:
			methods.qShare(mCitation.getContent(), mCitation.getAuthor());
			break;
	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Own citations get no menu, so biography and error report are reached only for the other
		// types.
		if(!mType.equals("my")) {
			getMenuInflater().inflate(R.menu.menu_widget_view, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// показать ЭКРАН БИОГРАФИИ
		if (id == R.id.info) {
			showBiography();
			return true;
		} else if (id == R.id.error) {
			// The citation id leads the mail body so the report points to one citation.
			methods.mSendMail("ID: "+mCitation.getId()+" (не удалять)\nОпишите найденную ошибку:\n");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/// Выводит биографию автора на экран
	public void showBiography() {
		WidgetCitationLab widgetLab = WidgetCitationLab.get(this);
		// The author is looked up by the displayed author name and read from the first row of the
		// result, so that name must exist in the bundled database.
		Author author = widgetLab.getAuthorByName(mCitation.getAuthor());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Об авторе")
				.setMessage(author.getBiography())
				.setCancelable(true)
				.setNegativeButton("ОК",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//устанавливаем размер шрифта из настроек
		private void setTextSize( ) {
			// The size is kept as a string preference, defaulting to "20"; the author is drawn 2
			// smaller and the tag 3 smaller, e.g. 20 gives 18 and 17.
			int textSize = Integer.valueOf(prefs.getString("sFontSize", "20"));
			((EditText)findViewById(R.id.textViewContent)).setTextSize(textSize);
			((TextView)findViewById(R.id.textViewAuthor)).setTextSize(textSize-2);
			((TextView)findViewById(R.id.textView8)).setTextSize(textSize-3);
		}
	
}
