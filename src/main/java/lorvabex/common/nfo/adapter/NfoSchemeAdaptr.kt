/*
 * Shows each NFO scheme as one TextView row holding its "schemeName", or "" when absent. The click
 * listener is attached once per holder and looks the row up when tapped, so a rebound holder
 * reports its current scheme.
 */
package lorvabex.common.nfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import lorvabex.common.nfo.OnNfoItemClickListener
import org.json.JSONObject

/** One row per NFO scheme, showing its name; a tap reaches the listener. */
class NfoSchemeAdaptr(
    var context: Context,
    var mDataList: ArrayList<JSONObject>,
    private val listener: OnNfoItemClickListener
) : RecyclerView.Adapter<NfoSchemeAdaptr.MyViewHolder>() {

    fun updateList(list: List<JSONObject>) {
        // Clears before copying, so passing mDataList itself leaves the list empty.
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The cast requires item_row_nfo's root to be a TextView.
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_nfo, parent, false) as TextView)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvNfoName.text = mDataList[position].optString("schemeName")
    }

    inner class MyViewHolder(val tvNfoName: TextView) : RecyclerView.ViewHolder(tvNfoName) {
        init {
            tvNfoName.setOnClickListener { listener.onNfoItemClick(mDataList[adapterPosition]) }
        }
    }
}
