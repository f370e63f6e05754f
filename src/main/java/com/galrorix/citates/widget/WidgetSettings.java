/*
 * Edits one widget's stored settings. onCreate reads each value from WidgetMethods into a spinner,
 * seek bar, check box or text field. save writes them all back, asks Widget to redraw and closes
 * the screen. For content and refresh, the spinner position is the stored value; colors and theme
 * ids are translated through the COLORS and themeIDs arrays in both directions. Only the controls
 * for the chosen content type are visible, and they follow the content spinner as it changes.
 */
package com.galrorix.citates.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.dialog.FilterTagsDialog;

/**
 * Настройки одного виджета (extra "widget_ID"): цвета, фон, содержимое и интервал обновления
 */
public class WidgetSettings extends AppCompatActivity {

    /** Цвета текста и фона на выбор */
    private static final String[] COLOR_NAMES = {"Белый", "Чёрный", "Серый", "Красный",
            "Зелёный", "Синий", "Жёлтый", "Фиолетовый"};
    /**
     * Parallel to COLOR_NAMES: position i in a color spinner stores COLORS[i], e.g. position 3
     * stores 0xFFC62828.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFF808080, 0xFFC62828,
            0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A};
    /** Содержимое, по номерам из Widget.refreshCitation */
    private static final String[] CONTENT_NAMES = {"Случайные цитаты", "По фильтру авторов",
            "По фильтру тем", "Одна тема", "Избранные цитаты", "Мои цитаты", "Свой текст"};
    /** Интервалы обновления, по индексам таблицы Widget */
    private static final String[] REFRESH_NAMES = {"Не обновлять", "Каждую минуту", "Каждые 5 минут",
            "Каждые 15 минут", "Каждые 30 минут", "Каждый час", "Каждые 4 часа", "Каждые 12 часов",
            "Раз в сутки"};

    private int widgetID;
    private WidgetMethods wMethods;
    /** Идентификаторы тем в порядке их названий в списке */
    private int[] themeIDs;

    private Spinner spTextColor;
    private Spinner spBackgroundColor;
    private Spinner spContent;
    private Spinner spTheme;
    private Spinner spRefresh;
    private SeekBar sbAlpha;
    private CheckBox cbRounded;
    private EditText etContent;
    private EditText etAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Themes(this);
        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());
        setContentView(R.layout.activity_widget_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle("Настройки виджета");

        // Without the extra, the id is INVALID_APPWIDGET_ID and every read and write uses keys
        // built from that id.
        widgetID = getIntent().getIntExtra("widget_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
        wMethods = new WidgetMethods(this);
        WidgetCitationLab lab = WidgetCitationLab.get(this);
        // save indexes this array by the spTheme position, so it must stay aligned with
        // lab.getTagsArray, which supplies the spinner's labels.
        themeIDs = lab.getTagsIDsArray();

        // Элементы показывают сохранённые значения виджета
        spTextColor = initSpinner(R.id.spinnerTextColor, COLOR_NAMES,
                indexOf(COLORS, wMethods.qGetSaveTextColor(widgetID)));
        // A stored color that is not in COLORS falls back to position 0, so the next save turns it
        // into white.
        spBackgroundColor = initSpinner(R.id.spinnerBackgroundColor, COLOR_NAMES,
                indexOf(COLORS, wMethods.qGetSaveBackgroundColor(widgetID)));
        // The stored content number, 0 to 6, is used directly as the spinner position.
        spContent = initSpinner(R.id.spinnerContent, CONTENT_NAMES, wMethods.qGetSaveContentItem(widgetID));
        spTheme = initSpinner(R.id.spinnerTheme, lab.getTagsArray(),
                indexOf(themeIDs, wMethods.qGetSaveNumberOfTheme(widgetID)));
        spRefresh = initSpinner(R.id.spinnerRefresh, REFRESH_NAMES, wMethods.qGetSaveRefreshItem(widgetID));
        sbAlpha = (SeekBar) findViewById(R.id.seekBarAlpha);
        sbAlpha.setProgress(wMethods.qGetSaveAlpha(widgetID));
        cbRounded = (CheckBox) findViewById(R.id.checkBoxRounded);
        cbRounded.setChecked(wMethods.qGetIsRounded(widgetID));
        etContent = (EditText) findViewById(R.id.editTextContent);
        etContent.setText(wMethods.qGetMyTextContent(widgetID));
        etAuthor = (EditText) findViewById(R.id.editTextAuthor);
        etAuthor.setText(wMethods.qGetMyTextAuthor(widgetID));

        // Runs once before the listener is attached, so the matching options are visible from the
        // start.
        showContentOptions(spContent.getSelectedItemPosition());
        spContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showContentOptions(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.buttonTags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog keeps its own tag filter; save does not read it.
                FilterTagsDialog.newInstance().show(getSupportFragmentManager(), "filter_tags");
            }
        });
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Сохраняет настройки и обновляет виджеты */
    private void save() {
        // Each selected position indexes a parallel array, e.g. text color position 1 stores
        // Color.BLACK.
        wMethods.qSetSaveTextColor(COLORS[spTextColor.getSelectedItemPosition()], widgetID);
        wMethods.qSetSaveBackgroundColor(COLORS[spBackgroundColor.getSelectedItemPosition()], widgetID);
        wMethods.qSetSaveAlpha(sbAlpha.getProgress(), widgetID);
        wMethods.qSetIsRounded(cbRounded.isChecked(), widgetID);
        // Every field is written whatever the content type, so hidden options keep the values they
        // were given.
        wMethods.qSetSaveContentItem(spContent.getSelectedItemPosition(), widgetID);
        wMethods.qSetSaveNumberOfTheme(themeIDs[spTheme.getSelectedItemPosition()], widgetID);
        wMethods.qSetMyTextContent(etContent.getText().toString(), widgetID);
        wMethods.qSetMyTextAuthor(etAuthor.getText().toString(), widgetID);
        wMethods.qSetSaveRefreshItem(spRefresh.getSelectedItemPosition(), widgetID);
        // Called after all the writes so the redraw reads the new values; apply has already
        // updated the in-memory preferences.
        new Widget().updateWidgetFromSettings(this);
        finish();
    }

    /** Выбор тем для фильтра (2), одной темы (3) или свой текст (6) */
    private void showContentOptions(int content) {
        // For example, content 2 shows only the tags button, and contents 0, 1, 4 and 5 hide all
        // three options.
        findViewById(R.id.buttonTags).setVisibility(content == 2 ? View.VISIBLE : View.GONE);
        spTheme.setVisibility(content == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutMyText).setVisibility(content == 6 ? View.VISIBLE : View.GONE);
    }

    private Spinner initSpinner(int id, String[] items, int selection) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // setSelection comes after setAdapter, because a position only refers to an item once the
        // spinner has items.
        spinner.setSelection(selection);
        return spinner;
    }

    /** Позиция значения в массиве, 0 если его там нет */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // For example, indexOf(COLORS, Color.BLACK) is 1, while an unlisted color also lands on
        // the first item.
        return 0;
    }
}
