/*
 * Supplies one ViewPager page per attachment of a post. instantiateItem builds a new image view
 * for the position, has Picasso load the attachment's name into it and adds it to the container.
 * destroyItem removes that same view again. Nothing is cached, so a page that scrolls back into
 * range is built and loaded again.
 */
package apps.corbelbiz.nevendo.demo.community.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import apps.corbelbiz.nevendo.demo.community.models.PostAttachments;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;

import com.squareup.picasso.Picasso;

/**
 * The pages of a post's images. Full-screen pages show the whole image, the others fill their
 * box; a tap on a page goes to onClick when it is given.
 */
public class MyPagerPreview extends PagerAdapter {

    private final Activity activity;
    private final PostAttachments[] attachments;
    private final boolean fullScreen;
    private final View.OnClickListener onClick;

    public MyPagerPreview(Activity activity, PostAttachments[] attachments, boolean fullScreen, View.OnClickListener onClick, PostModel post) {
        this.activity = activity;
        this.attachments = attachments;
        this.fullScreen = fullScreen;
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        return attachments.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is the right test because instantiateItem returns the very view it adds, and
        // destroyItem gets that object back.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppCompatImageView image = new AppCompatImageView(activity);
        // FIT_CENTER keeps the whole image visible inside the page. CENTER_CROP fills the box and
        // cuts off whatever overflows it.
        image.setScaleType(fullScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(attachments[position].getPost_attachment_name()).into(image);
        // With no listener, no click listener is set, so a tap on the page goes to onClick only
        // when it was given.
        if (onClick != null) image.setOnClickListener(onClick);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
