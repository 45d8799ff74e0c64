/*
 * List card in the weather detail screen that renders a native ad carried in the item's payload.
 * The constructor inflates the ad layout and caches its views. bind fills the text fields, then
 * passes the view ids to the ad SDK through a NativeViewBinder and prepare. It then sizes the
 * media view once its width is known. Each bind hides the banner container and shows the native ad
 * container.
 */
package clean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.weather.R;

import org.lorvaria.mediation.openapi.NativeAdContainer;
import org.lorvaria.mediation.openapi.NativeAdResponse;
import org.lorvaria.mediation.openapi.NativeViewBinder;

public class WeatherAdViewHolder extends WeatherDetailViewHolder {

    private Context context;

    private ImageView logoView;

    private TextView titleView;

    private TextView summaryView;

    private Button actionButton;

    private View mediaView;

    private View bannerContainer;

    private NativeAdContainer adContainer;

    private String downloadText;

    public WeatherAdViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.weather_detail_ad_view, parent, false));
        this.context = context;
        initViews();

        // Read once. It is the button text whenever the ad gives no usable call to action, and it
        // is also passed to the binder.
        downloadText = context.getString(R.string.download);
    }

    private void initViews() {
        logoView = itemView.findViewById(R.id.ad_logo);
        titleView = itemView.findViewById(R.id.ad_title);
        summaryView = itemView.findViewById(R.id.ad_summay);

        actionButton = itemView.findViewById(R.id.ad_btn);
        mediaView = itemView.findViewById(R.id.ad_media_view);

        adContainer = itemView.findViewById(R.id.ad_card_container);

        bannerContainer = itemView.findViewById(R.id.ad_banner_container);

        titleView.setTextColor(Color.DKGRAY);
    }

    /**
     * The payload must be a NativeAdResponse or null, since any other type fails the cast. A null
     * payload leaves the views as they were.
     */
    @Override
    public void bind(WeatherDetailItem weatherDetailItem) {
        NativeAdResponse nativeAdResponse = (NativeAdResponse) weatherDetailItem.payload;
        if (nativeAdResponse == null) {
            return;
        }

        nativeAdResponse.setEventListener(new NativeAdEventListener() {
            @Override
            public void onAdImpressed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        bindAd(nativeAdResponse);
    }

    private void bindAd(NativeAdResponse nativeAdResponse) {
        // An empty title or text hides its view, so a reused holder shows no stale text from the
        // ad it bound before.
        if (TextUtils.isEmpty(nativeAdResponse.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(nativeAdResponse.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(nativeAdResponse.getText())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(nativeAdResponse.getText());
            summaryView.setVisibility(View.VISIBLE);
        }
        // A call to action that is empty or only whitespace, such as "  ", falls back to the
        // download label.
        if (TextUtils.isEmpty(nativeAdResponse.getCallToAction())
                || TextUtils.isEmpty(nativeAdResponse.getCallToAction().trim())) {
            actionButton.setText(downloadText);
        } else {
            actionButton.setText(nativeAdResponse.getCallToAction());
        }

        // Ties each layout view id inside adContainer to its ad field for prepare.
        NativeViewBinder binder = new NativeViewBinder.Builder(adContainer)
                .mediaViewId(R.id.ad_media_view)
                .iconImageId(R.id.ad_logo)
                .adChoiceViewGroupId(R.id.ad_choice)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_summay)
                .callToActionId(R.id.ad_btn, downloadText)
                .build();
        nativeAdResponse.prepare(binder);
        // The listener removes itself on the first layout pass, so the height is set once per bind
        // from the measured width. For example, a width of 382 px gives a height of 382 / 1.91 =
        // 200 px, a 1.91:1 box.
        mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int measuredWidth = mediaView.getMeasuredWidth();
                ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
                lp.height = (int) (measuredWidth / 1.91F);
                mediaView.setLayoutParams(lp);
            }
        });
        // 设置自定义广告view
        setBannerVisible(false);
    }

    private void setBannerVisible(boolean visible) {
        bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        adContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
