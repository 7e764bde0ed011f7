/*
 * Two-option segmented control built from an inflated layout that holds a left and a right text
 * button. Exactly one button is highlighted at a time, and the left one starts highlighted. A
 * click moves the highlight to the clicked button and then reports index 0 for left or 1 for right
 * to the callback registered through setButtons.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;

public class T1Segment extends LinearLayout {
    Context context;
    private View container;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Null until setButtons succeeds; clicks before then only change the highlight.
     */
    private Callback2<Integer> selectionCallback;


    public T1Segment(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }


    private void initViews() {
        container = AppContext.inflateView(R.layout.widget_segment);
        this.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftButton = (TextView) container.findViewById(R.id.widget_segment_left_button);
        rightButton = (TextView) container.findViewById(R.id.widget_segment_right_button);
        // The left option starts out selected, and no callback fires for this initial state.
        highlightButton(leftButton);
        resetButton(rightButton);

        // The visual state is switched first, then index 0 is reported if a callback is set.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightButton(leftButton);
                resetButton(rightButton);
                if (selectionCallback != null)
                    selectionCallback.onResult(0);
            }
        });

        // Mirror of the left handler; it reports index 1.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightButton(rightButton);
                resetButton(leftButton);
                if (selectionCallback != null)
                    selectionCallback.onResult(1);
            }
        });

    }

    /**
     * highlightButton and resetButton use the same blue, with the background and text colours
     * swapped.
     */
    private void highlightButton(TextView btn) {
        btn.setBackgroundColor(Color.parseColor("#5da6ea"));
        btn.setTextColor(Color.WHITE);
    }

    private void resetButton(TextView btn) {
        btn.setBackgroundColor(Color.WHITE);
        btn.setTextColor(Color.parseColor("#5da6ea"));
    }

    /**
     * Needs at least two titles, and only the first two are used. With null or fewer than two, it
     * logs and returns, so the earlier labels and callback stay in place. The current highlight is
     * not reset here.
     */
    public void setButtons(List<String> titles, Callback2<Integer> cb) {
        if (titles == null || titles.size() < 2) {
            Log.i("Error", "Widget T1Segment SetButtons titles error");
            return;
        }
        leftButton.setText(titles.get(0));
        rightButton.setText(titles.get(1));
        selectionCallback = cb;
    }
}
