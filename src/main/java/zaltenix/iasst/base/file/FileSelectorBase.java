/*
 * A list page for picking one file from files. Each row shows the file's icon, name and size, plus
 * a mark when its index equals selectedIndex. A tap stores the index and redraws; the right button
 * hands the chosen file to selectionCallback and closes the page, and the left button just closes
 * it. The caller must set files before the rows are shown and selectionCallback before confirm is
 * pressed.
 */
package zaltenix.iasst.base.file;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class FileSelectorBase extends ListViewPage<FileItem> implements ViewRenderer {

    public List<FileItem> files = new ArrayList<FileItem>();

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The rows are this page's files; a tap marks one as the choice.
        adapterHelper.setItemSource(this);
        adapterHelper.setItemClickListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer index) {
                // The tapped index is used directly as an index into files, so the row order must
                // match that list.
                selectedIndex = index;
                adapterHelper.refresh();
            }
        });

        setRightText(StringResources.getString(R.string.base_confirm), new TaskScheduler() {
            @Override
            public void onTick() {
                // -1 means no row has been tapped yet, so confirm only shows a prompt.
                if (selectedIndex < 0) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_file_choose));
                }
                else {
                    selectionCallback.onResult(files.get(selectedIndex));
                    goBack();
                }
            }
        });

        setLeftText(StringResources.getString(R.string.base_cancel), new TaskScheduler() {
            @Override
            public void onTick() {
                goBack();
            }
        });
    }

    @Override
    public View getItemView() {
        return createView(R.layout.views_file, 0);
    }

    @Override
    public void bindItem(View convertView, ItemPosition position) {
        FileItem file = files.get(position.index);

        AppContext.imageLoader.displayImage(file.getIconUrl(), (ImageView) convertView.findViewById(R.id.cell_file_image), AppContext.cachedImageOptions);
        ((TextView) convertView.findViewById(R.id.cell_file_name)).setText(file.name);
        ((TextView) convertView.findViewById(R.id.cell_file_size)).setText(file.getSizeText());

        // Both branches are needed because a reused row view keeps the mark from the file it
        // showed before.
        if(selectedIndex == position.index) {
            convertView.findViewById(R.id.cell_file_selector).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(R.id.cell_file_selector).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    @Override
    public int getViewType() {
        return files.size();
    }

    public Callback2<FileItem> selectionCallback;
    int selectedIndex = -1;
}
