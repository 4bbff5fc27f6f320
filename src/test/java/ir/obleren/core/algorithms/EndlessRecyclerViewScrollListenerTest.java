/*
 * Drives the endless-scroll listener with a layout manager whose item count and last visible
 * position come from two fields. The test calls onScrolled by hand and records each page number
 * that onLoadMore is given.
 */
package ir.obleren.core.algorithms;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    private int itemCount;
    private int lastVisible;

    @Test
    public void asksOncePerPageNearTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        // Only these two values are overridden, so no adapter and no layout are needed.
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
        RecyclerView view = new RecyclerView(context);
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                pages.add(page);
            }
        };

        itemCount = 10;
        // With 10 items, scrolling to 2, 6, 9 and 9 must ask for page 1 exactly once; the repeated
        // 9 must not ask again while the count stays at 10.
        for (int last : new int[]{2, 6, 9, 9}) {
            lastVisible = last;
            listener.onScrolled(view, 0, 10);
        }
        assertEquals(Arrays.asList(1), pages);

        itemCount = 20;
        // Growing to 20 items allows exactly one more request, for page 2, by the time position 19
        // is visible.
        for (int last : new int[]{9, 16, 19}) {
            lastVisible = last;
            listener.onScrolled(view, 0, 10);
        }
        assertEquals(Arrays.asList(1, 2), pages);

        // An empty page leaves the list as it was, so no more pages are asked for.
        listener.onScrolled(view, 0, 10);
        assertEquals(Arrays.asList(1, 2), pages);
    }
}
