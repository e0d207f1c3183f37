/*
 * Shows one of two fixed texts, the privacy policy or the user agreement, choosing the title and
 * body string resources from the "type" extra that start puts in the intent.
 */
package com.hu.kkjjii.point.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Shows the privacy policy (type 0) or the user agreement (type 1).
 */
class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initViews() {
        // Only the value 1 selects the agreement. A missing extra or any other number falls back
        // to the privacy policy.
        val agreement = intent.getIntExtra(EXTRA_TYPE, 0) == 1
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(getString(if (agreement) R.string.agreement_title else R.string.privacy_title))
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvPrivacyContent)
            .setText(if (agreement) R.string.user_agreement_content else R.string.privacy_policy_content)
    }

    companion object {
        private const val EXTRA_TYPE = "type"

        /**
         * Callers should open the page through this method so the extra key stays private to the
         * class. Pass 1 for the agreement and any other value for the policy.
         */
        fun start(activity: Activity, type: Int) {
            activity.startActivity(Intent(activity, PrivacyActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }
}
