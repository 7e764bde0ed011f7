/*
 * Grid view that measures itself at the full height of its content, so every row is laid out at
 * once instead of being scrolled inside the grid.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class T1GridView extends GridView {

    public T1GridView(Context context) {
        super(context);
    }

    public T1GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T1GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits; AT_MOST with this huge cap lets the grid grow to all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
