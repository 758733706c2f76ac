// Stand-in for the support library's ViewPager (android.support.v4 is not served): only the
// PageTransformer that the served view-pager-transforms implements, handed on to AndroidX's.
package android.support.v4.view;

public class ViewPager {
    public interface PageTransformer extends androidx.viewpager.widget.ViewPager.PageTransformer {
    }
}
