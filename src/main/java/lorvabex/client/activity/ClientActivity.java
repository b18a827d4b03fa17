/*
 * Shows a client's portfolio in a plain FrameLayout built in code: a RecyclerView of asset-class
 * cards, filled once from the "summary" extra. displayViewOther later empties that same container
 * and puts a single scheme line in its place.
 */
package lorvabex.client.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lorvabex.client.adapter.FragPtSummaryListInSideListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client's portfolio: the asset-class cards of the summary it is started with (extra "summary",
 * a JSON array of {name, summary, data}) for the client in "applicant_name". displayViewOther
 * replaces them with the view that a position names.
 */
public class ClientActivity extends AppCompatActivity {
    private FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because displayViewOther empties and refills it.
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        RecyclerView rvSummary = new RecyclerView(this);
        rvSummary.setLayoutManager(new LinearLayoutManager(this));
        FragPtSummaryListInSideListAdapter adapter = new FragPtSummaryListInSideListAdapter(this, new ArrayList<>());
        rvSummary.setAdapter(adapter);
        mContainer.addView(rvSummary);
        ArrayList<JSONObject> assetClasses = new ArrayList<>();
        try {
            // String.valueOf turns a missing extra into the text "null", which is not an array, so
            // parsing throws and the list stays empty.
            JSONArray summary = new JSONArray(String.valueOf(getIntent().getStringExtra("summary")));
            for (int i = 0; i < summary.length(); i++) {
                // A non-object element throws and ends the loop there; objects added before it are
                // kept and shown.
                assetClasses.add(summary.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.updateList(assetClasses, getIntent().getStringExtra("applicant_name"));
    }

    /** Shows the view that position names with bundle; 31 is one scheme ("data") of the client ("applicant_name"). */
    public void displayViewOther(int position, Bundle bundle) {
        if (position == 31) {
            JSONObject scheme;
            try {
                scheme = new JSONObject(bundle.getString("data"));
            } catch (JSONException e) {
                return;
            }
            TextView tvScheme = new TextView(this);
            tvScheme.setPadding(32, 32, 32, 32);
            // optString gives "" for absent keys: applicant "A", schemeName "S", folioNo "12"
            // shows "A", a line break, then "S [12]"; without folioNo it ends in " []".
            tvScheme.setText(bundle.getString("applicant_name") + "\n" + scheme.optString("schemeName")
                    + " [" + scheme.optString("folioNo") + "]");
            // The summary list is removed as well, and nothing here adds it back.
            mContainer.removeAllViews();
            mContainer.addView(tvScheme);
        }
    }
}
