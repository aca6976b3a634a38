/*
 * Builds the app's left-side navigation menu as a fragment and hands each menu tap to the hosting
 * activity, which must implement NavigationDrawerClickListener. When attached, the fragment reads
 * URL configuration entries from ScanPlusManager and records, per entry type, whether the matching
 * menu row is hidden and which URL it opens. onCreateView then inflates the layout, looks up the
 * rows and applies those flags; the Android lifecycle runs onAttach before onCreateView, so the
 * flags are ready by then. The survey badge and the log row read shared counters from
 * TillRollPreferences and TillRollUtils, and the manager delegate callbacks all have empty bodies.
 */
package com.mirinix.tillroll2.NavigationDrawer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.mirinix.tillroll2.Fonts.TextViewArialRegular
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener
import com.mirinix.tillroll2.Preference.TillRollPreferences
import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity
import com.mirinix.tillroll2.Utils.TillRollUtils
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData
import com.mirinix.tillrolllib.DataModel.ShopDbData
import com.mirinix.tillrolllib.DataModel.ShopRunDbData
import com.mirinix.tillrolllib.ScanPlusManager
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol

import java.util.Calendar
import java.util.Date

/**
 * Passes itself as the ScanPlusManagerDelegate when fetching the manager instance in onAttach, so
 * it must implement every callback even though none of them does any work here.
 */
class OCRFragmentNavigationDrawer : Fragment(), View.OnClickListener, ScanPlusManagerDelegate {
    /**
     * Filled from the "from" argument in onCreateView; it stays null only if the fragment was
     * created without arguments.
     */
    private var mClassFrom: String? = null
    private var mViewMain: View? = null
    /**
     * Set in onAttach and used as the inflation context, as the context for TillRollPreferences
     * and as the click listener target.
     */
    private var mActivity: Activity? = null
    private var mRlEinkauf: RelativeLayout? = null
    private var mRlBisherige: RelativeLayout? = null
    private var mRlUmfragen: RelativeLayout? = null
    private var mRlPramien: RelativeLayout? = null
    private var mRlKontakt: RelativeLayout? = null
    private var mRlBlog: RelativeLayout? = null
    private var mRlSettings: RelativeLayout? = null
    private var mRlFaq: RelativeLayout? = null
    private var mRlDaten: RelativeLayout? = null
    private var mRlImpressum: RelativeLayout? = null
    private var mRlGuidedTour: RelativeLayout? = null
    private var mRlStatistik: RelativeLayout? = null
    private var mRlLog: RelativeLayout? = null
    private var mRlGuideVideo: RelativeLayout? = null
    private var gfkBottomLogo: TextViewArialRegular? = null
    private var txtUmfragenCount: TextViewArialRegular? = null
    private var mRlUrbanKrank: RelativeLayout? = null
    /**
     * Fallback for mClassFrom; Bundle.getString returns it when "from" is missing or was stored as
     * null.
     */
    private val USERONBOARD = OCRActivationActivity::class.java.name
    private var mScanPlusManagerProtocol: ScanPlusManagerProtocol? = null
    /**
     * Each URL is set only when its config entry is not hidden; otherwise it stays null, and that
     * null is passed on to the listener.
     */
    private var mUrlSurvey: String? = null
    private var mUrlBlog: String? = null
    private var mUrlPramien: String? = null
    private var mUrlStatistik: String? = null
    private var mUrlVideo: String? = null
    /**
     * Keys compared case-insensitively against config.type in onAttach; the Pramien row maps to
     * "Webshop Url" and the Statistik row to "Statistic Url".
     */
    private val CONFIG_SURVEY = "Survey Url"
    private val CONFIG_BLOG = "Blog Url"
    private val CONFIG_PRAMIEN = "Webshop Url"
    private val CONFIG_EXTERNAL_SHOPRUN = "Statistic Url"
    private val CONFIG_VIDEO = "Video Url"

    /**
     * Every row starts hidden, so a row with no matching config entry, or with a null config list,
     * never becomes visible.
     */
    private var mHideBlog = true
    private var mHideSurvey = true
    private var mHidePramien = true
    private var mHideStatik = true
    private var mHideVideo = true


    companion object {
        @JvmStatic
        fun newInstance(mClassComingFrom: String?): OCRFragmentNavigationDrawer {
            val args = Bundle()
            args.putString("from", mClassComingFrom)
            val fragment = OCRFragmentNavigationDrawer()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through mActivity instead of the supplied inflater; attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        mViewMain = LayoutInflater.from(mActivity).inflate(R.layout.layout_left_menu, container, false)
        val args: Bundle? = this.arguments
        if (args != null)
            mClassFrom = args.getString("from", USERONBOARD)
        init()
        // Must run after init, because gfkBottomLogo is looked up there and the !! would throw
        // before that.
        appendCurrentYearWithBottomLogo()
        return mViewMain
    }

    private fun appendCurrentYearWithBottomLogo() {
        // Appends a space and the current calendar year to whatever text the layout gives the
        // logo; each new view starts from the layout text again, so the year is not added twice.
        var bottomLogoText = gfkBottomLogo!!.text.toString()
        bottomLogoText += " ${Calendar.getInstance().get(Calendar.YEAR)}"
        gfkBottomLogo!!.text = bottomLogoText
    }

    /**
     * Binds every row view, sets its visibility from the hide flags and the log counter, fills the
     * survey badge and routes all taps to onClick; each !! assumes the id exists in
     * layout_left_menu.
     */
    private fun init() {
        mRlEinkauf = mViewMain!!.findViewById(R.id.rlEinKauf)
        mRlUrbanKrank = mViewMain!!.findViewById(R.id.rlUrbanKrank)
        mRlUmfragen = mViewMain!!.findViewById(R.id.rlUmfragen)
        mRlBisherige = mViewMain!!.findViewById(R.id.rlBisherige)
        mRlBlog = mViewMain!!.findViewById(R.id.rlBlog)
        mRlPramien = mViewMain!!.findViewById(R.id.rlPramien)
        mRlFaq = mViewMain!!.findViewById(R.id.rlFaq)
        mRlKontakt = mViewMain!!.findViewById(R.id.rlKontakt)
        mRlSettings = mViewMain!!.findViewById(R.id.rlSettings)
        mRlDaten = mViewMain!!.findViewById(R.id.rlDatenschutz)
        mRlImpressum = mViewMain!!.findViewById(R.id.rlImpressum)
        mRlGuidedTour = mViewMain!!.findViewById(R.id.rlGuideTour)
        mRlStatistik = mViewMain!!.findViewById(R.id.rlStatistik)
        mRlLog = mViewMain!!.findViewById(R.id.rlLog)
        gfkBottomLogo = mViewMain!!.findViewById(R.id.gfkBottomLogo)
        mRlGuideVideo = mViewMain!!.findViewById(R.id.rlGuideVideo)
        txtUmfragenCount = mViewMain!!.findViewById(R.id.txtUmfragenCount)

        if (mHideBlog)
            mRlBlog!!.visibility = View.GONE
        else
            mRlBlog!!.visibility = View.VISIBLE

        if (mHideSurvey)
            mRlUmfragen!!.visibility = View.GONE
        else
            mRlUmfragen!!.visibility = View.VISIBLE

        if (mHidePramien)
            mRlPramien!!.visibility = View.GONE
        else
            mRlPramien!!.visibility = View.VISIBLE

        if (mHideStatik)
            mRlStatistik!!.visibility = View.GONE
        else
            mRlStatistik!!.visibility = View.VISIBLE

        if (mHideVideo)
            mRlGuideVideo!!.visibility = View.GONE
        else
            mRlGuideVideo!!.visibility = View.VISIBLE

        // The log row appears only once the shared counter reaches 5: a count of 4 keeps it gone
        // and a count of 5 shows it.
        if (TillRollUtils.showLogMenuCount >= 5) {
            mRlLog!!.visibility = View.VISIBLE
        } else {
            mRlLog!!.visibility = View.GONE
        }

        updateSurveyCoutValues()

        // Every row uses this fragment as its listener; onClick tells them apart by view id.
        mRlEinkauf!!.setOnClickListener(this)
        mRlUrbanKrank!!.setOnClickListener(this)
        mRlUmfragen!!.setOnClickListener(this)
        mRlBisherige!!.setOnClickListener(this)
        mRlBlog!!.setOnClickListener(this)
        mRlPramien!!.setOnClickListener(this)
        mRlFaq!!.setOnClickListener(this)
        mRlKontakt!!.setOnClickListener(this)
        mRlSettings!!.setOnClickListener(this)
        mRlDaten!!.setOnClickListener(this)
        mRlImpressum!!.setOnClickListener(this)
        mRlGuidedTour!!.setOnClickListener(this)
        mRlStatistik!!.setOnClickListener(this)
        mRlLog!!.setOnClickListener(this)
        gfkBottomLogo!!.setOnClickListener(this)
        mRlGuideVideo!!.setOnClickListener(this)
    }

    /**
     * The cast throws if the context is not an Activity. A null config list skips the loop, so all
     * optional rows stay hidden.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(mActivity, this)
        // Entries are applied in list order, so a later entry of the same type overrides an
        // earlier one; a later hidden entry hides the row but leaves any URL already stored.
        mScanPlusManagerProtocol?.getUrlConfig()?.forEach { config ->
            if (config.type.equals(CONFIG_BLOG, true)) {
                if (config.isHidden) {
                    mHideBlog = true
                } else {
                    mHideBlog = false
                    mUrlBlog = config.value
                }
            } else if (config.type.equals(CONFIG_SURVEY, true)) {
                if (config.isHidden) {
                    mHideSurvey = true
                } else {
                    mHideSurvey = false
                    mUrlSurvey = config.value
                }
            } else if (config.type.equals(CONFIG_PRAMIEN, true)) {
                if (config.isHidden) {
                    mHidePramien = true
                } else {
                    mHidePramien = false
                    mUrlPramien = config.value
                }
            } else if (config.type.equals(CONFIG_EXTERNAL_SHOPRUN, true)) {
                if (config.isHidden) {
                    mHideStatik = true
                } else {
                    mHideStatik = false
                    mUrlStatistik = config.value
                }
            } else if (config.type.equals(CONFIG_VIDEO, true)) {
                if (config.isHidden) {
                    mHideVideo = true
                } else {
                    mHideVideo = false
                    mUrlVideo = config.value
                }
            }
        }
    }

    /**
     * Each branch casts mActivity to NavigationDrawerClickListener, so a host that does not
     * implement it throws ClassCastException on the first tap; ids not listed are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlEinKauf -> (mActivity as NavigationDrawerClickListener).onEinkaufClicked()
            R.id.rlBisherige -> (mActivity as NavigationDrawerClickListener).onBisherigeClicked()
            R.id.rlUmfragen -> (mActivity as NavigationDrawerClickListener).onUmfragenClicked(mUrlSurvey)
            R.id.rlPramien -> (mActivity as NavigationDrawerClickListener).onPramienClicked(mUrlPramien)
            R.id.rlBlog -> (mActivity as NavigationDrawerClickListener).onBlogClicked(mUrlBlog)
            R.id.rlFaq -> (mActivity as NavigationDrawerClickListener).onFaqClicked()
            R.id.rlKontakt -> (mActivity as NavigationDrawerClickListener).onKontaktClicked()
            R.id.rlSettings -> (mActivity as NavigationDrawerClickListener).onSettingsClicked()
            R.id.rlDatenschutz -> (mActivity as NavigationDrawerClickListener).onDatenClicked()
            R.id.rlImpressum -> (mActivity as NavigationDrawerClickListener).onImpressumClicked()
            R.id.rlGuideTour -> (mActivity as NavigationDrawerClickListener).onTourClicked()
            R.id.rlGuideVideo -> (mActivity as NavigationDrawerClickListener).onVideoClicked(mUrlVideo)
            R.id.rlStatistik -> {
                // Stores the click time in epoch milliseconds before the activity opens the
                // external shop-run page (CONFIG_EXTERNAL_SHOPRUN).
                TillRollPreferences.saveLastExternalShopRunUrlOpenTime(mActivity, Date().time)
                (mActivity as NavigationDrawerClickListener).onStatistikClicked(mUrlStatistik)
            }
            R.id.rlUrbanKrank -> (mActivity as NavigationDrawerClickListener).onUrbanKrankClicked()
            R.id.rlLog -> (mActivity as NavigationDrawerClickListener).onLogClicked()
            // The logo tap is handed to the activity first, then the log counter is read again, so
            // any change the handler makes to showLogMenuCount shows or hides the log row at once
            // without rebuilding the view.
            R.id.gfkBottomLogo -> {
                (mActivity as NavigationDrawerClickListener).onGFKLogoClicked()
                if (TillRollUtils.showLogMenuCount >= 5) {
                    mRlLog!!.visibility = View.VISIBLE
                } else {
                    mRlLog!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Public so the host can refresh the badge; it needs onCreateView to have run, because
     * txtUmfragenCount is only bound in init. A stored count of 0 hides the badge, and a count of
     * 3 shows the text "3".
     */
    public fun updateSurveyCoutValues() {
        // The count is read once for the check and again for the text, so both reads go to the
        // same preference store.
        if (TillRollPreferences.getUpdatedSurveyCount(mActivity) == 0) {
            txtUmfragenCount!!.visibility = View.GONE
        } else {
            txtUmfragenCount!!.text = (TillRollPreferences.getUpdatedSurveyCount(mActivity)).toString() + ""
            txtUmfragenCount!!.visibility = View.VISIBLE
        }
    }

    /**
     * Registration results need no handling in the menu.
     */
    override fun managerDidRegisterSucceed(manager: ScanPlusManagerProtocol) {
        //nothing
    }

    override fun managerDidRegisterFail(manager: ScanPlusManagerProtocol, failCode: String) {
        //nothing
    }

    /**
     * Shop and household data updates have no effect on the menu.
     */
    override fun shopsDidUpdate(manager: ScanPlusManagerProtocol, statusCode: Int, shops: List<ShopDbData>) {
        //nothing
    }

    override fun householdMembersDidUpdate(manager: ScanPlusManagerProtocol, householdMembers: List<HouseHoldMemberDbData>) {
        //nothing
    }

    /**
     * Push-token results are not shown in the menu.
     */
    override fun fcmUpdateCallBack(manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String) {
        //nothing
    }

    /**
     * Scan results are handled elsewhere; the drawer shows no scanner data.
     */
    override fun scannedProductInfo(manager: ScanPlusManagerProtocol, title: String, barcode: String, symbology: String, scannedSymbology: String) {
        //nothing
    }

    /**
     * Shop-run results do not change any menu row.
     */
    override fun shopRunDidFail(manager: ScanPlusManagerProtocol, failCode: String) {
        //nothing
    }

    override fun shopRunDidSubmit(manager: ScanPlusManagerProtocol, shopRun: ShopRunDbData) {
        //nothing
    }

    /**
     * The badge is not refreshed from this callback; it changes only when init or
     * updateSurveyCoutValues runs.
     */
    override fun surveyCountCallBack(manager: ScanPlusManagerProtocol, count: Int) {
    }

    /**
     * Terms results have no effect on the menu.
     */
    override fun termsCallback(manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String) {
        //nothing
    }
}
