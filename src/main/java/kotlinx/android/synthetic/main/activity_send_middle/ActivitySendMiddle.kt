// The view accessors the Kotlin Android Extensions plug-in would generate for activity_send_middle.xml:
// one extension property per id, found with findViewById. The three buttons are only given click
// listeners, so they are typed View and fit whichever button widget the layout uses.
package kotlinx.android.synthetic.main.activity_send_middle

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.hu.kkjjii.point.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * These names also exist as Activity properties in other layouts' packages, so a file that needs
 * two such packages must import one of them under an alias.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.contentFrame: FrameLayout get() = findViewById(R.id.contentFrame)
val Activity.btnImage: View get() = findViewById(R.id.btnImage)
val Activity.btnVideo: View get() = findViewById(R.id.btnVideo)
val Activity.btnContacts: View get() = findViewById(R.id.btnContacts)
