package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

/**
 * Shown once after the client was upgraded: the welcome picture with its title. A tap anywhere
 * closes it, and the bookshelf then starts as usual (the result stays RESULT_CANCELED).
 */
public class NewFunctionRemindPageActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(R.string.welcome_title);
        title.setGravity(Gravity.CENTER);
        ImageView picture = new ImageView(this);
        picture.setImageResource(R.drawable.welcome_default);
        picture.setAdjustViewBounds(true);
        root.addView(title);
        root.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.setOnClickListener(this);
        picture.setOnClickListener(this);
        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
