package my.com.pelviza.android.callertune;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import my.com.pelviza.android.util.AnalyticsManager;

/**
 * Starts once what every screen needs: the job queue, the image loader and the analytics
 * libraries.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private JobManager jobManager;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		jobManager = new JobManager(new Configuration.Builder(this).minConsumerCount(1).maxConsumerCount(3).build());

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());

		// The libraries' own start-up providers are not merged into the manifest, so they start here.
		FirebaseApp.initializeApp(this);
		FacebookSdk.sdkInitialize(this);
		AnalyticsManager.initializeAnalyticsTracker(this);
	}

	public JobManager getJobManager() {
		return jobManager;
	}
}
