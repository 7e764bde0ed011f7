/*
 * Builds a list screen of log files with a header button that clears all logs, and each row shows
 * one file's name.
 */
package zaltenix.iasst.base.log;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.receiver.R;

public class LogListView extends ListViewPage<LogEntry> {

    /**
     * Public because LogPresenter attaches the clear action to it. It is null until onViewReady
     * runs.
     */
    public Button clearButton;

    @Override
    public void onViewReady() {
        super.onViewReady();
        setTitle("日志列表");
        clearButton = new Button(this);
        clearButton.setText("清除日志");
        clearButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        clearButton.setBackgroundColor(0xFFFFFFFF);
        clearButton.setTextColor(Color.parseColor("#0E82D7"));

        // The button is added as a list header, so it scrolls with the rows rather than staying
        // fixed.
        AddHeadView(clearButton);
    }

    @Override
    public View getItemView() {
        return createView(R.layout.cells_base, 0);
    }

    @Override
    public void bindModel(View view, LogEntry entry) {
        TextView label = (TextView) view.findViewById(R.id.cell_simple_label);
        // Shows only the file name, not its directory.
        label.setText(entry.file.getName());
    }
}
