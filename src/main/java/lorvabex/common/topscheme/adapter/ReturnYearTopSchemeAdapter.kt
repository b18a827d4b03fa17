/*
 * Shows a row of return-period tabs, one per FactSheetYearReturn, and keeps one of them
 * highlighted. Before any tap, the tab whose yearReturn is "1Y" gets the selected style. After a
 * tap, index holds the tapped position and clicked switches that default off, so each rebind
 * highlights only the tab at index. A tap reports the tab's text to the OnReturnClickListener,
 * then redraws every row so the old highlight is cleared.
 */
package lorvabex.common.topscheme.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ItemRowTopSchemeReturnBinding
import lorvabex.common.topscheme.FactSheetYearReturn
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.UtilityKotlin

class ReturnYearTopSchemeAdapter(var context: Context, private val mList:ArrayList<FactSheetYearReturn>, private val listener: OnReturnClickListener) : RecyclerView.Adapter<ReturnYearTopSchemeAdapter.MyViewHolder>() {
    companion object {
        const val ZERO = 0
    }

    private lateinit var binding: ItemRowTopSchemeReturnBinding
    private lateinit var mContext:   Context
    /**
     * Position of the tapped tab; -1 means none has been tapped, so no row matches it in
     * setYearData.
     */
    var index=-1
    /**
     * Set by the first tap and never reset in this class, so the "1Y" default stops applying for
     * the rest of the adapter's life.
     */
    private  var clicked: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext=parent.context
        binding= ItemRowTopSchemeReturnBinding.inflate(LayoutInflater.from(parent.context), parent, false);
        return MyViewHolder(binding)
    }

    override fun getItemCount(): Int {
       return  mList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


        holder.setYearData(position,listener)
        // Runs after setYearData, so before any tap the "1Y" check overrides the index-based style
        // that was just applied.
        if (!clicked)
        {
           holder.setColor(position)
        }


    }

    inner class MyViewHolder(val binding: ItemRowTopSchemeReturnBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setYearData(position: Int,  listener: OnReturnClickListener)
        {
            val fsyr = mList[position]
            // Five tabs share the screen width in sixths, and the last one takes two; e.g. a 1080
            // px screen gives 180 px for tabs 0 to 3 and 360 px for tab 4. Integer division can
            // leave a few pixels over, and any other list size leaves the layout's own width
            // untouched.
            if (mList.size == 5) {
                val width: Int = UtilityKotlin.getScreenWidth() / 6
                if (position == 4) {
                    binding.llReturnContainer.getLayoutParams().width = width + width
                } else {
                    binding.llReturnContainer.getLayoutParams().width = width
                }
            }
            binding.tvReturnFs.setText(fsyr.yearReturn)

            // The listener captures this bind's position; the immediate setColor call is replaced
            // when notifyDataSetChanged rebinds every row and index picks the highlighted one.
            binding.llReturnContainer.setOnClickListener(View.OnClickListener {
                listener.onReturnClick(binding.tvReturnFs.text.toString())
                index = position
                setColor(index)
                clicked=true
                notifyDataSetChanged()

            })
            if (index == position) {
                binding.tvReturnFs.setShadowLayer(1.5f, -1F, 2F, (Color.BLACK))
                binding.llReturnContainer
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                binding.tvReturnFs.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                binding.tvReturnFs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            } else {
                binding.llReturnContainer
                    .setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))
                binding.tvReturnFs.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                binding.tvReturnFs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_gray))
                binding.tvReturnFs.setShadowLayer(0f, 0f, 0f, Color.BLACK)
            }

        }

        /**
         * Styles this holder's row as selected when the item at position reads exactly "1Y", and
         * as plain otherwise, using the same colours and shadow as setYearData.
         */
        fun setColor(position: Int)
        {
            for (i in 0 until mList.size)
            {
                if (mList[position].yearReturn=="1Y")
                {
                    binding.llReturnContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    binding.tvReturnFs.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                    binding.tvReturnFs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    binding.tvReturnFs.setShadowLayer(1.5f, -1F, 2F, (Color.BLACK))
                }
                else {
                    binding.llReturnContainer.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))
                    binding.tvReturnFs.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    binding.tvReturnFs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_gray))
                    binding.tvReturnFs.setShadowLayer(0f, 0f, 0f, Color.BLACK)
                }

            }

        }




    }
}
