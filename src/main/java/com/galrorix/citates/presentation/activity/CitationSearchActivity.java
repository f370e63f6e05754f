/*
 * Hosts the citation search screen: a white-titled toolbar with an up arrow above a container
 * holding a CitationSearchFragment. The system back key and the up arrow both finish the activity
 * with the same slide-right animation.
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
import com.galrorix.citates.presentation.fragment.CitationSearchFragment;

public class CitationSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chosen theme is applied before setContentView so the layout inflates with its
        // colours. Reordering these calls would leave the views on the default theme.
        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme());

        setContentView(R.layout.exp_activity_fragment);
        Toolbar toolbarTop = (Toolbar) findViewById(com.galrorix.citatespro.R.id.toolbar);
        toolbarTop.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The container gets a new fragment only on a fresh start; on recreation the restored
        // fragment keeps the user's query.
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .replace(R.id.container, CitationSearchFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first, and overridePendingTransition right after it replaces the default
        // exit animation with the slide-right pair.
        finish();
        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        // The up arrow behaves like back. Every other item falls through to the superclass, and
        // its result is returned unchanged.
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
