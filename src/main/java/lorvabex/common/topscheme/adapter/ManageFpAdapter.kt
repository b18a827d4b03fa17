/*
 * Lists JSON scheme records in a RecyclerView, one row per object, showing each object's
 * schemeGroupName text. setAdapter must be called to supply the list; until then getItemCount
 * reports zero and no rows are bound. Each view holder wires two click targets. Each target looks
 * up the row's object by its current adapter position and passes it to the
 * OnTopSchemeClickListener given at construction.
 */
package lorvabex.common.topscheme.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.databinding.ItemRowFundpicksBinding
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.AppSession
import org.json.JSONObject

class ManageFpAdapter(var context: Context, var listener : OnTopSchemeClickListener) : RecyclerView.Adapter<ManageFpAdapter.MyViewHolder>() {
    companion object {
        const val ZERO = 0
    }
    private var mSelectedData: String? = null
    private var mFundPickVal: String? = ""
    private var isClickManage: String? = ""
    private var isAddFav: String? = ""
    /**
     * Null until setAdapter is first called; setAdapter stores the list it is given, not a copy.
     */
    private var mTopSchemeList: List<JSONObject>?=null
    private lateinit var binding: ItemRowFundpicksBinding
    private lateinit var mContext:   Context
    private var mSession: AppSession? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext=parent.context
        mSession= AppSession.getInstance(mContext)
        // The binding field only ever points at the latest inflated row; each holder keeps its own
        // binding, and that is what binding and clicks use.
        binding= ItemRowFundpicksBinding.inflate(LayoutInflater.from(parent.context), parent, false);
        return MyViewHolder(binding)
    }

    override fun getItemCount(): Int {
       return  mTopSchemeList?.size ?: ZERO
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // getItemCount reads the same list, so position is in range whenever the list is non-null.
        val topSchemaMap = mTopSchemeList?.get(position)

        // optString gives "" for a missing key, and a literal "null" string also counts as no
        // name, so neither is shown: the row is left blank.
        if (!TextUtils.isEmpty(topSchemaMap?.optString("schemeGroupName"))
            && !topSchemaMap?.optString("schemeGroupName")
                .equals("null", ignoreCase = true)
        ){
            holder.binding.tvFundManagePicks.text = topSchemaMap?.optString("schemeGroupName")

        } else holder.binding.tvFundManagePicks.text = ""
    }

    /**
     * Replaces the whole list and rebinds every row; the date string is only stored in
     * mSelectedData.
     */
    fun setAdapter(data: List<JSONObject>, mSelectedReturnDate: String) {
        mTopSchemeList=data
        mSelectedData = mSelectedReturnDate
        notifyDataSetChanged()

    }

    inner class MyViewHolder(val binding: ItemRowFundpicksBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.tvFundManagePicks.setOnClickListener {
                // A tap between a list change and the next layout has no position, and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mTopSchemeList?.let {
                    // adapterPosition is read at tap time, so the object matches the row as it is
                    // now, not as it was first bound.
                    val topScheme = mTopSchemeList?.get(adapterPosition)
                    if (topScheme != null) {
                        listener.onTopSchemeNameClick(topScheme)
                    }
                }
            }

            binding.ivAddFavFunds.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mTopSchemeList?.let {
                    // The !! cannot fail here because the outer let has already found a non-null
                    // element at the same position; the second argument is always the fixed string
                    // "n".
                    it[adapterPosition]?.let { listener.onAddFavClick(mTopSchemeList?.get(adapterPosition)!!,"n") }
                }
            }
        }
    }
}
