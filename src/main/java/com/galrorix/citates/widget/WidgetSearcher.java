/*
 * Lists every placed instance of the Widget provider and opens WidgetSettings for the tapped one.
 * Each entry is labelled with its position and the citation text last stored for it. The theme is
 * set before setContentView, so the layout is inflated in the chosen theme. The click listener
 * captures the ids array, so each list position maps to exactly one widget id.
 */
package com.galrorix.citates.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;

/**
 * Список размещённых виджетов; выбранный открывается в WidgetSettings
 */
public class WidgetSearcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructing Themes loads the saved theme number into its static field, which
        // getNumTheme reads on the next line.
        new Themes(this);
        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());
        setContentView(R.layout.activity_widget_searcher);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle("Выберите виджет");

        final int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, Widget.class));
        WidgetMethods wMethods = new WidgetMethods(this);
        // Виджет узнаётся по показанной в нём цитате
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Numbering starts at 1 for display, e.g. the first id gives "Виджет 1: " plus its
            // text; a widget with no stored text shows only the prefix.
            names[i] = "Виджет " + (i + 1) + ": " + wMethods.qGetCitationText(ids[i]);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Shown in place of the list when no widget is placed and ids is empty.
        listView.setEmptyView(findViewById(R.id.textViewEmpty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WidgetSearcher.this, WidgetSettings.class);
                intent.putExtra("widget_ID", ids[position]);
                startActivity(intent);
            }
        });
    }
}
