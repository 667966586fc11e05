/*
 * Shows a fixed drawable resource in a preview image on a screen with cancel and confirm buttons.
 * onCreate inflates the layout, looks up the three views and registers the activity as the click
 * listener for both buttons.
 */
package com.elrebex.design.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrebex.design.R;

public class CropImageActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button btnCancel;
    private ImageView ivPreview;
    private Button btnConfirm;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131427359);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);


        // The decoded bitmap is kept in a field as well as shown, so it stays reachable after
        // onCreate returns.
        bitmap = BitmapFactory.decodeResource(getResources(), 2131165762);
        ivPreview.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v)
    {

    }
}
