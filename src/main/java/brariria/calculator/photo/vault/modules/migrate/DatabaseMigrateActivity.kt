/*
 * Hosts the database migration screen; the code here only sets its layout after the base class's
 * onCreate has run.
 */
package brariria.calculator.photo.vault.modules.migrate

import android.os.Bundle
import app.base.BaseActivity
import brariria.calculator.photo.vault.R

class DatabaseMigrateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migrate)
    }
}
