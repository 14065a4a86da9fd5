/*
 * Draws a vertical strip of 28 index labels (an up arrow, A to Z, and #) and turns the finger's
 * position on it into a selected label. Each touch maps the y position to a slot index and stores
 * it in choose. It then updates an optional floating TextView, notifies the listener and redraws.
 * draw paints each label centred in its slot and highlights the chosen one. Lifting or cancelling
 * the touch clears the selection and hides the TextView.
 */
package cn.garretix.doudou.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garretix.doudou.R;

import java.lang.ref.WeakReference;

public class QuickIndexBar extends View {
    /**
     * Value of choose when no label is highlighted; draw never matches it because label indexes
     * start at 0.
     */
    public static final int CHOOSE_NONE = -1;
    public static final String TOP = "↑";
    public static final String BOTTOM = "#";
    // 索引表
    public static final String[] LETTERS = {TOP,
            "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X",
            "Y", "Z", BOTTOM
    };
    // 画笔
    private Paint paint = new Paint();
    //　选中索引的位置
    private int choose = CHOOSE_NONE;
    // 使用弱引用
    private WeakReference<TextView> textView;
    // 字母改变监听
    private OnLetterChangedListener onLetterChangedListener;

    public QuickIndexBar(Context context) {
        super(context);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置TextView
     */
    public void setTextView(TextView textView) {
        this.textView = new WeakReference<>(textView);
    }

    /**
     * 设置索引改变监听
     */
    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        onLetterChangedListener = listener;
    }

    /**
     * 设置选中项
     */
    public void setChoose(String choose) {
        // Linear search; a string not found in LETTERS clears the selection, and choose must not
        // be null because equals is called on it.
        for (int i = 0; i < LETTERS.length; i++) {
            if (choose.equals(LETTERS[i])) {
                this.choose = i;
                return;
            }
        }

        this.choose = CHOOSE_NONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        final int oldChoose = choose;
        // Splits the view height into 28 equal slots: with height 560 and y 100, 100 / 560 * 28 =
        // 5, so the slot is LETTERS[5], "E".
        final int c = (int) (y / getHeight() * LETTERS.length);

        final OnLetterChangedListener listener = onLetterChangedListener;

        switch (event.getAction()) {
            // DOWN,MOVE处理手指位置发生改变，显示TextView修改文本内容
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Acts only when the finger enters a different slot, so the listener fires once
                // per slot change rather than on every move; indexes outside 0..27, from drags
                // past the ends, are ignored.
                if (c != oldChoose && c >= 0 && c < LETTERS.length) {
                    // The TextView is held weakly and may already be cleared, so get() is checked
                    // before each use.
                    if (textView != null && textView.get() != null) {
                        textView.get().setText(LETTERS[c]);
                        textView.get().setVisibility(View.VISIBLE);
                    }

                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[c]);
                    }
                    choose = c;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(new ColorDrawable(Color.TRANSPARENT));
                choose = CHOOSE_NONE;
                if (textView != null && textView.get() != null) {
                    textView.get().setVisibility(View.GONE);
                }

                break;
        }

        // Every event is consumed, so the view keeps receiving MOVE and UP after the DOWN.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 每个字母的高度
        int characterHeight = height / LETTERS.length;
        // Converts 13 dp to pixels and rounds: at density 2.0 this gives 26.5, truncated to 26.
        int textSize = (int) (13 * getContext().getResources().getDisplayMetrics().density + 0.5);

        for (int i = 0; i < LETTERS.length; i++) {
            // 设置画笔为黑色
            paint.setColor(Color.BLACK);
            // 设置字体，默认字体DEFAULT
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            // 设置字体大小
            paint.setTextSize(textSize);
            // 如果i是点击的位置修改画笔颜色
            if (i == choose) {
                paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                paint.setFakeBoldText(true);
            }

            float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of slot i: with height 560 each slot is 20 px, so
            // "A" at i = 1 is drawn at y 40.
            float y = characterHeight * i + characterHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
            // Clears the highlight colour and fake bold so they do not carry over to the next
            // label, which is why every style setting is reapplied at the top of the loop.
            paint.reset();
        }
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
