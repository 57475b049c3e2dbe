/*
 * Fetches one user's profile from the Firebase Realtime Database a single time. The listener on
 * the child node userId removes itself on its first data callback, so later changes are not
 * delivered. A found profile gets its _id set to its phone number, is attached to a matching local
 * contact if one exists, is stored through ProfileDao and is then handed to the listener. A
 * missing node or a cancelled read is reported as an error string.
 */
package com.velvivik.sayhi.util;

import android.content.Context;

import com.velvivik.sayhi.zdb.dao.LocalContactDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.Profile;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class ProfileUtil
{

    private static final String tag = ProfileUtil.class.getSimpleName();

    public static void fetchProfile(final Context context,String userId,
                                    DatabaseReference profileReference,
                                    final OnProfileFetchListener profileFetchListener)
    {

        profileReference.child(userId).
                addValueEventListener(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot snapshot)
                    {
                        // Removing the listener before any other work makes it fire only once.
                        profileReference.child(userId).removeEventListener(this);
                        if (snapshot.exists())
                        {
                            Profile remoteProfile = snapshot.getValue(Profile.class);
                            // The local contact is looked up by the remote profile's number, and
                            // that same number then becomes the profile's local id.
                            LocalContact localContact = LocalContactDao.findContact(remoteProfile.getNumber());
                            remoteProfile.set_id(remoteProfile.getNumber());
                            if(localContact!=null)
                            {
                                localContact.set_profile(remoteProfile);
                                LocalContactDao.updateContact(localContact);
                            }
                            // The profile is stored whether or not a local contact matched.
                            ProfileDao.updateProfile(remoteProfile);
                            profileFetchListener.onProfileFetched(remoteProfile);
                        }
                        else
                        {
                            // exists() is false when no data sits at that userId path.
                            profileFetchListener.onProfileError("Friend profile not found.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // A cancelled read is logged, and its message is passed to the listener.
                        Logger.log(tag, databaseError.getMessage());
                        profileFetchListener.onProfileError(databaseError.getMessage());
                    }
                });
    }

    public interface OnProfileFetchListener
    {
        void onProfileFetched(Profile remoteProfile);

        void onProfileError(String error);
    }
}
