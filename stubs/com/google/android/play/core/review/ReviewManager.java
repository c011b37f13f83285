// Stand-in for Play In-App Review's ReviewManager (not served here): a review flow is granted only
// when the Play Store (com.android.vending) is installed; launching it completes without telling
// whether the user reviewed, as the real one does.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager
{
    private final Context context;

    ReviewManager(Context context)
    {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow()
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return Tasks.forResult(new ReviewInfo());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return Tasks.forException(new IllegalStateException("Play Store not installed"));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        return Tasks.forResult(null);
    }
}
