/*
 * Runs the complaint and questionnaire screens under Robolectric against the server of
 * AppTestBase, with member 1001 logged in at canteen 101 before each test. Tests click through
 * real activities, including the image picker's grid and preview screens, hand picker results back
 * by hand, wait for loads with waitFor, and then compare what the screens show with what the
 * server's Store recorded. Store lists such as complaints, uploads and questionnaire answers are
 * read and sometimes seeded directly, so the expected counts rest on the store's starting data:
 * one complaint, and one questionnaire for canteen 101.
 */
package com.galberex.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galberex.cn.ui.complaint.AddComplaintActivity;
import com.galberex.cn.ui.complaint.ComplaintListActivity;
import com.galberex.cn.ui.questionnaire.QuestionActivity;
import com.galberex.cn.ui.questionnaire.QuestionnaireListActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import canteenserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complaints with images, and questionnaires. */
public class ComplaintQuestionnaireTest extends AppTestBase {
    /**
     * A small PNG, decoded once and written to picture files, or over an empty file in the retry
     * test so that the upload is accepted.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
    /**
     * The same application context the screens use, so saved preferences and files are visible to
     * them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Member 1001 logged in at canteen 101. */
    @Before
    public void login() throws Exception {
        // The canteen name is taken from the store, so the name the server later records for new
        // complaints can be compared with it.
        SharedPreferencesUtils.saveCanteen(ctx, "101", server.store().canteen("101").canteenName);
        logIn("1001");
    }

    /**
     * Depth-first search for the first view of the given type; when text is given, the match must
     * also start with that text, and since the match is cast to TextView, text is only meant with
     * TextView types. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View content(Activity a) {
        // Searching from the decor view covers the whole window rather than one layout.
        return a.getWindow().getDecorView();
    }

    /** Hands the result of a finished picker screen back to the screen that asked for it. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult request, Activity picker) {
        // Only a finished picker has set the result to deliver; receiveResult then calls the
        // requester's onActivityResult for the request that started it.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row, so rows can be read without measuring or laying out
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int visibility(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    /**
     * Reads the whole response in 4096-byte chunks, stopping when read returns -1, and returns the
     * bytes so uploads can be compared with the files sent.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void aNewComplaintWithPickedImagesIsSavedUploadedAndListed() throws Exception {
        ComplaintListActivity list = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.complaint_listview);
        // The adapter is waited for before counting rows, since the list is filled only after
        // loading.
        waitFor(() -> listView.getAdapter() != null);
        // The single starting complaint has a reply and images, so both the reply text and the
        // image row are visible.
        assertEquals(1, listView.getAdapter().getCount());
        View old = row(listView, 0);
        assertEquals("今天的汤有点咸。", text(old, R.id.item_complaint_desc));
        assertEquals("一号食堂", text(old, R.id.item_complaint_canteen));
        assertTrue(text(old, R.id.item_complaint_reply).startsWith("感谢反馈，已通知厨师调整。"));
        assertEquals(View.VISIBLE, visibility(old, R.id.item_complaint_reply));
        assertEquals(View.VISIBLE, visibility(old, R.id.item_complaint_image_layout));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Three pictures with modification times 1000 ms apart, p0 newest, so the picker's grid
        // finds exactly three images.
        for (int i = 0; i < 3; i++) {
            File f = new File(pictures, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(PNG);
            }
            f.setLastModified(1_700_000_000_000L - i * 1000);
        }

        list.findViewById(R.id.add_complaint).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddComplaintActivity add = Robolectric.buildActivity(AddComplaintActivity.class, addIntent).setup().get();

        // pick three images
        add.findViewById(R.id.complaint_image_01).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        // With nothing chosen yet, the add screen opens the grid allowing up to three images.
        assertEquals(3, ImagePicker.getInstance().getSelectLimit());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        GridView gridView = find(content(grid), GridView.class, null);
        assertEquals(3, gridView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            gridView.performItemClick(gridView.getAdapter().getView(i, null, gridView), i, i);
        }
        // The done button's label carries the count, so matching it also checks that all three
        // clicks were taken.
        find(content(grid), TextView.class, "完成(3/3)").performClick();
        returnResult(add, pick, grid);
        for (int id : new int[]{R.id.complaint_image_01, R.id.complaint_image_02, R.id.complaint_image_03}) {
            assertEquals(View.VISIBLE, add.findViewById(id).getVisibility());
        }

        // preview the first and delete it
        add.findViewById(R.id.complaint_image_01).performLongClick();
        ShadowActivity.IntentForResult preview = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImagePreviewDelActivity.class.getName(), preview.intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> picked = new ArrayList<>((ArrayList<ImageItem>) preview.intent.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS));
        assertEquals(3, picked.size());
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview.intent).setup().get();
        // Delete removes the image being shown, the first one; going back returns the remaining
        // two to the add screen.
        find(content(del), TextView.class, "删除").performClick();
        find(content(del), TextView.class, "返回").performClick();
        returnResult(add, preview, del);
        // two images and the add slot; the picker now allows one more
        add.findViewById(R.id.complaint_image_03).performClick();
        // With two images the third slot has become the add slot, and the picker it opens allows
        // the one place left: 3 - 2 = 1.
        assertEquals(1, ImagePicker.getInstance().getSelectLimit());

        ((EditText) add.findViewById(R.id.comalaint_content)).setText("米饭有点硬");
        add.findViewById(R.id.sumbit_complaint).performClick();
        // The screen is expected to close only once the whole submit has gone through; the retry
        // test shows it stays open when an upload is refused.
        waitFor(add::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));

        // The new complaint is the last in the store; its canteen name comes from the selection
        // saved before the test.
        Store.Complaint saved = server.store().complaints.get(server.store().complaints.size() - 1);
        assertEquals("米饭有点硬", saved.desc);
        assertEquals("1001", saved.memberId);
        assertEquals("一号食堂", saved.canteenName);
        assertEquals(2, saved.imageList.size());
        // Stored image paths are relative to the server root, which is the API base URL without
        // its api/ part.
        String root = server.baseUrl().replace("api/", "");
        for (int i = 0; i < 2; i++) {
            // The uploads are the second and third picked files, the first having been deleted,
            // and each must come back byte for byte.
            byte[] sent = Files.readAllBytes(new File(picked.get(i + 1).path).toPath());
            assertArrayEquals(sent, get(root + saved.imageList.get(i)));
        }

        ComplaintListActivity again = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
        ListView againView = again.findViewById(R.id.complaint_listview);
        waitFor(() -> againView.getAdapter() != null);
        // Opening the list again shows both complaints, the new one first.
        assertEquals(2, againView.getAdapter().getCount());
        View fresh = row(againView, 0);
        assertEquals("米饭有点硬", text(fresh, R.id.item_complaint_desc));
        // The new complaint has no reply, so the reply is gone; with two images the second image
        // view shows and the third is invisible, keeping its space.
        assertEquals(View.GONE, visibility(fresh, R.id.item_complaint_reply));
        assertEquals(View.VISIBLE, visibility(fresh, R.id.item_complaint_image_02));
        assertEquals(View.INVISIBLE, visibility(fresh, R.id.item_complaint_image_03));
    }

    @Test
    public void anEmptyComplaintIsRefusedAndTextAloneIsSavedWithoutUploads() {
        AddComplaintActivity add = Robolectric.buildActivity(AddComplaintActivity.class).setup().get();
        // Submitting with no text must only show the refusal toast.
        add.findViewById(R.id.sumbit_complaint).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true); // ButterKnife takes the next click once the looper has run
        // Nothing was sent, so the store still holds just its starting complaint.
        assertEquals(1, server.store().complaints.size());

        ((EditText) add.findViewById(R.id.comalaint_content)).setText("窗口排队太久");
        add.findViewById(R.id.sumbit_complaint).performClick();
        waitFor(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store().complaints.size());
        // Text alone is saved with an empty image list and no upload is made.
        assertTrue(server.store().complaints.get(1).imageList.isEmpty());
        assertTrue(server.store().uploads.isEmpty());
    }

    @Test
    public void aSubmitAfterARefusedUploadSendsTheImageAgainAndCloses() throws Exception {
        File image = new File(ctx.getCacheDir(), "empty.png");
        Files.write(image.toPath(), new byte[0]); // an empty picture: the server refuses the upload
        AddComplaintActivity add = Robolectric.buildActivity(AddComplaintActivity.class).setup().get();
        add.findViewById(R.id.complaint_image_01).performClick();
        ImageItem item = new ImageItem();
        item.path = image.getPath();
        // Delivers a picker result without running the grid screen, with one item pointing at the
        // empty file.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));
        ((EditText) add.findViewById(R.id.comalaint_content)).setText("汤是凉的");
        add.findViewById(R.id.sumbit_complaint).performClick();
        // The refused upload is only logged under the tag TAG, so the test waits for that message
        // and then checks that the screen stayed open.
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.contains("请选择图片")));
        assertFalse(add.isFinishing());

        // With a real image in the same file, the same submit is tried again and must now upload,
        // save and close.
        Files.write(image.toPath(), PNG);
        add.findViewById(R.id.sumbit_complaint).performClick();
        waitFor(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().complaints.get(2).imageList.size());
    }

    private static ListView laidOut(ListView list) {
        // Measuring and laying out at 480 by 3000 pixels makes the list create child views for its
        // rows; it is done again before each later getChildAt so the children match the current
        // adapter state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static QuestionActivity questions(Intent intent) {
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // The questions are treated as loaded once the submit button is visible.
        waitFor(() -> q.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        return q;
    }

    @Test
    public void theRunningQuestionnaireOfTheCanteenIsAnsweredAndStored() {
        QuestionnaireListActivity list = Robolectric.buildActivity(QuestionnaireListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.questionnaire_listview);
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getAdapter().getCount());
        View first = row(listView, 0);
        assertEquals("一号食堂满意度调查", text(first, R.id.item_questionnaire_title));
        assertEquals("进行中", text(first, R.id.item_questionnaire_status));
        assertEquals("2024-05-01 00:00:00  ~  2099-12-31 23:59:59", text(first, R.id.item_questionnaire_time));

        listView.performItemClick(first, 0, 0);
        QuestionActivity q = questions(shadowOf(list).getNextStartedActivity());
        ListView questions = laidOut(q.findViewById(R.id.question_listview));
        // All three questions of questionnaire 601 fit in the 3000-pixel height, so each has a
        // child row.
        assertEquals(3, questions.getChildCount());
        assertEquals("您对菜品口味满意吗？", text(questions.getChildAt(0), R.id.item_question_select_title));
        assertEquals(View.GONE, visibility(questions.getChildAt(1), R.id.qd_layout));
        // qb_layout on the first question and qa_layout on the second both record the answer 满意,
        // as the expected map below shows.
        questions.getChildAt(0).findViewById(R.id.qb_layout).performClick();
        laidOut(questions).getChildAt(1).findViewById(R.id.qa_layout).performClick();
        ((EditText) laidOut(questions).getChildAt(2).findViewById(R.id.item_question_text_edit)).setText("多做点素菜");

        q.findViewById(R.id.btn_submit).performClick();
        waitFor(q::isFinishing);
        assertEquals("问卷提交成功!", ShadowToast.getTextOfLatestToast());
        Map<String, String> expected = new HashMap<>();
        expected.put("6011", "满意");
        expected.put("6012", "满意");
        expected.put("6013", "多做点素菜");
        // Answers are stored per member id, as a map from question id to answer text.
        assertEquals(expected, server.store().questionnaire("601").answers.get("1001"));
    }

    private static String edit(View row) {
        // Reads the text box of a text-question row.
        return ((EditText) row.findViewById(R.id.item_question_text_edit)).getText().toString();
    }

    @Test
    public void aReusedRowAnswersTheQuestionItShowsAndShowsThatQuestionsAnswer() {
        Store.Question dish = new Store.Question();
        dish.id = "6014";
        dish.type = "text";
        dish.title = "您最喜欢哪道菜？";
        // A fourth, text question is added before the screen loads, giving two choice rows
        // followed by two text rows.
        server.store().questionnaire("601").questions.add(dish);
        QuestionActivity q = questions(new Intent(ctx, QuestionActivity.class).putExtra("questionnaireId", "601"));
        ListView list = q.findViewById(R.id.question_listview);
        ListAdapter adapter = list.getAdapter();
        // a choice row drawn for the first question, scrolled onto the second
        View choice = adapter.getView(0, null, list);
        adapter.getView(1, choice, list).findViewById(R.id.qb_layout).performClick();
        adapter.getView(0, choice, list).findViewById(R.id.qa_layout).performClick();
        // a text row drawn for the third question, scrolled onto the fourth and back
        View text = adapter.getView(2, null, list);
        ((EditText) text.findViewById(R.id.item_question_text_edit)).setText("多做点素菜");
        // The text typed for 6013 must not appear when the same view shows 6014, and text typed
        // after that belongs to 6014.
        assertEquals("", edit(adapter.getView(3, text, list)));
        ((EditText) text.findViewById(R.id.item_question_text_edit)).setText("红烧肉饭");
        // Showing row 2 again in that view must bring back the text typed for 6013.
        assertEquals("多做点素菜", edit(adapter.getView(2, text, list)));

        q.findViewById(R.id.btn_submit).performClick();
        waitFor(q::isFinishing);
        Map<String, String> expected = new HashMap<>();
        expected.put("6011", "非常满意");
        expected.put("6012", "一般");
        expected.put("6013", "多做点素菜");
        expected.put("6014", "红烧肉饭");
        assertEquals(expected, server.store().questionnaire("601").answers.get("1001"));
    }

    @Test
    public void anotherCanteenHasNoQuestionnaireAndASecondAnswerIsRefused() {
        // Canteen 102 is selected instead, and its list is empty, since questionnaire 601 belongs
        // to canteen 101.
        SharedPreferencesUtils.saveCanteen(ctx, "102", server.store().canteen("102").canteenName);
        QuestionnaireListActivity list = Robolectric.buildActivity(QuestionnaireListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.questionnaire_listview);
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(0, listView.getAdapter().getCount());

        Map<String, String> earlier = new HashMap<>();
        earlier.put("6013", "早先的回答");
        // An earlier answer by member 1001 is seeded, so a second submit is refused.
        server.store().questionnaire("601").answers.put("1001", earlier);
        QuestionActivity q = questions(new Intent(ctx, QuestionActivity.class).putExtra("questionnaireId", "601"));
        // Submits without answering; the refusal shows a toast, the screen stays open and the
        // seeded answer is left unchanged.
        q.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "您已提交过该问卷".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(q.isFinishing());
        assertEquals(earlier, server.store().questionnaire("601").answers.get("1001"));
    }

    /** Opens the screen; nothing it asked for is delivered before the test leaves it. */
    private static <T extends Activity> ActivityController<T> opened(Class<T> type, Intent intent) {
        // create, start and resume without visible or waiting, so the screen's loads are still
        // pending when the test stops it.
        return Robolectric.buildActivity(type, intent).create().start().resume();
    }

    private static void noDialogShowing() {
        // The latest dialog shown, such as one opened while loading, must be closed once the
        // screen is back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screensLeftWhileLoadingShowTheirListsOnReturn() {
        // the complaint list is left for the add screen, which is closed again
        ActivityController<ComplaintListActivity> complaints = opened(ComplaintListActivity.class, new Intent());
        ActivityController<AddComplaintActivity> add = opened(AddComplaintActivity.class, new Intent());
        // The list is stopped while its load may still be pending and the add screen is destroyed;
        // the restarted list must then show its one complaint.
        complaints.pause().stop();
        add.pause().stop().destroy();
        ListView complaintList = complaints.restart().resume().visible().get().findViewById(R.id.complaint_listview);
        waitFor(() -> complaintList.getAdapter() != null);
        assertEquals(1, complaintList.getAdapter().getCount());
        noDialogShowing();

        // the questionnaire list and a questionnaire are left (home button) and returned to
        ListView questionnaires = opened(QuestionnaireListActivity.class, new Intent()).pause().stop().restart().resume()
                .visible().get().findViewById(R.id.questionnaire_listview);
        waitFor(() -> questionnaires.getAdapter() != null);
        noDialogShowing();
        QuestionActivity q = opened(QuestionActivity.class, new Intent(ctx, QuestionActivity.class).putExtra("questionnaireId", "601"))
                .pause().stop().restart().resume().visible().get();
        // The questionnaire must still finish loading after the restart, shown by the submit
        // button becoming visible.
        waitFor(() -> q.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        noDialogShowing();
    }
}
