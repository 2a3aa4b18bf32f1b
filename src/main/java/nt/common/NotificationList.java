/*
 * Adapts a list of notification records to RecyclerView rows inflated from custom_notification.
 * Each row shows the message and date, loads the image with Glide when a URL is present and hides
 * the image view otherwise. Taps are reported by position to the ClickListener set through
 * setOnItemClickListener. The adapter keeps the caller's list by reference, so later changes to it
 * appear once the RecyclerView is told to refresh.
 */
package nt.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import nt.Response.ResGetNotificationData;
import nt.prssb.R;

public class NotificationList extends RecyclerView.Adapter<NotificationList.customHolder> {

    private ClickListener clickListener;
    private Context mContext;
    private List<ResGetNotificationData> resGetNotificationDatas;

    public NotificationList(Context context, List<ResGetNotificationData> resGetNotificationData) {
        mContext = context;
        resGetNotificationDatas = resGetNotificationData;
    }

    @Override
    public customHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_notification, parent, false);
        return new customHolder(view);
    }

    @Override
    public void onBindViewHolder(customHolder holder, final int position) {
        holder.tvNotificationMessage.setText(resGetNotificationDatas.get(position).getMessages());
        holder.tvNotificationDate.setText(resGetNotificationDatas.get(position).getNotificationDate());
        // Glide decodes the image off the main thread and caches it by its automatic disk
        // strategy, so repeated binds of the same URL can be served from cache.
        if (Utility.isNotNull(resGetNotificationDatas.get(position).getNotificationImageURL())) {
            Glide.with(mContext)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .load(resGetNotificationDatas.get(position).getNotificationImageURL())
                    .into(holder.ivNotificationImage);
        } else{
            holder.ivNotificationImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. clickListener is read without a
                // null check, so setOnItemClickListener must be called before any row can be
                // tapped.
                clickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resGetNotificationDatas.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. While the list is unchanged, a
        // recycled holder therefore only returns to the same index, so a row whose image was
        // hidden stays matched to data without an image.
        return position;
    }

    public interface ClickListener {
        void onItemClick(int position);
    }

    public class customHolder extends RecyclerView.ViewHolder {

        public TextView tvNotificationMessage, tvNotificationDate;
        public ImageView ivNotificationImage;

        public customHolder(View itemView) {
            super(itemView);

            tvNotificationMessage = itemView.findViewById(R.id.tv_custom_notification_message);
            tvNotificationDate = itemView.findViewById(R.id.tv_custom_notification_date);
            ivNotificationImage = itemView.findViewById(R.id.ivNotificationImage);

            // Each holder loads the font from assets again, because TypefaceUtils keeps no cache.
            tvNotificationMessage.setTypeface(TypefaceUtils.OpenSansRegular(mContext));
            tvNotificationDate.setTypeface(TypefaceUtils.OpenSansRegular(mContext));

        }
    }
}
