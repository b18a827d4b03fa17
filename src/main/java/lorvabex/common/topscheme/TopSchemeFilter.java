/*
 * Bottom sheet that lists funds and objectives as two radio groups, pre-checking the ones whose
 * ids match the stored selection. setFilterData and the setters must run before the view is
 * created, since onCreateView reads them only then. Any tap updates that side's selection, reports
 * both sides at once and closes the sheet.
 */
package lorvabex.common.topscheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.iw.enrichwisewealth.R;

import lorvabex.common.topscheme.callback.OnBottomFilterClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet listing the funds and categories (objectives) of the top-scheme screen. A pick
 * keeps both choices, reports them through onCategoryClick and closes the sheet.
 */
public class TopSchemeFilter extends BottomSheetDialogFragment {
    private final OnBottomFilterClickListener mListener;
    /**
     * Empty objects let onCreateView build empty groups when no data was set: optJSONArray then
     * gives null and the loops never run.
     */
    private JSONObject mFundList = new JSONObject();
    private JSONObject mObjectiveList = new JSONObject();
    private String mFundId = "";
    private String mFundNameSelected = "";
    /**
     * The picked fund's index as text; stays "" until a fund is tapped in this sheet.
     */
    private String mFundP = "";
    private String mObjectiveId = "";
    private String mObjectiveNameSelected = "";

    public TopSchemeFilter(OnBottomFilterClickListener listener) {
        mListener = listener;
    }

    /** fundList is the fund API's result ({data: [{fundid, name}]}); objectiveList is the objective API's response. */
    public void setFilterData(JSONObject fundList, JSONObject objectiveList) {
        mFundList = fundList;
        mObjectiveList = objectiveList;
    }

    public void setMFundId(String fundId) {
        mFundId = fundId;
    }

    public void setMFundNameSelected(String fundName) {
        mFundNameSelected = fundName;
    }

    public void setMObjectiveId(String objectiveId) {
        mObjectiveId = objectiveId;
    }

    public void setMObjectiveNameSelected(String objectiveName) {
        mObjectiveNameSelected = objectiveName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_top_scheme_filter, container, false);
        RadioGroup rgFund = view.findViewById(R.id.rgFund);
        JSONArray funds = mFundList.optJSONArray("data");
        for (int i = 0; funds != null && i < funds.length(); i++) {
            final JSONObject fund = funds.optJSONObject(i);
            // Captured per pass, so a tap on the third fund reports mFundP "2".
            final int position = i;
            addChoice(rgFund, fund.optString("name"), fund.optString("fundid").equals(mFundId), v -> {
                mFundId = fund.optString("fundid");
                mFundNameSelected = fund.optString("name");
                mFundP = String.valueOf(position);
                onPick();
            });
        }
        RadioGroup rgCategory = view.findViewById(R.id.rgCategory);
        // Objectives come from "result", unlike the funds' "data".
        JSONArray objectives = mObjectiveList.optJSONArray("result");
        for (int i = 0; objectives != null && i < objectives.length(); i++) {
            final JSONObject objective = objectives.optJSONObject(i);
            addChoice(rgCategory, objective.optString("objective"), objective.optString("objectiveid").equals(mObjectiveId), v -> {
                mObjectiveId = objective.optString("objectiveid");
                mObjectiveNameSelected = objective.optString("objective");
                onPick();
            });
        }
        return view;
    }

    private void addChoice(RadioGroup group, String name, boolean checked, View.OnClickListener onClick) {
        RadioButton button = new RadioButton(requireContext());
        button.setText(name);
        // Checked after being added, so the group, which listens to its children from the moment
        // they are added, keeps only one button checked.
        group.addView(button);
        button.setChecked(checked);
        // A click listener, not a checked-change one, so the setChecked above never reports a
        // pick.
        button.setOnClickListener(onClick);
    }

    private void onPick() {
        // Both sides are sent each time: picking a fund re-sends the objective kept from the
        // setters, and mFundP is "" if only an objective was picked.
        mListener.onCategoryClick(mObjectiveId, mObjectiveNameSelected, mFundId, mFundNameSelected, mFundP);
        dismiss();
    }
}
