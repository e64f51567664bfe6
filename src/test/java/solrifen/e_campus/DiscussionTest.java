/*
 * Tests the Discuss pane, page 4 of SearchActivity's pager, and the DiscussActivity thread screen
 * against the test server, with other students' posts and comments written straight to the server
 * through postAs. search opens SearchActivity once per test, as login does, then runs queries
 * until the pane shows rows or its no-content text. row, texts and column read the ListView's
 * laid-out child views, which works only while every row fits on the tall screen the class is
 * configured with. longPress drives the row context menus and typeIn the question dialog. Each
 * activity built through started is torn down after the test, and checks look server items up by
 * their text.
 */
package solrifen.e_campus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.Comments;
import solrifen.e_campus.models.Discussion;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.server.Discussions;
import solrifen.e_campus.ui.DiscussActivity;
import solrifen.e_campus.ui.DiscussionFragment;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.utilities.UserUtilities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp") // every row on screen at once
public class DiscussionTest extends AppTestCase {
    /**
     * Controllers are stored newest first, so leave destroys them in the reverse of the order they
     * started.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();
    /**
     * Created by the first call to search in a test and reused by later searches in the same test.
     */
    private SearchActivity mSearch;

    /** A request as from a student's own device. */
    private void send(Accounts.User user, String path, String text) throws Exception {
        // The form field follows the path: "group/post/7/comment" sends a comment, while
        // "group/content/2101/post" and "class/11/subscribe" send a post field.
        postAs(user, path, path.endsWith("comment") ? "comment" : "post", text);
    }

    private Accounts.User other(int group) {
        // The name counts the existing accounts, so each call makes a new user; with 2 users the
        // name is "other2". Password and email are the same every time.
        return server.mAccounts.create("other" + server.mAccounts.mUsers.size(), "secret1", "o@school.example", group);
    }

    /** The post or comment the server holds with that text. */
    private Discussions.Item item(String text) {
        // Posts are searched before comments and the first text match wins. Deleted and reported
        // items stay on the server and are still found. null means nothing has arrived yet, and
        // the waits poll on that.
        final List<Discussions.Item> items = new ArrayList<>(server.mDiscussions.mPosts.values());
        items.addAll(server.mDiscussions.mComments.values());
        return items.stream().filter(item -> item.text.equals(text)).findFirst().orElse(null);
    }

    private View pane() {
        // null until a DiscussionFragment exists and has created its view.
        return mSearch.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DiscussionFragment)
                .map(Fragment::getView).findFirst().orElse(null);
    }

    /** Searches on the screen login opens (with the user login loads) till the Discuss pane (page 4) has loaded. */
    private ListView search(String text) throws Exception {
        if (mSearch == null) {
            // Clearing the cached user means SearchActivity has to load it again. The
            // LoginSignUpActivity extra makes it start as it does right after login.
            ReflectionHelpers.setStaticField(UserUtilities.class, "mUser", null);
            mSearch = started(Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class)
                    .putExtra(LoginSignUpActivity.class.getSimpleName(), "")));
        }
        ((EditText) mSearch.findViewById(R.id.search_field)).setText(text);
        final Dialog loading;
        synchronized (server) { // the reply waits until the result panes are laid out, as on a device
            mSearch.findViewById(R.id.search_button).performClick();
            loading = ShadowDialog.getLatestDialog(); // shown till the answer is
            // Up to 50 steps of 20 ms, one second of main-looper time, wait for the pane's view
            // while the server is still held.
            for (int i = 0; i < 50 && pane() == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
        ((ViewPager) mSearch.findViewById(R.id.pager)).setCurrentItem(4);
        final ListView list = pane().findViewById(R.id.discussion_listview);
        // Loading is done once the dialog has closed and either the empty text shows or the list
        // has an adapter with at least one row.
        waitUntil(() -> !loading.isShowing() && (pane().findViewById(R.id.no_content).getVisibility() == View.VISIBLE
                || list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() > 0));
        return list;
    }

    private <T extends android.app.Activity> T started(ActivityController<T> controller) {
        mStarted.add(0, controller.setup());
        return controller.get();
    }

    /** Leaves the screens, so that SearchActivity's static fragments can join the next one. */
    @After
    public void leave() {
        mStarted.forEach(controller -> controller.pause().stop().destroy());
    }

    /** The texts a column of the list's rows shows. */
    private List<String> column(ListView list, int id) throws Exception {
        // Waits until every adapter item has a child view, so child i is adapter item i.
        waitUntil(() -> list.getChildCount() == list.getCount());
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The questions or comments a list shows. */
    private List<String> texts(ListView list) throws Exception {
        // A thread's comment list reads R.id.comment; the pane's question list reads
        // R.id.discussion_question.
        return column(list, list.getId() == R.id.discusion_comments ? R.id.comment : R.id.discussion_question);
    }

    private View row(ListView list, String text) throws Exception {
        // The first laid-out row whose text matches.
        return list.getChildAt(texts(list).indexOf(text));
    }

    /** Long-presses a row, picks an item of its context menu and returns the menu's titles. */
    private List<String> longPress(ListView list, String text, String choice) throws Exception {
        // The long click must be handled. The latest dialog is then the context menu, whose list
        // items are MenuItems.
        assertTrue(row(list, text).performLongClick());
        final ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItemAtPosition(i)).getTitle().toString());
        }
        // The chosen title's index selects the item. Idling the main looper lets the chosen action
        // run before the titles are returned.
        items.performItemClick(null, titles.indexOf(choice), 0);
        shadowOf(getMainLooper()).idle();
        return titles;
    }

    /** Types into the question dialog and returns its positive button. */
    private View typeIn(String text) {
        // Also used just to read whether the positive button is enabled for the typed text.
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.question_add)).setText(text);
        return dialog.getActionButton(DialogAction.POSITIVE);
    }

    /** Waits till the row of that text carries the id the server gave its post or comment. */
    private void carriesServerId(ListView list, String text) throws Exception {
        // A row added on screen before the reply carries no server id yet. This waits until some
        // adapter item has the server's id for that text, comment or post, and the text is still
        // shown.
        final int id = item(text).id;
        waitUntil(() -> IntStream.range(0, list.getAdapter().getCount()).mapToObj(list.getAdapter()::getItem).anyMatch(row ->
                id == (row instanceof Comments ? ((Comments) row).getCommentId() : ((Discussion) row).getPostId())) && texts(list).contains(text));
    }

    private void assertNoErrorShown() {
        // Looks for the design library's snackbar text. The check passes if there is no snackbar
        // or it shows some other message.
        final TextView shown = mSearch.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(shown == null || !shown.getText().toString().equals(mSearch.getString(R.string.unexpected_error)));
    }

    private DiscussActivity open(ListView list, String question) throws Exception {
        // Clicks the question's row, then builds DiscussActivity from the intent that click
        // started.
        list.performItemClick(row(list, question), texts(list).indexOf(question), 0);
        return started(Robolectric.buildActivity(DiscussActivity.class, shadowOf(mSearch).getNextStartedActivity()));
    }

    private void comment(DiscussActivity thread, String text) {
        ((EditText) ((View) thread.findViewById(R.id.send_button).getParent()).findViewById(R.id.comment)).setText(text);
        thread.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void paneListsTheQuestionsOfTheResultOwnAsYou() throws Exception {
        // Only content 2101's questions appear, in the order sent; the 1101 post is left out.
        // Other people's names are capitalised, as in "other3" becoming "Other3", and the user's
        // own posts show "You".
        final Accounts.User me = loggedIn(1), other = other(1);
        send(other, "group/content/2101/post", "Why green?");
        send(me, "group/content/2101/post", "Where does oxygen go?");
        send(other, "group/content/1101/post", "Not about plants");
        final ListView list = search("photosynthesis");
        assertEquals(List.of("Why green?", "Where does oxygen go?"), texts(list));
        assertEquals(List.of("O" + other.username.substring(1), "You"), column(list, R.id.user_name));
    }

    @Test
    public void askPostsTheQuestionEvenAfterAnEmptyResult() throws Exception {
        final Accounts.User me = loggedIn(1);
        send(other(1), "group/content/1102/post", "2/3 times 3?");
        // A search with results comes first, so the pane for the empty triangle result is one that
        // already showed questions.
        search("multiplying");
        final ListView list = search("triangle");
        final TextView none = pane().findViewById(R.id.no_content);
        assertEquals(mSearch.getString(R.string.no_discussion), none.getText().toString());
        pane().findViewById(R.id.add_flow_button).performClick();
        // With empty text the positive button is disabled.
        assertFalse(typeIn("").isEnabled());
        typeIn("Why 180?").performClick();
        // The question must reach the server under this user's id. It then becomes the only row,
        // and the empty text hides.
        waitUntil(() -> item("Why 180?") != null && item("Why 180?").authorId.equals(me.id));
        assertEquals(List.of("Why 180?"), texts(list));
        assertEquals(View.GONE, none.getVisibility());

        final Discussions.Item asked = item("Why 180?"); // the question just asked can be edited and answered
        carriesServerId(list, "Why 180?");
        longPress(list, "Why 180?", "Edit");
        typeIn("Why 180 degrees?").performClick();
        waitUntil(() -> asked.text.equals("Why 180 degrees?"));
        assertNoErrorShown();
        comment(open(list, "Why 180 degrees?"), "Two right angles");
        waitUntil(() -> item("Two right angles") != null);
        // The comment must be attached to the edited question's server id.
        assertEquals(asked.id, ((Discussions.Comment) item("Two right angles")).postId);
    }

    @Test
    public void aQuestionOrCommentThatCannotBeSentIsTakenBack() throws Exception {
        loggedIn(1);
        send(other(1), "group/content/1101/post", "What is 1/2 + 1/2?");
        final ListView list = search("adding");
        final DiscussActivity thread = open(list, "What is 1/2 + 1/2?");
        final ListView comments = thread.findViewById(R.id.discusion_comments);
        // The thread's comments have loaded, with none shown, before the connection is cut.
        waitUntil(() -> thread.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE);
        ApiConstants.MAIN_URL_V2 = "http://127.0.0.1:1/api/v2/"; // the connection is lost
        pane().findViewById(R.id.add_flow_button).performClick();
        typeIn("Is it 2/4?").performClick();
        // The question appears at the end of the list at once, before any reply, and is removed
        // when sending fails.
        assertEquals("Is it 2/4?", ((Discussion) list.getItemAtPosition(list.getCount() - 1)).getmPostTopic());
        waitUntil(() -> !texts(list).contains("Is it 2/4?"));

        comment(thread, "It is one whole");
        // The comment likewise shows at once as the only row, then is removed.
        assertEquals(1, comments.getCount());
        waitUntil(() -> comments.getCount() == 0);
    }

    @Test
    public void accentedQuestionsAndCommentsReachTheServerWhole() throws Exception {
        loggedIn(1);
        send(other(1), "group/content/1101/post", "How do I add 1/4 and 1/2?");
        final ListView list = search("adding");
        pane().findViewById(R.id.add_flow_button).performClick();
        // Text with an apostrophe and accented letters must arrive on the server unchanged.
        typeIn("Qu'est-ce qu'un dénominateur ?").performClick();
        waitUntil(() -> item("Qu'est-ce qu'un dénominateur ?") != null);

        final DiscussActivity thread = open(list, "How do I add 1/4 and 1/2?");
        final ListView comments = thread.findViewById(R.id.discusion_comments);
        comment(thread, "Très bien");
        waitUntil(() -> item("Très bien") != null);
        carriesServerId(comments, "Très bien");
        // Comments are edited in an AlertDialog, not the MaterialDialog used for questions.
        longPress(comments, "Très bien", "Edit");
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.question_add)).setText("C'est 5/6, très bien");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> item("C'est 5/6, très bien") != null);
    }

    @Test
    public void authorEditsAndDeletesOthersReport() throws Exception {
        final Accounts.User me = loggedIn(1);
        send(me, "group/content/1101/post", "1/2 + 1/3?");
        send(me, "group/content/1101/post", "Typo questoin");
        send(other(1), "group/content/1101/post", "Buy pens");
        final Discussions.Item typo = item("Typo questoin"), spam = item("Buy pens");
        final ListView list = search("adding");

        // The author's own question offers Edit and Delete only.
        assertEquals(List.of("Edit", "Delete"), longPress(list, "Typo questoin", "Edit"));
        typeIn("Typo question").performClick();
        waitUntil(() -> typo.text.equals("Typo question"));
        assertTrue(texts(list).contains("Typo question"));
        longPress(list, "1/2 + 1/3?", "Delete");
        waitUntil(() -> !texts(list).contains("1/2 + 1/3?"));
        // A deleted question leaves the list, and the server keeps it marked deleted.
        assertTrue(item("1/2 + 1/3?").deleted);
        // Someone else's question offers only Report. Once reported, it leaves this user's list
        // but is not deleted on the server.
        assertEquals(List.of("Report"), longPress(list, "Buy pens", "Report"));
        waitUntil(() -> !texts(list).contains("Buy pens"));
        assertTrue(spam.reportedBy.contains(me.id) && !spam.deleted);
    }

    @Test
    public void threadShowsCommentsAndSendPostsOne() throws Exception {
        loggedIn(2);
        final Accounts.User other = other(2);
        send(other, "group/content/3101/post", "Is velocity a vector?");
        send(other, "group/content/3101/post", "Units?");
        final int post = item("Is velocity a vector?").id;
        send(other, "group/post/" + post + "/comment", "I think so");
        final ListView list = search("velocity");
        DiscussActivity thread = open(list, "Is velocity a vector?");
        // The thread title ends with the question text.
        assertTrue(((TextView) thread.findViewById(R.id.title)).getText().toString().endsWith("Is velocity a vector?"));
        final ListView comments = thread.findViewById(R.id.discusion_comments);
        waitUntil(() -> comments.getCount() == 1);
        // An empty comment sends nothing, so only "Yes" is added after the existing one.
        comment(thread, "");
        comment(thread, "Yes");
        assertEquals(List.of("I think so", "Yes"), texts(comments));
        waitUntil(() -> item("Yes") != null);
        // Two comments now belong to this post on the server: the other user's and this one.
        assertEquals(2, server.mDiscussions.mComments.values().stream().filter(c -> c.postId == post).count());
        final Discussions.Item sent = item("Yes"); // the comment just sent can be edited
        carriesServerId(comments, "Yes");
        longPress(comments, "Yes", "Edit");
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.question_add)).setText("Yes, it has a direction");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> sent.text.equals("Yes, it has a direction"));

        synchronized (server) { // another thread: a comment sent before its comments load shows
            thread = open(list, "Units?");
            comment(thread, "m/s");
            // The server is held, so the new thread's comment fetch cannot complete. The sent
            // comment must already be listed on its own.
            assertEquals(List.of("m/s"), texts(thread.findViewById(R.id.discusion_comments)));
        }
    }

    @Test
    public void commentMenuVotesEditsDeletesAndReports() throws Exception {
        final Accounts.User me = loggedIn(1), other = other(1);
        send(other, "group/content/1102/post", "Times whole numbers?");
        final String path = "group/post/" + item("Times whole numbers?").id + "/comment";
        send(other, path, "Write 3 as 3/1");
        send(other, path, "Visit my page");
        send(me, path, "Thnaks");
        send(me, path, "Oops");
        final Discussions.Comment tip = (Discussions.Comment) item("Write 3 as 3/1");
        search("multiplying");
        // The four comments are the other user's two and this user's two.
        final ListView comments = open(pane().findViewById(R.id.discussion_listview), "Times whole numbers?")
                .findViewById(R.id.discusion_comments);
        waitUntil(() -> comments.getCount() == 4);

        // On someone else's comment the menu is Upvote, Downvote and Report.
        assertEquals(List.of("Upvote", "Downvote", "Report"), longPress(comments, "Write 3 as 3/1", "Upvote"));
        longPress(comments, "Write 3 as 3/1", "Downvote");
        waitUntil(() -> tip.upVotes == 1 && tip.downVotes == 1);
        // Row 0 is the tip, showing one upvote and one downvote.
        assertEquals("1 1", column(comments, R.id.number_of_upvotes).get(0) + " " + column(comments, R.id.number_of_downvotes).get(0));

        // On the user's own comment the menu is Edit, Delete and Report.
        assertEquals(List.of("Edit", "Delete", "Report"), longPress(comments, "Thnaks", "Edit"));
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.question_add)).setText("Thanks");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> item("Thanks") != null);
        longPress(comments, "Oops", "Delete");
        waitUntil(() -> item("Oops").deleted);
        longPress(comments, "Visit my page", "Report");
        waitUntil(() -> item("Visit my page").reportedBy.contains(me.id));
        // Only the tip and the edited comment remain: the deleted one and the reported one are
        // gone.
        assertEquals(List.of("Write 3 as 3/1", "Thanks"), texts(comments));
    }

    @Test
    public void tertiaryUserDiscussesThroughClassRoutes() throws Exception {
        // Both users are tertiary, so every request uses class routes. This user subscribes to
        // class 11 first, through the post form with empty text.
        final Accounts.User me = loggedIn(3), other = other(3);
        send(me, "class/11/subscribe", "");
        send(other, "class/content/5111/post", "Is equity owed?");
        send(other, "class/content/5111/post", "Spam");
        send(other, "class/post/" + item("Is equity owed?").id + "/comment", "To owners");
        final ListView list = search("assets");
        // Search for "assets" lists the questions of content 5111.
        assertEquals(List.of("Is equity owed?", "Spam"), texts(list));
        longPress(list, "Spam", "Report");
        pane().findViewById(R.id.add_flow_button).performClick();
        typeIn("What is a debit?").performClick();
        waitUntil(() -> item("What is a debit?") != null && item("Spam").reportedBy.contains(me.id));
        // A question asked from the pane is filed under content 5111, the result being viewed.
        assertEquals(5111, ((Discussions.Post) item("What is a debit?")).contentId);
        final Discussions.Item asked = item("What is a debit?"); // the question just asked can be deleted
        carriesServerId(list, "What is a debit?");
        longPress(list, "What is a debit?", "Delete");
        waitUntil(() -> asked.deleted && !texts(list).contains("What is a debit?"));
        assertNoErrorShown();

        final DiscussActivity thread = open(list, "Is equity owed?");
        final ListView comments = thread.findViewById(R.id.discusion_comments);
        waitUntil(() -> comments.getCount() == 1);
        longPress(comments, "To owners", "Upvote");
        comment(thread, "Thank you");
        // The upvote and the new comment must both reach the server before the comment is deleted.
        waitUntil(() -> ((Discussions.Comment) item("To owners")).upVotes == 1 && item("Thank you") != null);
        final Discussions.Item sent = item("Thank you"); // the comment just sent can be deleted
        carriesServerId(comments, "Thank you");
        longPress(comments, "Thank you", "Delete");
        waitUntil(() -> sent.deleted && !texts(comments).contains("Thank you"));

        ApiConstants.MAIN_URL_V2 = "http://127.0.0.1:1/api/v2/"; // a question asked once the connection is lost is taken back
        pane().findViewById(R.id.add_flow_button).performClick();
        typeIn("What is a credit?").performClick();
        assertEquals("What is a credit?", ((Discussion) list.getItemAtPosition(list.getCount() - 1)).getmPostTopic());
        waitUntil(() -> !texts(list).contains("What is a credit?"));
    }
}
