/*
 * Robolectric tests of the saved results list, Old_results, the image viewer it opens,
 * Old_Result_webviewer, and TouchyWebView's touch handling. Records are written straight into
 * saved(), and listScreen opens the list from MainActivity's button, waiting for loading to end.
 * names lays the RecyclerView out so its view holders exist, after which item can reach them;
 * openViewer waits until the image has loaded. listScreen, openList, names, item and openViewer
 * are static so LiveResultTest can check a result it saved in the same way.
 */
package com.brivolia.lottery_result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.lottery_result.Model.UploadOldResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The saved results list and viewer, opened from MainActivity's saved-results button. */
public class SavedResultsTest extends AppTestBase {

    /**
     * Writes a record under its own name as the key.
     */
    private static void store(String name, String image, long time) {
        saved().child(name).setValue(new UploadOldResult(name, image, time));
    }

    static ActivityController<Old_results> listScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_old_results).performClick();
        ActivityController<Old_results> list = Robolectric.buildActivity(Old_results.class, shadowOf(main).getNextStartedActivity()).setup();
        // The circle turns INVISIBLE once loading ends, including when the list is empty or the
        // read is refused.
        waitFor(() -> list.get().findViewById(R.id.progress_circle).getVisibility() == View.INVISIBLE);
        return list;
    }

    static Old_results openList() throws InterruptedException {
        return listScreen().get();
    }

    /** The items' names in the order shown, after a layout pass. */
    static List<String> names(Old_results list) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // An exact 1080 by 4000 pass, tall enough here for every item, gives each position a view
        // holder. item depends on this pass: without it, findViewHolderForAdapterPosition gives
        // null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(list, i).findViewById(R.id.text_view_name)).getText().toString());
        }
        return names;
    }

    static View item(Old_results list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    static Old_Result_webviewer openViewer(Intent intent) throws InterruptedException {
        Old_Result_webviewer viewer = Robolectric.buildActivity(Old_Result_webviewer.class, intent).setup().get();
        waitFor(() -> viewer.buttonsLayout.getVisibility() == View.VISIBLE);
        return viewer;
    }

    @Test
    public void listShowsSavedResultsNewestFirstInTwoColumns() throws Exception {
        String image = Uri.fromFile(png(4, 4)).toString();
        // Times are in seconds: 1797488100 is the largest, then 1797429600, then 1797415200, which
        // is the order expected below.
        store("16th Dec 2026 04:00 PM", image, 1797415200L);
        store("17th Dec 2026 11:55 AM", image, 1797488100L);
        store("16th Dec 2026 08:00 PM", image, 1797429600L);
        ActivityController<Old_results> screen = listScreen();
        Old_results list = screen.get();

        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(Color.parseColor("#F91D3D"), ((ColorDrawable) list.parentLayout.getBackground()).getColor());
        assertEquals(List.of("17th Dec 2026 11:55 AM", "16th Dec 2026 08:00 PM", "16th Dec 2026 04:00 PM"), names(list));

        // A record added while the list is open appears without reopening it.
        store("17th Dec 2026 04:00 PM", image, 1797502500L);
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        // The order follows time, not key. The record added last has the largest time, 1797502500,
        // and comes first even though its key sorts below the 11:55 AM one.
        assertEquals("17th Dec 2026 04:00 PM", names(list).get(0));

        // After destroy the list stops updating, so a fifth record leaves the count at four.
        screen.destroy();
        store("17th Dec 2026 08:00 PM", image, 1797516000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyOrRefusedListHidesTheCircle() throws Exception {
        // With an empty node openList still returns, because the circle is hidden, and there are
        // no items.
        assertEquals(0, ((RecyclerView) openList().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // With firebase.database.deniedReads naming the Old Results node, the read is refused and
        // the list shows the error's message as a toast.
        System.setProperty("firebase.database.deniedReads", "Old Results");
        openList();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnAnImageOrAName() throws Exception {
        store("16th Dec 2026 04:00 PM", "file:///older.png", 1797415200L);
        store("17th Dec 2026 11:55 AM", "file:///newer.png", 1797488100L);
        Old_results list = openList();
        names(list);

        // Position 1 is the older record, since the newest comes first. Both the image and the
        // name open the viewer with that record's imageLink.
        item(list, 1).findViewById(R.id.image_view_upload).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Old_Result_webviewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("file:///older.png", opened.getStringExtra("imageLink"));

        item(list, 0).findViewById(R.id.text_view_name).performClick();
        assertEquals("file:///newer.png", shadowOf(list).getNextStartedActivity().getStringExtra("imageLink"));
    }

    /** The intent a tap on the only saved result, with that image, starts. */
    private static Intent tapInList(String image) throws InterruptedException {
        store("17th Dec 2026 11:55 AM", image, 1797488100L);
        Old_results list = openList();
        names(list);
        item(list, 0).findViewById(R.id.image_view_upload).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void viewerShowsZoomsSharesAndCloses() throws Exception {
        Intent intent = tapInList(Uri.fromFile(png(30, 20)).toString());
        Old_Result_webviewer viewer = openViewer(intent);
        assertEquals(30, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.BLACK, ((ColorDrawable) viewer.parentLayout.getBackground()).getColor());

        // Two fingers start at (300,300) and (400,400). Five moves spread them 20 px each way per
        // step, ending at (200,200) and (500,500), three times the starting distance, so a scale
        // above 1.5 times is expected.
        float before = scale(viewer.imageView.getImageMatrix());
        viewer.imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // ACTION_POINTER_DOWN with index 1 shifted in marks the second finger going down.
        viewer.imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 400, 400));
        for (int step = 1; step <= 5; step++) {
            viewer.imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300 - 20 * step, 300 - 20 * step, 400 + 20 * step, 400 + 20 * step));
        }
        assertTrue(scale(viewer.imageView.getImageMatrix()) > before * 1.5f);

        viewer.findViewById(R.id.shareOldResult).performClick();
        assertSharedPng(viewer);

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anImageThatFailsToLoadKeepsThePlaceholderAndTheButtonsHiddenAndSaysSo() throws Exception {
        Intent intent = tapInList(base + "/missing.png");
        // Built directly rather than through openViewer, which would wait for buttons that never
        // show for an image that fails.
        Old_Result_webviewer viewer = Robolectric.buildActivity(Old_Result_webviewer.class, intent).setup().get();
        // missing.png is not served, so loading fails; the progress bar going GONE marks the end
        // of the attempt.
        waitFor(() -> viewer.superProgressBar.getVisibility() == View.GONE);
        assertEquals(R.drawable.lottery_place_holder, shadowOf(viewer.imageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, viewer.buttonsLayout.getVisibility());
        assertEquals(viewer.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads MSCALE_X, the horizontal scale of the image matrix, which grows as the pinch zooms in.
     */
    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A touch with one pointer per x, y pair, pointer ids from 0. */
    private static MotionEvent touch(int action, float... xy) {
        // Integer division means an odd count of values drops the last one.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are zero and both precisions are 1. The trailing zeros are device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Records whether its child keeps touches from it. */
    private static class Parent extends FrameLayout {
        boolean disallowed;

        Parent() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            // Keeps only the last request and does not call FrameLayout's own handling.
            disallowed = disallow;
        }
    }

    /**
     * Puts web in a fresh Parent so its getParent() reaches the recorder, then calls onTouchEvent
     * directly. A false result means no request to keep the touch was made, or the last request
     * released it.
     */
    private static boolean afterTouch(TouchyWebView web, MotionEvent event) {
        Parent parent = new Parent();
        parent.addView(web);
        web.onTouchEvent(event);
        return parent.disallowed;
    }

    @Test
    public void touchyWebViewKeepsTwoFingerAndScrollableTouchesFromItsParent() {
        TouchyWebView shortPage = new TouchyWebView(RuntimeEnvironment.getApplication());
        // The view is unmeasured, so one finger on a page with nothing to scroll leaves the parent
        // free to intercept.
        assertFalse(afterTouch(shortPage, touch(MotionEvent.ACTION_DOWN, 10, 10)));
        TouchyWebView pinched = new TouchyWebView(RuntimeEnvironment.getApplication());
        // Two pointers moving, as in a pinch, keep the touch even on a short page.
        assertTrue(afterTouch(pinched, touch(MotionEvent.ACTION_MOVE, 10, 10, 50, 50)));
        TouchyWebView tallPage = new TouchyWebView(RuntimeEnvironment.getApplication()) {
            @Override
            protected int computeVerticalScrollRange() {
                return 5000; // the page's content, taller than the view
            }
        };
        // A scroll range of 5000 makes the page scrollable, so one finger is enough.
        assertTrue(afterTouch(tallPage, touch(MotionEvent.ACTION_DOWN, 10, 10)));
    }
}
