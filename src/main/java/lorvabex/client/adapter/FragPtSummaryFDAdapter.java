/*
 * Shows a list of holdings, one JSONObject per row, each with its current value, purchase value,
 * gain, applicant, rate of interest and maturity date. onCreateViewHolder inflates the row layout
 * and onBindViewHolder hands the position to ViewHolder.setItem. setItem reads the object at that
 * index from mDataList, formats and fills the row, then wires a tap that reports the position to
 * the OnItemClickListener given to the constructor. updateList refills the same list object in
 * place and redraws every row.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.enrichwisewealth.R;

import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragPtSummaryFDAdapter extends RecyclerView.Adapter<FragPtSummaryFDAdapter.ViewHolder> {
    /**
     * Held by reference: the constructor keeps the caller's list, and updateList clears and
     * refills that same object, so the caller's list changes too.
     */
    public ArrayList<JSONObject> mDataList;
    private Context mContext;
    private String mGroupByType = "";
    private FragPtSummaryFDAdapter.OnItemClickListener listener;

    /**
     * listener2 must be non-null if rows can be tapped, because the row click handler calls it
     * without a check.
     */
    public FragPtSummaryFDAdapter(Context mContext, ArrayList<JSONObject> dataList, OnItemClickListener listener2) {

        this.mContext = mContext;
        this.mDataList = dataList;
        listener = listener2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_pt_summary_fd_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All field filling and the click wiring happen in the holder, which looks the item up in
        // mDataList by this position.
        holder.setItem(position, listener);

    }


    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * portfolioList must be a different object from mDataList, because clear runs before addAll
     * and would empty both. notifyDataSetChanged then rebinds every visible row.
     */
    public void updateList(List<JSONObject> portfolioList, String group_by_type) {

        mDataList.clear();

        mDataList.addAll(portfolioList);

        this.mGroupByType = group_by_type;

        notifyDataSetChanged();

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView mTvApplName;
        private TextView mTvCurrent;
        private TextView tvGain;
        private TextView tvPurchaseValue;
        private TextView tvMaturity;
        private TextView tvLevelPurchase;
        private TextView tvInterest;
        private TextView tvMeturityDateLevel;
        private LinearLayout llRateOfIntrest;
        private LinearLayout llEmpty;


        public ViewHolder(View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.tvName);
            mTvApplName = itemView.findViewById(R.id.tvApplName);
            mTvCurrent = itemView.findViewById(R.id.tvCurrent);
            tvGain = itemView.findViewById(R.id.tvGain);
            tvPurchaseValue = itemView.findViewById(R.id.tvPurchaseValue);
            tvMaturity = itemView.findViewById(R.id.tvMaturity);
            tvLevelPurchase = itemView.findViewById(R.id.tvLevelPurchase);
            tvInterest = itemView.findViewById(R.id.tvInterest);
            tvMeturityDateLevel = itemView.findViewById(R.id.tvMeturityDateLevel);
            llRateOfIntrest = itemView.findViewById(R.id.llRateOfIntrest);
            llEmpty = itemView.findViewById(R.id.llEmpty);

        }

        /**
         * An exception while reading or formatting is caught and printed, so the row may be left
         * partly filled, but the click listener below is still set.
         */
        public void setItem(final int position, final OnItemClickListener listener) {

            try {
                // Amounts are shown as Indian-locale currency rounded to whole units, e.g. 1234.6
                // prints as 1235 with that locale's currency sign and grouping.
                Locale locale = new Locale("en", "in");
                NumberFormat format = NumberFormat.getCurrencyInstance(locale);
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);
                JSONObject job = mDataList.get(position);
                System.out.println("===" + job);
                // optDouble returns NaN for a missing or non-numeric key instead of throwing, so
                // an absent amount still reaches format.
                String currentValueStr = format.format(job.optDouble("currentValue"));
                mTvCurrent.setText(currentValueStr);

                String purcheseValueStr = format.format(job.optDouble("purchaseValue"));
                tvPurchaseValue.setText(purcheseValueStr);

                double gainValue = job.optDouble("gain");
                String oneDayChangeValueStr = format.format(gainValue);

                // Zero counts as a gain and is green; a NaN gain fails the comparison and is red.
                if (gainValue >= 0) {
                    tvGain.setTextColor(ContextCompat.getColor(mContext, R.color.green2));
                } else {
                    tvGain.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }

                tvGain.setText(oneDayChangeValueStr);

                mTvApplName.setVisibility(View.VISIBLE);
                String applicantNameStr = job.optString("applicantName");

                mTvApplName.setText(applicantNameStr);

                String fundNameStr = job.optString("scheme");

                mTvName.setText(fundNameStr);

                // The spacer and the rate row are made visible and the date label is set on every
                // bind, so a recycled row always matches this layout.
                llEmpty.setVisibility(View.VISIBLE);
                llRateOfIntrest.setVisibility(View.VISIBLE);
                tvMeturityDateLevel.setText(mContext.getString(R.string.Maturity_Date));

                // Two decimals plus a percent sign, e.g. 7.5 becomes "7.50%"; the decimal mark
                // follows the device's default locale.
                String interestStr = String.format("%.2f", job.optDouble("rateOfInterest")) + "%";
                tvInterest.setText(interestStr);

                // Utils.formatedDate receives the raw maturityDate string; a missing key passes an
                // empty string.
                tvMaturity.setText(Utils.formatedDate(job.optString("maturityDate")));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // position is captured when the row is bound; updateList rebinds every row, so after a
            // refresh the captured value matches the new list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

}
