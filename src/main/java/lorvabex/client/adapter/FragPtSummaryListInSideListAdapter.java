/*
 * Builds a portfolio summary as one card per asset group, each card holding nested rows for the
 * schemes in that group. onBindViewHolder picks the card's icon and divider colour from its name,
 * fills the header totals from the item's summary, then inflates one row per entry of its data
 * array into the flxform container. Whether the header and rows show XIRR with overall gain, or
 * one-day change with purchase value, CAGR and holding detail, depends on an AppSession flag read
 * on every bind. Tapping the header folds or unfolds the scheme rows; tapping a scheme row opens a
 * screen in ClientActivity with that scheme's JSON and the client set by updateList.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.enrichwisewealth.R;

import lorvabex.activity.AppApplication;
import lorvabex.client.activity.ClientActivity;
import lorvabex.utils.AppSession;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragPtSummaryListInSideListAdapter extends RecyclerView.Adapter<FragPtSummaryListInSideListAdapter.ItemRowHolder> {

    /**
     * Same list object as passed to the constructor; updateList changes it in place.
     */
    private ArrayList<JSONObject> dataList;
    private Context mContext;
    /**
     * Shared by every bind: Indian-locale currency with no fraction digits, so 2500.4 prints as
     * 2500 with that locale's symbol and grouping.
     */
    private NumberFormat format;
    private AppSession mSession;
    /**
     * Set only by updateList and read only by buttonClick, where it becomes the applicant_name
     * passed to the next screen.
     */
    private String mClient = "";

    private AppApplication mAppplication;


    /**
     * For scheme taps to work, context must be the ClientActivity, because buttonClick casts it.
     * Its application context must be an AppApplication, or the cast below throws.
     */
    public FragPtSummaryListInSideListAdapter(Context context, ArrayList<JSONObject> dataList) {
        this.dataList = dataList;
        this.mContext = context;

        Locale locale = new Locale("en", "in");
        format = NumberFormat.getCurrencyInstance(locale);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);

        // Supplies the XIRR flags that are read on each bind, so a change to them shows at the
        // next bind.
        mSession = AppSession.getInstance(mContext);

        mAppplication = (AppApplication) context.getApplicationContext();


    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pt_primary_scheme_item, viewGroup, false);
        return new ItemRowHolder(view);

    }

    /**
     * The card is rebuilt from dataList.get(i) on every bind: first the icon and divider colour,
     * then the header from summary, then one freshly inflated row per scheme.
     */
    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, int i) {

        JSONObject jobMain = dataList.get(i);

        final String assetName = jobMain.optString("name");
        itemRowHolder.tvHeader1.setText(assetName);

        // Names are matched ignoring case, so "Equity" and "EQUITY" both take the equity branch; a
        // missing name gives an empty string and lands in the final else.
        if (jobMain.optString("name").equalsIgnoreCase("debt")) {

            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_debt);

            // SRC_OVER paints the group colour over the divider's own background drawable, tinting
            // it per group.
            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_debt), PorterDuff.Mode.SRC_OVER);


        } else if (jobMain.optString("name").equalsIgnoreCase("equity")) {
            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_equity);

            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_equity), PorterDuff.Mode.SRC_OVER);

        } else if (jobMain.optString("name").equalsIgnoreCase("hybrid")) {
            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_hybrid);

            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_hybrid), PorterDuff.Mode.SRC_OVER);

        } else if (jobMain.optString("name").equalsIgnoreCase("liquid and ultra short")) {
            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_liquid);


            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_liquid), PorterDuff.Mode.SRC_OVER);


        } else if (jobMain.optString("name").equalsIgnoreCase("arbitrage")) {
            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_artbitrage);


            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_arbitrage), PorterDuff.Mode.SRC_OVER);

        } else {
            itemRowHolder.ivFundType.setImageResource(R.mipmap.home3_others);

            Drawable background = itemRowHolder.mViewLine.getBackground();
            background.setColorFilter(ContextCompat.getColor(mContext, R.color.layout3_other_color), PorterDuff.Mode.SRC_OVER);

        }

        // A card without a summary gets its name and icon but no amounts, no scheme rows and no
        // header tap; the else branch clears what a previous bind of this holder showed.
        JSONObject jobSummary = jobMain.optJSONObject("summary");
        if (jobSummary != null) {

            // Header total; optDouble gives NaN if the summary lacks the key.
            double totalCurrentValue = jobSummary.optDouble("currentValue");

            String totalCurrentValueStr = format.format(totalCurrentValue);

            itemRowHolder.tvCurrent.setText(totalCurrentValueStr);

            // Each bind opens the card expanded, with its arrow, whatever state the recycled holder
            // was in.
            itemRowHolder.flxform.setVisibility(View.VISIBLE);
            itemRowHolder.ivExpand.setImageResource(R.mipmap.home3_up_arrow);


            // The session flag switches the header between XIRR plus overall gain and one-day
            // change; after this block only one of the two views is visible.
            if (mSession.getHasShowXirr()) {

                itemRowHolder.llXirrHeaderView.setVisibility(View.VISIBLE);
                itemRowHolder.tvOneDayChange.setVisibility(View.GONE);

                double xirrValue = jobSummary.optDouble("XIRR");
                String xirrValueString = String.format("%.2f", xirrValue) + "%";

                itemRowHolder.tvXirrHeader.setText(xirrValueString);

                // Only strictly positive values are green; zero and NaN fall through to red.
                if (xirrValue > 0) {

                    itemRowHolder.tvXirrHeader.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                } else {

                    itemRowHolder.tvXirrHeader.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                }

                double gainvalue = jobSummary.optDouble("gain");
                String gainvalueStr = format.format(gainvalue);

                itemRowHolder.tvXirrGainHeader.setText(gainvalueStr);

                if (gainvalue > 0) {

                    itemRowHolder.tvXirrGainHeader.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                } else {

                    itemRowHolder.tvXirrGainHeader.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                }

            } else {
                itemRowHolder.llXirrHeaderView.setVisibility(View.GONE);
                itemRowHolder.tvOneDayChange.setVisibility(View.VISIBLE);

                double oneDayChange = jobSummary.optDouble("oneDayChange");
                String oneDayChangeStr = format.format(oneDayChange);

                double changePercent = jobSummary.optDouble("changePercent");
                String changePercentStr = String.format("%.2f", changePercent) + "%";

                // Amount first, then the percent in brackets, e.g. a change of 1500 and 0.8 gives
                // the formatted 1500 followed by " (0.80%)".
                String finalOneDayChange = oneDayChangeStr + " (" + changePercentStr + ")";

                itemRowHolder.tvOneDayChange.setText(finalOneDayChange);

                if (oneDayChange > 0) {

                    itemRowHolder.tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                } else {

                    itemRowHolder.tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                }
            }

            // The toggle reads flxform's current visibility instead of keeping its own state, so
            // each tap flips whatever is on screen now; each bind replaces the previous listener.
            itemRowHolder.llTopCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemRowHolder.flxform.getVisibility() == View.VISIBLE) {
                        itemRowHolder.flxform.setVisibility(View.GONE);
                        itemRowHolder.ivExpand.setImageResource(R.mipmap.home3_down_arrow);
                    } else {
                        itemRowHolder.flxform.setVisibility(View.VISIBLE);
                        itemRowHolder.ivExpand.setImageResource(R.mipmap.home3_up_arrow);
                    }
                }
            });

            // A card with a summary must also carry a data array, because the loop below calls
            // length on it directly.
            JSONArray schemeList = jobMain.optJSONArray("data");

            // drop scheme rows left over from a previous bind of this holder
            itemRowHolder.flxform.removeAllViews();

            for (int a = 0; a < schemeList.length(); a++) {

                // inflate the layout
                View view = View.inflate(mContext, R.layout.pt_secondry_scheme_item, null);

                TextView tvSchemeName = view.findViewById(R.id.tvSchemeName);
                TextView tvFolio = view.findViewById(R.id.tvFolio);
                TextView tvMarketValue = view.findViewById(R.id.tvMarketValue);
                TextView tvDividentInt = view.findViewById(R.id.tvDividentInt);
                TextView tvCagrGainValue = view.findViewById(R.id.tvCagrGainValue);
                TextView tvPurchaseValue = view.findViewById(R.id.tvPurchaseValue);
                TextView tvAverageDays = view.findViewById(R.id.tvAverageDays);
                TextView tvAbsReturn = view.findViewById(R.id.tvAbsReturn);
                TextView tvOneDayChange = view.findViewById(R.id.tvOneDayChange);
                LinearLayout llLine3 = view.findViewById(R.id.llLine3);
                RelativeLayout llLine4 = view.findViewById(R.id.llLine4);

                TextView tvPurchaseLevel = view.findViewById(R.id.tvPurchaseLevel);
                TextView tvCagrLavel = view.findViewById(R.id.tvCagrLavel);

                LinearLayout llDividend = view.findViewById(R.id.llDividend);

                // Rows are added in array order, so schemes appear in the order they have in data.
                JSONObject jobSchemeList = schemeList.optJSONObject(a);

                String schemeNameStr = jobSchemeList.optString("schemeName");
                tvSchemeName.setText(schemeNameStr);

                // This is the same flag the header used, so the header and its rows always agree
                // within one bind.
                if (mSession.getHasShowXirr()) {

                    llLine3.setVisibility(View.GONE);
                    llLine4.setVisibility(View.GONE);

                    tvCagrLavel.setText(mContext.getString(R.string.overall_gain));

                    // Inside XIRR mode a second flag equal to "0" shows the XIRR label; any other
                    // value hides both the label and the value view, although the value text is
                    // still set below.
                    if (mSession.getHideXirr().equals("0")) {
                        tvPurchaseLevel.setText(mContext.getString(R.string.XIRR));

                    } else {

                        tvPurchaseLevel.setVisibility(View.GONE);
                        tvPurchaseValue.setVisibility(View.GONE);

                    }

                    // The folio number is wrapped in square brackets, e.g. 12345 shows as [12345].
                    tvFolio.setText("[" + jobSchemeList.optString("folioNo") + "]");

                    double xirrValue = jobSchemeList.optDouble("XIRR");
                    String xirrValueStr = String.format("%.2f", xirrValue) + "%";

                    tvPurchaseValue.setText(xirrValueStr);

                    if (xirrValue > 0) {
                        tvPurchaseValue.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                    } else {
                        tvPurchaseValue.setTextColor(ContextCompat.getColor(mContext, R.color.red));


                    }

                    double gainvalue = jobSchemeList.optDouble("gain");
                    String gainvalueStr = format.format(gainvalue);

                    tvCagrGainValue.setText(gainvalueStr);

                    if (gainvalue > 0) {
                        tvCagrGainValue.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                    } else {
                        tvCagrGainValue.setTextColor(ContextCompat.getColor(mContext, R.color.red));


                    }

                    // In XIRR mode the amounts come straight from the scheme object; the other
                    // branch reads them from the scheme's nested summary.
                    double currentValue = jobSchemeList.optDouble("currentValue");
                    String currentValueStr = format.format(currentValue);

                    tvMarketValue.setText(currentValueStr);


                    double changePercent = jobSchemeList.optDouble("changePercent");
                    String changePercentStr = String.format("%.2f", changePercent) + "%";

                    double oneDayChange = jobSchemeList.optDouble("oneDayChange");

                    String oneDayChangeStr = format.format(oneDayChange);

                    String finalOnDayChange = oneDayChangeStr + " (" + changePercentStr + ")";
                    tvOneDayChange.setText(finalOnDayChange);

                    if (oneDayChange > 0) {
                        tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                    } else {
                        tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                    }


                } else {

                    llLine3.setVisibility(View.VISIBLE);
                    llLine4.setVisibility(View.VISIBLE);

                    tvCagrLavel.setText(mContext.getString(R.string.gain_cgr));
                    tvPurchaseLevel.setText(mContext.getString(R.string.purchase_value));


                    // Non-XIRR rows need a summary object on each scheme, because every figure
                    // below is read from it.
                    JSONObject jobSecondrySummary = jobSchemeList.optJSONObject("summary");

                    double purchaseValue = jobSecondrySummary.optDouble("purchaseValue");
                    String purchaseValueStr = format.format(purchaseValue);

                    tvPurchaseValue.setText(purchaseValueStr);

                    double dividentValue = jobSecondrySummary.optDouble("dividend");

                    // The dividend line shows only for a positive amount; zero, a negative value
                    // or NaN hides it.
                    if (dividentValue > 0) {
                        String devidentValueStr = format.format(dividentValue);
                        tvDividentInt.setText(devidentValueStr);
                        llDividend.setVisibility(View.VISIBLE);
                    } else {
                        llDividend.setVisibility(View.GONE);
                    }


                    double CAGR = jobSecondrySummary.optDouble("CAGR");
                    String cagrValueStr = String.format("%.2f", CAGR) + "%";

                    double gainValue = jobSecondrySummary.optDouble("gain");
                    String gainStir = format.format(gainValue);

                    // e.g. a gain of 2000 and a CAGR of 12.3 give the formatted 2000 followed by "
                    // (12.30%)".
                    String finalGainCGR = gainStir + " (" + cagrValueStr + ")";

                    tvCagrGainValue.setText(finalGainCGR);

                    if (gainValue > 0) {
                        tvCagrGainValue.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                    } else {
                        tvCagrGainValue.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                    }

                    // The int cast truncates the days, e.g. 45.9 shows as 45; a missing value is
                    // NaN and casts to 0.
                    tvAverageDays.setText("" + (int) jobSecondrySummary.optDouble("avgHoldingDays"));
                    tvAbsReturn.setText(String.format("%.2f", jobSecondrySummary.optDouble("absoluteReturn")) + "%");

                    double currentValue = jobSecondrySummary.optDouble("currentValue");
                    String currentValueStr = format.format(currentValue);
                    tvMarketValue.setText(currentValueStr);

                    double changePercent = jobSecondrySummary.optDouble("changePercent");
                    String changePercentStr = String.format("%.2f", changePercent) + "%";

                    double oneDayChange = jobSecondrySummary.optDouble("oneDayChange");

                    String oneDayChangeStr = format.format(oneDayChange);

                    String finalOnDayChange = oneDayChangeStr + " (" + changePercentStr + ")";
                    tvOneDayChange.setText(finalOnDayChange);

                    if (oneDayChange > 0) {
                        tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.marketGreen));

                    } else {
                        tvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                    }


                    tvFolio.setText("[" + jobSchemeList.optString("folioNo") + "]");

                }

                // Every scheme row shares the one buttonClick listener, which tells rows apart by
                // their tag.
                view.setOnClickListener(buttonClick);
                itemRowHolder.flxform.addView(view);
                // The tag is the scheme object's JSON text. buttonClick casts it to String and
                // parses it back, so it must stay a String holding valid JSON.
                view.setTag(jobSchemeList + "");

            }


        } else {
            // Clears the header figures and scheme rows and drops the header toggle, so a recycled
            // holder shows nothing from its previous item.
            itemRowHolder.tvCurrent.setText("");
            itemRowHolder.tvOneDayChange.setText("");
            itemRowHolder.tvXirrHeader.setText("");
            itemRowHolder.tvXirrGainHeader.setText("");
            itemRowHolder.flxform.removeAllViews();
            itemRowHolder.llTopCard.setOnClickListener(null);
        }
    }


    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {

        return (null != dataList ? dataList.size() : 0);

    }

    /**
     * One listener serves all scheme rows: it turns the tapped row's tag into a Bundle and passes
     * it to ClientActivity.displayViewOther with code 31.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Requires mContext to be a ClientActivity; a failed cast, a missing tag or
                // unparsable JSON throws into the catch below, and the tap then does nothing.
                ClientActivity mainActivity = (ClientActivity) mContext;
                Bundle bundle = new Bundle();
                String jsonObjectStr = (String) view.getTag();

                JSONObject portjson = new JSONObject(jsonObjectStr);

                // data carries the full scheme JSON unchanged, and isAnimation the string "true".
                bundle.putString("data", jsonObjectStr);
                bundle.putString("isAnimation", "true");

                // Uses name when the key exists, otherwise applicantName; if both are missing the
                // value is an empty string.
                if (portjson.has("name")) {
                    bundle.putString("applicant_name", portjson.optString("name"));

                } else {
                    bundle.putString("applicant_name", portjson.optString("applicantName"));

                }

                // putString with the same key replaces the value set above, so the applicant_name
                // that reaches displayViewOther is mClient from updateList.
                bundle.putString("applicant_name", mClient);


                mainActivity.displayViewOther(31, bundle);

            } catch (Exception ex) {

            }
        }
    };


    /**
     * Holds one card's views; flxform is the container that onBindViewHolder fills with scheme
     * rows.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvHeader1;
        protected TextView tvCurrent;
        protected TextView tvOneDayChange;
        protected ImageView ivFundType;
        protected ImageView ivExpand;
        protected LinearLayout llTopCard;

        /**
         * The divider whose background drawable is tinted per asset group.
         */
        private View mViewLine;
        protected LinearLayout flxform;

        protected LinearLayout llXirrHeaderView;
        protected TextView tvXirrHeader;
        protected TextView tvXirrGainHeader;


        public ItemRowHolder(View view) {
            super(view);

            llXirrHeaderView = view.findViewById(R.id.llXirrHeaderView);
            tvXirrHeader = view.findViewById(R.id.tvXirrHeader);
            tvXirrGainHeader = view.findViewById(R.id.tvXirrGainHeader);


            tvHeader1 = view.findViewById(R.id.tvHeader1);
            tvCurrent = view.findViewById(R.id.tvCurrent);
            tvOneDayChange = view.findViewById(R.id.tvOneDayChange);
            ivFundType = view.findViewById(R.id.ivFundType);
            ivExpand = view.findViewById(R.id.ivExpand);
            llTopCard = view.findViewById(R.id.llTopCard);

            mViewLine = view.findViewById(R.id.viewLine1);

            flxform = view.findViewById(R.id.flxform);


        }

    }


    //Replaces the current items with the given list
    public void updateList(List<JSONObject> portfolioList, String client) {
        // portfolioList must be a different object from dataList, because clear runs first. client
        // is kept for scheme taps, and notifyDataSetChanged then rebinds every card.
        dataList.clear();
        dataList.addAll(portfolioList);

        mClient = client;

        notifyDataSetChanged();
    }
}
