/*
 * Opens a new FilePreviewView on the given URL; preview stores path but never uses it.
 */
package zaltenix.iasst.base.file;

public class FilePreviewLauncher  {
    public String path;

    public FilePreviewLauncher(String path) {
        this.path = path;
    }


    public void preview(String url) {
        FilePreviewView view = new FilePreviewView();
        view.preview(url);
    }


}
