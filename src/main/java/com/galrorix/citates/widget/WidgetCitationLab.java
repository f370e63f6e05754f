package com.galrorix.citates.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galrorix.citates.data.database.DataBaseHelper;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.Author;
import com.galrorix.citates.data.entity.Citation;
import com.galrorix.citates.data.entity.Tag;

import java.io.IOException;
import java.util.Random;

/**
 * Singleton that keeps one DataBaseHelper open for the life of the process and builds Citation,
 * Author and Tag objects from its cursors.
 */
public class WidgetCitationLab {

	/** Объект Widget Citation Lab для реализации шаблона одиночка */
	private static WidgetCitationLab sCitationLab;
	/** Контекст приложения */
	private Context mAppContext;
	/** Объект для доступа к БД */
	private DataBaseHelper myDbHelper;
	/** Объект для работы с методами для виджета */
	private WidgetMethods widgetMethods;

	
	/**
	 * Конструктор класса
	 * @param appContext - контекст приложения
	 */
	private WidgetCitationLab(Context appContext) {
		mAppContext = appContext;
		myDbHelper = new DataBaseHelper(appContext);
		widgetMethods = new WidgetMethods(mAppContext);
        //инициализируем БД. Если её нет, то создаём
        try {
 
        	// The database must exist before openDataBase runs. A failed copy becomes an Error, so
        	// get() never returns a half-built lab.
        	myDbHelper.createDataBase();
 
        } catch (IOException e) {
 
        	throw new Error("Unable to create database");
 
        }
        //открываем её для действий
        try {
 
        	myDbHelper.openDataBase();
 
        }catch(SQLException sqle){
 
        	throw sqle;
 
        }
	}

	/**
	 * Возвращается объект класса Widget Citation Lab
	 * @param c контекст
	 * @return Объект класса Widget Citation Lab
	 */
	public static WidgetCitationLab get(Context c) {
		if (sCitationLab == null) {
			// The application context is held so the singleton does not keep the calling activity
			// alive.
			sCitationLab = new WidgetCitationLab(c.getApplicationContext());
		}
		
		return sCitationLab;
	}

	/**
	 * Возвращает случайную цитату
	 * @return Случайная цитата
	 */
	public Citation getCitationRandom() {
		Random r = new Random(); 
		// Row ids are assumed to run from 1 to getCount(), so nextInt(n)+1 gives 1..n (a count of
		// 500 gives 1..500). A count of 0 makes nextInt throw IllegalArgumentException.
		Integer id = r.nextInt(myDbHelper.getCount())+1;
		//если цитаты нет, берём новую
		Cursor cursor = myDbHelper.getCitationOne(id);
		cursor.moveToFirst();
		// An id with no row gives an empty cursor, so a new id is drawn until one matches a row.
		while (cursor.getCount()==0) {
			cursor.close();
			id = r.nextInt(myDbHelper.getCount())+1;
			cursor = myDbHelper.getCitationOne(id);
			cursor.moveToFirst();
		}
		Citation citation = new Citation();
		// Citation cursors use column order 0 id, 1 author, 2 content, 3 tag.
		citation.setId(cursor.getInt(0));
		citation.setAuthor(cursor.getString(1));
		citation.setContent(cursor.getString(2));
		citation.setTag(cursor.getString(3));
		cursor.close();
		return citation;
	}
	
	/**
	 * Возвращает случайную Личную цитату
	 * @return Случайная Личная цитата
	 */
	public Citation getMyCitationRandom(int widgetID) {
		Cursor cursor = InnerObjectManager.get(mAppContext).MyCitates(null);
		Citation citation;
		if (cursor.getCount()==0) {
			citation = new Citation();
			// A null id marks a placeholder message, not a stored citation.
			citation.setId(null);
			citation.setAuthor(null);
			citation.setContent("Личные цитаты отсутствуют");
			citation.setTag(null);
		} else {
			//получаем случайный номер
			Random r = new Random();
			int pos;
			// With more than one row, the draw repeats until it differs from the position last
			// shown in this widget, and the new position is then stored. The same citation
			// therefore never shows twice in a row. With one row, nextInt(1) is always 0 and
			// nothing is stored.
			if (cursor.getCount()>1) {
				do {
					pos = r.nextInt(cursor.getCount());
				} while (widgetMethods.qGetLastMyCitation(widgetID)==pos);
				widgetMethods.qSetLastMyCitation(pos, widgetID);
			} else {
				pos = r.nextInt(cursor.getCount());
			}
			cursor.moveToPosition(pos);
			citation = new Citation();
			// Personal-citation ids are returned offset by 100000, so _id 7 becomes 100007. The
			// favourite branch returns citates_id unchanged.
			citation.setId(cursor.getInt(cursor.getColumnIndex("_id"))+100000);
			citation.setAuthor(cursor.getString(cursor.getColumnIndex("citates_authore_name")));
			citation.setContent(cursor.getString(cursor.getColumnIndex("citates_name")));
			citation.setTag(null);
		}
		cursor.close();
		return citation;
	}
	
	/**
	 * Возвращает случайную Избранную цитату
	 * @return Случайная Избранная цитата
	 */
	public Citation getFavoriteCitationRandom(int widgetID) {
		Cursor cursor = InnerObjectManager.get(mAppContext).FavoritesCitates(null);
		Citation citation;
		if (cursor.getCount()==0) {
			citation = new Citation();
			citation.setId(null);
			citation.setAuthor(null);
			citation.setContent("Нет избранных цитат");
			citation.setTag(null);
		} else {
			//получаем случайный номер
			Random r = new Random();
			int pos;
			if (cursor.getCount()>1) {
				do {
					pos = r.nextInt(cursor.getCount());
				} while (widgetMethods.qGetLastFavoriteCitation(widgetID)==pos);
				widgetMethods.qSetLastFavoriteCitation(pos, widgetID);
			} else {
				pos = r.nextInt(cursor.getCount());
			}
			cursor.moveToPosition(pos);
			citation = new Citation();
			// The id comes from citates_id, the citation's own id, not the favourites row _id.
			citation.setId(cursor.getInt(cursor.getColumnIndex("citates_id")));
			citation.setAuthor(cursor.getString(cursor.getColumnIndex("citates_authore_name")));
			citation.setContent(cursor.getString(cursor.getColumnIndex("citates_name")));
			citation.setTag(null);
		}
		cursor.close();
		return citation;
	}
	
	/**
	 * Возвращает случайную цитату для виджета из выбранных авторов
	 * @return Случайная цитата
	 */
	public Citation qGetFilterByAuthorCitation() {
		// The query already picks a random row, so only the first row is read. An empty result
		// gives the placeholder with a null id.
		Cursor cursor = myDbHelper.getRandomCitation();
		cursor.moveToFirst();
		Citation c = new Citation();
		if (cursor.getCount()==0) {
			c.setId(null);
			c.setAuthor(null);
			c.setContent("Список отфильтрованных цитат пуст.\nОбновите фильтр");
			c.setTag(null);
		} else {
			c.setId(cursor.getInt(0));
			c.setAuthor(cursor.getString(1));
			c.setContent(cursor.getString(2));
			c.setTag(cursor.getString(3));
		}
		cursor.close();
		return c;
	}
	
	/**
	 * Возвращает цитату для виджета по выбранным тэгам
	 * @return Цитата
	 */
	public Citation qGetFilterCitation() {
		Cursor cursor = myDbHelper.getCitationsFilterByTag2();
		cursor.moveToFirst();
		Citation c = new Citation();
		if (cursor.getCount()==0) {
			c.setId(null);
			c.setAuthor(null);
			c.setContent("Список отфильтрованных цитат пуст.\nОбновите фильтр");
			c.setTag(null);
		} else {
			c.setId(cursor.getInt(0));
			c.setAuthor(cursor.getString(1));
			c.setContent(cursor.getString(2));
			c.setTag(cursor.getString(3));
		}
		cursor.close();
		return c;
	}
	
	/**
	 * Возвращает цитату для виджета по выбранному тэгу
	 * @return Цитата
	 */
	public Citation qGetCitationByTag(Integer id) {
			Cursor cursor = myDbHelper.getCitationsByTag(id);
			cursor.moveToFirst();
			Citation c = new Citation();
			if (cursor.getCount()==0) {
				c.setId(null);
				c.setAuthor(null);
				c.setContent("Нет цитат");
				c.setTag(null);
			} else {
				c.setId(cursor.getInt(0));
				c.setAuthor(cursor.getString(1));
				c.setContent(cursor.getString(2));
				c.setTag(cursor.getString(3));
			}
			cursor.close();
		return c;
	}
	
	/**
	 * Возвращает цитату с переданным идентификатором
	 * @param id Идентификатор цитаты для возврата
	 * @return Цитата по id
	 */
	public Citation getCitation(Integer id) {
		Cursor cursor = myDbHelper.getCitationOne(id);
		// Position 0 needs at least one row; getCitationOne must match an existing id.
		cursor.moveToPosition(0);
		Citation citation = new Citation();
		citation.setId(cursor.getInt(0));
		citation.setAuthor(cursor.getString(1));
		citation.setContent(cursor.getString(2));
		citation.setTag(cursor.getString(3));
		cursor.close();
		return citation;
	}
	
	/**
	 * Возвращает автора по его имени
	 * @param name - имя автора для возврата
	 * @return Автор цитат
	 */
	public Author getAuthorByName(String name) {
		
		Cursor cursor = myDbHelper.getAuthorOnName(name);
		// The author name must exist in the database; an empty cursor fails on the first getInt.
		cursor.moveToPosition(0);
			Author author = new Author(
					cursor.getInt(0),
					cursor.getString(1), 
					cursor.getString(2), 
					(cursor.getInt(3)==1));
			cursor.close();
			return author;
	}
	
	/**
	 * Возвращает тэг по его ид
	 * @param id - ид тэга для возврата
	 * @return Тэг для цитат
	 */
	public Tag getTagById(Integer id) {
		Cursor cursor = null;
		try { 
			cursor = myDbHelper.getTagOnID(id);
			cursor.moveToFirst();
			return new Tag(
					cursor.getInt(0),
					cursor.getString(1), 
					(cursor.getInt(2)==1));
		}
		finally {
		    if (cursor != null) {
		        cursor.close();
		    }
		}
	}
	
	/**
	 * Обновляет отмечен ли тэг
	 * @param id - ид тэга
	 * @param isChecked - да/нет
	 */
	public void upTagIsChecked(long id, boolean isChecked) {
		myDbHelper.updateTagIsChecked(id, isChecked);
	}
	
	/**
	 * Возвращает список тэгов
	 * @return список тэгов
	 */
	public Cursor getTags2() {
		return myDbHelper.getTags();
	}
	
	/**
	 * Возвращает ID тэга по его названию
	 * @param name название тэга для возврата
	 * @return Его ID
	 */
	public int getTagIdOnName(String name) {
		Cursor cursor = myDbHelper.getTagIdOnName(name);
		cursor.moveToFirst();
		int tagId = cursor.getInt(0);
		cursor.close();
		return tagId;
	}
	
	/**
	 * Возвращает массив строк всех тэгов
	 * @return Массив строк тэгов
	 */
	public String[] getTagsArray() {
		Cursor cursor = myDbHelper.getTags();
		cursor.moveToFirst();
		// This array and getTagsIDsArray run the same getTags() query. Index i in one matches
		// index i in the other as long as the row order does not change between calls.
		String[] tagNames = new String[cursor.getCount()]; //создаём новый массив
		for (int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			tagNames[i] = cursor.getString(1);
		}
		cursor.close();
		return tagNames;
	}
	
	/**
	 * Возвращает массив ID всех тэгов
	 * @return Массив ИД тэгов
	 */
	public int[] getTagsIDsArray() {
		Cursor cursor = myDbHelper.getTags();
		cursor.moveToFirst();
		int[] tagIds = new int[cursor.getCount()]; //создаём новый массив
		for (int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			tagIds[i] = cursor.getInt(0);
		}
		cursor.close();
		return tagIds;
	}

}
