/*
 * Shows the debug layout under its own toolbar, tints the toolbar's navigation icon white and
 * treats the up button as a back press.
 */
package com.fenrivel.base.activities

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenrivel.vipspades.R

class DebugViewActivity: AppCompatActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.debug_activity_layout)

        setSupportActionBar(findViewById(R.id.debugview_appbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The toolbar is looked up again after setSupportActionBar; if it or its icon is missing,
        // the ?. calls skip the tint.
        findViewById<Toolbar>(R.id.debugview_appbar)?.navigationIcon?.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * On home (up) button pressed, will call [Activity#onBackPressed]
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up returns true to mark the menu event consumed; other items fall through to the default
        // handling.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
