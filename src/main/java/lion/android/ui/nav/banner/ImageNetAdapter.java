/*
 * Carousel adapter for NavImg items: each page is an ImageView inflated from banner_image, which
 * Glide fills from the item's image URL.
 */
package lion.android.ui.nav.banner;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

import lion.android.R;
import lion.android.ui.nav.model.NavImg;

public class ImageNetAdapter extends BannerAdapter<NavImg, ImageHolder> {


    public ImageNetAdapter(List<NavImg> mData) {
        super(mData);
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The root of banner_image must be an ImageView, because both this cast and ImageHolder
        // depend on it. Rounded corners come from clipping, which needs Lollipop or later, so
        // older devices show square corners.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);

        //通过裁剪实现圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BannerUtils.setBannerRound(imageView, 20);
        }
        return new ImageHolder(imageView);
    }

    /**
     * Glide ties the load to the item view and lets its automatic strategy decide what to cache on
     * disk.
     */
    @Override
    public void onBindView(ImageHolder holder, NavImg data, int position, int size) {
        //数据绑定
        Glide.with(holder.itemView)
                .load(data.getImgUrl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.imageView);
    }
}
