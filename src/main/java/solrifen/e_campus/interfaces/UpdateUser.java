/*
 * Callback set for pushing user data to a receiver: a student, a plain refresh, a subscription
 * list, a provider, a group subscription or user points, each through its own method.
 */
package solrifen.e_campus.interfaces;

import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.UserPoints;

import java.util.List;

public interface UpdateUser {
    void updateUser(User.Student student);
    void updateUser();
    void updateUser(List<User.Subscription> studentSubscriptions);
    void updateUser(ContentProvider providerSubscription);
    void updateUser(GroupSubscription groupSubscription);
    void updateUserPoints(List<UserPoints> userPoints);
}
