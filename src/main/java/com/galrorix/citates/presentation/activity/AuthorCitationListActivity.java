/*
 * Hosts a CitationListFragment built from the "ID" and "Type" intent extras under a white-titled
 * toolbar with an up arrow. The system back key and the toolbar's up arrow both finish the
 * activity with the same slide-right animation.
 */
package com.galrorix.citates.presentation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.fragment.CitationListFragment;

public class AuthorCitationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views pick it up.
        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());

        setContentView(R.layout.exp_activity_fragment);
        Toolbar toolbarTop = (Toolbar) findViewById(com.galrorix.citatespro.R.id.toolbar);
        toolbarTop.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ID falls back to -1 when the extra is missing, and type is null in that case.
        final Integer ID = getIntent().getIntExtra("ID", -1);
        final String type = getIntent().getStringExtra("Type");
        FragmentManager fm = getSupportFragmentManager();
        // The container's fragment is replaced on every onCreate, including recreation after a
        // configuration change.
        fm.beginTransaction()
                .replace(R.id.container, CitationListFragment.newInstance(ID, type))
                .commit();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the exit uses the slide-right pair instead of the
        // default transition.
        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        // The toolbar up arrow is handled exactly like back. Any other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
