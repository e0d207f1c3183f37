// The view accessors the Kotlin Android Extensions plug-in would generate for activity_transmission.xml:
// one extension property per id, found with findViewById.
package kotlinx.android.synthetic.main.activity_transmission

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.hu.kkjjii.point.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.contentFrame: FrameLayout get() = findViewById(R.id.contentFrame)
/**
 * The property name copies the id exactly, underscores included, so renaming the id in the layout
 * needs the same change here.
 */
val Activity.recycler_transmission: RecyclerView get() = findViewById(R.id.recycler_transmission)
