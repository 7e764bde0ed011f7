/*
 * Holds a file's name, URL, byte size and extension, and turns them into display text: a size in
 * binary units and an image URI for the list icon.
 */
package zaltenix.iasst.base.file;

import java.text.DecimalFormat;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class FileItem extends BaseModel {
    public String name;
    public String url;
    public long size;
    public String extension;

    public String getSizeText() {
        // Any size of zero or less shows as unknown. Otherwise each unit step divides by 1024
        // more, so 1536 bytes gives 1.5 and shows "1.50K", while 800 stays "800B".
        if (this.size <= 0) return StringResources.getString(R.string.file_unknown);
        String size;

        DecimalFormat df = new DecimalFormat("#.00");

        if (this.size < 1024)
            size = String.valueOf(this.size) + "B";
        else if (this.size < 1024 * 1024)
            size = df.format(this.size / 1024.0) + "K";
        else if (this.size < 1024 * 1024 * 1024)
            size = df.format(this.size / (1024.0 * 1024)) + "M";
        else
            size = df.format(this.size / (1024.0 * 1024 * 1024)) + "G";

        return size;
    }

    public String getIconUrl() {
        int key = R.drawable.base_file_normal;

        // The checks run in order and a later match overwrites key. extension must be non-null and
        // is compared case-sensitively, so "docx" matches doc but "PDF" falls back to the normal
        // icon.
        if (extension.equals("rar") || extension.equals("zip"))
            key = R.drawable.base_file_rar;

        if (extension.contains("doc"))
            key = R.drawable.base_file_word;

        if (extension.contains("xls"))
            key = R.drawable.base_file_excel;

        if (extension.equals("pdf"))
            key = R.drawable.base_file_pdf;

        if (extension.equals("txt"))
            key = R.drawable.base_file_txt;

        // 显示图片
        if (extension.equals("jpg") || extension.equals("jpeg")|| extension.equals("png")|| extension.equals("gif")|| extension.equals("bmp")){
            return "file:///"+url;
        }else
        {//加载文件图片
            return "drawable://" + key;
        }
    }
}
