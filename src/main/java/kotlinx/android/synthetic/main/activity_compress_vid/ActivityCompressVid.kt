// The view accessors the Kotlin Android Extensions plug-in would generate for activity_compress_vid.xml:
// one extension property per id, found with findViewById.
package kotlinx.android.synthetic.main.activity_compress_vid

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.hu.kkjjii.point.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every read of these properties runs findViewById again. Nothing is cached, and each read
 * reflects the activity's current content view.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.contentFrame: FrameLayout get() = findViewById(R.id.contentFrame)
/**
 * The declared property type picks the type findViewById returns, so the widget under this id in
 * the layout must be a RecyclerView or the cast fails.
 */
val Activity.recycler_compress_vid: RecyclerView get() = findViewById(R.id.recycler_compress_vid)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
val Activity.img_click: ImageView get() = findViewById(R.id.img_click)
val Activity.sb_video: SeekBar get() = findViewById(R.id.sb_video)
val Activity.tv_video_time_start: TextView get() = findViewById(R.id.tv_video_time_start)
val Activity.tv_video_time_end: TextView get() = findViewById(R.id.tv_video_time_end)
val Activity.sb_pixel: SeekBar get() = findViewById(R.id.sb_pixel)
val Activity.tv_pixel: TextView get() = findViewById(R.id.tv_pixel)
val Activity.sb_quality: SeekBar get() = findViewById(R.id.sb_quality)
val Activity.tv_quality: TextView get() = findViewById(R.id.tv_quality)
val Activity.tv_compress_vid_info: TextView get() = findViewById(R.id.tv_compress_vid_info)
/**
 * The layout must hold a QMUIAlphaImageButton under qib_save for this cast to succeed.
 */
val Activity.qib_save: QMUIAlphaImageButton get() = findViewById(R.id.qib_save)
