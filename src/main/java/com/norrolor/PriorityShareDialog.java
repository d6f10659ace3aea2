/*
 * Offers two ways to share content: static helpers that pass a link post to the Facebook share
 * dialog when the SDK says it can be shown, and a Builder that prepares a send intent, lists every
 * activity able to handle it as icon rows in an AlertDialog, and launches the one picked.
 * Builder.show drives the flow: buildIntent makes the intent, getSocialNetworkAdapter queries the
 * package manager, prioritiseAppList optionally reorders the rows, and AppListAdapter draws them.
 * Entry equality uses only the package name, which is how priority entries match queried apps. A
 * registered OnSocialNetworkClickListener can consume a click before the default launch.
 */
package com.norrolor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class PriorityShareDialog {
    public static final String APP_FACEBOOK = "com.facebook.katana";

    /**
     * The content is built first and shown only when the SDK reports that a link dialog can be
     * shown; otherwise the call returns without any feedback.
     */
    public static void shareToFacebook(Activity activity, String title, String linkUrl, String desc, String image) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareContent shareContent = buildShareLinkContent(title, linkUrl, desc, image);
            new ShareDialog(activity).show(shareContent);
        }
    }

    /**
     * Same as the Activity overload, but the dialog is hosted by the Fragment.
     */
    public static void shareToFacebook(Fragment fragment, String title, String linkUrl, String desc, String image) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareContent shareContent = buildShareLinkContent(title, linkUrl, desc, image);
            new ShareDialog(fragment).show(shareContent);
        }
    }

    /**
     * A null content, or a content class the dialog cannot show, is dropped silently; canShow is
     * checked against the runtime class, so any ShareContent subtype works here.
     */
    public static void shareToFacebook(Activity activity, ShareContent shareContent) {
        if (shareContent != null && ShareDialog.canShow(shareContent.getClass())) {
            new ShareDialog(activity).show(shareContent);
        }
    }

    public static void shareToFacebook(Fragment fragment, ShareContent shareContent) {
        if (shareContent != null && ShareDialog.canShow(shareContent.getClass())) {
            new ShareDialog(fragment).show(shareContent);
        }
    }

    /**
     * Title and description are set even when null, while empty or null link and image strings are
     * skipped rather than passed to Uri.parse.
     */
    public static ShareContent buildShareLinkContent(String title, String linkUrl, String desc, String image) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(desc);
        if (!TextUtils.isEmpty(linkUrl)) {
            builder.setContentUrl(Uri.parse(linkUrl));
        }
        if (!TextUtils.isEmpty(image)) {
            builder.setImageUrl(Uri.parse(image));
        }
        return builder.build();
    }

    public static class Builder {
        /**
         * Held weakly so a pending builder does not keep the Activity alive; each method calls
         * mRef.get() and uses the result directly.
         */
        private WeakReference<Activity> mRef;
        /**
         * When non-null and existing, buildIntent copies this file out and attaches it as an image
         * stream.
         */
        private File mFile;
        private String mSubject;
        private String mText;
        /**
         * Entries to pin to the top of the list in the given order, matched against queried apps
         * by package name alone.
         */
        private List<Entry> appPriorityList;
        private OnSocialNetworkClickListener mListener;

        public Builder(Activity activity) {
            this.mRef = new WeakReference<>(activity);
        }

        public Builder withFile(File file) {
            return this;
        }

        public Builder withSubject(String subject) {
            this.mSubject = subject;
            return this;
        }

        /**
         * Resolves the resource through the held Activity, so it needs that Activity to still be
         * reachable.
         */
        public Builder withSubject(int resId) {
            this.mSubject = mRef.get().getString(resId);
            return this;
        }

        public Builder withText(String text) {
            this.mText = text;
            return this;
        }

        public Builder withText(int resId) {
            this.mText = mRef.get().getString(resId);
            return this;
        }

        public Builder withOnSocialNetworkClickListener(OnSocialNetworkClickListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder withAppPriorityList(List<Entry> appList) {
            this.appPriorityList = appList;
            return this;
        }

        /**
         * The intent is built once and shared by every row; the adapter lists the activities that
         * resolve it, and each click fills in that row's component before launching.
         */
        public void show() {
            final Intent intent = buildIntent();
            final ArrayAdapter<Entry> adapter = getSocialNetworkAdapter(intent);

            AlertDialog.Builder builder = new AlertDialog.Builder(mRef.get());
            builder.setTitle("Share")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Entry entry = adapter.getItem(which);
                            boolean hasHandle = false;
                            if (mListener != null) {
                                // A true return suppresses the default launch; without a listener
                                // the chosen activity is always started.
                                hasHandle = mListener.OnSocialNetworkClicked(entry.packageName);
                            }
                            // setClassName makes the shared intent explicit, so the picked
                            // activity receives it directly instead of going through a system
                            // chooser.
                            if (!hasHandle) {
                                // invoke the selected action; a listed app that is not installed
                                // opens nothing
                                intent.setClassName(entry.packageName, entry.packageClassName);
                                try {
                                    mRef.get().startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }
                        }
                    });
            builder.show();
        }

        /**
         * Starts as text/plain with subject and text; when a file is present it is copied out
         * first, the type becomes image/jpg, and the copy is attached as the stream.
         */
        private Intent buildIntent() {
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this.mRef.get())
                    .setType("text/plain")
                    .setSubject(this.mSubject)
                    .setText(this.mText);
            if (this.mFile != null && mFile.exists()) {
                this.mFile = copyFileToExternal(this.mFile);
                intentBuilder.setType("image/jpg");
                Uri imageUri = Uri.fromFile(mFile);
                // A provider content Uri is preferred; if the provider rejects the path with
                // IllegalArgumentException, the file Uri computed above is kept.
                try {
                    imageUri = MyFileProvider.getUriForFile(mRef.get(),
                            "my.com.pelviza.musicfreedom.fileprovider", mFile);
                } catch (IllegalArgumentException ignored) {}
                intentBuilder.setStream(imageUri);
            }
            return intentBuilder.getIntent();
        }

        /**
         * Flags 0 return every matching activity, one Entry each, so an app with two matching
         * activities produces two rows that compare equal.
         */
        private ArrayAdapter<Entry> getSocialNetworkAdapter(Intent intent) {
            PackageManager packageManager = mRef.get().getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

            List<Entry> entryList = new LinkedList<>();
            for (int i = 0, count = resolveInfos.size(); i < count; ++i) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                entryList.add(new Entry(resolveInfo.loadLabel(packageManager).toString(),
                        resolveInfo.loadIcon(packageManager),
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
            }

            // Without a priority list the package manager's order is kept unchanged.
            if (this.appPriorityList != null) {
                prioritiseAppList(entryList);
            }

            return new AppListAdapter(mRef.get(), entryList);
        }

        /**
         * Ensures the public Pictures directory exists, makes ".nomedia" beneath it with mkdirs,
         * and writes shared_image.jpg inside it, so each share overwrites the previous copy.
         */
        private File copyFileToExternal(File file) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // create no media directory for avoiding being scanned by the media scanner
            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.mkdirs();
            }

            // create target file to transfer the path to
            File dest = new File(nomedia, "shared_image.jpg");
            FileChannel inChannel, outChannel;
            try {
                inChannel = new FileInputStream(file).getChannel();
                outChannel = new FileOutputStream(dest).getChannel();

                // do the transfer from in channel to output channel
                outChannel.transferFrom(inChannel, 0, inChannel.size());

                inChannel.close();
                outChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dest;
        }

        /**
         * Encodes the bitmap as JPEG at quality 85 and writes it over the given file.
         */
        private void saveBitmapAsFile(Bitmap bitmap, File file) throws IOException {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
            stream.close();
        }

        /**
         * Moves each priority entry to index i in turn, or inserts it there when the query did not
         * return it. Example: queried [A,B,C] with priorities [C,X] gives [C,A,B] after i=0 and
         * [C,X,A,B] after i=1. An inserted entry that is not installed is still listed, and
         * picking it fails in the caught ActivityNotFoundException.
         */
        private void prioritiseAppList(List<Entry> entryList) {
            int totalPriority = this.appPriorityList.size();
            Entry entryChosen;
            for (int i = 0; i < totalPriority; ++i) {
                entryChosen = this.appPriorityList.get(i);
                int j = entryList.indexOf(entryChosen);
                // indexOf uses Entry.equals, so the first row with a matching package name is the
                // one moved.
                if (j != -1) {
                    entryList.add(i, entryList.remove(j));
                } else {
                    entryList.add(i, entryChosen);
                }
            }
        }
    }

    /**
     * Reuses the platform select_dialog_item layout; ArrayAdapter fills the label from
     * Entry.toString, and getView adds the icon on the left.
     */
    static class AppListAdapter extends ArrayAdapter<Entry> {
        private int dSize;
        private int drawablePadding;

        AppListAdapter(Context context, List<Entry> apps) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, apps);
            // 42dp and 16dp converted to pixels; at density 2.0 that is 84px for the icon and 32px
            // for the padding.
            this.dSize = Math.round(42 * getContext().getResources().getDisplayMetrics().density);
            this.drawablePadding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            Entry entry = getItem(position);
            if (entry.icon != null) {
                // setCompoundDrawables draws with the drawable's existing bounds, so they must be
                // set first; a null icon leaves the row text-only.
                entry.icon.setBounds(0, 0, dSize, dSize);
            }
            tv.setCompoundDrawables(entry.icon, null, null, null);
            tv.setCompoundDrawablePadding(this.drawablePadding);
            return view;
        }
    }

    /**
     * Always returns false, so the default launch runs for every app; extend it to intercept
     * selected packages.
     */
    public static class SimpleOnSocialNetworkClickListener implements OnSocialNetworkClickListener {
        @Override
        public boolean OnSocialNetworkClicked(String packageName) {
            return false;
        }
    }

    public interface OnSocialNetworkClickListener {
        /**
         * Occurs when a social network is clicked.
         * @param packageName the package name of the social network
         * @return if handled, return true, otherwise false
         */
        boolean OnSocialNetworkClicked(String packageName);
    }

    /**
     * One dialog row: display label, icon, and the package and activity class used to launch it.
     */
    public static class Entry {
        public final String name;
        public final Drawable icon;
        public final String packageName;
        public final String packageClassName;

        public Entry(String name, Drawable icon, String packageName, String packageClassName) {
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
            this.packageClassName = packageClassName;
        }

        /**
         * Only packageName is compared, and two null package names count as equal, so rows
         * differing only by label or class are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Entry)) return false;

            Entry that = (Entry) o;
            if (this.packageName != null ? !this.packageName.equals(that.packageName) : that.packageName != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Hashes the same single field that equals compares, keeping the two consistent.
            return packageName != null ? packageName.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Supplies the row text that ArrayAdapter shows.
            return name;
        }
    }
}
