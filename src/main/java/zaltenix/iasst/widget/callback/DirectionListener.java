package zaltenix.iasst.widget.callback;

/**
 * ImageBannerView calls this only when the selected page differs from the last one.
 */
public interface DirectionListener {
    /**
     * direction is 1 for the next page, 2 for the previous one.
     */
    void onDirectionChanged(int direction);
}
