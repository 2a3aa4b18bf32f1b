/*
 * RecyclerView adapter that shows one row per cumulative holding record, using the custom_cmreport
 * layout. Each bind fills the row with the name (plus the ISIN name for some codes), quantity,
 * value, ISIN, converted date, rate and a percentage. The percentage is quantity times rate,
 * measured against the Total given to the constructor. The list and total are set once in the
 * constructor and never replaced. Binding always collapses the details area, and a click on the
 * row expands it.
 */
package nt.Adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import nt.Response.ResGetCumulativeData;
import nt.common.Utility;
import nt.prssb.R;

public class CumulativeAdapter extends RecyclerView.Adapter<CumulativeAdapter.CumulativeHolder> {
    /**
     * Rows are read by position from this list, so getItemCount and onBindViewHolder must see the
     * same list. Each element needs a non-null HLD_Isin_Code and numeric Qty and SC_Rate text, or
     * binding throws.
     */
    private List<ResGetCumulativeData> cumulativeData;
    /**
     * Size in sp applied to every text view once, when a holder is built. Changing it later does
     * not affect holders that already exist.
     */
    private float listItemTextSize = 14;
    /**
     * Denominator of the percentage, unboxed on each bind, so it must not be null. A zero total
     * gives Infinity, or NaN when the row value is also zero.
     */
    private Float Total;
    public CumulativeAdapter(List<ResGetCumulativeData> cumulativeData, Float Total) {
        this.cumulativeData = cumulativeData;
        this.Total = Total;
    }


    @Override
    public CumulativeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cmreport,parent,false);
        return new CumulativeHolder(v);
    }

    @Override
    public void onBindViewHolder(CumulativeHolder holder, int position) {
        // The match is a substring test anywhere in the code. Matching rows get SC_ISIN_Name on a
        // second line under the company name.
        if(cumulativeData.get(position).HLD_Isin_Code.contains("INF"))
        {
            holder.tvName.setText(cumulativeData.get(position).getSC_Company_Name()+"\n"+cumulativeData.get(position).SC_ISIN_Name);
        }
        else {
            holder.tvName.setText(cumulativeData.get(position).getSC_Company_Name());
        }
        holder.tvQty.setText(cumulativeData.get(position).getQty());
        holder.tvValue.setText(cumulativeData.get(position).getValue());
        holder.tvISIN.setText(cumulativeData.get(position).getHLD_Isin_Code());
        holder.tvRateason.setText(Utility.DATE_CONVERTER(cumulativeData.get(position).getHLD_Date()));
        holder.tvRate.setText(cumulativeData.get(position).getSC_Rate());
        // Share of this holding's value (qty * rate) in the total, as a percentage
        double value = Double.valueOf(String.format(Locale.US, "%.2f",Float.parseFloat(cumulativeData.get(position).getQty())*Float.parseFloat(cumulativeData.get(position).getSC_Rate())));
        // Locale.US makes the rounded text use a '.' decimal point, which Double.valueOf requires.
        // For example, Qty "10" and SC_Rate "25.5" give 255.00, then 25500, and with Total 1000
        // the row shows 25.5.
        value = value*100;
        // The result is cast to float and printed with String.valueOf, so the number of decimals
        // is not fixed.
        holder.tvPercentage.setText(String.valueOf((float)(value/Total)));
        // Hiding on every bind stops a recycled holder that was expanded for one row from showing
        // its details on another row.
        holder.llDetailsView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return cumulativeData.size();
    }
    /**
     * Row holder. A click only shows the details view; binding a row hides it again.
     */
    public class CumulativeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView tvName, tvQty, tvValue, tvISIN, tvRateason,tvRate,tvPercentage ;
        public LinearLayout llDetailsView;
        public ImageView ivExpanding;

        /**
         * Views are looked up once per holder and reused across binds, so binding does no lookups.
         */
        public CumulativeHolder(View itemView) {
            super(itemView);
            llDetailsView = itemView.findViewById(R.id.ll_cmreport_details);
            tvName = itemView.findViewById(R.id.tv_cmreport_name);
            tvQty = itemView.findViewById(R.id.tv_cmreport_qty);
            tvValue = itemView.findViewById(R.id.tv_cmreport_value);
            tvISIN = itemView.findViewById(R.id.tv_cumulative_details_isin);
            tvRateason = itemView.findViewById(R.id.tv_cumulative_details_rateason);
            tvRate = itemView.findViewById(R.id.tv_cumulative_details_rate);
            tvPercentage = itemView.findViewById(R.id.tv_cumulative_details_per);
            ivExpanding = itemView.findViewById(R.id.iv_cmreport_info);

            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            tvQty.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            tvISIN.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
         tvRateason.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            tvRate.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            tvPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP,listItemTextSize);
            // The holder is its own click listener for the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            llDetailsView.setVisibility(View.VISIBLE);
        }
    }
}
