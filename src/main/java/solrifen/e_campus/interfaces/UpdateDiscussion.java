package solrifen.e_campus.interfaces;

/**
 * Callback that receives the id of the subtopic or content item whose discussion to load, or -1
 * when there is none.
 */
public interface UpdateDiscussion {
    void updateDiscussion(int id);
}
