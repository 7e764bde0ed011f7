/*
 * FileSelectorBase with two constructors; the title argument is ignored.
 */
package zaltenix.iasst.base.file;

public class FileSingleSelectorView extends FileSelectorBase {
    public FileSingleSelectorView() {
    }

    public FileSingleSelectorView(String title){
    }
}
