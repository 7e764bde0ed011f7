/*
 * Renders one home-list row from a Record: note and code as text, an icon from a URL or a named
 * image, an unread badge capped at 99, and a month-day date.
 */
package zaltenix.iasst.t1.presenter.home;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.ImageUtil;

//首页某一条数据
public class HomeCellHolder implements ViewRenderer {
    //数据模型
    public Record model;
    //数据源
    public DataSource item;
    public View cellView;

    public HomeCellHolder(Record model,DataSource item)
    {
        this.model=model;
        this.item=item;
    }

    @Override
    public View getItemView() {
        // Every row uses the same layout, which matches the constant view type of 0.
        return AppContext.inflateView(R.layout.cell_index_home);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        cellView = view;

        ((TextView)view.findViewById(R.id.cell_index_home_content)).setText(model.getNote());
        ((TextView)view.findViewById(R.id.cell_index_home_title)).setText(model.getCode());


        final ImageView imageView = (ImageView)view.findViewById(R.id.cell_index_home_image);
        if (model.getName().contains("http://")) {
            ImageUtil.displayImage(imageView, model.getName());
        }
        else
            ImageUtil.setImageByName(imageView, model.getName());

        // A status of 0 means nothing is unread, so the badge is hidden and the note is drawn in a
        // lighter grey.
        if(model.getStatus()==0)
        {
            view.findViewById(R.id.cell_index_home_countview).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.cell_index_home_content)).setTextColor(Color.parseColor("#929292"));
        }
        else
        {
            //显示未读消息数
            int count=model.getStatus();
            // Caps the badge at two digits; for example, a status of 150 displays as 99.
            if(count>=100)
                count=99;
            ((TextView)view.findViewById(R.id.cell_index_home_count)).setText(count+"");
            view.findViewById(R.id.cell_index_home_countview).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.cell_index_home_content)).setTextColor(Color.parseColor("#505050"));
        }

        TextView dateView=(TextView)view.findViewById(R.id.cell_index_home_date);
        Date date=model.getDate();
        if(date!=null) {
            // "M-d" prints month and day without padding, so March 5 becomes "3-5". A null date
            // clears the text so a reused row keeps no old date.
            SimpleDateFormat fmt = new SimpleDateFormat("M-d");
            dateView.setText(fmt.format(date));
        }
        else {
            dateView.setText("");
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }
}
