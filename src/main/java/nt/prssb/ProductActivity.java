/*
 * Static products page: sets the font of its text and sends both the back icon and system back to
 * a new dashboard, finishing itself.
 */
package nt.prssb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nt.common.TypefaceUtils;

/**
 * The products page, opened from the dashboard's drawer; back returns to the dashboard.
 */
public class ProductActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        TextView tvProducts = findViewById(R.id.tv_product_text);
        tvProducts.setTypeface(TypefaceUtils.OpenSansRegular(this));
        ImageView ivBack = findViewById(R.id.iv_product_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the dashboard rather than popping the back stack, so back reaches the dashboard
        // even when it is not beneath this screen. finish removes this page from the stack.
        startActivity(new Intent(ProductActivity.this, DashboardActivity.class));
        finish();
    }
}
