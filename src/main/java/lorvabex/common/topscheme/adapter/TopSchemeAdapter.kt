/*
 * Shows a list of scheme JSON objects in a RecyclerView, one inflated row per object. updateList
 * refills the backing list in place and stores the key whose number each row prints, then redraws
 * every row. onBindViewHolder reads that key at bind time, so the key and the rows are set
 * together through updateList. The view holder attaches its click handlers once, when it is
 * created, and finds the row by its current adapter position at tap time, so a reused holder
 * reports the row it now shows. Subclasses change how the name is picked by overriding nameOf.
 */
package lorvabex.common.topscheme.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import org.json.JSONObject

/**
 * One row per scheme: its name (the group name where present), its return for the selected key
 * and a Buy control. The name, Buy and the row each reach their own listener call.
 */
open class TopSchemeAdapter(
    var context: Context,
    var mDataList: ArrayList<JSONObject>,
    private val listener: OnTopSchemeClickListener
) : RecyclerView.Adapter<TopSchemeAdapter.MyViewHolder>() {

    /**
     * Starts as "" and is replaced on every updateList call.
     */
    private var mSelectedReturn = ""

    interface OnTopSchemeClickListener {
        fun onTopSchemeNameClick(mSchemeObj: JSONObject)
        fun onByClick(mSchemeObj: JSONObject)
        fun onItemClick(position: Int, mJsonData: JSONObject?)
        fun onAddFavClick(mJObject: JSONObject?)
    }

    /** Replaces the rows; selectedReturn is the key whose return each row shows. */
    fun updateList(list: List<JSONObject>, selectedReturn: String, toolBarTitle: String) {
        // mDataList is the list object passed to the constructor, not a copy, so clearing and
        // refilling it also changes the caller's list.
        mDataList.clear()
        mDataList.addAll(list)
        mSelectedReturn = selectedReturn
        // Every row is rebound, because the return key can change even when the rows stay the
        // same.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_top_scheme, parent, false))
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val scheme = mDataList[position]
        holder.tvSchemeName.text = nameOf(scheme)
        // For example, with mSelectedReturn "6M" and a row {"6M": 12.3}, the row shows "12.30%". A
        // row without that key shows "-".
        holder.tvSchemeReturn.text =
            if (scheme.has(mSelectedReturn)) String.format("%.2f%%", scheme.optDouble(mSelectedReturn)) else "-"
    }

    /**
     * optString returns "" for an absent key, so a row with neither name shows empty text.
     */
    protected open fun nameOf(scheme: JSONObject): String =
        if (scheme.optString("schemeGroupName").isNotEmpty()) scheme.optString("schemeGroupName") else scheme.optString("schemeName")

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSchemeName: TextView = view.findViewById(R.id.tvSchemeName)
        val tvSchemeReturn: TextView = view.findViewById(R.id.tvSchemeReturn)

        init {
            // adapterPosition is read when the tap happens, not when the row is bound.
            tvSchemeName.setOnClickListener { listener.onTopSchemeNameClick(mDataList[adapterPosition]) }
            view.findViewById<View>(R.id.tvBuy).setOnClickListener { listener.onByClick(mDataList[adapterPosition]) }
            view.setOnClickListener { listener.onItemClick(adapterPosition, mDataList[adapterPosition]) }
        }
    }
}
