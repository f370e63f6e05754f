/*
 * Creates or edits an entry in the user's own citations, or adds plain text shared from another
 * app. onCreate picks the mode: an ACTION_SEND intent fills the content field and sets fromIntent,
 * and otherwise the "add" extra (default true) decides. In edit mode the record with "my_id" is
 * loaded into both fields. The button and the save menu item both insert or update through
 * InnerObjectManager and close the screen, and the delete item removes the record by myCitatesID.
 * The author field autocompletes from database authors merged with the distinct authors of the
 * user's own citations.
 */
package com.galrorix.citates.presentation.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;

import java.util.ArrayList;
import java.util.List;

public class MyCitationAddActivity extends AppCompatActivity implements View.OnClickListener {

    List<String> myListAuthors;
    /**
     * Set only in edit mode and null otherwise. Both update and delete use it.
     */
    Long myCitatesID;
    ArrayAdapter<String> myAutoCompleteAdapterAuthors;
    AutoCompleteTextView etAuthor;
    EditText etContent;
    private boolean isAdd;
    private MyCitation mCitate;
    private boolean fromIntent = false;//True if add from Intent

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Themes(this);
        Utils.onActivityCreateSetTheme(this, Integer.valueOf(Themes.getNumTheme()));
        setContentView(R.layout.exp_activity_add_citation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        etAuthor = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewAuthor);
        etContent = (EditText) findViewById(R.id.editText2);
        final int textColor;
        // Same threshold as the main screen: themes below 21 get dark gray text and the rest get
        // light gray.
        if (Integer.parseInt(Themes.getNumTheme()) < 21)
            textColor = Color.parseColor("#404040");
        else
            textColor = Color.parseColor("#b7b7b7");
        etAuthor.setTextColor(textColor);
        etContent.setTextColor(textColor);

        // Must fill myListAuthors before the adapter is built, because the adapter takes the list
        // as its data.
        prepareMyListAuthors();
        myAutoCompleteAdapterAuthors = new ArrayAdapter<>(
                this,
                R.layout.list_item_text_view,
                myListAuthors
        );
        etAuthor.setAdapter(myAutoCompleteAdapterAuthors);
        findViewById(R.id.button11).setOnClickListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Read before the branch below. A shared intent normally has no "add" extra, so it
        // defaults to true and the text is inserted as a new record.
        isAdd = intent.getBooleanExtra("add", true);
        // Получаем текст из Shared
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            fromIntent = true;
            // Other MIME types still set fromIntent but leave the content field empty.
            if ("text/plain".equals(type)) {
                etContent.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        } else {
            if (!isAdd) {
                // Falls back to id 1 when the extra is missing.
                myCitatesID = getIntent().getLongExtra("my_id", 1);
                mCitate = InnerObjectManager.get(this).getMyCitate(myCitatesID);
                etContent.setText(mCitate.getContent());
                etAuthor.setText(mCitate.getAuthor());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button11:
                // Same logic as the save menu item in onOptionsItemSelected, so a change to one
                // needs the same change in the other. The toast appears only for shared text.
                if (isAdd) {
                    InnerObjectManager
                            .get(this)
                            .insertMyCitate(etContent.getText().toString(),
                                    etAuthor.getText().toString());
                    if (fromIntent) {
                        Toast.makeText(this, "Добавлено в \"Мои цитаты\"", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    InnerObjectManager
                            .get(this)
                            .updateMyCitate(myCitatesID,
                                    etContent.getText().toString(),
                                    etAuthor.getText().toString());
                }
                finish();
                overridePendingTransition(R.anim.act_slide_up_in,
                        R.anim.act_slide_up_out);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Depends on isAdd, which onCreate sets before the options menu is created.
        if (isAdd) getMenuInflater().inflate(R.menu.menu_my_citation_add, menu);
        else getMenuInflater().inflate(R.menu.menu_my_citation_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        if (id == R.id.save) {
            if (isAdd) {
                InnerObjectManager
                        .get(this)
                        .insertMyCitate(etContent.getText().toString(),
                                etAuthor.getText().toString());
                if (fromIntent) {
                    Toast.makeText(this, "Добавлено в \"Мои цитаты\"", Toast.LENGTH_SHORT).show();
                }
            } else {
                InnerObjectManager
                        .get(this)
                        .updateMyCitate(myCitatesID,
                                etContent.getText().toString(),
                                etAuthor.getText().toString());
            }
            finish();
            overridePendingTransition(R.anim.act_slide_up_in,
                    R.anim.act_slide_up_out);
            res = true;
        } else if (id == R.id.delete) {
            InnerObjectManager
                    .get(this)
                    .deleteMyCitate(myCitatesID);
            finish();
            overridePendingTransition(R.anim.act_slide_up_in,
                    R.anim.act_slide_up_out);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.act_slide_up_in, R.anim.act_slide_up_out);
    }

    /**
     * Database authors come first, read from column 1 of getAuthors. Then each distinct name from
     * column 0 of MyCitatesDistinct is added unless an exact, case-sensitive match is already
     * present. For example, database [Seneca] plus own [Seneca, Me] gives [Seneca, Me].
     */
    private void prepareMyListAuthors() {
        CitationLab lab = CitationLab.get(this);
        Cursor authors = lab.getAuthors();
        myListAuthors = new ArrayList<>();
        for (int i = 0; i < authors.getCount(); i++) {
            authors.moveToPosition(i);
            myListAuthors.add(authors.getString(1));
        }
        Cursor c = InnerObjectManager.get(this).MyCitatesDistinct();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            String name = c.getString(0);
            if (!myListAuthors.contains(name)) {
                myListAuthors.add(name);
            }
        }
        c.close();
    }
}
