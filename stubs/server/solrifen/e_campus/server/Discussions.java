/*
 * Part of the stand-in server (see StandInServer): the questions (posts) asked on each content and
 * the comments on each post, each with its author. group/ routes serve junior contents and class/
 * routes tertiary ones; only the author updates or deletes; a report marks the item and hides it
 * from the reporter's lists; upvotes and downvotes count.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static solrifen.e_campus.server.StandInServer.fail;
import static solrifen.e_campus.server.StandInServer.ok;

public class Discussions {

    /** What posts and comments share: id, author, text, time and who reported it. */
    public static class Item {
        public int id;
        public String authorId, text, time;
        public boolean tertiary, deleted;
        public final Set<String> reportedBy = new HashSet<>();
    }

    public static class Post extends Item {
        public int contentId;
    }

    public static class Comment extends Item {
        public int postId, upVotes, downVotes;
    }

    private final StandInServer mServer;
    public final Map<Integer, Post> mPosts = new LinkedHashMap<>();
    public final Map<Integer, Comment> mComments = new LinkedHashMap<>();
    private int mLastId;

    Discussions(StandInServer server) {
        mServer = server;
        for (String kind : new String[]{"group", "class"}) {
            final boolean tertiary = kind.equals("class");
            server.route("GET", 2, kind + "/content/{id}/post", request -> posts(request, tertiary));
            server.route("POST", 2, kind + "/content/{id}/post", request -> ask(request, tertiary));
            server.route("GET", 2, kind + "/post/{id}/comment", request -> comments(request, tertiary));
            server.route("POST", 2, kind + "/post/{id}/comment", request -> comment(request, tertiary));
            server.route("POST", 2, kind + "/post/{id}/{action}", request -> act(request, tertiary, mPosts, "post"));
            server.route("POST", 2, kind + "/comment/{id}/{action}", request -> act(request, tertiary, mComments, "comment"));
        }
    }

    /** The live post of that id, or null: what a push's post/get looks up. */
    public synchronized Post post(int postId) {
        final Post post = mPosts.get(postId);
        return post == null || post.deleted ? null : post;
    }

    /** A post as the app reads it: post, updated_at, post_id, total_comments (seen by the viewer) and user. */
    synchronized JSONObject postReply(Post post, String viewerId) throws Exception {
        int comments = 0;
        for (Comment comment : mComments.values()) {
            comments += comment.postId == post.id && visible(comment, viewerId) ? 1 : 0;
        }
        return new JSONObject().put("post", post.text).put("updated_at", post.time).put("post_id", post.id)
                .put("total_comments", comments).put("user", author(post));
    }

    private JSONObject author(Item item) throws Exception {
        final Accounts.User user = mServer.mAccounts.mUsers.get(item.authorId);
        return new JSONObject().put("user_id", user.id).put("username", user.username).put("image_url", user.imageUrl);
    }

    private static boolean visible(Item item, String viewerId) {
        return !item.deleted && !item.reportedBy.contains(viewerId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private JSONObject content(StandInServer.Request request, boolean tertiary) throws Exception {
        final JSONObject content = mServer.mLessons.mContents.get(request.param("id"));
        return content != null && (content.getInt("group") == 3) == tertiary ? content : null;
    }

    private synchronized JSONObject posts(StandInServer.Request request, boolean tertiary) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        if (content(request, tertiary) == null) {
            return fail(8, "No such content");
        }
        final JSONArray posts = new JSONArray();
        for (Post post : mPosts.values()) {
            if (post.contentId == request.param("id") && visible(post, user.id)) {
                posts.put(postReply(post, user.id));
            }
        }
        return ok(posts.length() + " posts").put("posts", posts);
    }

    private synchronized JSONObject ask(StandInServer.Request request, boolean tertiary) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        if (content(request, tertiary) == null || request.part("post").isEmpty()) {
            return fail(8, "No such content, or an empty question");
        }
        final Post post = new Post();
        post.contentId = request.param("id");
        fill(post, user, request.part("post"), tertiary);
        mPosts.put(post.id, post);
        return ok("Question posted").put("post", postReply(post, user.id));
    }

    private synchronized JSONObject comments(StandInServer.Request request, boolean tertiary) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final Post post = mPosts.get(request.param("id"));
        if (post == null || !visible(post, user.id) || post.tertiary != tertiary) {
            return fail(8, "No such post");
        }
        final JSONArray comments = new JSONArray();
        for (Comment comment : mComments.values()) {
            if (comment.postId == post.id && visible(comment, user.id)) {
                comments.put(commentReply(comment));
            }
        }
        return ok(comments.length() + " comments").put("comments", comments);
    }

    private JSONObject commentReply(Comment comment) throws Exception {
        return new JSONObject().put("comment_id", comment.id).put("comment", comment.text).put("up_vote", comment.upVotes)
                .put("down_vote", comment.downVotes).put("created_at", comment.time).put("user", author(comment));
    }

    private synchronized JSONObject comment(StandInServer.Request request, boolean tertiary) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final Post post = mPosts.get(request.param("id"));
        if (post == null || post.deleted || post.tertiary != tertiary || request.part("comment").isEmpty()) {
            return fail(8, "No such post, or an empty comment");
        }
        final Comment comment = new Comment();
        comment.postId = post.id;
        fill(comment, user, request.part("comment"), tertiary);
        mComments.put(comment.id, comment);
        return ok("Comment posted").put("comment", commentReply(comment));
    }

    private void fill(Item item, Accounts.User user, String text, boolean tertiary) {
        item.id = ++mLastId;
        item.authorId = user.id;
        item.text = text;
        item.time = now();
        item.tertiary = tertiary;
    }

    /** update, delete and report on a post; the same and upvote, downvote on a comment. */
    private synchronized JSONObject act(StandInServer.Request request, boolean tertiary, Map<Integer, ? extends Item> items,
                                        String name) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final Item item = items.get(request.param("id"));
        if (item == null || item.deleted || item.tertiary != tertiary) {
            return fail(8, "No such " + name);
        }
        final String action = request.params.get("action");
        final boolean own = item.authorId.equals(user.id);
        if ((action.equals("update") || action.equals("delete")) && !own) {
            return fail(9, "Only its author can " + action + " this " + name);
        }
        switch (action) {
            case "update":
                if (request.part(name).isEmpty()) {
                    return fail(10, "The " + name + " is empty");
                }
                item.text = request.part(name);
                item.time = item instanceof Post ? now() : item.time;
                break;
            case "delete":
                item.deleted = true;
                break;
            case "report":
                item.reportedBy.add(user.id);
                break;
            case "upvote":
            case "downvote":
                if (!(item instanceof Comment)) {
                    return null;
                }
                final Comment comment = (Comment) item;
                comment.upVotes += action.equals("upvote") ? 1 : 0;
                comment.downVotes += action.equals("downvote") ? 1 : 0;
                break;
            default:
                return null;
        }
        return ok("The " + name + " was " + action + (action.endsWith("e") ? "d" : "ed"));
    }
}
