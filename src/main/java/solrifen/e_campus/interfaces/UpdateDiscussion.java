package solrifen.e_campus.interfaces;

/**
 * Callback that receives the id of the discussion post to update.
 */
public interface UpdateDiscussion {
    void updateDiscussion(int postId);
}
