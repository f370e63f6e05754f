/*
 * Shows the export layout under a toolbar whose Up arrow closes the screen, with theming,
 * inflation and toolbar setup all done in onCreate.
 */
package com.galrorix.citates.presentation.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import com.galrorix.citates.R
import com.galrorix.citates.domain.util.Utils
import com.galrorix.citates.presentation.Themes

class ExportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView, or the views are inflated with the
        // previous theme.
        Utils.onActivityCreateSetTheme(this, Themes.getNumTheme())
        setContentView(R.layout.activity_export)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Up simply finishes this activity, returning to whatever screen launched it.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
