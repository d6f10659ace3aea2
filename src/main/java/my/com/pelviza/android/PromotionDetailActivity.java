/*
 * Shows one promotion as a header with its image, title and subtitle, above a list of its content
 * items. onCreate reads the promo id, builds the list and its header, wires the swipe back-view
 * handling, and only then queues a GetPromotionJob. The results come back through the two
 * onEventMainThread handlers. These fill the adapter and header and call Util.setListShown on both
 * success and failure. The share menu item and the Facebook branch build their text from mPromo,
 * falling back to an empty title while the promo has not loaded.
 */
package my.com.pelviza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.norrolor.AgmoEnum;
import com.norrolor.PriorityShareDialog;

import my.com.pelviza.android.callertune.BaseActivity;
import my.com.pelviza.android.callertune.ContentDetailActivity;
import my.com.pelviza.android.callertune.HomeAdapter;
import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.OnOpenBackViewListener;
import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.event.PromoEvent;
import my.com.pelviza.android.callertune.job.GetPromotionJob;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Promo;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.ShareUtil;
import my.com.pelviza.android.util.Util;

public class PromotionDetailActivity extends BaseActivity implements PriorityShareDialog.OnSocialNetworkClickListener {
    @BindView(android.R.id.list)
    ListView mList;
    @BindView(android.R.id.empty)
    TextView mEmpty;
    @BindView(R.id.listContainer)
    FrameLayout mListContainer;
    @BindView(R.id.progressContainer)
    LinearLayout mProgressContainer;

    Unbinder unbinder;
    View headerView;

    private HomeAdapter mAdapter;
    private Promo mPromo;

    /**
     * Puts both the promo id and a title into the intent, but onCreate reads only the "promo"
     * extra.
     */
    public static void show(Activity activity, long id, String title){
        Intent intent = new Intent(activity, PromotionDetailActivity.class);
        intent.putExtra("promo", id);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Returns the launching intent instead of starting it, and carries only the promo id.
     */
    public static Intent getIntent(Context context, long id){
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("promo", id);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "promo" extra reads as -1 and closes the screen.
        long promoId = getIntent().getLongExtra("promo", -1);
        // Any negative id is rejected, not just the default. The return stops the rest of onCreate
        // from touching views that were never bound on this path.
        if(promoId < 0){
            finish();
            return;
        }

        setContentView(R.layout.activity_promotion_detail);
        // Binding must come after setContentView so that the annotated views exist in the layout.
        ButterKnife.bind(this);

        mAdapter = new HomeAdapter(this, AgmoEnum.ContentType.PROMOTION);
        // Inflated with the list as parent only for layout params and not attached, because
        // addHeaderView does the attaching.
        headerView = getLayoutInflater().inflate(R.layout.header_promotion_detail, mList, false);
        // The header is added before setAdapter, with null data and not selectable. It shifts
        // every list position by one against adapter positions, which the back-view listener and
        // onItemClick both allow for.
        mList.addHeaderView(headerView, null, false);
        mList.setAdapter(mAdapter);

        mEmpty.setText("Unable to fetch Promotion data");
        // The empty view shows only while the adapter has no rows, so it appears after a failed
        // fetch but not after a successful one.
        mList.setEmptyView(mEmpty);

        // When one row opens its back view, every other visible row whose front is hidden slides
        // its front back in. Only one back view stays open among the visible rows.
        mAdapter.setOnBackViewListener(new OnOpenBackViewListener() {
            @Override
            public void onBackViewShown(int currentPos) {
                // Converts an adapter position into a list position so it matches
                // getPositionForView. For example, adapter row 2 with one header becomes list
                // position 3.
                currentPos = currentPos + mList.getHeaderViewsCount();
                for (int x = 0; x < mList.getChildCount(); x ++) {
                    int position = mList.getPositionForView(mList.getChildAt(x));
                    if(position != currentPos) {
                        View front = mList.getChildAt(x).findViewById(R.id.front);
                        final View back = mList.getChildAt(x).findViewById(R.id.back);
                        // Rows with no front view, such as the header, give null and are skipped.
                        // Rows already showing their front need no animation.
                        if (front != null && front.getVisibility() != View.VISIBLE) {
                            Animation frontAnimation = AnimationUtils.loadAnimation(PromotionDetailActivity.this, R.anim.abc_slide_in_left);
                            frontAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The back view is hidden only when the slide ends, so it
                                    // stays underneath while the front moves in.
                                    back.setVisibility(View.GONE);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            front.startAnimation(frontAnimation);
                            // Made visible right after starting the animation so the front is
                            // drawn throughout the slide.
                            front.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // As soon as the user starts dragging, the selection is cleared to -1 and every open back
        // view is closed, including the selected one.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mAdapter.selectedPosition = -1;
                    for (int x = 0; x < mList.getChildCount(); x ++) {
                        View front = mList.getChildAt(x).findViewById(R.id.front);
                        final View back = mList.getChildAt(x).findViewById(R.id.back);
                        if (front != null && front.getVisibility() != View.VISIBLE) {
                            Animation frontAnimation = AnimationUtils.loadAnimation(PromotionDetailActivity.this, R.anim.abc_slide_in_left);
                            frontAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    back.setVisibility(View.GONE);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            front.startAnimation(frontAnimation);
                            front.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The fetch comes last so the header and adapter already exist when a result handler runs.
        getData(promoId);
    }

    @Override
    public void onDestroy() {
        if(unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.promotion_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                onShare();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(long id) {
        // The job runs in the background through the application's job manager, and its outcome
        // arrives as a PromoEvent.
        MyApplication.getInstance().getJobManager().addJobInBackground(new GetPromotionJob(id));
    }

    /**
     * Keeps the promo for sharing. A promo with no content still gets one blank Content row, so
     * the list is never empty after success and the empty message stays hidden.
     */
    public void onEventMainThread(PromoEvent.OnGetPromo event){
        mPromo = event.getItem();

        if(mPromo.getContentList() != null && !mPromo.getContentList().isEmpty())
            mAdapter.addAll(mPromo.getContentList());
        else
            mAdapter.add(new Content());

        mAdapter.notifyDataSetChanged();
        updateHeader(headerView, mPromo);
        // Called exactly the same way in the success and failure handlers.
        Util.setListShown(mListContainer, mProgressContainer, true, true);
    }

    /**
     * Nothing is added to the adapter here, so the list stays empty and mEmpty's message is what
     * the user sees.
     */
    public void onEventMainThread(PromoEvent.OnGetPromoFailed failed){
        Util.setListShown(mListContainer, mProgressContainer, true, true);
    }

    @OnItemClick(android.R.id.list)
    void onItemClick(AbsListView listview, View view, int position) {
        // Positions here are list positions, so they include the header. The header's data is
        // null, so it fails the instanceof check and a tap on it does nothing.
        Object item = listview.getItemAtPosition(position);
        if (item instanceof Content) {
            Content content = (Content)item;
            // Rows with a null or empty name, such as the blank placeholder row if it has no name,
            // are not opened.
            if(content.getContentName() != null && !content.getContentName().isEmpty())
                ContentDetailActivity.show(this, content, AgmoEnum.ContentType.convert(content.getContentType()), AgmoEnum.RankType.NULL);
        }
    }

    /**
     * Static, so it works only on the view and promo passed in. An empty title hides the title
     * view, while the description is set even when the subtitle is null.
     */
    private static void updateHeader(View view, Promo promo) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);

        Util.loadPhoto(image, promo.getImage(), R.drawable.ic_launcher);
        if(!TextUtils.isEmpty(promo.getTitle())){
            title.setText(promo.getTitle());
            title.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
        }
        description.setText(promo.getSubtitle());
    }

    private void onShare() {
        // Uses an empty title when the promo has not loaded yet or its title is empty. The same
        // template text is sent as the analytics label.
        final String template = ShareUtil.getPromotionShareString(this, mPromo != null && !TextUtils.isEmpty(mPromo.getTitle()) ? mPromo.getTitle() : "");
        AnalyticsManager.sendEvent("SHARE", template);

        new PriorityShareDialog.Builder(this)
                .withSubject(R.string.app_name)
                .withText(template)
                .withOnSocialNetworkClickListener(this)
                .withAppPriorityList(ShareUtil.getCustomList())
                .show();
    }

    /**
     * Handles only the Facebook package and returns true for it. Any other package returns false.
     */
    @Override
    public boolean OnSocialNetworkClicked(String packageName) {
        switch (packageName) {
            case "com.facebook.katana":
                // the promo may not be loaded yet when sharing starts
                String title = mPromo != null ? mPromo.getTitle() : null;
                String template = ShareUtil.getPromotionShareString(this, !TextUtils.isEmpty(title) ? title : "");
                // Null when the promo or its image is missing.
                String imageUrl = mPromo != null && mPromo.getImage() != null ? mPromo.getImage().getImageUrl() : null;
                // Passes the raw title, which may be null, while the template uses the
                // empty-string fallback.
                PriorityShareDialog.shareToFacebook(this, title, "https://preview.example/webpreview/callertunes/home.html", template, imageUrl);
                return true;
        }
        return false;
    }
}
