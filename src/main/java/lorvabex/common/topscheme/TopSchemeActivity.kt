package lorvabex.common.topscheme

import android.os.Bundle
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.topscheme.adapter.ReturnYearTopSchemeAdapter
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Utils
import org.json.JSONObject

class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener, TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {

    private lateinit var binding: ActivityTopSchemeBinding
    private lateinit var mTopSchemeFilter: TopSchemeFilter
    private var mReturnAdapter: ReturnYearTopSchemeAdapter? = null
    private var mTopSchemeAdapter: TopSchemeAdapter? = null
    private val mYearReturnList: ArrayList<FactSheetYearReturn> = ArrayList()
    private var mSelectedReturn: String = "1Year"
    private var mObjId: String = ""
    private var mToolBarTitile: String = ""
    private var mFundId: String = ""
    private var mObjectiveName: String = ""
    private var mSearchTopScheme: String = ""
    private var mFundName: String = ""
    /**
     * Paging starts at 1, and this is the page the first request in onCreate asks for.
     */
    private var mCurrentPageNo = 1
    private lateinit var mFundListObj: JSONObject
    private lateinit var mCategoryList: JSONObject
    private var mCatList: ArrayList<JSONObject> = ArrayList()
    private var mSelectedCatName: String = ""
    private var db: ApiDataBase? = null
    var mRequestCount = 0
    private var mBundle: Bundle? = null
    private var loading = false
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var hasBse = false
    private var hasNse = false
    private var hasMfu = false
    var mSession: AppSession? = null

    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {

        val mSaveApiData = ApiDataModel(url, req, res, "Top Scheme", dateTime, endPoint)
        // The insert runs on the disk executor, not the calling thread. db must already be set by
        // onCreate, or the !! throws inside that task.
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(mSaveApiData) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_top_scheme)
        // Assigned before the API calls below, because insertApiData dereferences db with !!.
        db = ApiDataBase.getInstance(applicationContext)
        getDataFromBundle()
        initializer()
        setYearReturnAdapter()
        // The same LinearLayoutManager goes to both the adapter setup and setListener, so the
        // scroll listener reads positions from the manager that lays out the list.
        val mLayoutManager = LinearLayoutManager(this)
        setTopSchemeAdapter(mLayoutManager)

        // The first request uses an empty search text, page 1 and the default "1Year" return.
        callTopSchemeApi("", mCurrentPageNo, mSelectedReturn)
        callTopSchemeObjectiveApi()
        callTopSchemeFundApi()
        setListener(mLayoutManager)
    }

    private fun getDataFromBundle() {
        val intent: Intent? = intent
        // A null intent or a missing extra leaves the value as an empty string.
        mObjId = if (intent != null && intent.hasExtra("objId")) {
            "${intent.getStringExtra("objId")}"
        } else ""

        mToolBarTitile = if (intent != null && intent.hasExtra("toolBarTitle")) {
            "${intent.getStringExtra("toolBarTitle")}"
        } else ""
    }

    /**
     * The top filter bar is hidden only when both names are empty. Each chip and its label are
     * shown only when their own name is non-empty.
     */
    private fun filterSelectedUi() {
        if (TextUtils.isEmpty(mObjectiveName) && TextUtils.isEmpty(mFundName)) {
            binding!!.layoutTopScheme.clTopViewTopScheme.visibility = View.GONE
        } else {
            binding!!.layoutTopScheme.clTopViewTopScheme.visibility = View.VISIBLE
            // Both chips are marked selected whenever either filter is set, even if one of them is
            // hidden below.
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.isSelected = true
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.isSelected = true
        }


        if (!TextUtils.isEmpty(mObjectiveName)) {
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.VISIBLE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = mObjectiveName
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.VISIBLE
        } else {
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.GONE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = ""
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mFundName)) {
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.VISIBLE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = mFundName
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.VISIBLE
        } else {
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.GONE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = ""
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mObjectiveName) && !TextUtils.isEmpty(mFundName)) {
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = mObjectiveName
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.VISIBLE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.VISIBLE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.VISIBLE
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = mFundName
            binding!!.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.VISIBLE
        }
    }

    private fun setListener(mLayoutManager: LinearLayoutManager) {
        binding!!.ivBackTopScheme.setOnClickListener {
            onBackPressed()
            Utils.hideKeyBoardFromAnyWhere(this)
        }
        binding!!.filterTopScheme.setOnClickListener {
            // Showing a dialog fragment that is already added throws, so repeated taps while it is
            // open are ignored.
            if (mTopSchemeFilter.isAdded) return@setOnClickListener
            // Both lateinit objects must be assigned before this tap, or reading them throws.
            mTopSchemeFilter.setFilterData(mFundListObj, mCategoryList)
            mTopSchemeFilter.show(supportFragmentManager, mTopSchemeFilter.tag)
        }
        // Toggles between the search field and the toolbar title
        binding!!.ivTopSchemeSearch.setOnClickListener {
            // Each view flips based on its own current state. They stay opposite only if the
            // layout starts with exactly one of them visible.
            binding!!.etSearchView.visibility = if (binding!!.etSearchView.isVisible) View.GONE else View.VISIBLE
            binding!!.tvToolbarTopScheme.visibility = if (binding!!.tvToolbarTopScheme.isVisible) View.GONE else View.VISIBLE
            searchTopScheme()
        }
        setRecyclerViewScrollListener(mLayoutManager)
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.setOnCloseIconClickListener(this::onFundChipClose)

        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.setOnCloseIconClickListener(this::onCategoryChipClose)

        binding.layoutTopScheme.layoutTopSelectedFilter.chipClearAll.setOnCloseIconClickListener(this::onClearAllChipClose)
    }


}
