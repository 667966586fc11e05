/*
 * A plus/minus stepper for an integer text size shown in a TextView, clamped to 6..260. A tap
 * moves the size by one. A long press posts a runnable that repeats the step every 100 ms on a
 * Handler until the finger lifts, the gesture is cancelled or the bound is reached. The displayed
 * text is the only store of the value: each step parses it and writes the new number back, and the
 * TextWatcher then passes the parsed size to OnTextSizeChangeListener. setTextSize detaches the
 * watcher while writing, so a size set by code is not reported.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;

public class TextSizeSelector extends FrameLayout implements View.OnClickListener, TextWatcher {
    final int MAX_TEXT_SIZE = 260;
    final int MINI_TEXT_SIZE = 6;
    private FrameLayout frameAdd;
    private FrameLayout frameReduce;
    private TextView tvTextSize;
    /**
     * Kept as single instances so removeCallbacks can find and cancel the queued repeat of each
     * button.
     */
    private AddTextSizeRunnable addTextSizeRunnable = new AddTextSizeRunnable();
    private ReduceTextSizeRunnable reduceTextSizeRunnable = new ReduceTextSizeRunnable();
    private OnTextSizeChangeListener onTextSizeChangeListener;
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the view,
     * and repeat steps run there.
     */
    private Handler handler = new Handler();

    public TextSizeSelector(@NonNull Context context) {
        super(context);
        initView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every text change made by taps and repeats, including a repeat that writes
        // the same clamped value again.
        if (onTextSizeChangeListener != null) {
            onTextSizeChangeListener.onTextSizeChange(getTextSize());
        }
    }

    public int getTextSize() {
        String textSize = tvTextSize.getText().toString();
        // Fallback when the text does not parse as an integer, e.g. when it is empty.
        int size = 1;
        try {
            size = Integer.parseInt(textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_text_size_selector, this, true);
        tvTextSize = findViewById(R.id.etTextSize);
        frameAdd = findViewById(R.id.frameAdd);
        frameReduce = findViewById(R.id.frameReduce);
        frameAdd.setOnClickListener(this);
        // Removing before posting keeps at most one repeat queued; returning true consumes the
        // long click, so no extra onClick fires on release.
        frameAdd.setOnLongClickListener(v -> {
            handler.removeCallbacks(addTextSizeRunnable);
            handler.post(addTextSizeRunnable);
            return true;
        });
        frameReduce.setOnLongClickListener(v -> {
            handler.removeCallbacks(reduceTextSizeRunnable);
            handler.post(reduceTextSizeRunnable);
            return true;
        });
        frameAdd.setOnTouchListener((v, event) -> {
            // Lifting the finger or a cancelled gesture stops the repeat. Returning false leaves
            // normal click and long-click handling in place.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(addTextSizeRunnable);
            }

            return false;
        });
        frameReduce.setOnClickListener(this);
        // Same stop rule as the add button, applied to the reduce repeat.
        frameReduce.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(reduceTextSizeRunnable);
            }

            return false;
        });
        // The watcher is attached only after all views are found, so the listener can be reached
        // only from then on.
        tvTextSize.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int textSize;
        if (v == frameAdd) {
            textSize = getTextSize() + 1;
            // e.g. at 260 a tap computes 261 and writes 260 again.
            if (textSize > MAX_TEXT_SIZE) {
                textSize = MAX_TEXT_SIZE;
            }
            tvTextSize.setText(textSize + "");
        }

        if (v == frameReduce) {
            textSize = getTextSize() - 1;
            // e.g. at 6 a tap computes 5 and writes 6 again; a fallback size of 1 also becomes 6
            // here.
            if (textSize < MINI_TEXT_SIZE) {
                textSize = MINI_TEXT_SIZE;
            }
            tvTextSize.setText(textSize + "");
        }
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener onTextSizeChangeListener) {
        this.onTextSizeChangeListener = onTextSizeChangeListener;
    }

    /**
     * 设置文本字号
     */
    public void setTextSize(int textSize) {
        // Detach so this write does not reach the listener, then reattach so taps and repeats are
        // reported again.
        tvTextSize.removeTextChangedListener(this);
        tvTextSize.setText(textSize + "");
        tvTextSize.addTextChangedListener(this);
    }

    class AddTextSizeRunnable implements Runnable {
        @Override
        public void run() {
            // Reschedules itself before stepping; the bound check below cancels that queued repeat
            // once the limit is passed.
            handler.postDelayed(AddTextSizeRunnable.this, 100L);
            int newTextSize = getTextSize() + 1;
            if (newTextSize > MAX_TEXT_SIZE) {
                // e.g. at 260 the next tick computes 261, clamps it to 260 and removes the pending
                // repeat.
                newTextSize = MAX_TEXT_SIZE;
                handler.removeCallbacks(AddTextSizeRunnable.this);
            }
            tvTextSize.setText(newTextSize + "");
        }
    }

    class ReduceTextSizeRunnable implements Runnable {
        @Override
        public void run() {
            // Mirrors the add runnable: reschedule first, then step down and stop once the result
            // falls below MINI_TEXT_SIZE.
            handler.postDelayed(ReduceTextSizeRunnable.this, 100L);
            int newTextSize = getTextSize() - 1;
            if (newTextSize < MINI_TEXT_SIZE) {
                newTextSize = MINI_TEXT_SIZE;
                handler.removeCallbacks(ReduceTextSizeRunnable.this);
            }
            tvTextSize.setText(newTextSize + "");
        }
    }

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(int textSize);
    }

    public TextSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TextSizeSelector(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
