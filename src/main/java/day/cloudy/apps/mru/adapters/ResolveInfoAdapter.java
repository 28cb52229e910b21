/*
 * Base RecyclerView adapter whose rows are the launcher activities. loadApplications queries them
 * on a background thread, then swaps the list in on the main thread and notifies observers.
 * Subclasses supply the view holders and use getResolveInfo, context and packageManager to fill
 * the rows.
 */
package day.cloudy.apps.mru.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import day.cloudy.apps.mru.utils.PackageUtils;

import java.util.Collections;
import java.util.List;

/**
 * Adapter over the launcher activities. It is empty until loadApplications has queried them off
 * the main thread; then it notifies its observers.
 */
public abstract class ResolveInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected final Context context;
    protected final PackageManager packageManager;

    /**
     * Starts empty, so getItemCount is 0 until a load has finished.
     */
    private List<ResolveInfo> resolveInfos = Collections.emptyList();

    public ResolveInfoAdapter(Context context)
    {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * position must be below getItemCount; otherwise the list's get throws.
     */
    public ResolveInfo getResolveInfo(int position)
    {
        return resolveInfos.get(position);
    }

    @Override
    public int getItemCount()
    {
        return resolveInfos.size();
    }

    /**
     * The anonymous task holds this adapter, and through it the context, until the task finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadApplications()
    {
        new AsyncTask<Void, Void, List<ResolveInfo>>()
        {
            @Override
            protected List<ResolveInfo> doInBackground(Void... params)
            {
                return PackageUtils.getLauncherActivities(packageManager);
            }

            @Override
            protected void onPostExecute(List<ResolveInfo> result)
            {
                // onPostExecute runs on the main thread, so replacing the list and notifying
                // happen there. If several loads overlap, the last one to finish decides the list.
                resolveInfos = result;
                notifyDataSetChanged();
            }
        }.execute();
    }
}
